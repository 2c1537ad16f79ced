package com.velrivik.smartlib.ui.linkage

import android.app.Activity
import android.content.Intent
import android.view.Gravity
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.base.BaseActivity
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.AddSceneAdapter
import com.velrivik.smartlib.vm.AddSceneActionVM
import com.velrivik.tsmart.cloud.entity.FamilyEntity
import com.velrivik.tsmart.cloud.entity.LinkageActionEntity
import com.velrivik.tsmart.cloud.entity.SceneEntity

/**
 * Scenes that a linkage runs: at most "upLimit" are chosen (one when an action "scene" is edited).
 * Save hands the actions back under "actions" (new) or "action" (edited).
 */
class ActivityAddScene : BaseActivity<AddSceneActionVM>() {
    private val listData = arrayListOf<SceneEntity>()
    private val selected = arrayListOf<SceneEntity>()
    private lateinit var mAdapter: AddSceneAdapter
    private var edited: LinkageActionEntity? = null
    private var upLimit = 10

    override fun getCenterLayoutId() = R.layout.smart_activity_add_scene

    override fun initUi() {
        edited = intent.getParcelableExtra("scene")
        // Editing allows only one scene, whatever "upLimit" says; otherwise the limit defaults to
        // 10.
        upLimit = if (edited != null) 1 else intent.getIntExtra("upLimit", 10)
        mTitleBar.setTitleText(getString(R.string.smart_selector_scene))
        mTitleBar.setRight2Text(getString(R.string.common_save))
        mTitleBar.tv_right2?.run {
            setTextColor(ContextCompat.getColor(this@ActivityAddScene, R.color.white))
            gravity = Gravity.CENTER
            setBackgroundResource(R.drawable.selector_common_small_btn)
            setOnClickListener(this@ActivityAddScene)
        }
        mAdapter = AddSceneAdapter(this, listData, selected)
        findViewById<RecyclerView>(R.id.rv_scene_list).run {
            layoutManager = LinearLayoutManager(this@ActivityAddScene)
            adapter = mAdapter
        }
    }

    override fun initData() {
        // The caller must pass a "family"; without it this throws.
        vm.init(intent.getParcelableExtra<FamilyEntity>("family")!!)
    }

    override fun initLiveData() {
        mAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(view: View?, position: Int) {
                val scene = listData[position]
                // Tapping a chosen scene (matched by id) unchooses it; tapping any other scene
                // tries to choose it.
                if (selected.removeAll { it.id == scene.id }.not()) {
                    // With a limit of one, a new pick replaces the old one instead of being
                    // refused.
                    if (upLimit == 1) selected.clear()
                    // At the limit, the tap is refused with a toast and nothing is redrawn.
                    if (selected.size >= upLimit) {
                        playToast(getString(R.string.smart_linkage_scene_ten_at_most))
                        return
                    }
                    selected.add(scene)
                }
                mAdapter.notifyDataSetChanged()
            }
        })
        vm.sceneListLiveData.observe(this, Observer {
            listData.clear()
            listData.addAll(it ?: emptyList())
            // On load, the edited action's scene is marked as chosen.
            listData.filter { scene -> scene.id == edited?.sceneId }.forEach { scene -> selected.add(scene) }
            mAdapter.notifyDataSetChanged()
        })
        vm.savedLiveData.observe(this, Observer {
            val result = Intent()
            // Editing returns the single saved entry; adding returns the whole list.
            if (edited != null) result.putExtra("action", it[0]) else result.putParcelableArrayListExtra("actions", it)
            setResult(Activity.RESULT_OK, result)
            finish()
        })
    }

    override fun onClick(v: View) {
        super.onClick(v)
        // Save does nothing while no scene is chosen.
        if (v.id != mTitleBar.tv_right2?.id || selected.isEmpty()) return
        if (edited != null) vm.editAction(edited!!, selected[0]) else vm.addActions(selected.toList())
    }
}
