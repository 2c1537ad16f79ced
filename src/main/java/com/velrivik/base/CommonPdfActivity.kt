package com.velrivik.base

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File

/**
 * Shows a PDF bundled in the assets: extra "title" for the title bar, "path" the asset's name.
 * The asset is copied to the cache (PdfRenderer needs a file) and each page is rendered as it
 * scrolls into view.
 */
class CommonPdfActivity : BaseActivity<BaseViewModel>() {

    private var renderer: PdfRenderer? = null

    override fun getCenterLayoutId() = R.layout.activity_common_pdf

    override fun initUi() {
        mTitleBar.setTitleText(intent.getStringExtra("title"))
    }

    override fun initData() {
        // Without a "path" extra the page list is never set up and nothing is shown.
        val path = intent.getStringExtra("path") ?: return
        // Copied on every start; a file already there with the same name is overwritten.
        val file = File(cacheDir, path)
        // use closes both streams, even when the copy fails.
        assets.open(path).use { input -> file.outputStream().use { input.copyTo(it) } }
        // The renderer takes over the descriptor and closes it with itself.
        renderer = PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
        val list = findViewById<RecyclerView>(R.id.rv_pdf_pages)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = PageAdapter()
    }

    override fun initLiveData() {}

    override fun onDestroy() {
        // Closed before super, which also closes the file descriptor.
        renderer?.close()
        super.onDestroy()
    }

    private inner class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * 0 pages when no renderer was opened.
         */
        override fun getItemCount() = renderer?.pageCount ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context)
            image.adjustViewBounds = true
            image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(image) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // PdfRenderer allows only one open page at a time, so each page is closed before the
            // next bind opens another.
            val page = renderer!!.openPage(position)
            val width = resources.displayMetrics.widthPixels
            // Screen width with the page's aspect ratio: a 612 x 792 page on a 1080 px screen
            // gives 1080 * 792 / 612 = 1397 px. Multiplying first keeps the integer ratio from
            // truncating.
            val bitmap = Bitmap.createBitmap(width, width * page.height / page.width, Bitmap.Config.ARGB_8888)
            // Page areas left transparent by the render show as white.
            bitmap.eraseColor(Color.WHITE)
            // Null clip and transform: the page fills the whole bitmap.
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
            page.close()
            (holder.itemView as ImageView).setImageBitmap(bitmap)
        }
    }
}
