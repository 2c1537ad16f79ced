package com.velrivik.tsmart.cloud.entity;

import android.os.Parcel;
import android.os.Parcelable;
import java.util.List;

/**
 * A repair order (/repair/bill/list, /detail). status -1 is untreated.
 */
public class RepairBillEntity implements Parcelable {
    private String id;
    private String linkman;
    private String phone;
    private String addr;
    private String addrDetail;
    private String deviceId;
    private String deviceName;
    private String productName;
    private String productImage;
    private String faultDesc;
    private String notes;
    private String createTime;
    /**
     * The default 0 is not -1, so a new instance does not read as untreated.
     */
    private int status;
    private int isRead;
    /**
     * Null until set; writeParcelable and readParcelable carry a null through unchanged.
     */
    private RepairProcessFlow repairProcessFlow;
    /**
     * No initializer, so this is null until set; a null list is parceled as -1 and read back as
     * null.
     */
    private List<RepairImageEntity> images;

    public RepairBillEntity() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLinkman() {
        return linkman;
    }

    public void setLinkman(String linkman) {
        this.linkman = linkman;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getAddrDetail() {
        return addrDetail;
    }

    public void setAddrDetail(String addrDetail) {
        this.addrDetail = addrDetail;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductImage() {
        return productImage;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public String getFaultDesc() {
        return faultDesc;
    }

    public void setFaultDesc(String faultDesc) {
        this.faultDesc = faultDesc;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public RepairProcessFlow getRepairProcessFlow() {
        return repairProcessFlow;
    }

    public void setRepairProcessFlow(RepairProcessFlow repairProcessFlow) {
        this.repairProcessFlow = repairProcessFlow;
    }

    public List<RepairImageEntity> getImages() {
        return images;
    }

    public void setImages(List<RepairImageEntity> images) {
        this.images = images;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here is the wire format; the Parcel constructor reads in the same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.linkman);
        dest.writeString(this.phone);
        dest.writeString(this.addr);
        dest.writeString(this.addrDetail);
        dest.writeString(this.deviceId);
        dest.writeString(this.deviceName);
        dest.writeString(this.productName);
        dest.writeString(this.productImage);
        dest.writeString(this.faultDesc);
        dest.writeString(this.notes);
        dest.writeString(this.createTime);
        dest.writeInt(this.status);
        dest.writeInt(this.isRead);
        // writeParcelable writes the class name before the content, so renaming or moving
        // RepairProcessFlow breaks Parcels that were written earlier. The flags are passed on to
        // the nested write.
        dest.writeParcelable(this.repairProcessFlow, flags);
        dest.writeTypedList(this.images);
    }

    /**
     * Used only by CREATOR. Reads must mirror writeToParcel in type and order; one slip shifts all
     * later fields.
     */
    protected RepairBillEntity(Parcel in) {
        this.id = in.readString();
        this.linkman = in.readString();
        this.phone = in.readString();
        this.addr = in.readString();
        this.addrDetail = in.readString();
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        this.productName = in.readString();
        this.productImage = in.readString();
        this.faultDesc = in.readString();
        this.notes = in.readString();
        this.createTime = in.readString();
        this.status = in.readInt();
        this.isRead = in.readInt();
        // The class loader is needed to resolve the class name written at writeParcelable.
        this.repairProcessFlow = in.readParcelable(RepairProcessFlow.class.getClassLoader());
        // Must use RepairImageEntity.CREATOR, the type written by writeTypedList.
        this.images = in.createTypedArrayList(RepairImageEntity.CREATOR);
    }

    /**
     * Looked up by name by Android, so it must stay public, static and named CREATOR.
     */
    public static final Creator<RepairBillEntity> CREATOR = new Creator<RepairBillEntity>() {
        @Override
        public RepairBillEntity createFromParcel(Parcel source) {
            return new RepairBillEntity(source);
        }

        @Override
        public RepairBillEntity[] newArray(int size) {
            return new RepairBillEntity[size];
        }
    };

    /**
     * Latest processing step of a repair order.
     */
    public static class RepairProcessFlow implements Parcelable {
        private String updateTime;
        private String processInfo;

        public RepairProcessFlow() {
        }

        public String getUpdateTime() {
            return updateTime;
        }

        public void setUpdateTime(String updateTime) {
            this.updateTime = updateTime;
        }

        public String getProcessInfo() {
            return processInfo;
        }

        public void setProcessInfo(String processInfo) {
            this.processInfo = processInfo;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order, updateTime then processInfo, must match the Parcel constructor below.
            dest.writeString(this.updateTime);
            dest.writeString(this.processInfo);
        }

        protected RepairProcessFlow(Parcel in) {
            this.updateTime = in.readString();
            this.processInfo = in.readString();
        }

        /**
         * readParcelable finds this field by reflection on the written class name, so it must stay
         * public, static and named CREATOR.
         */
        public static final Creator<RepairProcessFlow> CREATOR = new Creator<RepairProcessFlow>() {
            @Override
            public RepairProcessFlow createFromParcel(Parcel source) {
                return new RepairProcessFlow(source);
            }

            @Override
            public RepairProcessFlow[] newArray(int size) {
                return new RepairProcessFlow[size];
            }
        };
    }
}
