/*
 * Shows a modal slider captcha: a background image with a draggable piece that moves sideways as a
 * SeekBar advances, and the final offset goes to a listener. The caller passes the two bitmaps and
 * a vertical offset to show, waits for onSwipe, then passes the check result to verification. A
 * failed check animates the bar back to zero and hides the tip after two seconds. The Handler and
 * animator are shared by verification, the drag callbacks and dismiss, and each of these clears
 * pending work so an old hide timer cannot act on a newer attempt.
 */
package com.velrivik.base.view

import android.app.Dialog
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.velrivik.base.R
import com.velrivik.base.utils.TextViewUtils
import com.velrivik.tsmart.utils.AppLanguageUtils
import com.velrivik.tsmart.utils.Languages

class SwipeCaptchaDialog(context: Context) : Dialog(context), View.OnClickListener {

    private val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_swipe_captcha, null)
    private var mOnSwipeCaptchaListener: OnSwipeCaptchaListener? = null

    /**
     * Created with no looper argument, so it posts to the looper of the thread that builds the
     * dialog.
     */
    private val mHandle = Handler()
    private var mAnimation: ObjectAnimator? = null

    init {
        setContentView(dialogView)
        // Back presses and outside touches do not close the dialog, so the cancel image is the
        // only way out.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initUI()
        val window: Window? = window
        if (window != null) {
            window.setWindowAnimations(R.style.Dialog_Anim_Scale_center)
            window.setGravity(Gravity.CENTER)
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            window.setDimAmount(0.5f)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            window.attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    private fun initUI() {
        findViewById<ImageView>(R.id.image_cancel).setOnClickListener(this)
        findViewById<SeekBar>(R.id.seek_swipe).progressDrawable = if (AppLanguageUtils.getAppLanguage() == Languages.ARABIC) ContextCompat.getDrawable(context, R.drawable.seekbar_swipe_progress_arabia) else ContextCompat.getDrawable(context, R.drawable.seekbar_swipe_progress_english)
        findViewById<SeekBar>(R.id.seek_swipe).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Maps progress onto the piece's travel range, captcha width minus piece width.
                // For example, a 600px captcha, a 100px piece, max 100 and progress 50 give 50 *
                // 500 / 100 = 250px. At max the piece's right edge meets the captcha's right edge.
                findViewById<ImageView>(R.id.image_swipe).translationX = (seekBar.progress * if (AppLanguageUtils.getAppLanguage() == Languages.ARABIC) {
                    (findViewById<ImageView>(R.id.image_captcha).width - findViewById<ImageView>(R.id.image_swipe).width)
                } else {
                    findViewById<ImageView>(R.id.image_captcha).width - findViewById<ImageView>(R.id.image_swipe).width
                }.toFloat()) / seekBar.max
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // Grabbing the bar stops a running reset animation and any pending tip hide, so
                // neither fights the new drag.
                mAnimation?.cancel()
                mHandle.removeCallbacksAndMessages(null)
                findViewById<View>(R.id.v_tip_bg).visibility = View.GONE
                findViewById<TextView>(R.id.text_tip).visibility = View.GONE
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The offset is measured against the full captcha width, not the travel range, and
                // scaled to thousandths, then truncated. For example, 250 / 600 * 1000 = 416.67
                // gives 416. With a 100px piece the largest value is 500 / 600 * 1000, which
                // truncates to 833.
                val swipe = ((if (AppLanguageUtils.getAppLanguage() == Languages.ARABIC) {
                    findViewById<ImageView>(R.id.image_swipe).translationX / findViewById<ImageView>(R.id.image_captcha).width
                } else {
                    findViewById<ImageView>(R.id.image_swipe).translationX / findViewById<ImageView>(R.id.image_captcha).width
                }) * 1000).toInt()
                mOnSwipeCaptchaListener?.onSwipe(swipe)
            }
        })
    }

    /**
     * The y argument is in thousandths of the displayed captcha height. Repeated calls reuse the
     * open dialog.
     */
    fun show(captcha: Bitmap, swipe: Bitmap, y: Int) {
        if (!isShowing) {
            super.show()
        }
        findViewById<View>(R.id.v_tip_bg).visibility = View.GONE
        findViewById<TextView>(R.id.text_tip).visibility = View.GONE

        // Posting defers the sizing until after layout, when image_captcha has a nonzero measured
        // width and height. The piece is scaled by the same ratio as the captcha. For example, a
        // 300px-wide captcha bitmap shown at 600px doubles a 50px piece to 100px. A y of 250 on a
        // 300px-high view moves the piece down 75px.
        findViewById<ImageView>(R.id.image_captcha).post(object : Runnable {
            override fun run() {
                (findViewById<ImageView>(R.id.image_swipe).layoutParams as ConstraintLayout.LayoutParams).width = (swipe.width * (findViewById<ImageView>(R.id.image_captcha).width.toFloat() / captcha.width.toFloat())).toInt()
                (findViewById<ImageView>(R.id.image_swipe).layoutParams as ConstraintLayout.LayoutParams).height = (swipe.height * (findViewById<ImageView>(R.id.image_captcha).height.toFloat() / captcha.height.toFloat())).toInt()
                findViewById<ImageView>(R.id.image_captcha).setImageBitmap(captcha)
                findViewById<ImageView>(R.id.image_swipe).setImageBitmap(swipe)
                findViewById<ImageView>(R.id.image_swipe).translationX = 0F
                findViewById<ImageView>(R.id.image_swipe).translationY = y * findViewById<ImageView>(R.id.image_captcha).height / 1000F
            }

        })
        // This runs at once, before the posted sizing, and returns the bar and the piece to the
        // start.
        findViewById<SeekBar>(R.id.seek_swipe).progress = 0
    }

    override fun dismiss() {
        super.dismiss()
        // Drops a pending tip hide so it does not run after the dialog is gone.
        mHandle.removeCallbacksAndMessages(null)
    }

    override fun onClick(v: View?) {
        v?.let {
            if (v.id == R.id.image_cancel) {
                // The dialog is dismissed before the listener hears onCancel.
                dismiss()
                mOnSwipeCaptchaListener?.onCancel()
            }
        }
    }

    fun verification(success: Boolean) {
        // Clears an earlier hide timer so it cannot hide the tip shown now. A success tip stays
        // until the next show or drag.
        mHandle.removeCallbacksAndMessages(null)
        findViewById<View>(R.id.v_tip_bg).visibility = View.VISIBLE
        findViewById<TextView>(R.id.text_tip).visibility = View.VISIBLE
        if (success) {
            findViewById<View>(R.id.v_tip_bg).setBackgroundColor(ContextCompat.getColor(context, R.color.color_green))
            findViewById<TextView>(R.id.text_tip).text = context.getString(R.string.user_validation_successful)
            TextViewUtils.setTextViewDrawable(context, findViewById<TextView>(R.id.text_tip), R.drawable.login_code_success_icon, 0, 0, 0)
        } else {
            findViewById<View>(R.id.v_tip_bg).setBackgroundColor(ContextCompat.getColor(context, R.color.color_red))
            findViewById<TextView>(R.id.text_tip).text = context.getString(R.string.user_validation_failed)
            TextViewUtils.setTextViewDrawable(context, findViewById<TextView>(R.id.text_tip), R.drawable.login_code_failure_icon, 0, 0, 0)
            // The animator drives setProgress, and each step fires onProgressChanged, so the piece
            // slides back with the bar over 500ms.
            mAnimation = ObjectAnimator.ofInt(findViewById<SeekBar>(R.id.seek_swipe), "progress", findViewById<SeekBar>(R.id.seek_swipe).progress, 0)
            mAnimation?.duration = 500
            mAnimation?.interpolator = LinearInterpolator()
            mAnimation?.start()
            mHandle.postDelayed(
                object : Runnable {
                    override fun run() {
                        findViewById<View>(R.id.v_tip_bg).visibility = View.GONE
                        findViewById<TextView>(R.id.text_tip).visibility = View.GONE
                    }
                }, 2 * 1000
            )
        }
    }

    fun setOnSwipeCaptchaListener(listener: OnSwipeCaptchaListener) {
        mOnSwipeCaptchaListener = listener
    }

    /**
     * onSwipe receives the offset in thousandths of the captcha's displayed width.
     */
    interface OnSwipeCaptchaListener {
        fun onCancel()
        fun onSwipe(x: Int)
    }
}
