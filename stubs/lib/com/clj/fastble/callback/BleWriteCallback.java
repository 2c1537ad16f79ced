// Replacement for FastBLE (com.clj.fastble), a library that no registry serves: written from the
// calls of MyApp and setupnet, over android.bluetooth.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** The answers to BleManager.write, one a written packet, on the main looper. */
public abstract class BleWriteCallback {
    /** @param current packets written so far (from 1), of total */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
