// The view accessors that the Kotlin Android Extensions plugin (gone from current Kotlin) generated
// for layout user_activity_room_setting and used by RoomSettingActivity.
package kotlinx.android.synthetic.main.user_activity_room_setting

import android.app.Activity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.tsmart.user.R

/**
 * Each accessor searches the window on every call and caches nothing. The ids come from the user
 * module's R and resolve only with user_activity_room_setting shown.
 */
val Activity.tv_room_name: TextView get() = findViewById(R.id.tv_room_name)
val Activity.tv_room_name_value: TextView get() = findViewById(R.id.tv_room_name_value)
val Activity.tv_delete_room: TextView get() = findViewById(R.id.tv_delete_room)
val Activity.ll_in_room_device: LinearLayout get() = findViewById(R.id.ll_in_room_device)
val Activity.ll_not_in_room_device: LinearLayout get() = findViewById(R.id.ll_not_in_room_device)
val Activity.rv_in_room_device: RecyclerView get() = findViewById(R.id.rv_in_room_device)
val Activity.rv_not_in_room_device: RecyclerView get() = findViewById(R.id.rv_not_in_room_device)
