/*
 * Shows a bottom dialog that lists string actions in a vertical RecyclerView and reports the index
 * of the tapped row to a listener. The layout, adapter and views are built once in the
 * constructor. The Dialog is created on the first show() and reused after that, so the same root
 * view and listener serve every showing. A row tap notifies the listener and then dismisses; the
 * cancel icon only dismisses.
 */
package com.velrivik.smartlib.dialog

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.DialogUtil
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.SmartActionSelectorAdapter

class SmartActionSelectorDialog constructor(var context: Context, val listData: ArrayList<String>) :
    View.OnClickListener {
    /**
     * Inflated once without a parent, and this same view is handed to the dialog on the first
     * show, so title changes made before or after showing land in it.
     */
    private val root =
        LayoutInflater.from(context).inflate(R.layout.smart_dialog_smart_action_selector, null)
    private val mSmartActionSelectorAdapter = SmartActionSelectorAdapter(context, listData)
    private val rvAction: RecyclerView
    /**
     * Null until the first show(); dismiss() and isShowing treat null as nothing to close and not
     * showing.
     */
    private var mDialog: Dialog? = null
    private val mTitle: TextView
    private var mOnItemActionListener: OnItemActionListener? = null

    init {
        mSmartActionSelectorAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // The position is the adapter index into listData, passed on unchanged. The
                // listener is read at click time, so one set after construction still receives
                // taps.
                mOnItemActionListener?.onAction(position)
                dismiss()
            }
        })
        rvAction = root.findViewById(R.id.rv_action)
        mTitle = root.findViewById(R.id.tv_title)
        // Fixes the list height to a dimension resource whatever the item count, so long lists
        // scroll inside it.
        rvAction.layoutParams.height =
            context.resources.getDimensionPixelOffset(R.dimen.dp200)
        rvAction.layoutManager = LinearLayoutManager(context)
        rvAction.adapter = mSmartActionSelectorAdapter
        root.findViewById<ImageView>(R.id.image_cancel).setOnClickListener(this)
    }


    /**
     * The first call builds and shows the dialog through DialogUtil. Later calls reshow the cached
     * dialog only when it is hidden, so calling show() while it is visible does nothing.
     */
    fun show() {
        if (mDialog == null) {
            mDialog = DialogUtil.showBottomDialog(context, root, true)
        } else if (mDialog != null && !mDialog!!.isShowing) {
            mDialog?.show()
        }
    }

    fun setTitle(
        @StringRes titleId: Int,
    ) {
        mTitle.text = context.getString(titleId)
    }

    fun setOnItemActionListener(listener: OnItemActionListener) {
        mOnItemActionListener = listener
    }

    val isShowing: Boolean get() {
        return mDialog?.isShowing ?: false
    }

    fun dismiss() {
        mDialog?.dismiss()
    }

    override fun onClick(v: View?) {
        // Only the cancel icon is handled; clicks with other ids, or a null view, fall through.
        when (v?.id) {
            R.id.image_cancel -> dismiss()
        }
    }

    interface OnItemActionListener {
        fun onAction(action: Int)
    }
}
