/*
 * Receives an image file fetched as a file through Glide, reads only its header to find its MIME
 * type and then loads it into the image_head view of the given BleFirstActivity. A GIF is loaded
 * as an animation and every other file as a still image, both with the same placeholder and error
 * drawable.
 */
package com.velrivik.setupnet.ui.bluetooth

import android.graphics.BitmapFactory
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.velrivik.tsmart.setupnet.R

import java.io.File

class HeadImageTarget(private val activity: BleFirstActivity) :
    SimpleTarget<File>() {
    override fun onResourceReady(resource: File, transition: Transition<in File>?) {
        val filePath = resource.path
        val options = BitmapFactory.Options()
        // Bounds-only decoding reads the header without allocating pixels; decodeFile returns null
        // here and only the options are filled in.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, options)
        val mimeType = options.outMimeType
        // outMimeType is null when the file cannot be decoded, so an unreadable file takes the
        // still-image path.
        if (mimeType?.contains("gif") == true) {
            // asGif keeps the frames animating; the plain load below would show a single frame.
            Glide.with(activity)
                .asGif()
                .load(resource)
                .apply(RequestOptions.errorOf(R.drawable.add_loadingfailed_image1))
                .apply(RequestOptions.placeholderOf(R.drawable.add_loadingfailed_image1))
                .into(activity.findViewById<ImageView>(R.id.image_head))
        } else {
            Glide.with(activity)
                .load(resource)
                .apply(RequestOptions.errorOf(R.drawable.add_loadingfailed_image1))
                .apply(RequestOptions.placeholderOf(R.drawable.add_loadingfailed_image1))
                .into(activity.findViewById<ImageView>(R.id.image_head))
        }
    }
}
