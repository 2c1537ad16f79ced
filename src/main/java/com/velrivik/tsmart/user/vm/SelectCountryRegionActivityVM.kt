/*
 * Feeds a country/region picker from the local database and the server, and requests domain info
 * for a chosen country. fullWord copies a list, gives each entry an uppercase index letter and
 * sorts it, by pinyin of the Chinese name when the app language is Chinese, otherwise by English
 * name. getCountryList shows the cached list at once. A server reply refreshes the cache but
 * reaches countryListLiveData only when the cache was empty.
 */
package com.velrivik.tsmart.user.vm

import androidx.lifecycle.MutableLiveData

import com.velrivik.base.BaseViewModel
import com.velrivik.base.HttpUICallback
import com.velrivik.base.utils.HanziToPinyin3
import com.velrivik.lib.httplib.http.IHttpBaseTask
import com.velrivik.tsmart.cloud.db.DaoManager
import com.velrivik.tsmart.cloud.entity.CountryEntity
import com.velrivik.tsmart.cloud.entity.DomainEntity
import com.velrivik.tsmart.interfaces.TSmartApi
import com.velrivik.tsmart.utils.AppLanguageUtils
import com.velrivik.tsmart.utils.Languages

class SelectCountryRegionActivityVM: BaseViewModel() {
    val countryListLiveData = MutableLiveData<List<CountryEntity>>()

    val domainGetLiveData = MutableLiveData<List<DomainEntity>>()

    /**
     * 获取国家区域列表
     */
    fun getCountryList() {
        val countryList: List<CountryEntity> =
            DaoManager.getInstance().daoSession.countryEntityDao.loadAll()
        val localFulls = fullWord(countryList)
        countryListLiveData.postValue(localFulls)
        // A cached list is already shown, so loading appears only when there was none.
        if (localFulls.isEmpty()) {
            showLoading(true)
        }
        TSmartApi.TSmartUser().getCountryList(object :
            HttpUICallback<List<CountryEntity>>(countryListLiveData) {
            override fun onSuccess(iHttpBaseTask: IHttpBaseTask, list: List<CountryEntity>) {
                val fullList = fullWord(list)
                //  更新缓存
                DaoManager.getInstance().daoSession.countryEntityDao.deleteAll()
                DaoManager.getInstance().daoSession.countryEntityDao.insertOrReplaceInTx(fullList)
                // With a non-empty cache, the fresh list is stored but shown only on the next
                // call.
                if (localFulls.isEmpty()) {
                    super.onSuccess(iHttpBaseTask, fullList)
                }
            }

            override fun onFailure(
                iHttpBaseTask: IHttpBaseTask?,
                errorCode: Int,
                message: String
            ) {
                // Errors are likewise passed on only when nothing cached is on screen.
                if (localFulls.isEmpty()) {
                    super.onFailure(iHttpBaseTask, errorCode, message)
                }
            }
        })
    }

    internal fun fullWord(list: List<CountryEntity>): List<CountryEntity> {
        val tempList = ArrayList<CountryEntity>()
        // The copy keeps sorting from reordering the caller's list, but the entities are shared,
        // so setting word changes the caller's objects too.
        tempList.addAll(list)
        if (AppLanguageUtils.getAppLanguage() == Languages.CHINESE) {
            tempList.forEach {
                val pinyin = HanziToPinyin3.getInstance().get(it.nameZh)
                if (pinyin != null && pinyin.isNotEmpty()) {
                    // Uses the first letter of the first pinyin token; a name whose pinyin starts
                    // "zhong" gets "Z".
                    it.word = pinyin[0].target[0].toString().toUpperCase()
                }
            }
            if (tempList.size > 1) {
                // The key is the whole name's pinyin, uppercased and built one character at a
                // time, so names sharing a first letter are ordered by the rest of their pinyin.
                tempList.sortBy { item ->
                    val buffer = StringBuffer()
                    val chars = item.nameZh.toCharArray()
                    chars.forEach { char ->
                        val wordList = HanziToPinyin3.getInstance().get(char.toString())
                        val wordChar = wordList[0].target
                        buffer.append(wordChar.toUpperCase())
                    }
                    val sortKey = buffer.toString()
                    return@sortBy sortKey
                }
            }
        } else {
            tempList.forEach {
                if (!it.nameEn.isNullOrEmpty()) {
                    it.word = it.nameEn[0].toString().toUpperCase()
                }
            }
            if (tempList.size > 1) {
                tempList.sortBy { it.nameEn.toUpperCase() }
            }
        }
        return tempList
    }

    /**
     * 获取域名信息
     * @param countryId 国家ID
     */
    fun domainGet(countryId: String) {
        showLoading(true)
        TSmartApi.TSmartUser().domainGet(
            countryId,
            null,
            object: HttpUICallback<List<DomainEntity>>(domainGetLiveData) {}
        )
    }
}
