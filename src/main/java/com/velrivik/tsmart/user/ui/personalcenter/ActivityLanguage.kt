/*
 * Lets the user choose between the system language, Arabic and English, then saves the choice and
 * restarts the app UI. The current choice is kept only in the isSelected flags of three check
 * images, and exactly one of them is selected and visible after each change. initData marks the
 * saved language. Row clicks move the mark, and the title bar save button maps the marked image to
 * a Languages value and passes it to changeLanguage. When changeLanguageLiveData emits, every open
 * activity is closed and the home screen is started again.
 */
package com.velrivik.tsmart.user.ui.personalcenter

import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.velrivik.base.BaseActivity
import com.velrivik.base.utils.ActivityManager
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.vm.LanguageViewModel
import com.velrivik.tsmart.utils.AppLanguageUtils
import com.velrivik.tsmart.utils.Languages
import kotlinx.android.synthetic.main.user_activity_language.*

/**
 * 语言设置界面
 *
 */
class ActivityLanguage : BaseActivity<LanguageViewModel>() {

    /**
     * 获取布局
     * @return Int 布局资源id
     */
    override fun getCenterLayoutId(): Int = R.layout.user_activity_language

    /**
     * Ui界面初始化
     */
    override fun initUi() {
        mTitleBar.setTitleText(R.string.user_personal_language)
        mTitleBar.setRight2Text(getString(R.string.common_save))
        mTitleBar.tv_right2?.run {
            setTextColor(ContextCompat.getColor(this@ActivityLanguage, R.color.white))
            // All four drawable arguments are 0, which clears any icons from the save button.
            TextViewUtils.setTextViewDrawable(this@ActivityLanguage, this,0, 0, 0, 0)
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.selector_common_small_btn)
            setOnClickListener(this@ActivityLanguage)
        }
    }

    /**
     * 数据初始化
     */
    override fun initData() {
        // Everything is cleared first so that only the matching image ends up selected.
        hideSelect()
        val settingLanguage = AppLanguageUtils.getSettingLanguage()
        // Any setting other than ARABIC or ENGLISH, null included, marks the system row.
        when (settingLanguage) {
            Languages.ARABIC -> {
                image_ar.run {
                    isSelected = true
                    visibility = View.VISIBLE
                }
            }
            Languages.ENGLISH -> {
                image_en.run {
                    isSelected = true
                    visibility = View.VISIBLE
                }
            }
            else -> {
                image_system.run {
                    isSelected = true
                    visibility = View.VISIBLE
                }
            }
        }
    }

    override fun initLiveData() {
        // The row click listeners are registered here, not in initUi. They are handled in onClick
        // below.
        text_system.setOnClickListener(this)
        text_ar.setOnClickListener(this)
        text_en.setOnClickListener(this)
        // The emitted value is ignored. Any emission triggers the restart.
        vm.changeLanguageLiveData.observe(this, Observer {
            // Closing every activity before starting home means no screen built in the old
            // language stays on the back stack.
            ActivityManager.getManager().closeAllActivity()
            RouterRuler.getInstance().startHomeActivity(this)
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        val tvRight2 = mTitleBar.tv_right2
        when {
            // tv_right2 is nullable, so its id is compared only when the view exists.
            tvRight2 != null && v.id == tvRight2.id -> {
                // When neither Arabic nor English is selected, as with the system row, null is
                // passed.
                val local = if (image_ar.isSelected) Languages.ARABIC else if (image_en.isSelected) Languages.ENGLISH else null
                vm.changeLanguage(local)
            }
            v.id == R.id.text_system -> {
                hideSelect()
                image_system.run {
                    isSelected = true
                    visibility = View.VISIBLE
                }
            }
            v.id == R.id.text_ar -> {
                hideSelect()
                image_ar.run {
                    isSelected = true
                    visibility = View.VISIBLE
                }
            }
            v.id == R.id.text_en -> {
                hideSelect()
                image_en.run {
                    isSelected = true
                    visibility = View.VISIBLE
                }
            }
        }
    }

    // Clears the selection and hides all three images. Each caller then selects exactly one of
    // them.
    private fun hideSelect() {
        image_system.run {
            isSelected = false
            visibility = View.GONE
        }
        image_ar.run {
            isSelected = false
            visibility = View.GONE
        }
        image_en.run {
            isSelected = false
            visibility = View.GONE
        }

    }
}
