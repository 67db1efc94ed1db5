package com.norrivik.event.raw.my_library;

import android.content.Context;
import android.widget.ImageView;

import com.a.a.e_2;
import com.a.a.h.b.j;

/**
 * it loads image from server and stores in mobile memory and does not loads every time
 */

public class ImageLoader {
    /**
     * Returns "0" when no "reg_mobile" value has been stored.
     */
    public static String getRegisteredMobile(Context context) {
        if (PrefsHelper.getString(context, "reg_mobile") != null) {
            return PrefsHelper.getString(context, "reg_mobile");
        } else
            return "0";

    }

    public static void loadImage(Context context, String url, final ImageView imageView, final int placeholderImg) {
        e_2.b(context).a(url)
                .c()
                .a(placeholderImg)
                .b(placeholderImg)
                .a(com.a.a.d.b.b_2.ALL)
                .a(new com.a.a.h.d<String, com.a.a.d.d.b.b_2>() {
                    // The callback that receives a resource sets it on imageView, and the one that
                    // receives an Exception shows placeholderImg. Both return true.
                    @Override
                    public boolean a(com.a.a.d.d.b.b_2 resource, String model, j<com.a.a.d.d.b.b_2> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        imageView.setImageDrawable(resource);
                        return true;
                    }

                    @Override
                    public boolean a(Exception e, String model, j<com.a.a.d.d.b.b_2> target, boolean isFirstResource) {
                        imageView.setImageResource(placeholderImg);
                        return true;
                    }
                })
                .a(imageView);


    }
}
