/*
 * Shows the scene list for the currently selected family and lets the user create, edit or run
 * scenes. The family arrives through a sticky EventBus FamilyEvent, which stores it, passes it to
 * the view model and reloads the list. Item clicks either open SceneActivity with the scene id or
 * ask the view model to execute the scene, and a success toast follows from sceneExecuteLiveData.
 * Whenever the view model publishes the family list, the entry matching the current family decides
 * whether the add button is shown and what mOnChangeListener is told. Registration with EventBus
 * happens in initUi and is undone in onDestroy.
 */
package com.velrivik.smartlib.ui.scene

import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.JsonObject
import com.velrivik.base.BaseListFragment
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.bean.FamilyEvent
import com.velrivik.base.bean.XgEvent
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.SceneAdapter
import com.velrivik.smartlib.ui.OnChangeListener
import com.velrivik.smartlib.vm.FragmentSceneVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.SceneEntity


import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class FragmentScene : BaseListFragment<FragmentSceneVM, SceneEntity>() {

    /**
     * Null until the first FamilyEvent is delivered; after that its id picks the matching entry in
     * the family list, and its userType is overwritten from that entry.
     */
    private var mFamilyEntity: FamilyEntity? = null

    /**
     * Receives true or false each time the family list contains the current family, using the same
     * rule that shows or hides the add button.
     */
    var mOnChangeListener: OnChangeListener? = null
    override fun initData() {

    }

    override fun initUi() {
        super.initUi()
        showTitleBar(false)
        // Because onFamilyChange is sticky, a FamilyEvent posted before this point is delivered on
        // registration, so the list loads for the last chosen family.
        EventBus.getDefault().register(this)
    }

    override fun getListAdapter(): BaseRvAdapter<*> {
        return SceneAdapter(requireContext(), listData)
    }

    override fun xrvListOtherSet() {
        super.xrvListOtherSet()
        // Every item gets 16dp left, right and bottom insets, and only the item at adapter
        // position 0 also gets an 8dp top inset; item 2, for example, has top 0.
        xrvListContentContainer.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = resources.getDimensionPixelOffset(R.dimen.dp8)
                }
                outRect.left = resources.getDimensionPixelOffset(R.dimen.dp16)
                outRect.right = resources.getDimensionPixelOffset(R.dimen.dp16)
                outRect.bottom = resources.getDimensionPixelOffset(R.dimen.dp16)
            }
        })
        addNoNetworkView(R.layout.smart_layout_not_work)
        addEmptyView(R.layout.smart_fragment_scene_empty)
    }

    override fun initListener() {
        super.initListener()
        requireView().findViewById<TextView>(R.id.tv_add_scene).setOnClickListener(this)
        xrvListContentContainer.noNetworkView.setOnClickListener {
            refreshList()
        }
        // Only the two view ids passed after the lambda trigger it; position indexes listData
        // directly, so listData must match what the adapter shows.
        listAdapter.setOnRvViewInItemClickListener({ view, position ->
            when (view.id) {
                R.id.image_edit -> {
                    val intent = Intent(context, SceneActivity::class.java)
                    intent.putExtra("sceneId", listData[position].id)
                    startActivity(intent)
                }
                R.id.text_execute -> {
                    vm.sceneExecute(listData[position].id)
                }
                else -> {

                }
            }
        }, R.id.image_edit, R.id.text_execute)

        // A null value shows nothing; any non-null result counts as a successful execution.
        vm.sceneExecuteLiveData.observe(this, Observer {
            if (it != null) {
                playToast(getString(R.string.smart_scene_execute))
            }
        })

        vm.familyListLiveData.observe(this, Observer {
            run {
                if (null != it)
                    for (it1 in it) {
                        // Only the entry whose id equals the current family's id is used; the
                        // others are skipped.
                        if (it1.id == mFamilyEntity?.id) {
                            mFamilyEntity?.userType = it1.userType
                            // Only user types 0 and 3 may add scenes
                            requireView().findViewById<TextView>(R.id.tv_add_scene)?.visibility = if (it1.userType == 0 || it1.userType == 3) {
                                View.VISIBLE
                            } else {
                                View.GONE
                            }
                            mOnChangeListener?.onPermission(it1.userType == 0 || it1.userType == 3)
                        }
                    }
            }
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        when (v.id) {
            R.id.tv_add_scene -> {//添加场景
                onAddScene()
            }
            else -> {

            }
        }
    }

    private fun onAddScene() {
        startActivity(Intent(context, SceneActivity::class.java))
    }


    /**
     * Both actions arrive on the main thread, and the add action opens the same creation screen as
     * the add button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        if (event.action == "com.velrivik.smartlib.TAG_FOR_SMART_SCENE_ADD") {
            onAddScene()
        } else if (event.action == "com.velrivik.tsmart.base.TAG_FOR_SCENE_LIST_CHANGE") {
            refreshList()
        }
    }

    /**
     * The entity is stored and handed to the view model before refreshList, so the reload uses the
     * new family.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onFamilyChange(event: FamilyEvent) {
        this.mFamilyEntity = event.familyEntity
        vm.init(event.familyEntity)
        refreshList()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initUi, so events keep arriving while the fragment
        // exists, even without a view.
        EventBus.getDefault().unregister(this)
    }
}
