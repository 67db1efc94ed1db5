package com.norrivik.event.raw.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Material {
    private String title;
    private String subtitle;
    private String fileName;

    public Material(JSONObject jsonObject) {
        try {
            title = jsonObject.getString("title");
            subtitle = jsonObject.getString("subtitle");
            fileName = jsonObject.getString("file_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getFileName() {
        return fileName;
    }
}
