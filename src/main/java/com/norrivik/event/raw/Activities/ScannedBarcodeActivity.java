package com.norrivik.event.raw.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.norrivik.event.raw.R;

/**
 * Shows the service (delegate) passed as "delegate_data" (its id) and "delegate_name".
 */
public class ScannedBarcodeActivity extends AppCompatActivity {

    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanned_barcode);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_scanned_barcode);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Service");

        extras = getIntent().getExtras();
        ((TextView) findViewById(R.id.tv_scanned_delegate_name)).setText(extras.getString("delegate_name"));
        ((TextView) findViewById(R.id.tv_scanned_delegate_id)).setText(String.valueOf(extras.getInt("delegate_data")));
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
