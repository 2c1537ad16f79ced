package com.velrivik.base

import android.view.View
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * The title bar of a BaseActivity (layout activity_base). The left button runs the activity's
 * onLeftClick; the right buttons' click listeners are set by the screens.
 */
class BaseActivityTitleHandle(
    private val activity: BaseActivity<*>,
    val tv_left: TextView?,
    val tv_title: TextView?,
    val tv_right1: TextView?,
    val tv_right2: TextView?
) {
    init {
        // Set once at construction; the left button always calls the activity's onLeftClick.
        tv_left?.setOnClickListener { v -> activity.onLeftClick(v) }
    }

    fun setTitleText(title: String?) {
        tv_title?.text = title
    }

    fun setTitleText(@StringRes title: Int) {
        tv_title?.setText(title)
    }

    fun setLeftText(text: String?) {
        tv_left?.text = text
    }

    /**
     * Setting the text also makes the button visible, even when the text is null.
     */
    fun setRight1Text(text: String?) {
        show(tv_right1)?.text = text
    }

    fun setRight2Text(text: String?) {
        show(tv_right2)?.text = text
    }

    /**
     * Only the colour changes; the button's visibility is left as it is.
     */
    fun setRight2TextColor(@ColorInt color: Int) {
        tv_right2?.setTextColor(color)
    }

    /** 0 removes the icon. */
    fun setLeftDrawable(@DrawableRes drawable: Int) {
        // The top, end and bottom icons are cleared as well; the icon sits on the start side in
        // either layout direction.
        tv_left?.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, 0, 0, 0)
    }

    fun setRight1Drawable(@DrawableRes drawable: Int) {
        setEndDrawable(tv_right1, drawable)
    }

    fun setRight2Drawable(@DrawableRes drawable: Int) {
        setEndDrawable(tv_right2, drawable)
    }

    /**
     * A non-zero icon also shows the button; 0 clears the end icon but leaves visibility
     * unchanged.
     */
    private fun setEndDrawable(view: TextView?, @DrawableRes drawable: Int) {
        (if (drawable != 0) show(view) else view)?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawable, 0)
    }

    /**
     * Null-safe, and returns the same view so callers can chain a setter.
     */
    private fun show(view: TextView?): TextView? {
        view?.visibility = View.VISIBLE
        return view
    }
}
