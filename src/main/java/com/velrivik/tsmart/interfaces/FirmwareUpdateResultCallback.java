package com.velrivik.tsmart.interfaces;

import com.velrivik.tsmart.entity.FirmwareUpdateResult;

import java.util.List;

public interface FirmwareUpdateResultCallback {

    /**
     * One call can carry results for several devices, each with its mac.
     */
    void onFirmwareUpdateResult(List<FirmwareUpdateResult> results);
}
