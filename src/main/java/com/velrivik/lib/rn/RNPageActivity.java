package com.velrivik.lib.rn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.velrivik.lib.rn.constant.RnConstant;
import com.velrivik.lib.rn.utils.DialogUtil;

/**
 * The device page in React Native: shows the component TBReactNative.rnName, with the extras
 * productId, deviceId and demo as its launch options.
 */
@Route(path = RnConstant.ROUTER_PATH_DEVICE_DETAIL_ACTIVITY)
public class RNPageActivity extends ReactActivity {

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // String.valueOf turns a null action into "null", so the switch on a String never
            // meets null.
            switch (String.valueOf(intent.getAction())) {
                // These action strings must match the ones added in onCreate and the ones the
                // senders use, letter for letter.
                case "ACTION_RN_SHOW_LOADINGL_ACTIVITY":
                    DialogUtil.showLoading(RNPageActivity.this, "");
                    break;
                case "ACTION_RN_DISMISS_LOADING_ACTIVITY":
                    DialogUtil.dismissLoading();
                    break;
                case "ACTION_RN_DEVICE_DETAIL_ACTIVITY":
                    // the device was unbound on its "more" page
                    finish();
                    break;
            }
        }
    };

    @Override
    protected String getMainComponentName() {
        // Read when the page is created, so TBReactNative.rnName must be set before this activity
        // starts.
        return TBReactNative.rnName;
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        return new ReactActivityDelegate(this, getMainComponentName()) {
            @Override
            protected Bundle getLaunchOptions() {
                // The intent's extras become the component's initial props; null when the intent
                // carries none.
                return getIntent().getExtras();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_RN_SHOW_LOADINGL_ACTIVITY");
        filter.addAction("ACTION_RN_DISMISS_LOADING_ACTIVITY");
        filter.addAction("ACTION_RN_DEVICE_DETAIL_ACTIVITY");
        // RECEIVER_NOT_EXPORTED exists from API 33 and keeps broadcasts from other apps out of
        // this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register in onCreate, and closes the loading dialog so it does not
        // outlive the page.
        unregisterReceiver(mReceiver);
        DialogUtil.dismissLoading();
        super.onDestroy();
        // each device page has its own bundle: the next page builds a new instance manager
        getReactNativeHost().clear();
    }
}
