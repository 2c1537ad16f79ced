// The view accessors that the Kotlin Android Extensions plugin (gone from current Kotlin) generated
// for layout user_activity_language and used by ActivityLanguage.
package kotlinx.android.synthetic.main.user_activity_language

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.velrivik.tsmart.user.R

/**
 * Each access runs findViewById afresh. The views are found only while user_activity_language is
 * the content view.
 */
val Activity.text_system: TextView get() = findViewById(R.id.text_system)
val Activity.text_ar: TextView get() = findViewById(R.id.text_ar)
val Activity.text_en: TextView get() = findViewById(R.id.text_en)
val Activity.image_system: ImageView get() = findViewById(R.id.image_system)
val Activity.image_ar: ImageView get() = findViewById(R.id.image_ar)
val Activity.image_en: ImageView get() = findViewById(R.id.image_en)
