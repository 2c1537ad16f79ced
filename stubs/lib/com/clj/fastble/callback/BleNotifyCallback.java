// Replacement for FastBLE (com.clj.fastble), a library that no registry serves: written from the
// calls of MyApp and setupnet, over android.bluetooth.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** The answer to BleManager.notify, then each notification of the characteristic, on the main looper. */
public abstract class BleNotifyCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
