package com.norrivik.event.raw.model;

import org.json.JSONException;
import org.json.JSONObject;

public class State {
    private String stateName;

    public State(JSONObject jsonObject) {
        try {
            stateName = jsonObject.getString("state_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        return stateName;
    }
}
