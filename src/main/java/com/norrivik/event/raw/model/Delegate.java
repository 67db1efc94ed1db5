package com.norrivik.event.raw.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Delegate {
    private int id;
    private String name;

    public Delegate(JSONObject jsonObject) {
        try {
            id = jsonObject.getInt("id");
            name = jsonObject.getString("name");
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
}
