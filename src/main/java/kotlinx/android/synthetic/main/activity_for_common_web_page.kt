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

// The cache hangs on the activity's own window (a static map would keep every activity alive
// through its views' context).
@Suppress("UNCHECKED_CAST")
private fun <T : View> Activity.cachedView(id: Int): T {
    val decor = window.decorView
    // The id of layout_web serves here only as the tag key of this cache.
    val cache = decor.getTag(R.id.layout_web) as HashMap<Int, View?>?
        ?: HashMap<Int, View?>().also { decor.setTag(R.id.layout_web, it) }
    return cache.getOrPut(id) { findViewById(id) } as T
}

/**
 * The lookup runs on the activity's whole window, so it finds the title of activity_base around
 * this layout.
 */
val Activity.tv_title: TextView get() = cachedView(R.id.tv_title)
val Activity.layout_web: ViewGroup get() = cachedView(R.id.layout_web)
/**
 * Because the WebView is cached, this still returns it after it is removed from layout_web.
 */
val Activity.wv_h5_content: WebView get() = cachedView(R.id.wv_h5_content)
val Activity.pb_web_loading_progress: ProgressBar get() = cachedView(R.id.pb_web_loading_progress)
val Activity.ll_web_loading_error: LinearLayout get() = cachedView(R.id.ll_web_loading_error)
