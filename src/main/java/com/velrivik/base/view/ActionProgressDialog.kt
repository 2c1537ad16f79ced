/*
 * Shows a bottom-anchored dialog for picking a numeric value for a DataPointEntity with a SeekBar.
 * show(entity) reads the entity's minimum, maximum and step, turns them into whole-number SeekBar
 * positions and selects the position for the stored value. Moving the bar updates mProgress and a
 * label that follows the thumb. Confirm turns mProgress back into a value, writes it into the same
 * entity's dataValue as a string and passes that entity to the listener. The dialog must be opened
 * with show(entity), not the plain Dialog.show(), so that the range is set.
 */
package com.velrivik.base.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView

import com.velrivik.base.R
import com.velrivik.base.utils.DensityUtil
import com.velrivik.tsmart.cloud.entity.DataPointEntity
import com.velrivik.tsmart.utils.AppLanguageUtils
import com.velrivik.tsmart.utils.Languages

class ActionProgressDialog(context: Context, @set:JvmName("assignListener") var listener: OnItemProgressListener? = null) :
    Dialog(context), View.OnClickListener {

    /**
     * Holds a SeekBar position, not a value: value = mProgress * step + min.
     */
    private var mProgress: Float = 0.0f
    private var max: Float = 0f
    private var min: Float = 0f
    private var step: Float = 0f
    private val dialogView: View
    private var mDataPointEntity: DataPointEntity? = null
    private var mContext = context

    init {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_action_progress, null)
        setContentView(dialogView)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        initUI()
        // Clearing the entity means a confirm after dismissal does nothing until show(entity) runs
        // again.
        setOnDismissListener {
            mDataPointEntity = null
        }

        val dialogWindow = this.window
        if (dialogWindow != null) {
            dialogWindow.setWindowAnimations(R.style.Dialog_Anim_Bottom)  // 添加动画
            val lp: WindowManager.LayoutParams = dialogWindow.attributes
            dialogWindow.setGravity(Gravity.BOTTOM)
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            dialogWindow.setDimAmount(0.5f)
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT   // 宽度
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT   // 高度
        }
    }

    private fun initUI() {
        val tv_cancel = findViewById<TextView>(R.id.tv_cancel)
        tv_cancel.setOnClickListener(this)
        val tv_confirm = findViewById<TextView>(R.id.tv_confirm)
        tv_confirm.setOnClickListener(this)

        val seekBar = findViewById<SeekBar>(R.id.seekBar)
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                mProgress = progress.toFloat()
                setTextUI(mProgress * step + min)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    fun show(entity: DataPointEntity) {
        super.show()
        mDataPointEntity = entity
        max = entity.maxValue
        min = entity.minValue
        // Step defaults to 1 when the entity gives none; it may be fractional (float data points).
        step = (entity.step ?: "1").toFloat()

        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text = entity.pointAttribute ?: entity.pointName

        val seekBar = findViewById<SeekBar>(R.id.seekBar)
        // The value range counted in steps, cut to an integer, so the last partial step is
        // dropped. For example, min 16, max 30, step 0.5 gives 28, and min 0, max 10, step 3 gives
        // 3, so the top reachable value is 9.
        seekBar.max = ((max - min) / step).toInt()
        val value =
            if (TextUtils.isEmpty(entity.dataValue)) min else entity.dataValue!!.toFloat()
        // mProgress keeps the fraction while the bar gets the truncated int. With value 20.3, min
        // 16 and step 0.5, mProgress is 8.6 and the bar shows 8. A confirm without moving the bar
        // still writes 20.3 for type 6.
        mProgress = ((value - min) / step)
        seekBar.progress = mProgress.toInt()
        setTextUI(value)
    }

    @SuppressLint("SetTextI18n")
    private fun setTextUI(progress: Float) {
        val seekBar = findViewById<SeekBar>(R.id.seekBar)
        // The width reads are posted to the bar's message queue, so they run after the bar has
        // been measured.
        seekBar.post {
            val seek_text = findViewById<TextView>(R.id.seek_text)
            // The track width without the thumb, split evenly over seekBar.max positions.
            val width = seekBar.width.toFloat() - seekBar.thumb.intrinsicWidth
            val singleWidth = width / seekBar.max
            // Centre the label above the thumb position for the given value
            var location =
                seekBar.left + seekBar.thumb.intrinsicWidth / 2 + singleWidth * (progress - min) / step
            location -= seek_text.width / 2f
            seek_text.x = location
            // For Arabic the label's x is mirrored against the screen width, to follow a
            // right-to-left bar.
            if (AppLanguageUtils.getAppLanguage() == Languages.ARABIC) {
                seek_text.x =
                    DensityUtil.getScreenWidth(mContext) - location - seekBar.thumb.intrinsicWidth / 2
            }
            // The label format depends on dataType. Types 1, 3 and 4 drop the fraction. Types 2
            // and 7 also narrow to Short and Byte, and 5 to Long. Types 6, 8 and any other type
            // print the Float as is. For example, 20.5 shows as "20" for type 1 and "20.5" for
            // type 6.
            seek_text.text =
                when (mDataPointEntity?.dataType) {
                    1 -> "${progress.toInt()}${mDataPointEntity?.unit ?: ""}"
                    2 -> "${progress.toInt().toShort()}${mDataPointEntity?.unit ?: ""}"
                    3 -> "${progress.toInt()}${mDataPointEntity?.unit ?: ""}"
                    4 -> "${progress.toInt()}${mDataPointEntity?.unit ?: ""}"
                    5 -> "${progress.toLong()}${mDataPointEntity?.unit ?: ""}"
                    6 -> "${progress}${mDataPointEntity?.unit ?: ""}"
                    7 -> "${progress.toInt().toByte()}${mDataPointEntity?.unit ?: ""}"
                    8 -> "${progress}${mDataPointEntity?.unit ?: ""}"
                    else -> "${progress}${mDataPointEntity?.unit ?: ""}"
                }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> {
                dismiss()
            }

            R.id.tv_confirm -> {
                if (mDataPointEntity != null) {
                    when (mDataPointEntity?.dataType) {
                        6 -> {
                            // Type 6 keeps a fractional result.
                            mDataPointEntity?.dataValue = "${(mProgress * (mDataPointEntity?.step ?: "1").toFloat() + min)}"
                        }
                        else -> {
                            // 这里都按INTEGER类型处理（只有FLOAT走单独逻辑）
                            mDataPointEntity?.dataValue = "${(mProgress * (mDataPointEntity?.step ?: "1").toFloat() + min).toInt()}"
                        }
                    }
                    // The listener gets the same entity instance, now changed. This runs before
                    // dismiss, whose listener then clears mDataPointEntity.
                    listener?.onCallback(mDataPointEntity!!)
                }
                dismiss()
            }
        }
    }


    /**
     * Same effect as setting the listener property; on the JVM it is the only method named
     * setListener.
     */
    fun setListener(listener: OnItemProgressListener?) {
        this.listener = listener
    }

    /**
     * Called once on each confirm, with the entity that holds the new dataValue.
     */
    interface OnItemProgressListener {
        fun onCallback(entity: DataPointEntity)
    }
}
