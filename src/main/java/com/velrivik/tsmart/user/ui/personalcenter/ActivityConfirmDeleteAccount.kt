package com.velrivik.tsmart.user.ui.personalcenter

import android.view.View

import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.RouterRuler
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.AccountAndSafeVM

/**
 * 注销账号: once the account is deleted the login is cleared and only the login screen stays.
 */
class ActivityConfirmDeleteAccount : BaseActivity<AccountAndSafeVM>() {

    override fun getCenterLayoutId(): Int = R.layout.user_activity_confirm_delete_account

    override fun initUi() {
        mTitleBar.setTitleText(R.string.user_confirm_delete_account)
        findViewById<View>(R.id.tv_confirm_delete).setOnClickListener(this)
    }

    override fun initData() {
    }

    override fun initLiveData() {
        vm.deleteResult.observe(this) {
            if (it != null) {
                // With no user object only the screens are closed and the login opened.
                TSmartApi.TSmartUser()?.clearLoginData()
                // All screens are closed before the login starts, so the login screen is the only
                // one left and is not closed itself.
                ActivityManager.getManager().closeAllActivity()
                RouterRuler.getInstance().startLoginActivity(this, null)
            }
        }
    }

    override fun onClick(v: View) {
        super.onClick(v)
        if (v.id == R.id.tv_confirm_delete) {
            vm.deleteAccount()
        }
    }
}
