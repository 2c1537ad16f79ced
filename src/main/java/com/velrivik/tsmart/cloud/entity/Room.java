package com.velrivik.tsmart.cloud.entity;

/**
 * A room to create with a new family (/family/addFamily/2.2.1).
 */
public class Room {
    /**
     * Both fields stay null when built with the empty constructor. The two-argument constructor
     * stores what it gets, null included.
     */
    private String roomName;
    private String image;

    public Room() {
    }

    public Room(String roomName, String image) {
        this.roomName = roomName;
        this.image = image;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
