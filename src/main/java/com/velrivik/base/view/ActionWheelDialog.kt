/*
 * Shows a bottom-anchored dialog in which the user picks one of a DataPointEntity's enum entries
 * on a WheelPicker. show(entity) builds one label per entry, in the order of dataPointEnums, and
 * selects the entry that matches the stored value. Scrolling the wheel records only the selected
 * index in mPosition. Confirm uses that index to look up dataPointEnums, copies the entry's
 * entryValue into dataValue and passes the entity to the listener. Dismissing clears the entity,
 * so a confirm after dismissal does nothing.
 */
package com.velrivik.base.view

import android.app.Dialog
import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.velrivik.base.R
import com.velrivik.base.view.wheel.WheelPicker
import com.velrivik.tsmart.cloud.entity.DataPointEntity

class ActionWheelDialog(context: Context, @set:JvmName("assignListener") var listener: OnItemSelectedListener? = null) :
    Dialog(context), View.OnClickListener {

    private val dialogView: View
    private var mPosition: Int = 0
    private var mDataPointEntity: DataPointEntity? = null

    init {
        dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_action_wheel, null)
        setContentView(dialogView)
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        initUI()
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
        val wp = findViewById<WheelPicker>(R.id.wp_data)
        // Only the index is kept. Labels may be shortened, but list positions match dataPointEnums
        // one-to-one.
        wp.setOnItemSelectedListener { picker, data, position ->
            mPosition = position
        }
    }

    fun show(entity: DataPointEntity) {
        super.show()
        mDataPointEntity = entity
        // Selects the entry matching the stored value, or the first entry's value if none is
        // stored. If nothing matches, the first entry is selected. An empty enum list throws when
        // dataValue is null.
        mPosition = 0
        // Every entry is checked, so when several entries match, the last one wins.
        entity.dataPointEnums.forEachIndexed { index, dataPointEnumEntity ->
            if (dataPointEnumEntity.entryValue == (entity.dataValue ?: entity.dataPointEnums[0].entryValue)) {
                mPosition = index
            }
        }
        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text = entity.pointAttribute ?: entity.pointName
        val list = arrayListOf<String>()
        for (dataPointEnumEntity in entity.dataPointEnums) {
            // When present, the unit is joined to the name with two spaces.
            val unit = if (!TextUtils.isEmpty(entity.unit)) ("  ${entity.unit}") else ""
            // Shorten long entries so the name plus unit stays within 20 characters
            if (("${dataPointEnumEntity.entryName}${unit}").length > 20) {
                // Keeps 17 minus the unit length characters, then adds "..." and the unit. For
                // example, a 25-character name with unit "  °C" keeps 13 characters, for 20 in
                // all.
                val oldText = dataPointEnumEntity.entryName.substring(0, 17 - unit.length)
                list.add("${oldText}...${unit}")
            } else {
                list.add("${dataPointEnumEntity.entryName}${unit}")
            }
        }

        val wp = findViewById<WheelPicker>(R.id.wp_data)
        wp.setData(list)
        // If the user confirms without scrolling, the mPosition set in show is used.
        wp.setSelectedItemPosition(mPosition)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_cancel -> {
                dismiss()
            }
            R.id.tv_confirm -> {
                if (mDataPointEntity != null) {
                    // mPosition indexes dataPointEnums directly, which matches the picker data
                    // built from the same list.
                    val mEntity = mDataPointEntity!!.dataPointEnums[mPosition]
                    mDataPointEntity?.dataValue = mEntity.entryValue
                    // The listener gets the same entity instance, now changed. This runs before
                    // dismiss clears the field.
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
    fun setListener(listener: OnItemSelectedListener?) {
        this.listener = listener
    }

    /**
     * Called once on each confirm, with the entity whose dataValue now holds the chosen
     * entryValue.
     */
    interface OnItemSelectedListener {
        fun onCallback(entity: DataPointEntity)
    }
}
