// Replacement for FastBLE (com.clj.fastble), a library that no registry serves: written from the
// calls of MyApp and setupnet, over android.bluetooth.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/** The answer to BleManager.setMtu, on the main looper. */
public abstract class BleMtuChangedCallback {
    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
