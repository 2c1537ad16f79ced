package com.velrivik.base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

/**
 * Runtime permissions of a screen: the host forwards onRequestPermissionsResult here, and the
 * callback hears onPermissionsSuccess (all granted) or onPermissionsFailure.
 */
public class PermissionsManager {
    private final Activity activity;
    private final Fragment fragment;
    private final SparseArray<RequestPermissionCallBack> callbacks = new SparseArray<>();

    public interface RequestPermissionCallBack {
        void onPermissionsSuccess(int requestCode);

        void onPermissionsFailure(int requestCode);
    }

    public PermissionsManager(Activity activity) {
        this.activity = activity;
        this.fragment = null;
    }

    public PermissionsManager(Fragment fragment) {
        this.activity = null;
        this.fragment = fragment;
    }

    /** Calls back at once when everything is granted already, else asks the user. */
    public void requestPermissions(int requestCode, RequestPermissionCallBack callBack, String... permissions) {
        // requireContext throws when the fragment is not attached.
        Context context = activity != null ? activity : fragment.requireContext();
        boolean granted = true;
        for (String permission : permissions) {
            // Every permission is checked, and an empty list counts as granted.
            granted &= ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callBack.onPermissionsSuccess(requestCode);
            return;
        }
        // Callbacks are keyed by request code, so a second request with the same code replaces the
        // first callback.
        callbacks.put(requestCode, callBack);
        if (activity != null) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            // The result goes to the fragment's onRequestPermissionsResult, which has to forward
            // it here.
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    /** The location permissions (the callers check that location services are on first). */
    public void checkLocationsPermission(int requestCode, RequestPermissionCallBack callBack, String... permissions) {
        requestPermissions(requestCode, callBack, permissions);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        RequestPermissionCallBack callBack = callbacks.get(requestCode);
        // Codes that were not requested through this manager are ignored.
        if (callBack == null) {
            return;
        }
        // The callback is removed before it is called, so each request gets one answer.
        callbacks.remove(requestCode);
        // Empty results, as when the request is interrupted, count as failure.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callBack.onPermissionsSuccess(requestCode);
        } else {
            callBack.onPermissionsFailure(requestCode);
        }
    }
}
