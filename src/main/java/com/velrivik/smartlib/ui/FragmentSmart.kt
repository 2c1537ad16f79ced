/*
 * Hosts a scene page and a linkage page in a ViewPager, under a header with two tab labels and an
 * add icon. Both page fragments are created in the constructor with this fragment as their change
 * listener. The pager adapter sets that listener again on every instance it serves.
 * setFragmentPage keeps the pager and the tab selection in step, whether the change comes from a
 * tab tap or a swipe. The add icon posts an XgEvent on the default EventBus with an action chosen
 * by the current page. onPermission shows or hides the add icon.
 */
package com.velrivik.smartlib.ui

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager

import com.velrivik.base.BaseFragment
import com.velrivik.base.BaseViewModel
import com.velrivik.base.bean.XgEvent
import com.velrivik.smartlib.R
import com.velrivik.smartlib.ui.linkage.FragmentLinkage
import com.velrivik.smartlib.ui.scene.FragmentScene

import org.greenrobot.eventbus.EventBus

class FragmentSmart : BaseFragment<BaseViewModel>(), OnChangeListener {
    /**
     * The order is fixed: index 0 is the scene page and index 1 the linkage page. setFragmentPage,
     * the tab handlers and the add action all rely on this order.
     */
    private val fragments = mutableListOf<Fragment>()

    /**
     * Pages are created once with the host; after a restore the pager serves the restored pages
     * instead, so instantiateItem gives whichever page it serves this fragment as its change listener.
     */
    init {
        FragmentScene().apply {
            mOnChangeListener = this@FragmentSmart
            fragments.add(this)
        }
        FragmentLinkage().apply {
            mOnChangeListener = this@FragmentSmart
            fragments.add(this)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.smart_fragment_smart
    }

    override fun initData() {

    }

    override fun initLiveData() {

    }

    override fun initUi() {
        setTitleBarBg(R.color.white)
        (requireView().findViewById<View>(R.id.v_header).layoutParams as? ConstraintLayout.LayoutParams)?.topMargin =
            statusBarHeight
        // Uses childFragmentManager, so the page fragments are children of this fragment.
        requireView().findViewById<ViewPager>(R.id.view_pager).adapter =
            FragmentAdapter(childFragmentManager, fragments)
        // Starts on the scene page and marks the scene tab as selected.
        setFragmentPage(0)
    }

    override fun initListener() {
        requireView().findViewById<ImageView>(R.id.image_add).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_scene).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tv_linkage).setOnClickListener(this)
        requireView().findViewById<ViewPager>(R.id.view_pager)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int,
                ) {

                }

                override fun onPageSelected(position: Int) {
                    // The swipe path: keeps the tab labels in step when the user drags between
                    // pages.
                    setFragmentPage(position)
                }

                override fun onPageScrollStateChanged(state: Int) {

                }
            })
    }

    /**
     * With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed; the other page
     * goes no further than started.
     */
    inner class FragmentAdapter(fm: FragmentManager, var mList: List<Fragment>) :
        FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): Fragment {
            // Returns the existing instances instead of new ones. The state adapter calls this
            // only when it has no fragment for the position.
            return mList[position]
        }

        override fun getCount(): Int {
            return mList.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // super hands back either a fragment the manager already holds or the one from
            // getItem, so the listener assignment below covers both cases.
            val fragment = super.instantiateItem(container, position)
            when (fragment) {
                is FragmentScene -> fragment.mOnChangeListener = this@FragmentSmart
                is FragmentLinkage -> fragment.mOnChangeListener = this@FragmentSmart
            }
            return fragment
        }
    }

    fun setFragmentPage(position: Int) {
        // Jumps without animation. Because both tab labels are set from the position, any position
        // other than 0 or 1 leaves neither tab selected.
        requireView().findViewById<ViewPager>(R.id.view_pager).setCurrentItem(position, false)
        requireView().findViewById<TextView>(R.id.tv_scene).isSelected = position == 0
        requireView().findViewById<TextView>(R.id.tv_linkage).isSelected = position == 1
    }

    override fun onClick(view: View) {
        // Runs the base class handling before the page-specific cases below.
        super.onClick(view)
        when (view.id) {
            R.id.image_add -> {
                EventBus.getDefault().post(XgEvent().apply {
                    // The action is chosen from the pager's current page. For example, page 1
                    // posts the linkage add action; any other index takes the else branch.
                    action = when (requireView().findViewById<ViewPager>(R.id.view_pager).currentItem) {
                        0 -> "com.velrivik.smartlib.TAG_FOR_SMART_SCENE_ADD"
                        1 -> "com.velrivik.tsmart.base.TAG_FOR_SMART_LINKAGE_ADD"
                        else -> ""
                    }
                })
            }

            R.id.tv_scene -> {
                setFragmentPage(0)
            }

            R.id.tv_linkage -> {
                setFragmentPage(1)
            }
        }
    }

    override fun onPermission(state: Boolean) {
        // true shows the add icon; false sets it to GONE, so it takes no space in the header.
        requireView().findViewById<ImageView>(R.id.image_add).visibility = if (state) View.VISIBLE else View.GONE
    }


}
