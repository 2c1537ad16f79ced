/*
 * Lists the user's repair bills. Tapping a row clears its read flag and opens
 * RepairDetailActivity. The edit icon in a row, the title-bar button and the "now repair" button
 * all open RepairCreateActivity for a result. An OK result under CREATE_REQUEST_CODE reloads the
 * list.
 */
package com.velrivik.tsmart.user.ui.repair

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseListActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.adapter.RepairAdapter
import com.velrivik.tsmart.user.vm.repair.RepairListActivityVM
import com.velrivik.tsmart.cloud.entity.RepairBillEntity

@Route(path = "/user/RepairListActivity")
class RepairListActivity : BaseListActivity<RepairListActivityVM, RepairBillEntity>() {
    companion object {
        /**
         * Create and edit launches share this code, so onActivityResult treats both the same way.
         */
        private const val CREATE_REQUEST_CODE = 100
    }

    override fun initData() {
        xrvListContentContainer.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                // Position 0 gets no gap and each later item gets a dp8 bottom offset. A view with
                // no adapter position (-1) also gets none.
                if (parent.getChildAdapterPosition(view) > 0) {
                    outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp8)
                }
            }

        })
        refreshList()
    }

    override fun initUi() {
        super.initUi()
        setTitle(R.string.user_personal_repair)
        // tvRight2 is turned into an add button. Its compound drawables are cleared, a background
        // takes their place, and its clicks go to onClick.
        tvRight2?.let {
            it.visibility = View.VISIBLE
            TextViewUtils.setTextViewDrawable(this@RepairListActivity, it, 0, 0, 0, 0)
            it.setBackgroundResource(R.drawable.selector_add_smart_icon)
            it.setOnClickListener(this@RepairListActivity)
        }
        addEmptyView(R.layout.user_repair_list_empty)
    }

    override fun initListener() {
        super.initListener()
        findViewById<TextView>(R.id.text_now_repair).setOnClickListener(this)
        listAdapter.setOnRvViewInItemClickListener(object :
            BaseRvAdapter.OnRvViewInItemClickListener {
            override fun onViewInItemClick(v: View?, position: Int) {
                val intent = Intent(
                    this@RepairListActivity,
                    RepairCreateActivity::class.java
                )
                // Passing the bill under "repair" is what separates an edit from the plain create
                // launch in onClick, which adds no extra.
                intent.putExtra("repair", listData[position])
                this@RepairListActivity.startActivityForResult(intent, CREATE_REQUEST_CODE)
            }
        }, R.id.image_repair_edit)
        listAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(v: View?, position: Int) {
                // The read flag is changed only in the local list, and the whole adapter is
                // redrawn so the row is rebound with the new flag before the detail screen opens.
                listData[position].setIsRead(0)
                listAdapter.notifyDataSetChanged()
                val intent = Intent(
                    this@RepairListActivity,
                    RepairDetailActivity::class.java
                )
                // RepairDetailActivity reads the bill under this same "repair" key and closes if
                // it is missing.
                intent.putExtra("repair", listData[position])
                this@RepairListActivity.startActivity(intent)
            }
        })

    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return RepairAdapter(this, listData)
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // The layout button and the title-bar button share one branch and start a blank create
            // screen.
            R.id.text_now_repair, tvRight2.id -> {
                val intent = Intent(
                    this@RepairListActivity,
                    RepairCreateActivity::class.java
                )
                startActivityForResult(intent, CREATE_REQUEST_CODE)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or non-OK result, or any other request code, leaves the list as it is.
        if (requestCode == CREATE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            refreshList()
        }
    }

}
