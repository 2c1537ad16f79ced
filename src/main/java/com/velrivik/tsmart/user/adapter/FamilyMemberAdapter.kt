/*
 * Lists family members, optionally followed by one extra footer row holding add-member and
 * leave-family buttons. When isFooter is true, getItemCount adds one slot past the data,
 * getItemViewType marks that last slot as the footer, onCreateViewHolder inflates the footer
 * layout and keeps it in foot, and onBindViewHolder wires its buttons to the registered listener
 * instead of using the base binding. hideFooter and hideLeaveFamily act on foot, so calling them
 * before the footer row has been created does nothing.
 */
package com.velrivik.tsmart.user.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.velrivik.base.BaseRvHolder
import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.TranslateUtils
import com.velrivik.base.utils.UserVerifyUtil
import com.velrivik.tsmart.cloud.entity.FamilyMemberEntity
import com.velrivik.tsmart.user.R

/**
 * @Description  家庭成员列表的适配器
 */
class FamilyMemberAdapter(
    context: Context,
    list: List<FamilyMemberEntity>,
    private val isFooter: Boolean = false,
    private val isValue: Boolean = false
) :
    BaseRvAdapter<FamilyMemberEntity>(context, list) {
    companion object {
        const val TYPE_NORMAL = 0
        const val TYPE_FOOTER = 1
    }

    override fun getLayoutViewId(viewType: Int): Int = R.layout.user_item_family_member_list
    /**
     * Holds the most recently inflated footer view; null until a footer holder is created, and
     * replaced if a new footer holder is created.
     */
    private var foot: View? = null
    override fun getItemViewType(position: Int): Int {
        // With isFooter and 3 members, itemCount is 4 and position 3 is the footer; without
        // isFooter no position is a footer.
        return if (position == itemCount - 1 && isFooter) TYPE_FOOTER else TYPE_NORMAL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRvHolder {
        return if (viewType == TYPE_FOOTER) {
            foot = LayoutInflater.from(context).inflate(R.layout.user_layout_add_member_foot, parent, false)
            BaseRvHolder(foot!!)
        } else
            super.onCreateViewHolder(parent, viewType)
    }

    override fun getItemCount(): Int {
        return if (isFooter) super.getItemCount() + 1 else super.getItemCount()
    }

    override fun onBindViewHolder(h: BaseRvHolder, position: Int) {
        // Footer rows skip super binding because that position has no data item; the listener is
        // read at click time, so one set later still receives clicks.
        if (getItemViewType(position) == TYPE_FOOTER) {
            h.getView<View>(R.id.v_common_btn).setOnClickListener {
                mOnClickMemberOperationListener?.onAddMember()
            }
            h.getView<View>(R.id.tv_leave_family).setOnClickListener {
                mOnClickMemberOperationListener?.onLeaveFamily()
            }
        } else
            super.onBindViewHolder(h, position)
    }

    override fun convert(h: BaseRvHolder?, entity: FamilyMemberEntity?, position: Int) {
        val imageHeadPortrait = h?.getView<ImageView>(R.id.image_head_portrait)
        val userName = h?.getView<TextView>(R.id.tv_user_name)
        val userAccount = h?.getView<TextView>(R.id.tv_account)
        val tvValue = h?.getView<TextView>(R.id.tv_value)
        entity?.let {
            Glide.with(context).load(it.headImgUrl)
                .apply(RequestOptions.errorOf(R.drawable.personal_headdefault_image1))//请求出错显示内容
                .apply(RequestOptions.placeholderOf(R.drawable.personal_headdefault_image1))
                .apply(RequestOptions.circleCropTransform())
                .into(imageHeadPortrait!!)
            // The display name falls back in order nickname in family, user name, phone, email,
            // then empty; e.g. no nickname but a user name shows the user name.
            userName?.text = TranslateUtils.forceL2R(
                UserVerifyUtil.accountMask(
                    if (!TextUtils.isEmpty(it.nickNameInFamily)) it.nickNameInFamily else if (!TextUtils.isEmpty(it.userName)) it.userName else if (!TextUtils.isEmpty(it.phone)) it.phone else if (!TextUtils.isEmpty(it.email)) it.email else ""
                )
            )
            // Phone wins over email; only a null phone falls back to email, while an empty phone
            // is still used.
            userAccount?.text = TranslateUtils.forceL2R(UserVerifyUtil.accountMask(it.phone ?: it.email))

            // User types other than 0, 2 and 3 get an empty label.
            tvValue?.text = if (isValue) {
                when (it.userType) {
                    //管理员
                    0 -> context.getString(R.string.user_administrator)
                    //待接受
                    2 -> context.getString(R.string.user_waiting_join)
                    //创建者
                    3 -> context.getString(R.string.user_creator)
                    else -> ""
                }
            } else {
                ""
            }
        }
    }

    fun hideFooter(hide: Boolean) {
        foot?.findViewById<View>(R.id.v_btn_bg)?.visibility = if (hide) View.GONE else View.VISIBLE
        foot?.findViewById<View>(R.id.v_common_btn)?.visibility = if (hide) View.GONE else View.VISIBLE
        foot?.findViewById<TextView>(R.id.tv_title)?.visibility = if (!hide) View.VISIBLE else View.GONE
    }

    fun hideLeaveFamily(hide: Boolean) {
        foot?.findViewById<TextView>(R.id.tv_leave_family)?.visibility = if (hide) View.GONE else View.VISIBLE
    }

    private var mOnClickMemberOperationListener: OnClickMemberOperationListener? = null
    fun setOnClickAddMemberListener(listener: OnClickMemberOperationListener) {
        mOnClickMemberOperationListener = listener
    }

    interface OnClickMemberOperationListener {
        fun onAddMember()
        fun onLeaveFamily()
    }
}
