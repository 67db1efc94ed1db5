/*
 * Provides two static helpers. One reads the stored "reg_mobile" preference through PrefsHelper,
 * falling back to "0". The other loads a URL into an ImageView with Glide, using one drawable
 * resource as placeholder, error image and failure fallback. Glide caches both the source and the
 * transformed result on disk, and the listener sets the view's image itself.
 */
package com.norrivik.event.raw.my_library;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * it loads image from server and stores in mobile memory and does not loads every time
 */

public class ImageLoader {
    public static String getRegisteredMobile(Context context) {
        // A null result means the key was never stored or was removed. The preference is read a
        // second time for the return value.
        if (PrefsHelper.getString(context, "reg_mobile") != null) {
            return PrefsHelper.getString(context, "reg_mobile");
        } else
            return "0";

    }

    public static void loadImage(Context context, String url, final ImageView imageView, final int placeholderImg) {
        Glide.with(context).load(url)
                .dontAnimate()
                .placeholder(placeholderImg)
                .error(placeholderImg)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        imageView.setImageDrawable(resource);
                        return true;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // Returning true also suppresses Glide's own error handling on the target,
                        // so the placeholder resource is applied directly instead.
                        imageView.setImageResource(placeholderImg);
                        return true;
                    }
                })
                .into(imageView);


    }
}
