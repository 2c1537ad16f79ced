package com.velrivik.lib.rn.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Tells the React Native page when the phone's network changes: JS event "ConnectiveChangeEvent"
 * with {isConnected, type} (type is the network's type name, "NONE" without one).
 */
public class ConnectiveBroadcastReceiver extends BroadcastReceiver {
    /**
     * The React context whose JS side receives the events.
     */
    private final ReactApplicationContext mContext;

    public ConnectiveBroadcastReceiver(ReactApplicationContext context) {
        mContext = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only connectivity changes go on to JS; any other action is ignored.
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service and no active network both read as not connected, with type
        // "NONE".
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        WritableNativeMap map = new WritableNativeMap();
        map.putBoolean("isConnected", info != null && info.isConnected());
        map.putString("type", info == null ? "NONE" : info.getTypeName());
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("ConnectiveChangeEvent", map);
    }
}
