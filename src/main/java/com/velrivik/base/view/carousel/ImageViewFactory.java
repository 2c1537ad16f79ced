/*
 * Builds carousel image views: each overload inflates the same single-ImageView layout without a
 * parent and fills it from a URL, a drawable resource id or a bitmap, returning the view for the
 * caller to attach.
 */
package com.velrivik.base.view.carousel;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velrivik.base.R;

public class ImageViewFactory {
    public static ImageView getImageView(Context context, String url){
        // Inflated with a null root, so the returned view has no layout params until the caller
        // adds it to a container.
        ImageView imageView = (ImageView) LayoutInflater.from(context)
                .inflate(R.layout.carousel_image_view_for_create, null);
        // Loading runs asynchronously; the placeholder shows until the URL loads and stays if the
        // load fails.
        Glide.with(context)
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.holder_view_picture)
                        .error(R.drawable.holder_view_picture))
                .into(imageView);
        return imageView;
    }

    public static ImageView getImageView(Context context, int imageId){
        ImageView imageView = (ImageView) LayoutInflater.from(context)
                .inflate(R.layout.carousel_image_view_for_create, null);
        Glide.with(context)
                .load(imageId)
                .into(imageView);
        return imageView;
    }
    public static ImageView getImageView(Context context, Bitmap bitmap){
        ImageView imageView = (ImageView) LayoutInflater.from(context)
                .inflate(R.layout.carousel_image_view_for_create, null);
        imageView.setImageBitmap(bitmap);
        return imageView;
    }
}
