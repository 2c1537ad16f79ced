package com.velrivik.tsmart.user.ui.fragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseFragment
import com.velrivik.base.bean.XgEvent
import com.velrivik.base.constant.Constant
import com.velrivik.base.utils.RouterRuler
import com.velrivik.base.utils.TranslateUtils
import com.velrivik.tsmart.user.R
import com.velrivik.tsmart.user.ui.personalcenter.ActivityAbout
import com.velrivik.tsmart.user.ui.personalcenter.ActivityAccountAndSafe
import com.velrivik.tsmart.user.ui.personalcenter.ActivityLanguage
import com.velrivik.tsmart.user.ui.personalcenter.ActivityPersonalCenter
import com.velrivik.tsmart.user.vm.MineVM

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 我的: the profile header and the entries of the personal centre. The user, the repair dot and the
 * unread-message flag (posted on for the home page's dot) are fetched again whenever the tab shows
 * and when another part reports a change.
 */
class FragmentMine : BaseFragment<MineVM>() {

    override fun getLayoutId(): Int = R.layout.user_fragment_mine

    override fun initUi() {
        for (id in intArrayOf(R.id.cl_user_info, R.id.tv_family_management, R.id.tv_repair, R.id.tv_message_center,
                R.id.tv_account_safe, R.id.tv_feedback, R.id.tv_language, R.id.tv_about)) {
            // rootView may be null, and a missing id is skipped instead of throwing.
            rootView?.findViewById<View>(id)?.setOnClickListener(this)
        }
    }

    override fun initLiveData() {
        vm.userInfoLiveData.observe(viewLifecycleOwner) { user ->
            val view = rootView ?: return@observe
            user ?: return@observe
            view.findViewById<TextView>(R.id.tv_nickname).text = user.userName
            view.findViewById<TextView>(R.id.tv_account).text =
                TranslateUtils.forceL2R(if (user.phone.isNullOrEmpty()) user.email else user.phone)
            // A user without an avatar URL gets the default head image, cropped to a circle like
            // the real one.
            Glide.with(this).load(user.appUserInfo?.headImgUrl)
                .apply(RequestOptions.placeholderOf(R.drawable.personal_headdefault_image1))
                .apply(RequestOptions.circleCropTransform())
                .into(view.findViewById<ImageView>(R.id.iv_head))
        }
        vm.repairRedPointLiveData.observe(viewLifecycleOwner) {
            rootView?.findViewById<View>(R.id.iv_repair_dot)?.visibility = if (it == true) View.VISIBLE else View.GONE
        }
        vm.totalPointShowLiveData.observe(viewLifecycleOwner) {
            val event = XgEvent()
            event.action = Constant.TAG_FOR_UNREAD_MESSAGE
            // 1 shows the home page's dot and 0 hides it; a null value counts as 0.
            event.intArg = if (it == true) 1 else 0
            EventBus.getDefault().post(event)
        }
    }

    override fun initListener() {
        // Unregistered in onDestroyView; EventBus throws if the same subscriber registers twice
        // without an unregister between.
        EventBus.getDefault().register(this)
    }

    override fun initData() {
    }

    override fun onResume() {
        super.onResume()
        // Covers returning from another activity, such as the personal centre.
        vm.refreshUserInfo()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Tabs shown and hidden with show/hide do not get onResume, so becoming visible refreshes
        // here.
        if (!hidden) {
            vm.refreshUserInfo()
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Delivered on the main thread whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: XgEvent) {
        when (event.action) {
            Constant.TAG_FOR_UPDATE_USER_INFO -> vm.refreshUserInfo()
            Constant.TAG_FOR_NEW_REPAIR -> vm.repairRedPoint()
            Constant.TAG_FOR_NEW_MESSAGE -> vm.totalPointShow()
        }
    }

    override fun onClick(view: View) {
        val context = requireContext()
        when (view.id) {
            R.id.cl_user_info -> startActivity(Intent(context, ActivityPersonalCenter::class.java))
            R.id.tv_family_management -> RouterRuler.getInstance().startFamilyManagementActivity(context)
            R.id.tv_repair -> RouterRuler.getInstance().startRepairListActivity(context)
            R.id.tv_message_center -> RouterRuler.getInstance().startMessageCenterActivity(context)
            R.id.tv_account_safe -> startActivity(Intent(context, ActivityAccountAndSafe::class.java))
            R.id.tv_feedback -> RouterRuler.getInstance().startFeedbackActivity(context, false, "")
            R.id.tv_language -> startActivity(Intent(context, ActivityLanguage::class.java))
            R.id.tv_about -> startActivity(Intent(context, ActivityAbout::class.java))
        }
    }
}
