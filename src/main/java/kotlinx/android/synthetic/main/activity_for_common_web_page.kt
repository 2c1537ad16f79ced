// The view accessors that the Kotlin Android Extensions plugin (gone from current Kotlin) generated
// for layout activity_for_common_web_page and used by CommonWebPageActivity: each view is looked up
// once per activity and kept, as the plugin's view cache did (the WebView stays reachable after it
// is taken out of the layout). tv_title is the title of activity_base, which hosts this layout.
package kotlinx.android.synthetic.main.activity_for_common_web_page

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.velrivik.base.R
import java.util.WeakHashMap

private val viewCache = WeakHashMap<Activity, HashMap<Int, View?>>()

@Suppress("UNCHECKED_CAST")
private fun <T : View> Activity.cachedView(id: Int): T =
    viewCache.getOrPut(this) { HashMap() }.getOrPut(id) { findViewById(id) } as T

val Activity.tv_title: TextView get() = cachedView(R.id.tv_title)
val Activity.layout_web: ViewGroup get() = cachedView(R.id.layout_web)
val Activity.wv_h5_content: WebView get() = cachedView(R.id.wv_h5_content)
val Activity.pb_web_loading_progress: ProgressBar get() = cachedView(R.id.pb_web_loading_progress)
val Activity.ll_web_loading_error: LinearLayout get() = cachedView(R.id.ll_web_loading_error)
