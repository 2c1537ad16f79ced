package com.velrivik.lib.rn;

import androidx.annotation.NonNull;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.velrivik.lib.rn.react.RNNetworkModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's own React Native package: its native modules, started with init and kept so that the
 * application can release them.
 */
public class RnPackages implements ReactPackage {
    /**
     * Every module created here, kept until release; each new React context adds its own.
     */
    private final List<IReactModule> mModules = new ArrayList<>();

    @NonNull
    @Override
    public List<NativeModule> createNativeModules(@NonNull ReactApplicationContext reactContext) {
        RNNetworkModule network = new RNNetworkModule(reactContext);
        // init runs before React gets the module, so it is ready for the first JS call.
        network.init(reactContext);
        mModules.add(network);
        List<NativeModule> modules = new ArrayList<>();
        modules.add(network);
        return modules;
    }

    @NonNull
    @Override
    public List<ViewManager> createViewManagers(@NonNull ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    public void release() {
        for (IReactModule module : mModules) {
            module.release();
        }
        // Cleared so a later release does not free the same modules twice.
        mModules.clear();
    }
}
