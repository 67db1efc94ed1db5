package com.norrivik.event.raw.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrivik.event.raw.R;
import com.norrivik.event.raw.model.Speaker;
import com.norrivik.event.raw.my_library.ImageLoader;

/**
 * Shows the speaker passed as "speaker_data".
 */
public class SpeakesDescriptionActivity extends AppCompatActivity {

    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speakes_description);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_speaker);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Speaker");

        extras = getIntent().getExtras();
        Speaker speaker = extras.getParcelable("speaker_data");

        ((TextView) findViewById(R.id.tv_speaker_detail_name)).setText(speaker.getName());
        ((TextView) findViewById(R.id.tv_speaker_detail_designation)).setText(speaker.getDesignation());
        ImageView imageView = (ImageView) findViewById(R.id.iv_speaker_detail_image);
        ImageLoader.loadImage(this, "http://eventhost.example/raw/assets/uploads/" + speaker.getImage(), imageView, R.drawable.no_image_available);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent data = new Intent();
            data.putExtras(extras);
            setResult(RESULT_OK, data);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
