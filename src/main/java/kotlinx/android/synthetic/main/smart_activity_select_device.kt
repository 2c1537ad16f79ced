// The view accessors that the Kotlin Android Extensions plugin (gone from current Kotlin) generated
// for layout smart_activity_select_device and used by SelectDeviceActivity.
package kotlinx.android.synthetic.main.smart_activity_select_device

import android.app.Activity
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.velrivik.smartlib.R

/**
 * Each access calls findViewById again. Nothing is cached, unlike the activity_air_condition
 * accessors.
 */
val Activity.vp_content: ViewPager get() = findViewById(R.id.vp_content)
val Activity.tab_layout: TabLayout get() = findViewById(R.id.tab_layout)
val Activity.view_not_network: View get() = findViewById(R.id.view_not_network)
