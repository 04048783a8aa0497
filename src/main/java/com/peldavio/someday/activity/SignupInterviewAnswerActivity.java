/*
 * Lets a signup user write up to five short answers to one interview question, attach up to five
 * photos, and hand both back to the calling screen as result extras. onContentReady wires the
 * views and asks the server whether sample answers may be offered, and onCreate fills the answer
 * fields from the caller's intent. The server's sample list feeds a choice dialog that fills empty
 * fields. Photos arrive through SelectPhotoManager into onImageReady, which fills the next free
 * slot of parallel arrays counted by m_nPhotoCnt, and deletion shifts later slots down. Confirming
 * runs banned-word and contact checks before returning the answers, and leaving with changes asks
 * whether to return them or discard them.
 */
package com.peldavio.someday.activity;

import com.peldavio.someday.R;

import ui.dialog.DialogChoiceListener;
import ui.dialog.DialogClickListener;
import app.text.TextRecord;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppState;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.DialogHelper;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.SelectPhotoManager;
import app.util.UserInfo;
import app.validation.ValidationResult;
import com.afollestad.materialdialogs.CustomDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignupInterviewAnswerActivity
        extends BaseActivity
        implements View.OnClickListener, SelectPhotoManager.ResultCallback {

    /**
     * Answer inputs in order: index n maps to the extras "answer" + (n + 1), and indexes 0 and 1
     * are the compulsory answers.
     */
    private EditText[] m_etAnswer = new EditText[5];
    /**
     * Thumbnail views by slot; slot n shows m_bitmapImage[n], and slots fill from 0 upward.
     */
    private ImageView[] m_ivPhoto = new ImageView[5];

    private ImageButton ib_choice_sample = null;
    private View base_choice_sample = null;

    /**
     * Taken from the server's "info" object; only the exact value "Y" shows the sample button and
     * opens the sample dialog after a validation alert is closed.
     */
    private String m_can_sample = "";
    /**
     * Sample answers from the server's "list" array, passed to showInterviewDialog; it stays null
     * until the request succeeds.
     */
    private JSONArray m_interview_sample_list = null;

    /**
     * Bitmaps are kept per slot so they can be recycled when a slot is overwritten or removed.
     */
    private Bitmap[] m_bitmapImage = new Bitmap[5];
    /**
     * A non-null entry marks a filled photo slot. It drives delete-button visibility in onResume
     * and the "photo_path" extras, and openPhoto relies on slots 0 to m_nPhotoCnt - 1 being
     * non-null.
     */
    private File[] m_uploadImageFile = new File[5];
    /**
     * Count of filled photo slots, which is also the index onImageReady writes next; addPhoto
     * keeps it at 5 or below.
     */
    private int m_nPhotoCnt;
    /**
     * Question number from the caller, or -1 when absent; it is sent with the sample request and
     * formatted as "A" plus two digits for the word-filter lookups.
     */
    private int m_question_no = -1;
    /**
     * Both image dimensions must be strictly greater than this. With 350, a 351x400 image is
     * accepted and a 350x800 image is rejected. onCreate may replace it with the value of text
     * record 6.
     */
    private int m_min_width = 350;
    /**
     * Set by confirmDeletePhoto just before removeSelectedPhoto reads it.
     */
    private int m_delete_index;

    /**
     * openPhoto treats a non-empty entry here as an alternative to the slot's file existing.
     */
    private String[] m_uploadOctStream = { null, null, null, null, null };
    /**
     * Bottom rows that become visible once more than three (row 1) or more than four (row 2)
     * answers are filled.
     */
    private LinearLayout bottomLayout1, bottomLayout2;

    /**
     * Delete buttons in slot order, so deleteButtonIds[n] belongs to photo slot n.
     */
    public int[] deleteButtonIds = new int[] {
            R.id.rly_photo1_delete,
            R.id.rly_photo2_delete,
            R.id.rly_photo3_delete,
            R.id.rly_photo4_delete,
            R.id.rly_photo5_delete
    };

    @Override
    public void onError(int index) {

    }

    /**
     * Binds the header, question texts, answer fields, photo views and click targets, then starts
     * the sample request. The m_etAnswer and bottom-layout references used by onCreate are
     * assigned only here.
     */
    @Override
    public void onContentReady() {
        super.onContentReady();
        Logger.logIntent("SomeDay, init", getIntent());

        // Read before loadInterviewSample, which only re-reads it if the value is below 1.
        m_question_no = getIntent().getIntExtra("question_no", -1);

        ((TextView) findViewById(R.id.tv_ab_title)).setText(R.string.interview_answer);
        findViewById(R.id.fly_right_btn).setVisibility(View.GONE);
        findViewById(R.id.ATV_report).setVisibility(View.GONE);

        ImageButton ib_ab_left = (ImageButton) findViewById(R.id.ib_ab_left);
        ib_ab_left.setImageResource(R.drawable.ic_left_arrow);
        ib_ab_left.setOnClickListener(this);

        ((TextView) findViewById(R.id.tv_question)).setText("Q. " + getIntent().getStringExtra("question"));
        ((TextView) findViewById(R.id.tv_question_detail)).setText(getIntent().getStringExtra("question_detail"));
        ((TextView) findViewById(R.id.tv_answer_example)).setText(getIntent().getStringExtra("answer_sample"));

        ib_choice_sample = (ImageButton) findViewById(R.id.ib_choice_sample);
        base_choice_sample = findViewById(R.id.base_choice_sample);
        bottomLayout1 = (LinearLayout) findViewById(R.id.LL_bottom_1);
        bottomLayout2 = (LinearLayout) findViewById(R.id.LL_bottom_2);
        m_etAnswer[0] = (EditText) findViewById(R.id.et_answer1);
        m_etAnswer[1] = (EditText) findViewById(R.id.et_answer2);
        m_etAnswer[2] = (EditText) findViewById(R.id.et_answer3);
        m_etAnswer[3] = (EditText) findViewById(R.id.et_answer4);
        m_etAnswer[4] = (EditText) findViewById(R.id.et_answer5);

        // Every answer field gets the emoji filter and a 40-character cap.
        for (final EditText editText : m_etAnswer) {
            editText.setFilters(new InputFilter[] { emojiFilter });
            editText.addTextChangedListener(new TextWatcher() {
                String temp;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    temp = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Pasting 45 characters keeps the first 40, puts the cursor at the end and
                    // shows the limit alert. The setText call re-enters afterTextChanged, but the
                    // length is then 40, so the cap does not fire again.
                    if (s.length() > 40) {
                        editText.setText(s.toString().substring(0, 40));
                        editText.setSelection(40);

                        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                        alert.setMessage(R.string.you_can_input_max_40_character);
                        alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        });

                        alert.show();
                    }
                }
            });
        }

        int nWidth = AppUtils.getScreenSize(this).x;
        // The photo row height is a fifth of the screen width minus 40dp. For example, 1080px wide
        // with 40dp equal to 120px gives (1080 - 120) / 5 = 192px per thumbnail.
        findViewById(R.id.lly_photos).getLayoutParams().height = (nWidth - AppUtils.dpToPx(getResources(), 40)) / 5;
        m_ivPhoto[0] = (ImageView) findViewById(R.id.iv_photo1);
        m_ivPhoto[1] = (ImageView) findViewById(R.id.iv_photo2);
        m_ivPhoto[2] = (ImageView) findViewById(R.id.iv_photo3);
        m_ivPhoto[3] = (ImageView) findViewById(R.id.iv_photo4);
        m_ivPhoto[4] = (ImageView) findViewById(R.id.iv_photo5);

        findViewById(R.id.ib_photo_register).setOnClickListener(this);
        findViewById(R.id.ib_photo1).setOnClickListener(this);
        findViewById(R.id.ib_photo2).setOnClickListener(this);
        findViewById(R.id.ib_photo3).setOnClickListener(this);
        findViewById(R.id.ib_photo4).setOnClickListener(this);
        findViewById(R.id.ib_photo5).setOnClickListener(this);
        findViewById(R.id.rly_photo1_delete).setOnClickListener(this);
        findViewById(R.id.rly_photo2_delete).setOnClickListener(this);
        findViewById(R.id.rly_photo3_delete).setOnClickListener(this);
        findViewById(R.id.rly_photo4_delete).setOnClickListener(this);
        findViewById(R.id.rly_photo5_delete).setOnClickListener(this);

        ib_choice_sample.setOnClickListener(this);
        findViewById(R.id.ib_confirm).setOnClickListener(this);

        // Runs after the sample button exists, because the callback toggles base_choice_sample.
        loadInterviewSample();
    }

    /**
     * Asks the server for the sample answers for this step and question, then shows the sample
     * button only when the gender-specific flag allows it.
     */
    private void loadInterviewSample() {
        Logger.logDebug("m_question_no : " + m_question_no);
        if (m_question_no < 1) {
            m_question_no = getIntent().getIntExtra("question_no", -1);
        }
        Logger.logDebug("m_question_no : " + m_question_no);

        ApiService api = ApiClient.getInstance().create(ApiService.class);

        String method = "getInterviewAnswerSample";
        // Both the step count and the question number are sent as strings. The callback runs
        // later, so m_interview_sample_list stays null until it arrives.
        api.getQuestionAnswer(method, String.valueOf(UserInfo.stepCount), String.valueOf(m_question_no))
                .enqueue(new ApiCallback(this, method) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);

                JSONObject obj = JsonUtils.getJsonObject(response, "info");
                m_interview_sample_list = JsonUtils.getJsonArray(response, "list");
                final String key;
                // Gender code 1 reads the "f_man_myinfo" flag, and any other code reads
                // "f_woman_myinfo".
                if (UserInfo.genderCode == 1) {
                    key = "f_man_myinfo";
                } else {
                    key = "f_woman_myinfo";
                }

                m_can_sample = JsonUtils.getString(obj, key);

                base_choice_sample.setVisibility("Y".equals(m_can_sample) ? View.VISIBLE : View.GONE);
                Logger.logDebug("key : " + key + ", m_can_sample : " + m_can_sample);
            }
        });
    }

    /**
     * Sets the layout and seeds the answer fields from the intent. The loop below dereferences
     * m_etAnswer, so onContentReady must already have run during setContentView; otherwise the
     * array still holds nulls.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_interview_answer);
        // If text record 6 holds a number, it becomes the minimum photo size. If it holds anything
        // else, the default of 350 is kept.
        viewModel.getTextRecord(6).observe(this, value -> {
            TextRecord record = (TextRecord) value;
            if (record != null) {
                try {
                    m_min_width = Integer.parseInt(record.getValueText());
                } catch (NumberFormatException e) {
                    // 숫자가 아니면 기본 너비 유지
                }
            }
        });
        getIntent().getIntExtra("question_idx", 0);

        // Counts the prefilled answers so the extra bottom rows open to match. Missing extras give
        // setText(null), which leaves the field empty.
        int nLen = 0;
        for (int i1 = 0; i1 < m_etAnswer.length; i1++) {
            m_etAnswer[i1].setText(getIntent().getStringExtra("answer" + (i1 + 1)));
            if (!m_etAnswer[i1].getText().toString().equals("")) {
                // 내용이 있으면
                nLen++;
            }
        }
        // With four answers only bottomLayout1 is shown, and with five answers both rows are
        // shown.
        if (nLen > 4) {
            bottomLayout2.setVisibility(View.VISIBLE);
        }

        if (nLen > 3) {
            bottomLayout1.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the photo row and the delete buttons from the slot arrays. This also runs after
     * returning from the picker, since onActivityResult is delivered before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (m_nPhotoCnt > 0)
            findViewById(R.id.lly_photos).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.lly_photos).setVisibility(View.GONE);

        // Each slot's delete button follows whether that slot holds a file.
        for (int n = 0; n < 5; n++) {
            if (m_uploadImageFile[n] == null) {
                Log.i("SomeDay", "onResume() 1.m_uploadImageFile[i] = " + m_uploadImageFile[n]);
                findViewById(deleteButtonIds[n]).setVisibility(View.GONE);
            } else {
                getIntent().getStringExtra("photo_path" + (n + 1));
                Log.i("SomeDay", "onResume() 2.m_uploadImageFile[i] = " + m_uploadImageFile[n]);
                findViewById(deleteButtonIds[n]).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Picker results (codes 2 and 69) go to SelectPhotoManager, which reports back through
     * onImageReady. An OK result for code 1 leaves the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // For code 2 with no data URI, the error dialog is shown and the result is still
            // passed to the manager below.
            if (requestCode == 2 && data.getData() == null) {
                new CustomDialog.Builder(this)
                        .contentColor(ContextCompat.getColor(this, R.color.text_black_4))
                        .content("사진을 가져오는 동안 오류가 발생하였습니다. 앱을 재시작 후에 다시 시도해주세요.")
                        .positiveText(R.string.confirm).show();
            }
            if (requestCode == 69 || requestCode == 2) {
                SelectPhotoManager manager = SelectPhotoManager.getInstance();
                // The manager is a shared instance, so it is re-bound to this activity before it
                // handles the result.
                manager.init(this, this);
                manager.handleActivityResult(requestCode, resultCode, data);
            }
        }
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Goes through onBackPressed, so unsaved changes still trigger the confirm dialog.
            onBackPressed();
        }
    }

    /**
     * Stores a picked photo in slot m_nPhotoCnt when both of its dimensions exceed m_min_width.
     * The caller must keep m_nPhotoCnt below 5; addPhoto checks for 5 before opening the gallery.
     */
    @Override
    public void onImageReady(Bitmap bitmapImage, File uploadImageFile) {

        if (bitmapImage != null && uploadImageFile != null) {
            Uri photoUri = Uri.fromFile(uploadImageFile);
            // The size is read from the file's bounds rather than from the bitmap passed in.
            BitmapFactory.Options options = AppUtils.getImageBounds(this, photoUri);
            String width = "options.outWidth : " + options.outWidth;
            String height = "options.outHeight : " + options.outHeight;
            Log.d("SomeDay", width);
            Log.d("SomeDay", height);

            if (options.outWidth > m_min_width && options.outHeight > m_min_width) {
                m_ivPhoto[m_nPhotoCnt].setImageBitmap(bitmapImage);

                m_uploadImageFile[m_nPhotoCnt] = uploadImageFile;
                if (m_bitmapImage[m_nPhotoCnt] != null)
                    m_bitmapImage[m_nPhotoCnt].recycle();
                // The post-increment moves the count past the slot just filled. The delete button
                // for that slot is shown on the next onResume.
                m_bitmapImage[m_nPhotoCnt++] = bitmapImage;
                findViewById(R.id.lly_photos).setVisibility(View.VISIBLE);
            } else {
                DialogHelper helper = new DialogHelper();
                helper.showAlert(this, getString(R.string.please_photo_width_02));
            }
        } else {
            // With a null bitmap or file, slot m_nPhotoCnt is cleared and the count stays
            // unchanged.
            m_ivPhoto[m_nPhotoCnt].setImageBitmap(null);
            m_uploadImageFile[m_nPhotoCnt] = null;
            if (m_bitmapImage[m_nPhotoCnt] != null)
                m_bitmapImage[m_nPhotoCnt].recycle();
            m_bitmapImage[m_nPhotoCnt] = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Prompts when any answer differs from its intent extra or any photo was added; otherwise
        // it closes without a result.
        if (hasUnsavedChanges()) {
            showBackConfirm();
        } else {
            finish();
        }
    }

    /**
     * Routes every registered view. Photo and delete buttons pass their slot index from 0 to 4.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Same rule as onBackPressed.
            case R.id.ib_ab_left:
                if (hasUnsavedChanges()) {
                    showBackConfirm();
                } else {
                    finish();
                }
                break;

            case R.id.ib_choice_sample:
                showSampleChoiceDialog();
                break;

            case R.id.ib_confirm:
                // save and submit
                submitOrLogin();
                break;

            case R.id.ib_photo_register:
                addPhoto();
                break;

            case R.id.rly_photo1_delete:
                confirmDeletePhoto(0);
                break;

            case R.id.rly_photo2_delete:
                confirmDeletePhoto(1);
                break;

            case R.id.rly_photo3_delete:
                confirmDeletePhoto(2);
                break;

            case R.id.rly_photo4_delete:
                confirmDeletePhoto(3);
                break;

            case R.id.rly_photo5_delete:
                confirmDeletePhoto(4);
                break;

            case R.id.ib_photo1:
                openPhoto(0);
                break;

            case R.id.ib_photo2:
                openPhoto(1);
                break;

            case R.id.ib_photo3:
                openPhoto(2);
                break;

            case R.id.ib_photo4:
                openPhoto(3);
                break;

            case R.id.ib_photo5:
                openPhoto(4);
                break;
        }
    }

    /**
     * Confirm returns the current answers as they are, without the banned-word checks. Cancel
     * finishes without setting a result.
     */
    private void showBackConfirm() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.interview_back_btn);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                returnAnswersToCaller();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                finish();
            }
        });
        builder.show();
    }

    /**
     * Requires answers 1 and 2 and then returns all five answers and photo paths in the same
     * extras layout as submitAnswers, but without filtering or reordering.
     */
    private void returnAnswersToCaller() {

        if (DateUtils.isEmpty(m_etAnswer[0].getText().toString().trim())) {
            AppUtils.showAlertRes(this, R.string.please_input_compulsory_items);
            return;
        }

        if (DateUtils.isEmpty(m_etAnswer[1].getText().toString().trim())) {
            AppUtils.showAlertRes(this, R.string.please_input_compulsory_items);
            return;
        }

        Intent i = new Intent();

        i.putExtra("question_idx", getIntent().getIntExtra("question_idx", 0));
        for (int n = 0; n < m_etAnswer.length; n++) {
            i.putExtra("answer" + (n + 1), m_etAnswer[n].getText().toString().trim());

            // A slot whose file is gone from disk is returned as an empty path, not omitted.
            if (m_uploadImageFile[n] != null && m_uploadImageFile[n].exists()) {
                i.putExtra("photo_path" + (n + 1), m_uploadImageFile[n].getPath());
            } else {
                i.putExtra("photo_path" + (n + 1), "");
            }
        }
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Compares each field with its original intent extra. A missing extra is null, and
     * equals(null) is false, so such a slot always counts as changed.
     */
    private boolean hasUnsavedChanges() {

        boolean isChanged = false;
        for (int n = 0; n < m_etAnswer.length; n++) {
            String stStringOctStream = m_etAnswer[n].getText().toString();
            if (!stStringOctStream.equals(getIntent().getStringExtra("answer" + (n + 1)))) {
                isChanged = true;
                break;
            }
        }

        if (isChanged) {
            return true;
        }

        // Any photo counts as a change, even though photos are never prefilled.
        if (m_nPhotoCnt > 0) {
            return true;
        }

        return false;
    }

    // 답변에서 부적절한 내용을 지운다
    private void sanitizeAnswers() {

        // 1 단계 : 특수문자, 숫자만, 자음만, 모음만 체크
        for (int i = 0; i < m_etAnswer.length; i++) {

            // Step 1 clears answers made only of symbols, digits, consonants, vowels or Korean
            // jamo. For example, "123" becomes empty.
            String point = m_etAnswer[i].getText().toString();

            // Blank answers are skipped so they are not tested against the character-class checks.
            if (point.trim().length() == 0) {
                continue;
            }

            if (DateUtils.isSymbolOnly(point) || DateUtils.isDigitsOnly(point)
                    || DateUtils.isConsonantOnly(point) || DateUtils.isVowelOnly(point)
                    || DateUtils.isKoreanJamoOnly(point)) {
                m_etAnswer[i].setText("");

                /* 영문이면서 글자수로 2자 이하 (예를 들면 a나 A, I, W) */
            } else if (DateUtils.isEnglishOnly(point) && point.length() <= 2) {
                // Clears short English answers: "ok" is cleared, while "yes" passes this step.
                m_etAnswer[i].setText("");
            }
        }

        // 2 단계 : 전부 같은 단어이면 한개만 들어 가게 하기
        String stPrevWord = "";
        // Stays true only while every non-empty answer equals the first one after trimming and
        // lowercasing.
        Boolean isReset = true;
        for (int i = 0; i < m_etAnswer.length; i++) {
            String stWord = m_etAnswer[i].getText().toString();
            stWord = stWord.trim().toLowerCase();

            if ("".equals(stWord)) continue;

            if ("".equals(stPrevWord)) {

                stPrevWord = stWord;

            } else if (!stPrevWord.equals(stWord)) {

                stPrevWord = stWord;
                isReset = false;
                // A second distinct word is enough to cancel the reset.
                break;
            }
        }

        // "Fun", "fun" and "FUN " collapse to "fun" in field 1 with the rest empty. A single
        // answer is also lowercased and moved to field 1. When every field is empty, all fields
        // are simply set empty.
        if (isReset) {
            for (int i = 0; i < m_etAnswer.length; i++) {
                m_etAnswer[i].setText("");
            }
            m_etAnswer[0].setText(stPrevWord);
        }

        // 3 단계 : 불성실문, 연락처, 건전하지 않은 문구 차례로 체크

        String question_no = "A" + DateUtils.padTwoDigits(m_question_no);

        // Step 3 works on the trimmed, lowercased text, so any field it rewrites comes back
        // lowercase. The first check that matches rewrites the field, and the later checks are
        // skipped for that field.
        for (int i = 0; i < m_etAnswer.length; i++) {

            String word = m_etAnswer[i].getText().toString()
                    .trim().toLowerCase();
            // 1. 먼저 불성실한 단어 체크

            ValidationResult r1 = DateUtils.findBannedWordType1(
                    SignupInterviewAnswerActivity.this, question_no, word);

            // Deletes every occurrence of the matched type-1 word, then trims the result.
            if (!r1.valid) {
                m_etAnswer[i].setText(word.replace(
                        r1.word.toLowerCase(), "").trim());
                continue;
            }

            HashMap<String, Object> t =
                    AppUtils.extractContactInfo(
                            SignupInterviewAnswerActivity.this,
                            question_no, word, UserInfo.nameText, UserInfo.addressText);

            // The map from extractContactInfo is read by key, and isContact is unboxed; a missing
            // key would fail here.
            boolean isContact = (Boolean) t.get("isContact");
            String contact = (String) t.get("contact");
            String contentAfterRemove = (String) t.get("content");

            if (isContact) {

                // The field gets the text with the contact removed.
                m_etAnswer[i].setText(contentAfterRemove.trim());
                continue;
            }

            /* 2. 두번째로 건전하지 않은 단어 체크 */

            ValidationResult r2 = DateUtils.findBannedWordType2(
                    SignupInterviewAnswerActivity.this, question_no, word);

            // Type-2 words are removed the same way as type-1 words, but only when no type-1 word
            // or contact matched.
            if (!r2.valid) {
                m_etAnswer[i].setText(word.replace(
                        r2.word.toLowerCase(), "").trim());
            }
        }
    }

    // 답변 Validation
    private boolean validateAnswers() {

        // Answers 1 and 2 are compulsory. These alerts do not run sanitizeAnswers when closed.
        if (DateUtils.isEmpty(m_etAnswer[0].getText().toString().trim())) {

            AppUtils.showAlertRes(this, R.string.please_input_compulsory_items);
            return false;
        }

        if (DateUtils.isEmpty(m_etAnswer[1].getText().toString().trim())) {
            AppUtils.showAlertRes(this, R.string.please_input_compulsory_items);
            return false;
        }

        DialogHelper helper = new DialogHelper();
        // Closing the filter alert cleans the fields in place and, if allowed, offers samples. The
        // user then has to confirm again.
        helper.setCloseListener(new DialogClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                sanitizeAnswers();
                if ("Y".equals(m_can_sample)) {
                    showSampleChoiceDialog();
                }
            }
        });

        // --- 첫번째 단계 : 불성실문

        String message = "";

        // Only non-empty trimmed answers are checked, so the indexes in this list need not match
        // field indexes.
        List<String> answers = new ArrayList<String>();

        for (int i = 0; i < m_etAnswer.length; i++) {
            String word = m_etAnswer[i].getText().toString().trim();
            if (word.length() > 0) {
                answers.add(word);
            }
        }

        String question_no = "A" + DateUtils.padTwoDigits(m_question_no);

        ValidationResult r = DateUtils.findAllBannedWords(this, question_no, answers);

        if (!r.valid) {
            Logger.logDebug("checkValidate, step1(불성실), " + r.toString());
            String formatted = String.format("%s\n\n\u203B 삭제 문구 : %s",
                    getString(R.string.please_input_interview_detail), r.word);

            // The blank-line separator is added only when an earlier stage already wrote a
            // message.
            message += (DateUtils.isEmpty(message) ? "" : "\n\n\n") + formatted;
        }

        // --- 두번째 단계 : 건전하지 않은 문구
        boolean isTheSameFirst2Anwsers = false;

        ValidationResult r2 = DateUtils.findBannedWordsType2(this, question_no, answers);

        if (!r2.valid) {
            // With exactly two answers that are identical, messages from earlier stages are
            // dropped, so only this stage's message is shown.
            if (answers.size() == 2) {
                isTheSameFirst2Anwsers = answers.get(0).equals(answers.get(1));
            }
            Logger.logDebug("checkValidate, step2(건전), " + r2.word);

            if (isTheSameFirst2Anwsers) {
                message = "";
            }

            message += (DateUtils.isEmpty(message) ? "" : "\n\n\n")
                    + String.format("%s\n\n\u203B 삭제 문구 : %s",
                    getString(R.string.please_input_interview_detail_adult), r2.word);
        }

        // --- 세번째 단계 : 연락처

        HashMap<String, Object> t =
                AppUtils.extractContactsFromList(this, question_no, answers,
                        UserInfo.nameText, UserInfo.addressText);

        boolean isContact = (Boolean) t.get("isContact");
        String contact = (String) t.get("contact");
        String contentAfterRemove2 = (String) t.get("content");

        if (isContact) {
            // The flag is recomputed, so the same two-identical-answers rule applies on its own
            // for the contact stage.
            isTheSameFirst2Anwsers = false;

            if (answers.size() == 2) {
                isTheSameFirst2Anwsers = answers.get(0).equals(answers.get(1));
            }
            Logger.logDebug("checkValidate, step3(연락처), " + contact);

            if (isTheSameFirst2Anwsers) {
                message = "";
            }

            message += (DateUtils.isEmpty(message) ? "" : "\n\n\n")
                    + String.format("%s\n\n\u203B 삭제 문구 : %s",
                    getString(R.string.please_input_interview_detail_2), contact);
        }

        // Any stage producing text blocks submission and shows one combined alert.
        if (!DateUtils.isEmpty(message)) {
            helper.showAlert(this, message);
            return false;
        }

        return true;
    }

    /**
     * While AppState.matchList is null, this shows a progress dialog and starts loading the word
     * filter instead of submitting; nothing is submitted on this path.
     */
    private void submitOrLogin() {
        if (AppState.matchList == null) {
            showProgressDialog();
            DateUtils.loadWordFilter(app, this, null, 4);
        } else {
            submitAnswers();
        }
    }

    /**
     * Validates, compacts answers 3 to 5 so the filled ones come first, and returns the result.
     */
    public void submitAnswers() {

        AppUtils.hideKeyboard(this, m_etAnswer[0]);

        if (!validateAnswers()) {
            return;
        }

        // This only reorders array entries. Photo slots do not move, and finish() follows, so the
        // replacement EditText objects are never shown.
        for (int n = 0; n < m_etAnswer.length; n++) {
            if (n == 2) {
                if (m_etAnswer[2].getText().toString().trim().equals("")) {
                    // With answers a, b, "", "", e, slot 3 takes the field holding e and slot 5
                    // gets a new empty field. At n == 3 the empty slot 4 then takes that empty
                    // field, so the result is a, b, e, "", "".
                    if (m_etAnswer[2 + 1].getText().toString().trim().equals("") || m_etAnswer[2 + 1].getText().toString() == null) {
                        /// 3,4번째가 모두 비었으면 5번째를 3번째 옮긴다
                        m_etAnswer[2] = m_etAnswer[2 + 2];
                        m_etAnswer[2 + 2] = new EditText(this);
                    }
                }
                // With answers a, b, "", d, e, the fields shift down one, giving a, b, d, e, "".
                if (m_etAnswer[2].getText().toString().trim().equals("") || m_etAnswer[2].getText().toString() == null) {
                    /// 3번째 항목이 비어있으면 4번째를 3번째로 채운다
                    m_etAnswer[2] = m_etAnswer[2 + 1];
                    m_etAnswer[2 + 1] = m_etAnswer[2 + 2];
                    m_etAnswer[2 + 2] = new EditText(this);
                }
            }
            if (n == 3) {
                // Also runs after the n == 2 branch, so a gap left in slot 4 is filled from slot
                // 5.
                if (m_etAnswer[3].getText().toString().trim().equals("") || m_etAnswer[3].getText().toString() == null) {
                    /// 4번째 항목이 비어있으면 5번째를 4번째로 채운다
                    m_etAnswer[3] = m_etAnswer[3 + 1];
                    m_etAnswer[3 + 1] = new EditText(this);
                }
            }
        }

        Intent i = new Intent();
        i.putExtra("question_idx", getIntent().getIntExtra("question_idx", 0));
        for (int n = 0; n < m_etAnswer.length; n++) {
            i.putExtra("answer" + (n + 1), m_etAnswer[n].getText().toString().trim());

            // Photo paths keep their own slot order, independent of any answer reordering.
            if (m_uploadImageFile[n] != null && m_uploadImageFile[n].exists()) {
                i.putExtra("photo_path" + (n + 1), m_uploadImageFile[n].getPath());
            } else {
                i.putExtra("photo_path" + (n + 1), "");
            }
        }

        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Clears slot m_delete_index, shifts later photos down one place and updates the delete
     * buttons, keeping slots 0 to m_nPhotoCnt - 1 filled.
     */
    public void removeSelectedPhoto() {

        m_ivPhoto[m_delete_index].setImageBitmap(null);
        m_uploadImageFile[m_delete_index] = null;
        if (m_bitmapImage[m_delete_index] != null)
            m_bitmapImage[m_delete_index].recycle();

        m_bitmapImage[m_delete_index] = null;

        // With 3 photos and index 0, the loop copies slot 1 to slot 0 and slot 2 to slot 1, then
        // stops at n == 2, which is the last slot. The count becomes 2.
        for (int n = m_delete_index; n < m_nPhotoCnt; ) {
            if (n == (m_nPhotoCnt - 1))
                break;
            m_uploadImageFile[n] = m_uploadImageFile[n + 1];
            m_bitmapImage[n] = m_bitmapImage[n + 1];
            m_uploadImageFile[n + 1] = null;
            m_bitmapImage[n + 1] = null;
            // The source view is cleared before the target view is redrawn, so the last filled
            // thumbnail ends up blank after the shift.
            m_ivPhoto[n + 1].setImageBitmap(null);
            m_ivPhoto[n].setImageBitmap(m_bitmapImage[n]);
            n++;
        }

        m_nPhotoCnt--;

        // Delete buttons 0 to m_nPhotoCnt - 1 are shown and the rest are hidden. With no photos
        // left, only a log line is written.
        if (m_nPhotoCnt == 1) {
            findViewById(deleteButtonIds[0]).setVisibility(View.VISIBLE);
            findViewById(deleteButtonIds[1]).setVisibility(View.GONE);
            findViewById(deleteButtonIds[2]).setVisibility(View.GONE);
            findViewById(deleteButtonIds[3]).setVisibility(View.GONE);
            findViewById(deleteButtonIds[4]).setVisibility(View.GONE);
        } else if (m_nPhotoCnt == 2) {
            findViewById(deleteButtonIds[0]).setVisibility(View.VISIBLE);
            findViewById(deleteButtonIds[1]).setVisibility(View.VISIBLE);
            findViewById(deleteButtonIds[2]).setVisibility(View.GONE);
            findViewById(deleteButtonIds[3]).setVisibility(View.GONE);
            findViewById(deleteButtonIds[4]).setVisibility(View.GONE);
        } else if (m_nPhotoCnt == 3) {
            findViewById(deleteButtonIds[0]).setVisibility(View.VISIBLE);
            findViewById(deleteButtonIds[1]).setVisibility(View.VISIBLE);
            findViewById(deleteButtonIds[2]).setVisibility(View.VISIBLE);
            findViewById(deleteButtonIds[3]).setVisibility(View.GONE);
            findViewById(deleteButtonIds[4]).setVisibility(View.GONE);
        } else if (m_nPhotoCnt == 4) {
            findViewById(deleteButtonIds[0]).setVisibility(View.VISIBLE);
            findViewById(deleteButtonIds[1]).setVisibility(View.VISIBLE);
            findViewById(deleteButtonIds[2]).setVisibility(View.VISIBLE);
            findViewById(deleteButtonIds[3]).setVisibility(View.VISIBLE);
            findViewById(deleteButtonIds[4]).setVisibility(View.GONE);
        } else if (m_nPhotoCnt == 5) {
            findViewById(deleteButtonIds[0]).setVisibility(View.VISIBLE);
            findViewById(deleteButtonIds[1]).setVisibility(View.VISIBLE);
            findViewById(deleteButtonIds[2]).setVisibility(View.VISIBLE);
            findViewById(deleteButtonIds[3]).setVisibility(View.VISIBLE);
            findViewById(deleteButtonIds[4]).setVisibility(View.VISIBLE);
        } else {
            Log.i("SomeDay", "onDeleteImage() 6.m_nPhotoCnt = " + m_nPhotoCnt);
        }
    }

    /**
     * Opens the gallery unless 5 photos are already stored. The visibility test passes for both
     * GONE and VISIBLE, so the else branch runs only when the photo row is INVISIBLE.
     */
    private void addPhoto() {
        if (findViewById(R.id.lly_photos).getVisibility() == View.GONE || findViewById(R.id.lly_photos).getVisibility() == View.VISIBLE) {

            if (m_nPhotoCnt == 5) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage(R.string.you_can_register_max_5_photo);
                alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

                alert.show();
                return;
            }

            SelectPhotoManager manager = SelectPhotoManager.getInstance();
            manager.init(SignupInterviewAnswerActivity.this, this);
            // The shared manager is re-bound first so its callback reaches this activity.
            manager.openGallery(false, 0);
        } else {
            findViewById(R.id.lly_photos).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping a filled slot whose file exists opens the full-screen gallery at that photo. Tapping
     * any other slot behaves like adding a photo, with the same 5-photo limit.
     */
    private void openPhoto(final int idx) {
        if (m_uploadImageFile[idx] != null) {
            if (m_uploadImageFile[idx].exists() || (m_uploadOctStream[idx] != null && m_uploadOctStream[idx].length() > 0)) {
                ArrayList<String> aPath = new ArrayList<String>();

                // Assumes every slot below m_nPhotoCnt holds a file, which onImageReady and
                // removeSelectedPhoto keep true.
                for (int i = 0; i < m_nPhotoCnt; i++) {

                    if (TextUtils.isEmpty(m_uploadImageFile[i].getPath())) {
                        Log.i("SomeDay", "m_uploadImageFile[i].getPath() = null");
                    } else {
                        aPath.add(m_uploadImageFile[i].getPath());
                    }
                }

                Intent i = new Intent(SignupInterviewAnswerActivity.this, GalleryActivity.class);
                i.putStringArrayListExtra("photo_paths", aPath);
                // GalleryActivity gets all current paths plus the tapped index and the count.
                i.putExtra("photo_select", idx);
                i.putExtra("photo_count", m_nPhotoCnt);
                startActivity(i);
            } else if (m_nPhotoCnt == 0) {
                SelectPhotoManager manager = SelectPhotoManager.getInstance();
                manager.init(SignupInterviewAnswerActivity.this, this);
                manager.openGallery(false, 0);
            } else {
                if (findViewById(R.id.lly_photos).getVisibility() == View.VISIBLE) {
                    if (m_nPhotoCnt == 5) {
                        AlertDialog.Builder alert = new AlertDialog.Builder(this);
                        alert.setMessage(R.string.you_can_register_max_5_photo);
                        alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });

                        alert.show();
                        return;
                    }

                    SelectPhotoManager manager = SelectPhotoManager.getInstance();
                    manager.init(SignupInterviewAnswerActivity.this, this);
                    manager.openGallery(false, 0);
                } else {
                    findViewById(R.id.lly_photos).setVisibility(View.VISIBLE);
                }
            }
        } else if (m_nPhotoCnt == 0) {
            SelectPhotoManager manager = SelectPhotoManager.getInstance();
            manager.init(SignupInterviewAnswerActivity.this, this);
            manager.openGallery(false, 0);
        } else {
            if (findViewById(R.id.lly_photos).getVisibility() == View.VISIBLE) {
                if (m_nPhotoCnt == 5) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(this);
                    alert.setMessage(R.string.you_can_register_max_5_photo);
                    alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                        }
                    });

                    alert.show();
                    return;
                }

                SelectPhotoManager manager = SelectPhotoManager.getInstance();
                manager.init(SignupInterviewAnswerActivity.this, this);
                manager.openGallery(false, 0);
            } else {
                findViewById(R.id.lly_photos).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * The confirmation is offered only for a slot whose file still exists on disk; taps on other
     * slots do nothing.
     */
    private void confirmDeletePhoto(final int delIdx) {

        if (m_uploadImageFile[delIdx] != null && m_uploadImageFile[delIdx].exists()) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage(R.string.you_want_to_delete_this_photo);
            alert.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {

                    // The index is stored before removeSelectedPhoto runs, because that method
                    // takes its slot from this field.
                    m_delete_index = delIdx;
                    removeSelectedPhoto();
                }
            });
            alert.setNegativeButton(R.string.cancel, null);
            alert.show();
        }
    }

    /**
     * Shows the sample dialog with the user's current answers. For result code 1, the chosen
     * samples fill the empty fields in order, and extra samples are ignored.
     */
    private void showSampleChoiceDialog() {

        DialogHelper helper = new DialogHelper();
        helper.setResultListener(new DialogChoiceListener() {

            @Override
            public void onResult(DialogInterface dialog, int which, Object result) {

                if (dialog != null) {
                    dialog.dismiss();
                }
                switch (which) {
                    case 1:
                        // Fields a, "", c, "", "" with samples x, y, z become a, x, c, y, z. nLen2
                        // is then 5, so both bottom rows appear.
                        ArrayList<String> sample_answers = (ArrayList<String>) result;
                        if (sample_answers != null && sample_answers.size() > 0) {
                            int nLen2 = 0;
                            ArrayList<EditText> etArray = new ArrayList<>();
                            for (int k = 0; k < m_etAnswer.length; k++) {
                                if (DateUtils.isEmpty(m_etAnswer[k].getText().toString())) {
                                    etArray.add(m_etAnswer[k]);
                                    if (sample_answers.size() > 0) {
                                        String a = sample_answers.get(0);
                                        // Removing from the front of the list consumes each sample
                                        // once, so a sample never lands in two fields.
                                        sample_answers.remove(0);
                                        m_etAnswer[k].setText(a);
                                    }
                                }
                                if (!m_etAnswer[k].getText().toString().equals("")) nLen2++;
                            }
                            if (nLen2 > 4) {
                                bottomLayout2.setVisibility(View.VISIBLE);
                            }

                            if (nLen2 > 3) {
                                bottomLayout1.setVisibility(View.VISIBLE);
                            }

                        }
                        break;
                }
            }
        });
        // Only non-empty answers are passed, and m_interview_sample_list may still be null if the
        // sample request has not finished.
        ArrayList<String> myanswers = new ArrayList<String>();
        for (int k = 0; k < m_etAnswer.length; k++) {
            String text = m_etAnswer[k].getText().toString();
            if (!DateUtils.isEmpty(text))
                myanswers.add(text);
        }
        helper.showInterviewDialog(this, myanswers, m_interview_sample_list);
    }
}
