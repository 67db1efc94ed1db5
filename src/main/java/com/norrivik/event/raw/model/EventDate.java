package com.norrivik.event.raw.model;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDate {
    private String date;

    public EventDate(JSONObject jsonObject) {
        try {
            date = jsonObject.getString("date");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getDate() {
        return date;
    }
}
