package com.norrivik.event.raw.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Exhibitor implements Parcelable {
    private String id;
    private String description;
    private String whereToFind;
    private String website;
    private String email;
    private String image;
    private String brochure;

    public Exhibitor(JSONObject jsonObject) {
        try {
            id = jsonObject.getString("id");
            description = jsonObject.getString("description");
            whereToFind = jsonObject.getString("where_to_find");
            website = jsonObject.getString("website");
            email = jsonObject.getString("email");
            image = jsonObject.getString("image");
            brochure = jsonObject.getString("brochure");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected Exhibitor(Parcel in) {
        id = in.readString();
        description = in.readString();
        whereToFind = in.readString();
        website = in.readString();
        email = in.readString();
        image = in.readString();
        brochure = in.readString();
    }

    public static final Creator<Exhibitor> CREATOR = new Creator<Exhibitor>() {
        @Override
        public Exhibitor createFromParcel(Parcel in) {
            return new Exhibitor(in);
        }

        @Override
        public Exhibitor[] newArray(int size) {
            return new Exhibitor[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getWhereToFind() {
        return whereToFind;
    }

    public String getWebsite() {
        return website;
    }

    public String getEmail() {
        return email;
    }

    public String getImage() {
        return image;
    }

    public String getBrochure() {
        return brochure;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(description);
        dest.writeString(whereToFind);
        dest.writeString(website);
        dest.writeString(email);
        dest.writeString(image);
        dest.writeString(brochure);
    }
}
