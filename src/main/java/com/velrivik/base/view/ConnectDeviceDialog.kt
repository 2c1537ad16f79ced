/*
 * Shows a centered, dimmed dialog with a progress panel and an error panel and switches between
 * them. setProgress and error each show the dialog if it is hidden, so callers need not call show
 * first. Progress mode blocks dismissal and error mode allows it.
 */
package com.velrivik.base.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velrivik.base.R

class ConnectDeviceDialog(context: Context): Dialog(context) {

    private val dialogView: View = LayoutInflater.from(context).inflate(R.layout.dialog_connect_device, null)
    /**
     * Runs once at construction. The transparent window background leaves the layout's own drawing
     * as the visible card, which spans the screen width and wraps its content height.
     */
    init {
        setContentView(dialogView)
        window?.let {
            it.setWindowAnimations(R.style.Dialog_Anim_Scale_center)
            it.setGravity(Gravity.CENTER)
            it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            it.setDimAmount(0.5f)
            it.setBackgroundDrawableResource(android.R.color.transparent)
            it.attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes.height = WindowManager.LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * Safe to call repeatedly. For progress 42 the label reads "42%" and the circular view
     * receives 42.
     */
    fun setProgress(progress: Int){
        if(!isShowing) super.show()
        this.setCancelable(false)
        this.setCanceledOnTouchOutside(false)

        dialogView.findViewById<ConstraintLayout>(R.id.cl_progress).visibility = View.VISIBLE
        dialogView.findViewById<ConstraintLayout>(R.id.cl_error).visibility = View.GONE
        dialogView.findViewById<TextView>(R.id.text_progress).text = "$progress%"
        dialogView.findViewById<CircularProgressView>(R.id.progressBar).setProgress(progress)


    }

    /**
     * Undoes the cancel lock set by setProgress, so back or an outside tap dismisses the dialog.
     */
    fun error(){
        if(!isShowing) super.show()
        this.setCancelable(true)
        this.setCanceledOnTouchOutside(true)

        dialogView.findViewById<ConstraintLayout>(R.id.cl_progress).visibility = View.GONE
        dialogView.findViewById<ConstraintLayout>(R.id.cl_error).visibility = View.VISIBLE

    }
}
