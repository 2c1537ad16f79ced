// Replacement for FastBLE (com.clj.fastble), a library that no registry serves: written from the
// calls of MyApp and setupnet, over android.bluetooth.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/** The course of BleManager.scan, on the main looper. */
public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    /** A device seen for the first time in this scan. */
    public abstract void onScanning(BleDevice bleDevice);

    /** The scan timed out or was cancelled; every device it saw. */
    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
