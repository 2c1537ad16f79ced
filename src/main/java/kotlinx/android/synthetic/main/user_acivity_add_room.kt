// The view accessors that the Kotlin Android Extensions plugin (gone from current Kotlin) generated
// for layout user_acivity_add_room and used by AddRoomActivity.
package kotlinx.android.synthetic.main.user_acivity_add_room

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import com.velrivik.tsmart.user.R

/**
 * Each access runs findViewById again; hold the result instead of reading it repeatedly.
 */
val Activity.rv_room: RecyclerView get() = findViewById(R.id.rv_room)
