/*
 * Shows all product categories in a left list and their products in a FragmentProductList on the
 * right, and keeps the two lists in step. The view model's product list result fills
 * mCategoryList. That list feeds CategoryAdapter, and it also goes into the fragment's arguments
 * under the key "right". A tap on the left arrives through onItemClick and scrolls the right list
 * to that category. Scroll reports from the fragment arrive through check and move the left
 * selection. Both paths end in setChecked, which also centres the selected category in the left
 * list.
 */
package com.velrivik.setupnet.ui

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.velrivik.base.BaseActivity
import com.velrivik.base.view.linkrecycleview.CheckListener
import com.velrivik.base.view.linkrecycleview.ItemHeaderDecoration
import com.velrivik.base.view.linkrecycleview.RvListener
import com.velrivik.setupnet.adapter.CategoryAdapter
import com.velrivik.setupnet.vm.NetAddDeviceVM
import com.velrivik.tsmart.cloud.entity.TBProductCategory
import com.velrivik.tsmart.setupnet.R

/**
 * 网络模块主页面
 * 展示出所有的品类
 *
 */
@Route(path = "/setupnet/ActivityAddDevice")
class ActivityAddDevice : BaseActivity<NetAddDeviceVM>(), CheckListener, RvListener {

    private var targetPosition: Int = 0
    /**
     * Set by a left-side tap. The next scroll report from the right list, which that tap caused,
     * then only clears this flag instead of changing the left selection again.
     */
    private var isMoved: Boolean = false
    private lateinit var mLinearLayoutManager: LinearLayoutManager
    private var isUserGuide = false
    private lateinit var mProductListFragment: FragmentProductList

    private val mCategoryList = ArrayList<TBProductCategory>()
    private lateinit var mCategoryAdapter: CategoryAdapter

    override fun getCenterLayoutId(): Int {
        return R.layout.net_activity_add_device
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isUserGuide", isUserGuide)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            isUserGuide = savedInstanceState.getBoolean("isUserGuide", isUserGuide)
        }
        // The saved flag is read first. super then gets null, so the framework has no saved state
        // to restore previously added fragments from. The fragment is made again in createFragment
        // once the product list arrives.
        super.onCreate(null)
    }

    override fun initData() {
        // An intent extra, when present, wins over the restored value, because the current value
        // is used only as the default.
        isUserGuide = intent.getBooleanExtra("isUserGuide", isUserGuide)
        vm.getProductList()
    }

    override fun initUi() {

        mTitleBar.setTitleText(getString(R.string.net_choose_device_titlebar_title))
        mLinearLayoutManager = LinearLayoutManager(this)
        val ll = findViewById<RecyclerView>(R.id.rv_category)
        ll.layoutManager = mLinearLayoutManager
    }

    override fun initLiveData() {
        //列表数据
        vm.productListResult.observe(this, Observer {
            it?.let {

                // Each emission replaces all categories, builds a new adapter and then adds a new
                // fragment through createFragment.
                mCategoryList.clear()
                for (category in it) {
                    mCategoryList.add(category)
                }
                mCategoryAdapter =
                    CategoryAdapter(
                        this@ActivityAddDevice,
                        mCategoryList,
                        this@ActivityAddDevice
                    )
                findViewById<RecyclerView>(R.id.rv_category).adapter = mCategoryAdapter

                mCategoryAdapter?.notifyDataSetChanged()

                createFragment()

            }
        })
    }

    /**
     * 创建商品列表Fragment
     */
    private fun createFragment() {

        val ft = supportFragmentManager.beginTransaction()
        mProductListFragment = FragmentProductList(isUserGuide)
        val bundle = Bundle()
        bundle.putParcelableArrayList("right", mCategoryList)
        mProductListFragment.arguments = bundle
        mProductListFragment.setListener(this)
        ft.add(R.id.fragment_product_list, mProductListFragment)
        ft.commit()
    }


    //点击左侧面板
    override fun onItemClick(t: Int, position: Int) {
        if (mProductListFragment != null) {
            isMoved = true
            targetPosition = position
            setChecked(position, true)
        }
    }

    //改变右侧布局
    private fun setChecked(p: Int, isLeft: Boolean) {
        Log.d("p-------->", p.toString())
        if (isLeft) {
            mCategoryAdapter.setCheckedPosition(p)
            var position = 0
            // Turns a category index into a row index in the right list. The sum is the product
            // counts of all earlier categories, plus p, which adds one extra row for each earlier
            // category. For earlier sizes 3 and 2 and p = 2, this gives 3 + 2 + 2 = 7.
            for (i in 0 until p) {
                position += mCategoryList[i].productList.size
            }
            position += p
            mProductListFragment.setData(position)
            ItemHeaderDecoration.setCurrentTag(targetPosition.toString()) // 记录当前的分组id

        } else {

            if (isMoved) {
                isMoved = false
            } else {
                mCategoryAdapter.setCheckedPosition(p) // 修改左侧当前选中项
            }
            ItemHeaderDecoration.setCurrentTag(p.toString()) // 记录当前的分组id
        }
        moveToCenter(p)

    }

    /**
     * 将选中的一级菜单移动到屏幕中间
     */
    private fun moveToCenter(p: Int) {
        // getChildAt takes an index among the visible children, so the row is found only while
        // category p is on screen. Otherwise childAt is null and nothing scrolls. With a row top
        // of 900 and a list height of 1200, y is 300, which moves that row's top to the middle of
        // the list.
        val childAt =
            findViewById<RecyclerView>(R.id.rv_category).getChildAt(p - mLinearLayoutManager.findFirstVisibleItemPosition())
        if (childAt != null) {
            val y = childAt.top - findViewById<RecyclerView>(R.id.rv_category).height / 2
            findViewById<RecyclerView>(R.id.rv_category).smoothScrollBy(0, y)
        }
    }


    //滚动时传入的position 左侧联动设置
    override fun check(position: Int, isScroll: Boolean) {
        setChecked(position, isScroll)
    }


}
