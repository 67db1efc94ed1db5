/*
 * Shows a venue's title, address, city and state, passed in as intent string extras, and opens its
 * coordinates in the Google Maps app when the map image is tapped. onCreate must fill the fields
 * from the intent before setupViews copies them into the text views and builds the map link from
 * latitude and longitude.
 */
package com.norrivik.event.raw.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivik.event.raw.R;

public class LocationDetailsActivity extends AppCompatActivity {

    private TextView titleView;
    private TextView addressView;
    private TextView cityView;
    private TextView stateView;
    private ImageView mapView;

    /**
     * These empty defaults are replaced in onCreate by getStringExtra, which yields null for any
     * extra the intent does not carry.
     */
    private String title = "";
    private String address = "";
    private String city = "";
    private String state = "";
    private String latitude = "";
    private String longitude = "";

    private void setupViews() {
        titleView = (TextView) findViewById(R.id.tv_location_title);
        addressView = (TextView) findViewById(R.id.tv_location_address_detail);
        cityView = (TextView) findViewById(R.id.tv_location_city);
        stateView = (TextView) findViewById(R.id.tv_location_state);
        mapView = (ImageView) findViewById(R.id.iv_to_display_map_details);


        titleView.setText(title);
        addressView.setText(address);
        cityView.setText(city);
        stateView.setText(state);
        mapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a loc: query with a label in brackets. For example, latitude 12.97 and
                // longitude 77.59 give maps?q=loc:12.97,77.59 (EVENT Location). The coordinates
                // are inserted exactly as received, without parsing.
                String uri = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude + " " + "(" + "EVENT Location" + ")";
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // setClassName pins the intent to the Google Maps package and activity, so no app
                // chooser is shown.
                intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_details);

        Toolbar locationToolbar = (Toolbar) findViewById(R.id.toolbar_location);
        setSupportActionBar(locationToolbar);
        getSupportActionBar().setTitle("Location Details");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        title = getIntent().getStringExtra("title");
        address = getIntent().getStringExtra("address");
        city = getIntent().getStringExtra("city");
        state = getIntent().getStringExtra("state");
        latitude = getIntent().getStringExtra("latitude");
        longitude = getIntent().getStringExtra("longitude");

        setupViews();

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
