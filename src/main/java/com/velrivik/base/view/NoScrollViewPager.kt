/*
 * Wraps ViewPager so that isScroll can turn off swiping while code can still change pages. Every
 * setCurrentItem(item) jumps without animation.
 */
package com.velrivik.base.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager
import kotlin.jvm.JvmField

/**
 *  Description : 无法滑动的ViewPager
 */
class NoScrollViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {
    /**
     * When false, both touch hooks return false, so the pager neither intercepts its children's
     * gestures nor consumes its own.
     */
    @JvmField
    var isScroll = true

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (isScroll) {
            super.onTouchEvent(ev)
        } else {
            false
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isScroll) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item, false)
    }
}
