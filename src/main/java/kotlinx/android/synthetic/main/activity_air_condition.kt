// The view accessors that the Kotlin Android Extensions plugin (gone from current Kotlin) generated
// for layout activity_air_condition and used by AirConditionActivity: each view is looked up once
// per activity and kept, as the plugin's view cache did.
package kotlinx.android.synthetic.main.activity_air_condition

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.velrivik.airConditionLib.R
import com.velrivik.airConditionLib.view.LayoutForAcControl

// The cache hangs on the activity's own window (a static map would keep every activity alive
// through its views' context).
@Suppress("UNCHECKED_CAST")
private fun <T : View> Activity.cachedView(id: Int): T {
    val decor = window.decorView
    // The id is only a tag key on the decor view. No other tag on that view may use the same key,
    // or the cast fails.
    val cache = decor.getTag(R.id.device_title_bar) as HashMap<Int, View?>?
        ?: HashMap<Int, View?>().also { decor.setTag(R.id.device_title_bar, it) }
    // A null result is not kept: getOrPut treats a stored null as absent and looks again, and the
    // cast then throws. Cached views stay in use even if setContentView later replaces the layout.
    return cache.getOrPut(id) { findViewById(id) } as T
}

val Activity.device_title_bar: ViewGroup get() = cachedView(R.id.device_title_bar)
val Activity.text_left: View get() = cachedView(R.id.text_left)
val Activity.image_ref_more: View get() = cachedView(R.id.image_ref_more)
val Activity.text_device_title: TextView get() = cachedView(R.id.text_device_title)
val Activity.top_bg: ImageView get() = cachedView(R.id.top_bg)
val Activity.tv_current_temp: TextView get() = cachedView(R.id.tv_current_temp)
val Activity.tv_current_mode: TextView get() = cachedView(R.id.tv_current_mode)
val Activity.tv_setting_temp_value: TextView get() = cachedView(R.id.tv_setting_temp_value)
val Activity.tv_setting_temp_title: TextView get() = cachedView(R.id.tv_setting_temp_title)
val Activity.tv_abnormal: TextView get() = cachedView(R.id.tv_abnormal)
val Activity.layout_power: LayoutForAcControl get() = cachedView(R.id.layout_power)
val Activity.layout_temp: LayoutForAcControl get() = cachedView(R.id.layout_temp)
val Activity.layout_mode: LayoutForAcControl get() = cachedView(R.id.layout_mode)
val Activity.layout_wind: LayoutForAcControl get() = cachedView(R.id.layout_wind)
val Activity.layout_up_down_wind: LayoutForAcControl get() = cachedView(R.id.layout_up_down_wind)
val Activity.layout_left_right_wind: LayoutForAcControl get() = cachedView(R.id.layout_left_right_wind)
val Activity.layout_negative: LayoutForAcControl get() = cachedView(R.id.layout_negative)
val Activity.layout_sleep: LayoutForAcControl get() = cachedView(R.id.layout_sleep)
val Activity.layout_timer: LayoutForAcControl get() = cachedView(R.id.layout_timer)
