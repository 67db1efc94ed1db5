package com.norrivik.event.raw.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Award {
    private String awardName;
    private String winnerName;
    private String description;
    private String image;

    public Award(JSONObject jsonObject) {
        try {
            awardName = jsonObject.getString("award_name");
            winnerName = jsonObject.getString("winner_name");
            description = jsonObject.getString("description");
            image = jsonObject.getString("image");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAwardName() {
        return awardName;
    }

    public String getWinnerName() {
        return winnerName;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }
}
