/*
 * Holds one service's id, name and integer progress status and passes them through an Android
 * Parcel. writeToParcel writes serverId, serviceName and progressStatus in that order, and the
 * Parcel constructor reads them back in the same order. Either side must change together, or
 * values land in the wrong fields. CREATOR is what Android calls to rebuild instances and arrays.
 */
package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ServiceMarketOpen implements Parcelable{

    private String serverId;
    private String serviceName;
    private int progressStatus;

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public int getProgressStatus() {
        return progressStatus;
    }

    public void setProgressStatus(int progressStatus) {
        this.progressStatus = progressStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null; Parcel writeString and readString carry null through unchanged.
        dest.writeString(this.serverId);
        dest.writeString(this.serviceName);
        dest.writeInt(this.progressStatus);
    }

    public ServiceMarketOpen() {
    }

    protected ServiceMarketOpen(Parcel in) {
        this.serverId = in.readString();
        this.serviceName = in.readString();
        this.progressStatus = in.readInt();
    }

    /**
     * Android finds this public static field by the name CREATOR when it unmarshals a
     * ServiceMarketOpen.
     */
    public static final Parcelable.Creator<ServiceMarketOpen> CREATOR = new Parcelable.Creator<ServiceMarketOpen>() {
        @Override
        public ServiceMarketOpen createFromParcel(Parcel source) {
            return new ServiceMarketOpen(source);
        }

        @Override
        public ServiceMarketOpen[] newArray(int size) {
            return new ServiceMarketOpen[size];
        }
    };

}
