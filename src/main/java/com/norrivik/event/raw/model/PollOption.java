package com.norrivik.event.raw.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class PollOption implements Parcelable {
    private String id;
    private String optionName;

    public PollOption(JSONObject jsonObject) {
        try {
            id = jsonObject.getString("id");
            optionName = jsonObject.getString("option_name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected PollOption(Parcel in) {
        id = in.readString();
        optionName = in.readString();
    }

    public static final Creator<PollOption> CREATOR = new Creator<PollOption>() {
        @Override
        public PollOption createFromParcel(Parcel in) {
            return new PollOption(in);
        }

        @Override
        public PollOption[] newArray(int size) {
            return new PollOption[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getOptionName() {
        return optionName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(optionName);
    }
}
