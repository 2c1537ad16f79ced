/*
 * Reads every stored ad entity from the local database in the background and exposes the list
 * through adResult once init runs.
 */
package com.velrivik.tsmart.app.vm

import androidx.lifecycle.MutableLiveData
import com.velrivik.base.BaseViewModel
import com.velrivik.tsmart.cloud.db.DaoManager
import com.velrivik.tsmart.cloud.entity.AdEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class WelcomeVM : BaseViewModel() {
    val adResult: MutableLiveData<List<AdEntity>> = MutableLiveData()

    fun init() {
        GlobalScope.launch(Dispatchers.IO) {
            val adList =
                DaoManager.getInstance().daoSession.adEntityDao.loadAll()
            // postValue rather than setValue is needed because this block runs on an IO thread.
            adResult.postValue(adList)
        }
    }
}
