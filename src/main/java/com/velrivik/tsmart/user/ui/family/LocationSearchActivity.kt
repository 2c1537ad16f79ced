/*
 * Lets the user type a place query and pick one result, which is returned to the calling screen.
 * Each edit to the search box sends the trimmed text to vm.search, and results arriving on
 * searchLiveData replace the contents of listData before the adapter is refreshed. Tapping a row
 * returns that PoiItem under the "search" extra with RESULT_OK. The back image finishes without
 * calling setResult, so the caller sees a cancelled result.
 */
package com.velrivik.tsmart.user.ui.family

import android.content.Intent
import android.os.Parcelable
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.amap.api.services.core.PoiItem
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.LocationSearchAdapter
import com.velrivik.tsmart.user.vm.family.LocationSearchActivityVM

class LocationSearchActivity : BaseActivity<LocationSearchActivityVM>() {
    private lateinit var mLocationSearchAdapter: LocationSearchAdapter
    override fun getCenterLayoutId(): Int {
        return R.layout.user_activity_location_search
    }

    override fun initUi() {
        layoutTitle?.visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_search).layoutManager = LinearLayoutManager(this)
        // The adapter is built over listData, and every update below changes listData in place and
        // then calls notifyDataSetChanged instead of handing the adapter a new list.
        mLocationSearchAdapter = LocationSearchAdapter(this, listData)
        findViewById<RecyclerView>(R.id.rv_search).adapter = mLocationSearchAdapter
        findViewById<AppCompatEditText>(R.id.et_search).requestFocus();
    }

    override fun initLiveData() {
        findViewById<ImageView>(R.id.image_back).setOnClickListener(this)
        findViewById<AppCompatEditText>(R.id.et_search).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // The text is read from the view rather than from s, then trimmed. Input of "  "
            // therefore counts as empty and clears the list instead of searching.
            override fun afterTextChanged(s: Editable?) {
                val content: String = findViewById<AppCompatEditText>(R.id.et_search)
                    .text.toString().trim()
                if (!TextUtils.isEmpty(content)) {
                    vm.search(this@LocationSearchActivity, content)
                } else {
                    listData.clear()
                    mLocationSearchAdapter.notifyDataSetChanged()
                }
            }
        })
        mLocationSearchAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val intent = Intent()
                // The position indexes listData directly, so the list must match what the adapter
                // shows. PoiItem is Parcelable, so it travels whole in the result intent.
                intent.putExtra("search", listData[position])
                setResult(RESULT_OK, intent)
                finish()
            }
        })
        // Null results are ignored. An empty list still clears the display.
        vm.searchLiveData.observe(this, Observer {
            it?.let {
                listData.clear()
                listData.addAll(it)
                mLocationSearchAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.image_back -> finish()
            else -> {
            }
        }
    }

    override fun initData() {
    }

    /**
     * This is initialised when the activity is constructed, so it already exists when initUi hands
     * it to the adapter.
     */
    private val listData = ArrayList<PoiItem>()
}
