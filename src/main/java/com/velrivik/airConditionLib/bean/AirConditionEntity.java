package com.velrivik.airConditionLib.bean;

import java.io.Serializable;

/**
 * Serializable snapshot of air conditioner state, one int per data point, as AirConditionVM merges
 * the device's reports into it.
 */
public class AirConditionEntity implements Serializable {
    /**
     * 电源 0 关 1 开
     */
    private int power;

    /**
     * 模式 1 除湿 2 制冷 4 送风 8 制热 10 自动
     */
    private int mode;

    /**
     * 风速 1 自动 8 低 4 中 2 高 12 强劲
     */
    private int fanSpeed;

    /**
     * 设定温度 ℃
     */
    private int settingTemp;

    /**
     * 室内温度 ℃
     */
    private int roomTemp;

    /**
     * 左右摆风 0/1
     */
    private int swing;

    /**
     * 上下风 0 关 15 自动 1..4 角度
     */
    private int louver;

    /**
     * 负离子 0/1
     */
    private int ionizer;

    /**
     * 睡眠 0/1
     */
    private int sleep;

    /**
     * 故障与保护位 bit0..7
     */
    private int errorOrProtect;

    public int getPower() {
        return power;
    }

    /**
     * Setters store whatever they are given; none checks the value against the codes on its field.
     */
    public void setPower(int power) {
        this.power = power;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Codes 1, 2, 4 and 8 are single bits but 10 is 8 plus 2, so compare the whole mode with ==,
     * not by bit mask.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getFanSpeed() {
        return fanSpeed;
    }

    /**
     * Strong, 12, is 8 plus 4, so a bit test for low or medium would also match it.
     */
    public void setFanSpeed(int fanSpeed) {
        this.fanSpeed = fanSpeed;
    }

    public int getSettingTemp() {
        return settingTemp;
    }

    public void setSettingTemp(int settingTemp) {
        this.settingTemp = settingTemp;
    }

    public int getRoomTemp() {
        return roomTemp;
    }

    public void setRoomTemp(int roomTemp) {
        this.roomTemp = roomTemp;
    }

    public int getSwing() {
        return swing;
    }

    public void setSwing(int swing) {
        this.swing = swing;
    }

    public int getLouver() {
        return louver;
    }

    /**
     * An angle check must exclude 15, which means automatic rather than an angle.
     */
    public void setLouver(int louver) {
        this.louver = louver;
    }

    public int getIonizer() {
        return ionizer;
    }

    public void setIonizer(int ionizer) {
        this.ionizer = ionizer;
    }

    public int getSleep() {
        return sleep;
    }

    public void setSleep(int sleep) {
        this.sleep = sleep;
    }

    public int getErrorOrProtect() {
        return errorOrProtect;
    }

    /**
     * Bits 0..7 are separate flags; 0 means none is set.
     */
    public void setErrorOrProtect(int errorOrProtect) {
        this.errorOrProtect = errorOrProtect;
    }
}
