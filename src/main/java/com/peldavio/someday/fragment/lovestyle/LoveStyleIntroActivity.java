/*
 * Shows the love style test intro with three phrases in bold. The start button opens
 * LoveStyleTestActivity through an activity-result launcher, and the test's outcome is passed on:
 * RESULT_OK from the test makes this screen return 11 to its own caller, any other result returns
 * 0, and this screen finishes in both cases.
 */
package com.peldavio.someday.fragment.lovestyle;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import app.util.AppUtils;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.BaseActivity;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import span.CustomTypefaceSpan;

public class LoveStyleIntroActivity extends BaseActivity {

    private  AnyTextView   textView;
    private AnyButton startButton;
    /**
     * Registered in onCreate, since AndroidX requires registration before the activity starts. The
     * click listener set above it reads this field only when tapped, and by then the field is
     * assigned.
     */
    public ActivityResultLauncher launcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lovestyle_intro);



        textView = (AnyTextView) findViewById(R.id.ATV_text);

        String originText = getString(R.string.love_style_intro_text).replace("\\n",System.lineSeparator() );

        Typeface typeface = AppUtils.getTypeface(this, AppUtils.fontStyleBold);
        SpannableStringBuilder textBuilder = new SpannableStringBuilder(originText);

                // Each span runs from the phrase's index to that index plus its character count: 7
                // for the first two phrases (the space counts) and 5 for the third. Indexes come
                // from originText after the line-separator replacement, so they match the
                // builder's text. Each phrase must occur in that text, because indexOf gives -1
                // otherwise.
                textBuilder.setSpan(new CustomTypefaceSpan("", typeface), originText.indexOf("사랑유형 진단"), originText.indexOf("사랑유형 진단")+7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                textBuilder.setSpan(new CustomTypefaceSpan("", typeface), originText.indexOf("47개의 질문"), originText.indexOf("47개의 질문")+7, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                textBuilder.setSpan(new CustomTypefaceSpan("", typeface), originText.indexOf("연애 성향"), originText.indexOf("연애 성향")+5, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

                textView.setText(textBuilder);


        startButton =(AnyButton) findViewById(R.id.Abtn_start);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(LoveStyleIntroActivity.this, LoveStyleTestActivity.class);


                launcher.launch(intent);
            }
        });

        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {

                // LoveStyleTestActivity calls setResult(-1), which equals RESULT_OK, only after
                // its answers are saved; confirming quit there gives 0.
                if(result.getResultCode() == RESULT_OK){
                    setResult(11);
                    finish();

                }else {
                    setResult(0);
                    finish();
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
