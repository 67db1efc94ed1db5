package com.norrivik.event.raw.model;

import org.json.JSONException;
import org.json.JSONObject;

public class EmergencyContact {
    private String name;
    private String number;

    public EmergencyContact(JSONObject jsonObject) {
        try {
            name = jsonObject.getString("name");
            number = jsonObject.getString("number");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
