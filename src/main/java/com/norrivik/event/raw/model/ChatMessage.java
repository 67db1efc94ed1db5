package com.norrivik.event.raw.model;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage {
    private int senderId;
    private int receiverId;
    private String message;

    public ChatMessage(JSONObject jsonObject) {
        try {
            senderId = jsonObject.getInt("sender_id");
            receiverId = jsonObject.getInt("receiver_id");
            message = jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getSenderId() {
        return senderId;
    }

    public int getReceiverId() {
        return receiverId;
    }

    public String getMessage() {
        return message;
    }
}
