/*
 * Shows a background image and a tappable image, both loaded through Picasso. The back button
 * closes the screen. Tapping the image opens an email draft with a fixed subject and an empty
 * body.
 */
package com.peldavio.someday.activity;

import app.util.MailHelper;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.peldavio.someday.R;
import com.squareup.picasso.Picasso;

public class EventHawaiiActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton backButton;
    private ImageView backgroundImage, reportButton;

    /**
     * Registers this activity as the click listener for both views that onClick switches on.
     */
    @Override
    public void onContentReady() {
        backButton = (ImageButton) findViewById(R.id.ib_ab_left);
        backButton.setOnClickListener(this);

        backgroundImage = (ImageView) findViewById(R.id.IV_bg);

        reportButton = (ImageView) findViewById(R.id.IV_report);
        reportButton.setOnClickListener(this);

        Picasso.get().load(R.drawable.hawaii_event_bg).into(backgroundImage);
        Picasso.get().load(R.drawable.notify_marriage).into(reportButton);
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the report image are handled; any other view id does nothing.
        switch (v.getId()) {
            case R.id.ib_ab_left:
                finish();
                break;
            case R.id.IV_report:

                String title = "[하와이 이벤트] 결혼사실 접수";
                String text = "";

                MailHelper.Companion.sendMail(this, title, text);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hawaii_event);
    }
}
