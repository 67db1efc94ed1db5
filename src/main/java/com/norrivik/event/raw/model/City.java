/*
 * Holds a city's numeric id and name, read from a JSON object or rebuilt from a Parcel, so it can
 * be passed between Android components. Its text form is the bare name.
 */
package com.norrivik.event.raw.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class City implements Parcelable {
    private int cityId;
    private String cityName;

    public City(JSONObject jsonObject) {
        try {
            // If a key is missing or has the wrong type, the exception is only printed. Any field
            // not yet read keeps its default (0 or null), and a missing city_id also skips reading
            // city_name.
            cityId = jsonObject.getInt("city_id");
            cityName = jsonObject.getString("city_name");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public City(Parcel in) {
        // Reads in the same order that writeToParcel writes, id then name. Changing one order
        // without the other would mix the values up.
        cityId = in.readInt();
        cityName = in.readString();
    }

    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel in) {
            return new City(in);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    public int getCityId() {
        return cityId;
    }

    @Override
    public String toString() {
        // Returns null when the JSON had no city_name.
        return cityName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cityId);
        dest.writeString(cityName);
    }
}
