// The view accessors that the Kotlin Android Extensions plugin (gone from current Kotlin) generated
// for layout user_activity_feedback and used by ActivityFeedback.
package kotlinx.android.synthetic.main.user_activity_feedback

import android.app.Activity
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.velrivik.tsmart.user.R

/**
 * Each accessor searches the current layout on every call and caches nothing. The ids match only
 * while user_activity_feedback is the content view.
 */
val Activity.radioGroup: RadioGroup get() = findViewById(R.id.radioGroup)
val Activity.btn_device_problem: RadioButton get() = findViewById(R.id.btn_device_problem)
val Activity.edt_feedback: EditText get() = findViewById(R.id.edt_feedback)
val Activity.tv_num: TextView get() = findViewById(R.id.tv_num)
val Activity.et_contact_way: EditText get() = findViewById(R.id.et_contact_way)
val Activity.tv_contact_way: TextView get() = findViewById(R.id.tv_contact_way)
val Activity.tv_device_type_bg: TextView get() = findViewById(R.id.tv_device_type_bg)
val Activity.tv_device_type: TextView get() = findViewById(R.id.tv_device_type)
