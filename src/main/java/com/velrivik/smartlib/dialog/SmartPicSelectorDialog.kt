/*
 * Shows a bottom dialog with a two-column grid of picture numbers 1 to 16 and reports the chosen
 * number to a listener. Layout, adapter and item spacing are set up once, and the Dialog is
 * created on the first show and reused after that. The adapter's selector field holds the
 * highlighted picture. show(pic) sets it from the caller, and a tap sets it to the tapped number
 * before notifying the listener and dismissing.
 */
package com.velrivik.smartlib.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrivik.base.adapter.BaseRvAdapter
import com.velrivik.base.utils.DensityUtil
import com.velrivik.base.utils.DialogUtil
import com.velrivik.smartlib.R
import com.velrivik.smartlib.adapter.SmartPicSelectorAdapter

class SmartPicSelectorDialog constructor(var context: Context) : View.OnClickListener {
    private val root =
        LayoutInflater.from(context).inflate(R.layout.smart_dialog_smart_pic_selector, null)
    /**
     * Holds the values 1 to 16, so adapter position p maps to picture p + 1. For example, position
     * 0 gives picture 1 and position 15 gives picture 16.
     */
    private val listData: ArrayList<Int> = arrayListOf<Int>().apply {
        for (i in 1..16) {
            add(i);
        }
    }
    private val mSmartPicSelectorAdapter = SmartPicSelectorAdapter(context, listData)
    private val rvPic: RecyclerView
    private var mDialog: Dialog? = null
    private val mTitle: TextView
    private var mOnItemPicListener: OnItemPicListener? = null

    init {
        mSmartPicSelectorAdapter.setOnRvItemClickListener(object : BaseRvAdapter.OnRvItemClickListener {
            override fun onItemClick(v: View, position: Int) {
                // Marks the picture before notifying, so the highlight is already set if the
                // listener reopens the dialog.
                mSmartPicSelectorAdapter.selector = listData[position]
                mOnItemPicListener?.onPic(listData[position])
                dismiss()
            }
        })
        rvPic = root.findViewById(R.id.rv_pic)
        mTitle = root.findViewById(R.id.tv_title)
        // The height is the screen height minus a dimension resource. The grid therefore scrolls
        // inside a fixed area instead of growing to fit its 16 items.
        rvPic.layoutParams.height =
            DensityUtil.getScreenHeight(context) - context.resources.getDimensionPixelOffset(R.dimen.dp183)
        // The span count of 2 matches the pos / 2 and pos % 2 arithmetic in the decoration below,
        // so changing one means changing the other.
        rvPic.layoutManager = GridLayoutManager(context, 2)
        rvPic.adapter = mSmartPicSelectorAdapter
        // Two-column grid: top spacing for the first row, wider outer than inner margins
        rvPic.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State,
            ) {
                // For a view with no adapter position this is -1. Then -1 / 2 is 0, so the top
                // offset is still set, and -1 % 2 is -1, which matches neither column branch.
                val pos: Int = parent.getChildAdapterPosition(view)
                // Integer division gives the row. Positions 0 and 1 form row 0 and get the top
                // offset; position 2 is row 1 and gets none, relying on the bottom offset of the
                // row above.
                if (pos / 2 == 0) {
                    outRect.top = context.resources.getDimensionPixelOffset(R.dimen.dp12)
                }
                // Even positions form the left column, with the wider margin outside and the
                // narrower one inside; odd positions mirror this. Between the two columns the two
                // inner offsets add up.
                when (pos % 2) {
                    0 -> {
                        outRect.left = context.resources.getDimensionPixelOffset(R.dimen.dp12)
                        outRect.right = context.resources.getDimensionPixelOffset(R.dimen.dp6)
                    }

                    1 -> {
                        outRect.left = context.resources.getDimensionPixelOffset(R.dimen.dp6)
                        outRect.right = context.resources.getDimensionPixelOffset(R.dimen.dp12)
                    }
                }
                // Every item gets this bottom offset, so the gap between rows is this single
                // value.
                outRect.bottom = context.resources.getDimensionPixelOffset(R.dimen.dp12)
            }
        })
        root.findViewById<ImageView>(R.id.image_cancel).setOnClickListener(this)
    }

    /**
     * Sets the highlight after the dialog is shown or reshown. pic is passed on as is, with no
     * check that it lies in 1 to 16.
     */
    fun show(pic: Int) {
        if (mDialog == null) {
            mDialog = DialogUtil.showBottomDialog(context, root, true)
        } else if (mDialog != null && !mDialog!!.isShowing) {
            mDialog?.show()
        }
        mSmartPicSelectorAdapter.selector = pic
    }

    fun setTitle(
        @StringRes title: Int,
    ) {
        // The title view exists from construction, so this can be called before or after show.
        mTitle.text = context.getString(title)
    }

    fun setOnItemPicListener(listener: OnItemPicListener) {
        mOnItemPicListener = listener
    }

    val isShowing: Boolean get() {
        return mDialog?.isShowing ?: false
    }

    fun dismiss() {
        mDialog?.dismiss()
    }

    override fun onClick(v: View?) {
        // Only the cancel icon dismisses; other ids, or a null view, are ignored.
        when (v?.id) {
            R.id.image_cancel -> dismiss()
        }
    }

    interface OnItemPicListener {
        /**
         * Receives the picture number from listData, not the adapter position.
         */
        fun onPic(pic: Int)
    }
}
