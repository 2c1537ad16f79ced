package com.velrivik.tsmart.user.entity;

/**
 * A room offered when a family or a room is added: its name and whether it is checked.
 */
public class LocalRoomEntity {
    private String mRoomName;
    private boolean mSelector;

    /**
     * These getters let Kotlin read and write the fields as mRoomName and mSelector, as
     * FamilyRoomAdapter does.
     */
    public String getMRoomName() {
        return mRoomName;
    }

    public void setMRoomName(String mRoomName) {
        this.mRoomName = mRoomName;
    }

    public boolean getMSelector() {
        return mSelector;
    }

    public void setMSelector(boolean mSelector) {
        this.mSelector = mSelector;
    }
}
