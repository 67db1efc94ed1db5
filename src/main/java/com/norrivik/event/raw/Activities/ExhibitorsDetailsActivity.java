/*
 * Shows one exhibitor's details, received as a Parcelable under "exhibitor_data", and offers an
 * enquiry form and a brochure download. onCreate must read the exhibitor before calling
 * setupViews, since every listener and text field there dereferences it. Each text field falls
 * back to "----" when its value is null, empty or the literal string "null", and the banner falls
 * back to a bundled image under the same test. Up navigation returns the original intent extras to
 * the caller as an OK result.
 */
package com.norrivik.event.raw.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.norrivik.event.raw.R;
import com.norrivik.event.raw.model.Exhibitor;

public class ExhibitorsDetailsActivity extends AppCompatActivity {

    /**
     * The launching intent's extras, kept so they can be handed back as result data when the user
     * navigates up.
     */
    private Bundle extras;
    private TextView descView;
    private TextView whereToFindView;
    private TextView websiteView;
    private TextView emailView;
    private ImageView bannerView;
    private Exhibitor exhibitor;
    private Button enquiryButton;
    private ImageView brochureView;


    private void setupViews() {

        descView = (TextView) findViewById(R.id.tv_exhibitor_desc);
        whereToFindView = (TextView) findViewById(R.id.tv_exhibitor_where_to_find);
        websiteView = (TextView) findViewById(R.id.tv_exhibitor_website);
        emailView = (TextView) findViewById(R.id.tv_exhibitor_email);
        bannerView = (ImageView) findViewById(R.id.iv_exhibitor_banner);
        brochureView = (ImageView) findViewById(R.id.iv_download_broucher);
        enquiryButton = (Button) findViewById(R.id.btn_enquiry_exhibitor);

        enquiryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exhibitor id is passed under "Exhibitor_Id", the key
                // ExhibitorEnquiryActivity reads in onCreate.
                Intent intent = new Intent(ExhibitorsDetailsActivity.this, ExhibitorEnquiryActivity.class);
                intent.putExtra("Exhibitor_Id", exhibitor.getId());
                startActivity(intent);
            }
        });

        brochureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The brochure value is appended to the brochure upload path, so a value of
                // "a.pdf" gives ".../uploads/brochure/a.pdf". The FileDownloader instance is not
                // kept in any field.
                new FileDownloader(ExhibitorsDetailsActivity.this,"http://media.eventhost.example/assets/uploads/brochure/"+exhibitor.getBrochure().toString());

            }
        });

        // The literal "null" check covers a value that arrived as the text null rather than as a
        // missing value. The same three-way test guards every field below.
        if (exhibitor.getDescription() == null || exhibitor.getDescription().isEmpty() || exhibitor.getDescription().equals("null")) {
            descView.setText("----");
        } else {
            descView.setText(exhibitor.getDescription());
        }

        if (exhibitor.getWhereToFind() == null || exhibitor.getWhereToFind().isEmpty() || exhibitor.getWhereToFind().equals("null")) {
            whereToFindView.setText("----");
        } else {
            whereToFindView.setText(exhibitor.getWhereToFind());
        }

        if (exhibitor.getWebsite() == null || exhibitor.getWebsite().isEmpty() || exhibitor.getWebsite().equals("null")) {
            websiteView.setText("----");
        } else {
            websiteView.setText(exhibitor.getWebsite());
        }

        if (exhibitor.getEmail() == null || exhibitor.getEmail().isEmpty() || exhibitor.getEmail().equals("null")) {
            emailView.setText("----");
        } else {
            emailView.setText(exhibitor.getEmail());
        }

        if (exhibitor.getImage() == null || exhibitor.getImage().isEmpty() || exhibitor.getImage().equals("null")) {
            bannerView.setImageResource(R.drawable.no_image_available);
        } else {

            // The image name is joined onto the uploads base URL, and skipMemoryCache keeps this
            // load out of Glide's memory cache.
            Glide
                    .with(getApplicationContext())
                    .load("http://eventhost.example/raw/assets/uploads/" + exhibitor.getImage())
                    .skipMemoryCache(true)
                    .into(bannerView);

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exhibitors_details);

        extras = getIntent().getExtras();


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_exhibitors);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitle("Exhibitors");

        // Read after the toolbar setup but before setupViews, which needs it to be non-null.
        exhibitor = getIntent().getExtras().getParcelable("exhibitor_data");

        setupViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:

                // The extras received at launch go back unchanged with RESULT_OK before the screen
                // closes.
                Intent data = new Intent();
                data.putExtras(extras);
                setResult(RESULT_OK, data);
                finish();

        }
        return super.onOptionsItemSelected(item);
    }
}
