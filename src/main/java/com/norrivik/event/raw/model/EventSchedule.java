package com.norrivik.event.raw.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class EventSchedule implements Parcelable {
    private String id;
    private String name;
    private String startTime;
    private String endTime;
    private String location;
    private String attendee;

    public EventSchedule(JSONObject jsonObject) {
        try {
            id = jsonObject.getString("id");
            name = jsonObject.getString("name");
            startTime = jsonObject.getString("start_time");
            endTime = jsonObject.getString("end_time");
            location = jsonObject.getString("location");
            attendee = jsonObject.getString("attendee");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected EventSchedule(Parcel in) {
        id = in.readString();
        name = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        location = in.readString();
        attendee = in.readString();
    }

    public static final Creator<EventSchedule> CREATOR = new Creator<EventSchedule>() {
        @Override
        public EventSchedule createFromParcel(Parcel in) {
            return new EventSchedule(in);
        }

        @Override
        public EventSchedule[] newArray(int size) {
            return new EventSchedule[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getLocation() {
        return location;
    }

    public String getAttendee() {
        return attendee;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(location);
        dest.writeString(attendee);
    }
}
