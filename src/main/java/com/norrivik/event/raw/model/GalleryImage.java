/*
 * Wraps one image URL read from the "image" key of a JSON object. If that key is missing, the
 * exception is printed and getImageUrl returns null.
 */
package com.norrivik.event.raw.model;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryImage {
    private String imageUrl;

    public GalleryImage(JSONObject jsonObject) {
        try {
            imageUrl = jsonObject.getString("image");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
