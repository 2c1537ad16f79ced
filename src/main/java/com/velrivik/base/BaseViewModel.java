package com.velrivik.base;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.velrivik.base.utils.DialogUtil;

/**
 * View model of every screen: the host (BaseActivity, BaseFragment, BaseListActivity) observes
 * these to show the loading dialog and toasts. Values are posted, so any thread may call.
 */
public class BaseViewModel extends ViewModel {
    private final MutableLiveData<Boolean> loadingShow = new MutableLiveData<>();
    private final MutableLiveData<String> toastShow = new MutableLiveData<>();
    private final MutableLiveData<Integer> toastShowRes = new MutableLiveData<>();

    public MutableLiveData<Boolean> getLoadingShow() {
        return loadingShow;
    }

    public MutableLiveData<String> getToastShow() {
        return toastShow;
    }

    public MutableLiveData<Integer> getToastShowRes() {
        return toastShowRes;
    }

    public void showLoading(boolean show) {
        // postValue lets posts made before the main thread runs collapse into one, so true
        // followed quickly by false may deliver only false.
        loadingShow.postValue(show);
    }

    public void showToast(String msg) {
        // The same collapsing applies here: toasts posted in quick succession may show only the
        // last one.
        toastShow.postValue(msg);
    }

    public void showToast(@StringRes int msgRes) {
        toastShowRes.postValue(msgRes);
    }

    /**
     * Called right after showLoading(true): when the user cancels the loading dialog, the loading
     * state is turned off too.
     */
    public void onDialogCancel(Context context) {
        // No listener is set when no loading dialog exists, so nothing happens.
        if (DialogUtil.getLoading() != null) {
            DialogUtil.getLoading().setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the dialog posts false, so observers see loading as off.
                    showLoading(false);
                }
            });
        }
    }
}
