package com.norrivik.event.raw.model;

import org.json.JSONException;
import org.json.JSONObject;

public class EventAttendee {
    private int id;
    private String name;
    private String designation;
    private String profileImage;
    private String phone;

    public EventAttendee(JSONObject jsonObject) {
        try {
            id = jsonObject.getInt("user_id");
            name = jsonObject.getString("fullname");
            designation = jsonObject.getString("designation");
            profileImage = jsonObject.getString("profile_pic");
            phone = jsonObject.getString("contact");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDesignation() {
        return designation;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getPhone() {
        return phone;
    }
}
