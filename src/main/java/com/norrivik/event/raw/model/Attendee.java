package com.norrivik.event.raw.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Attendee {
    private String id;
    private String name;
    private String image;

    public Attendee(JSONObject jsonObject) {
        try {
            id = jsonObject.getString("id");
            name = jsonObject.getString("fullname");
            image = jsonObject.getString("profile_pic");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
