/*
 * Serializable value object holding one snapshot of a refrigerator's state. Working mode, the
 * fridge and freezer target and actual temperatures, child lock, error and load status are plain
 * ints, and CX is a string. It has no logic: each field has a plain getter and setter. Values are
 * stored exactly as set, with no range checks or unit conversion, so the meaning of each code is
 * up to the code that fills and reads it. Being Serializable lets it be put into Intents or
 * Bundles or written with Java serialization.
 */
package com.velrivik.refrigeratorlib.bean;

import java.io.Serializable;

public class RefrigeratorEntity implements Serializable {
    /**
     * 工作模式
     */
    private int workingMode;

    /**
     * Refrigerator section set temperature 冷藏区设定温度
     */
    private int fridgeTargetTemperature;

    /**
     * Freezer section set temperature 冷冻区设定温度
     */
    private int freezerTargetTemperature;

    /**
     * Refrigerator temperature 冷藏实际温度
     */
    private int fridgeTemperature;

    /**
     * Freezer temperature 冷冻实际温度
     */
    private int freezerTemperature;

    /**
     * Child lock 童锁
     */
    private int childLock;

    /**
     * error message 错误信息
     */
    private int error;

    /**
     * Load Indication feature 进出货状态
     */
    private int loadStatus;

    /**
     * Unlike the int fields, which default to 0, this stays null until setCX is called.
     */
    private String CX;

    public int getWorkingMode() {
        return workingMode;
    }

    public void setWorkingMode(int workingMode) {
        this.workingMode = workingMode;
    }

    /**
     * Target and actual temperatures are separate fields; setting a target leaves
     * fridgeTemperature unchanged.
     */
    public int getFridgeTargetTemperature() {
        return fridgeTargetTemperature;
    }

    public void setFridgeTargetTemperature(int fridgeTargetTemperature) {
        this.fridgeTargetTemperature = fridgeTargetTemperature;
    }

    public int getFreezerTargetTemperature() {
        return freezerTargetTemperature;
    }

    public void setFreezerTargetTemperature(int freezerTargetTemperature) {
        this.freezerTargetTemperature = freezerTargetTemperature;
    }

    /**
     * Actual readings are stored independently of the targets, and nothing here ties or checks one
     * against the other.
     */
    public int getFridgeTemperature() {
        return fridgeTemperature;
    }

    public void setFridgeTemperature(int fridgeTemperature) {
        this.fridgeTemperature = fridgeTemperature;
    }

    public int getFreezerTemperature() {
        return freezerTemperature;
    }

    public void setFreezerTemperature(int freezerTemperature) {
        this.freezerTemperature = freezerTemperature;
    }

    public int getChildLock() {
        return childLock;
    }

    public void setChildLock(int childLock) {
        this.childLock = childLock;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getLoadStatus() {
        return loadStatus;
    }

    public void setLoadStatus(int loadStatus) {
        this.loadStatus = loadStatus;
    }

    public String getCX() {
        return CX;
    }

    public void setCX(String CX) {
        this.CX = CX;
    }
}
