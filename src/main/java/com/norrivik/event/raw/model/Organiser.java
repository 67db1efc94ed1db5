package com.norrivik.event.raw.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Organiser {
    private int id;
    private String name;
    private String position;
    private String email;

    public Organiser(JSONObject jsonObject) {
        try {
            id = jsonObject.getInt("id");
            name = jsonObject.getString("name");
            position = jsonObject.getString("position");
            email = jsonObject.getString("email");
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

    public String getPosition() {
        return position;
    }

    public String getEmail() {
        return email;
    }
}
