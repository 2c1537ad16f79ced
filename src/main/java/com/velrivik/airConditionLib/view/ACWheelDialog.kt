/*
 * Shows a bottom-anchored dialog with a wheel of a data point's enum entries and, on confirm,
 * writes the chosen entry's value back into that data point. show() must run first: it stores the
 * entity, works out the starting position from the entity's current value and fills the wheel with
 * labels. Scrolling the wheel only updates mPosition; the confirm button reads that index, sets
 * dataValue and passes the same entity to the listener. Dismissing, by cancel, confirm or touching
 * outside, drops the stored entity.
 */
package com.velrivik.airConditionLib.view

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.velrivik.airConditionLib.R
import com.velrivik.base.view.wheel.WheelPicker
import com.velrivik.tsmart.cloud.entity.DataPointEntity

class ACWheelDialog(context: Context, var listener: OnItemSelectedListener? = null)
    : Dialog(context), View.OnClickListener {

    private val dialogView: View =
        LayoutInflater.from(context).inflate(R.layout.dialog_ac_wheel_option, null)
    /**
     * Index of the picked wheel entry; written by show() and the wheel listener, read on confirm,
     * and kept from one show to the next.
     */
    private var mPosition = 0
    private var mDataPointEntity: DataPointEntity? = null

    init {
        setContentView(dialogView)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        initUI()
        // Clearing the entity makes a confirm after dismissal do nothing until show() is called
        // again.
        setOnDismissListener { mDataPointEntity = null }
        window?.apply {
            setWindowAnimations(R.style.Dialog_Anim_Bottom)
            setGravity(Gravity.BOTTOM)
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.5f)
            setBackgroundDrawableResource(android.R.color.transparent)
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    private fun initUI() {
        findViewById<View>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<View>(R.id.tv_confirm).setOnClickListener(this)
        val wheelView = findViewById<WheelPicker>(R.id.wp_data)
        wheelView.onItemSelectedListener = object :
            WheelPicker.OnItemSelectedListener {
            override fun onItemSelected(picker: WheelPicker?, data: Any?, position: Int) {
                mPosition = position
            }
        }
    }

    fun show(entity: DataPointEntity, isCycle:Boolean) {
        super.show()
        mDataPointEntity = entity
        // If no entry matches, mPosition keeps its previous value, so the wheel opens where it was
        // last left, or on the first entry when that position is beyond this list.
        for ((index, enum) in entity.dataPointEnums.withIndex()) {
            val entryValue = enum.entryValue
            // A null dataValue counts as the first entry's value, so a point without a value opens
            // on index 0.
            val dataValue = entity.dataValue ?: entity.dataPointEnums[0].entryValue
            if (entryValue == dataValue) {
                mPosition = index
            }
        }
        if (mPosition >= entity.dataPointEnums.size) {
            mPosition = 0
        }
        findViewById<TextView>(R.id.tv_title).text = entity.pointAttribute ?: entity.pointName
        val list: MutableList<String> = ArrayList()
        for (enum in entity.dataPointEnums) {
            // A non-empty unit gets two leading spaces to separate it from the entry name.
            val unit: String = when {
                !TextUtils.isEmpty(entity.unit) -> {
                    "  " + entity.unit
                }
                else -> {
                    ""
                }
            }
            val name = enum.entryName + unit
            // Long labels are shortened with an ellipsis, keeping the unit visible
            if (name.length > 20) {
                // Example: with a unit of "  °C" (4 characters), a long name keeps its first 13
                // characters, giving 13 + 3 + 4 = 20 characters in all.
                list.add(enum.entryName.substring(0, 17 - unit.length) + "..." + unit)
            } else {
                list.add(name)
            }
        }

        findViewById<WheelPicker>(R.id.wp_data).apply {
            data = list
            selectedItemPosition = mPosition
            setCyclic(isCycle)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> {
                dismiss()
            }
            R.id.tv_confirm -> {
                mDataPointEntity?.apply {
                    // Updates the entity in place, so the caller's DataPointEntity already holds
                    // the new value when onCallback runs.
                    val enum = this.dataPointEnums[mPosition]
                    this.dataValue = enum.entryValue
                    listener?.onCallback(this)
                }
                dismiss()
            }
        }
    }

    interface OnItemSelectedListener {
        fun onCallback(entity: DataPointEntity)
    }
}
