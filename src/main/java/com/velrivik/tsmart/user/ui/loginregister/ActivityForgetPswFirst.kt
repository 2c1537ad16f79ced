/*
 * Runs the first forget-password step. It shows the account passed in, and on a tap of the
 * get-code button it follows a chain of view-model LiveData results before it asks for an SMS
 * code. The chain is: button check, then domain lookup, then a slide puzzle fetched and shown in
 * SwipeCaptchaDialog, then the slide check, then the SMS request. A successful send opens
 * ActivityForgetPswSecond with request code 100. An OK result from that screen carries the account
 * and the new password back to this activity's caller. The one dialog instance is shared by
 * initData, the observers and onDestroy.
 */
package com.velrivik.tsmart.user.ui.loginregister

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.lifecycle.Observer

import com.velrivik.base.BaseActivity
import com.velrivik.base.view.InputLayoutView
import com.velrivik.base.view.SwipeCaptchaDialog
import com.velrivik.tsmart.cloud.entity.VerificationCodeType
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.GetSmsCodeVM
import com.velrivik.tsmart.utils.Base64Util

class ActivityForgetPswFirst :
    BaseActivity<GetSmsCodeVM>() {

    lateinit var account: String
    /**
     * Created in initData and given its listener in initLiveData, so initData has to run first or
     * the property access throws.
     */
    private lateinit var mSwipeCaptchaDialog: SwipeCaptchaDialog//拼图验证码

    //页面布局
    override fun getCenterLayoutId(): Int = R.layout.user_activity_forget_psw_first

    override fun initData() {
        // The caller must put an account extra; without it the non-null assertion throws here.
        account = intent.getStringExtra("account")!!
        val inputLayoutAccount = findViewById<InputLayoutView>(R.id.input_layout_account)
        inputLayoutAccount.setText(account)
        mSwipeCaptchaDialog = SwipeCaptchaDialog(this)
    }

    override fun initUi() {
        findViewById<TextView>(R.id.tv_top_title).text =
            getString(R.string.user_login_forget_psw_title)
        findViewById<TextView>(R.id.tv_top_title_hint1).visibility = View.GONE
    }

    override fun initLiveData() {
        findViewById<Button>(R.id.btn_get_code).setOnClickListener(this)
        //拼图监听
        mSwipeCaptchaDialog.setOnSwipeCaptchaListener(object :
            SwipeCaptchaDialog.OnSwipeCaptchaListener {
            override fun onSwipe(x: Int) {
                // The slider offset goes to the view model, and the outcome comes back through
                // slideCheckLiveData.
                vm.slideCodeCheck(x)
            }

            override fun onCancel() {
                vm.cancelSlideCheck()
            }
        })

        //拼图请求
        vm.slideVerificationCodeLiveData.observe(this, Observer { entity ->
            entity?.let {
                // Both puzzle images arrive as Base64 strings. Each is decoded to bytes and then
                // to a bitmap, the first as the background and the second as the movable piece.
                val bytes = Base64Util.decode(it.srcImage)
                val srcBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                val bytes1 = Base64Util.decode(it.markImage)
                val moveBitmap = BitmapFactory.decodeByteArray(bytes1, 0, bytes1.size)
                mSwipeCaptchaDialog.show(srcBitmap, moveBitmap, it.milliY)
            }
        })
        //拼图校验
        vm.slideCheckLiveData.observe(this, Observer {
            //显示拼图校验结果
            mSwipeCaptchaDialog.verification(it != null)
            //验证码校验 通过
            if (null != it) {
                //延迟后关闭拼图并获取验证码
                mHandler.postDelayed(object : Runnable {
                    // Runs one second after a passed check, so the dialog's result stays visible
                    // before it closes. The SMS request reads the account from the input field,
                    // not from the account property.
                    override fun run() {
                        mSwipeCaptchaDialog.dismiss()
                        //获取验证码
                        vm.getSmsCode(
                            account = findViewById<InputLayoutView>(R.id.input_layout_account).getText(),
                            type = VerificationCodeType.createForgetPasswordType()
                        )
                    }
                }, 1000)
            }
        })
        //验证获取验证码是否可点击
        vm.isBtnClickable.observe(this, Observer {
            it?.run {
                if (this) {
                    // Only a true value starts the domain lookup; false or null stops the flow
                    // before any puzzle is fetched.
                    vm.domainRegisterGet(findViewById<InputLayoutView>(R.id.input_layout_account).getText())
                }
            }
        })
        //域名监听，没数据可能是不是手机号
        vm.domainRegisterGetLiveData.observe(this, Observer {
            // A null or empty domain result ends the flow with no feedback here; only a non-empty
            // one fetches a puzzle.
            if (!it.isNullOrEmpty()) {
                //显示拼图
                vm.slideGetImg()
            }
        })
        //发送
        vm.hasSentSmsCode.observe(this, Observer {
            // Any value other than true, null included, fetches a fresh puzzle, so the user has to
            // solve it again.
            if (it == true) {//发送成功
                playToast(getString(R.string.user_ver_code_has_send))
                val intent = Intent(this@ActivityForgetPswFirst, ActivityForgetPswSecond::class.java)
                intent.putExtra("account", findViewById<InputLayoutView>(R.id.input_layout_account).getText())
                // Request code 100 is matched in onActivityResult.
                startActivityForResult(intent, 100)
            } else {
                //显示拼图 验证码错误
                vm.slideGetImg()

            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.btn_get_code ->
                //获取验证码前,判断手机号是否合法
                vm.checkVerCodeBtnClickable(findViewById<InputLayoutView>(R.id.input_layout_account).getText())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        /**
         * 接收数据情况：{@link com.velrivik.tsmart.user.ui.loginregister.ActivityForgetPswSecond.onActivityResult}
         */
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            val password = data.getStringExtra("password")//接收到最终的密码
            setResult(
                Activity.RESULT_OK,
                Intent().putExtra("account", findViewById<InputLayoutView>(R.id.input_layout_account).getText())
                    .putExtra("password", password)
            )
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The guard avoids an uninitialized-property exception when initData never created the
        // dialog. A dialog that is still showing is dismissed so it does not outlive the activity.
        if (::mSwipeCaptchaDialog.isInitialized) {
            if (mSwipeCaptchaDialog.isShowing) {
                mSwipeCaptchaDialog.dismiss()
            }
        }
    }
}
