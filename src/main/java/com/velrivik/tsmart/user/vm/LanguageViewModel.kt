/*
 * Applies the chosen locale through AppLanguageUtils, then posts it to changeLanguageLiveData for
 * observers; a null locale is passed through to both.
 */
package com.velrivik.tsmart.user.vm

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.tsmart.utils.AppLanguageUtils

import java.util.Locale

class LanguageViewModel : BaseViewModel() {

    val changeLanguageLiveData = MutableLiveData<Locale>()

    /**
     * 切换语言
     */
    fun changeLanguage(locale: Locale?) {
        AppLanguageUtils.setSettingLanguage(locale)
        changeLanguageLiveData.postValue(locale)
    }
}
