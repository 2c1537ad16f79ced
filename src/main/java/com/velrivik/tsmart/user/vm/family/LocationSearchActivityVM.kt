/*
 * Runs an AMap keyword search for points of interest and hands the matches to the screen through
 * searchLiveData.
 */
package com.velrivik.tsmart.user.vm.family

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.velrivik.base.BaseViewModel

class LocationSearchActivityVM : BaseViewModel() {
    val searchLiveData = MutableLiveData<ArrayList<PoiItem>>()
    /**
     * 数据搜索
     */
    fun search(context: Context, content: String) {
        // The type and city arguments are empty strings. A new query and a new PoiSearch are built
        // on every call.
        val mQuery = PoiSearch.Query(content, "", "");
        val mPoiSearch = PoiSearch(context, mQuery);
        mPoiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
            override fun onPoiSearched(poiResult: PoiResult, errcode: Int) {
                // Results are posted only for errcode 1000, and only when the list is non-empty.
                // An empty match list posts nothing, and any other errcode posts null.
                if (errcode == 1000) {
                    if (poiResult.pois.size > 0) {
                        searchLiveData.postValue(poiResult.pois)
                    }
                } else {
                    searchLiveData.postValue(null)
                }
            }

            override fun onPoiItemSearched(poiItem: PoiItem?, code: Int) {

            }

        })

        // Returns at once. The listener runs later, when the search completes.
        mPoiSearch.searchPOIAsyn()
    }
}
