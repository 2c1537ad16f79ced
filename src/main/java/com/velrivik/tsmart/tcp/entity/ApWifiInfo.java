package com.velrivik.tsmart.tcp.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Wi-Fi network the device is to join: ssid, bssid, password, auth ("OPEN", "WPA" or "WEP"),
 * whether it has no password and whether it is on the 2.4 GHz band.
 */
public class ApWifiInfo implements Parcelable {
    private String ssid;
    private String bssid;
    private String pwd;
    private String auth;
    private boolean emptyPassword;
    private boolean is24GHz;

    public ApWifiInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes (four strings, then two bytes); both must
     * change together.
     */
    protected ApWifiInfo(Parcel in) {
        ssid = in.readString();
        bssid = in.readString();
        pwd = in.readString();
        auth = in.readString();
        // Each boolean travels as one byte; any nonzero byte reads as true.
        emptyPassword = in.readByte() != 0;
        is24GHz = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ssid);
        dest.writeString(bssid);
        // The password is written into the parcel along with the other fields.
        dest.writeString(pwd);
        dest.writeString(auth);
        dest.writeByte(emptyPassword ? (byte) 1 : (byte) 0);
        dest.writeByte(is24GHz ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ApWifiInfo> CREATOR = new Creator<ApWifiInfo>() {
        @Override
        public ApWifiInfo createFromParcel(Parcel in) {
            return new ApWifiInfo(in);
        }

        @Override
        public ApWifiInfo[] newArray(int size) {
            return new ApWifiInfo[size];
        }
    };

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public boolean isEmptyPassword() {
        return emptyPassword;
    }

    public void setEmptyPassword(boolean emptyPassword) {
        this.emptyPassword = emptyPassword;
    }

    public boolean is24GHz() {
        return is24GHz;
    }

    public void set24GHz(boolean is24GHz) {
        this.is24GHz = is24GHz;
    }
}
