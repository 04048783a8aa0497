/*
 * Collects one signup step's choices: academic ability, school, job, work and company names,
 * annual income, religion, marriage, three brotherhood rows and three check marks. The choices are
 * restored from and written back to the static UserInfo fields. onContentReady binds the views,
 * and onCreate then fills them from UserInfo. Picker dialogs store positions into index fields,
 * and some pickers chain to the next empty one. The next button runs proceedAfterLoginCheck, then
 * validateAndSubmit, which screens the three text fields through validateEntries, copies the state
 * into UserInfo and calls submitSignupStep1; on success that opens SignupInterviewActivity.
 */
package com.peldavio.someday.activity;

import com.peldavio.someday.R;
import ui.dialog.DialogClickListener;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.text.TextRecord;
import app.util.AppState;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.UserInfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each selection is kept as an index (-1 while unchosen) next to its label view. The indexes are
 * what get written back to UserInfo, while validateAndSubmit checks the labels for emptiness, so
 * each picker must update both together.
 */
public class SignupPersonalDetailsInputActivity extends BaseActivity
{
    //region Fields

    private TextView academicAbilityText;
    private EditText schoolNameInput;
    private TextView jobText;
    private EditText workNameInput;
    private EditText companyNameInput;
    private TextView annualIncomeText;
    private TextView religionText;
    private TextView marriageText;

    /**
     * The Offset variants drop the leading "0…" label, so the same stored index shows a label one
     * higher. For example, index 2 is "2남" in brotherhood1Options but "3남" in
     * brotherhood1OptionsOffset. UserInfo.genderCode decides which list each row uses.
     */
    private final String[] brotherhood1Options = {"0남", "1남", "2남", "3남", "4남", "5남", "6남", "7남", "8남", "9남", "10남"};
    private final String[] brotherhood1OptionsOffset = {"1남", "2남", "3남", "4남", "5남", "6남", "7남", "8남", "9남", "10남"};
    private final String[] brotherhood2Options = {"0녀", "1녀", "2녀", "3녀", "4녀", "5녀", "6녀", "7녀", "8녀", "9녀", "10녀"};
    private final String[] brotherhood2OptionsOffset = {"1녀", "2녀", "3녀", "4녀", "5녀", "6녀", "7녀", "8녀", "9녀", "10녀"};
    /**
     * onBrotherhood3 offers only a prefix of this list, sized from the first two brotherhood
     * indexes.
     */
    private final String[] brotherhood3Options = {"1째", "2째", "3째", "4째", "5째", "6째", "7째", "8째", "9째", "10째", "11째", "12째", "13째", "14째", "15째", "16째", "17째", "18째", "19째", "20째"};
    /**
     * Slots 0 to 2 of brotherhoodTexts are the three brotherhood rows. Slots 0, 1 and 2 of
     * brotherhoodChecks are saved to UserInfo.completed, confirmed and locked respectively.
     */
    private TextView[] brotherhoodTexts = new TextView[3];
    private ImageView[] brotherhoodChecks = new ImageView[3];

    /**
     * -1 means nothing chosen yet; onCreate sets a label only when the restored index is above -1.
     */
    private int academicAbilityIndex = -1;
    private int jobIndex = -1;
    private int annualIncomeIndex = -1;
    private int religionIndex = -1;
    private int marriageIndex = -1;
    /**
     * Positions into the brotherhood picker lists. They start at 0 rather than -1, so a label
     * lookup with them never goes below the array start.
     */
    private int[] brotherhoodIndexes = {0, 0, 0};
    /**
     * Appended to the validateEntries warning. It stays empty until the observed text record
     * delivers a non-null result.
     */
    private String serverNotice = "";

    /**
     * validateAndSubmit rebuilds this in the order school, work, company, so a field's position
     * equals the "set" number validateEntries records and later uses to clear it.
     */
    private ArrayList inputFields;
    /**
     * Holds the flagged entries from the latest validateEntries run; its warning dialog reads them
     * to know which fields to clear.
     */
    private JSONArray pendingEntries;

    //endregion

    //region Lifecycle

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Restores every selection from UserInfo, so leaving with back and returning shows the
        // same state. The view fields used here are assigned only in onContentReady, so they must
        // already be bound when these lines run.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_personal_details_input);
        // The record arrives through the observer, possibly later; until then a warning built by
        // validateEntries carries no server notice.
        viewModel.getTextRecord(18).observe(this, result -> applyServerNotice(result));

        academicAbilityIndex = UserInfo.lastTypeChosen;
        if (academicAbilityIndex > -1) {
            academicAbilityText.setText(app.getAcademicAbilityType(academicAbilityIndex));
        }

        schoolNameInput.setText(UserInfo.titleText);
        // Both index 0 and the unset -1 hide the school row together with its divider line.
        if (academicAbilityIndex < 1) {
            findViewById(R.id.LL_school).setVisibility(View.GONE);
            findViewById(R.id.IV_line_above_school).setVisibility(View.GONE);
        } else {
            findViewById(R.id.LL_school).setVisibility(View.VISIBLE);
            findViewById(R.id.IV_line_above_school).setVisibility(View.VISIBLE);
        }

        jobIndex = UserInfo.lastSelectedId;
        if (jobIndex > -1) {
            jobText.setText(app.getJobType(jobIndex));
        }

        workNameInput.setText(UserInfo.noteText);
        // As with school, job index 0 or -1 hides the whole work and company block.
        if (jobIndex < 1) {
            setWorkSectionVisible(false);
        } else {
            setWorkSectionVisible(true);
        }

        companyNameInput.setText(UserInfo.companyName);
        // Each check's selected state and its drawable are kept in step by hand. Only isSelected()
        // is saved later, so the drawable is purely visual.
        brotherhoodChecks[0].setSelected(UserInfo.completed);
        if (UserInfo.completed) {
            brotherhoodChecks[0].setBackgroundResource(R.drawable.ic_check_on);
        } else {
            brotherhoodChecks[0].setBackgroundResource(R.drawable.ic_check_off);
        }

        annualIncomeIndex = UserInfo.selectedCode;
        if (annualIncomeIndex > -1) {
            annualIncomeText.setText(app.getAnnualIncomeType(annualIncomeIndex));
        }

        // Runs after the income index is restored. For ages 20 to 24 with job index 0, it replaces
        // the saved income with index 0.
        applyBirthdayDefaults();

        brotherhoodChecks[1].setSelected(UserInfo.confirmed);
        if (UserInfo.confirmed) {
            brotherhoodChecks[1].setBackgroundResource(R.drawable.ic_check_on);
        } else {
            brotherhoodChecks[1].setBackgroundResource(R.drawable.ic_check_off);
        }

        religionIndex = UserInfo.optionCode;
        if (religionIndex > -1) {
            religionText.setText(app.getReligionType(religionIndex));
        }

        marriageIndex = UserInfo.weightCode;
        if (marriageIndex > -1) {
            marriageText.setText(app.getMarriageName(marriageIndex));
        }

        // Copies the saved positions first, so the branches below only need to adjust them.
        for (int index = 0; index < brotherhoodIndexes.length; index++) {
            brotherhoodIndexes[index] = UserInfo.levelRanges[index];
            Log.i("SomeDay", "UserInfoBox.brotherhood[i]" + UserInfo.levelRanges[index]);
        }

        // With genderCode 1 the first row uses the offset list and the second row the full list;
        // otherwise the roles swap. For example, genderCode 1 with levelRanges {2, 1, 3} shows
        // "3남", "1녀" and "4째".
        if (UserInfo.genderCode == 1) {
            // A first slot of -1 means the rows were never chosen, so all three indexes reset to 0
            // and each row shows its list's first label.
            if (UserInfo.levelRanges[0] == -1) {
                Arrays.fill(brotherhoodIndexes, 0);
                brotherhoodTexts[0].setText(brotherhood1OptionsOffset[0]);
                brotherhoodTexts[1].setText(brotherhood2Options[0]);
                brotherhoodTexts[2].setText(brotherhood3Options[0]);
            } else {
                // If either of the other two slots is unset, both are zeroed in UserInfo and
                // locally. This keeps the lookups below from indexing with -1.
                if (UserInfo.levelRanges[1] == -1 || UserInfo.levelRanges[2] == -1) {
                    UserInfo.levelRanges[1] = 0;
                    UserInfo.levelRanges[2] = 0;
                    brotherhoodIndexes[1] = 0;
                    brotherhoodIndexes[2] = 0;
                }
                brotherhoodTexts[0].setText(brotherhood1OptionsOffset[UserInfo.levelRanges[0]]);
                brotherhoodTexts[1].setText(brotherhood2Options[UserInfo.levelRanges[1]]);
                brotherhoodTexts[2].setText(brotherhood3Options[UserInfo.levelRanges[2]]);
            }
        } else {
            if (UserInfo.levelRanges[0] == -1) {
                Arrays.fill(brotherhoodIndexes, 0);
                brotherhoodTexts[0].setText(brotherhood1Options[0]);
                brotherhoodTexts[1].setText(brotherhood2OptionsOffset[0]);
                brotherhoodTexts[2].setText(brotherhood3Options[0]);
            } else {
                if (UserInfo.levelRanges[1] == -1 || UserInfo.levelRanges[2] == -1) {
                    UserInfo.levelRanges[1] = 0;
                    UserInfo.levelRanges[2] = 0;
                    brotherhoodIndexes[1] = 0;
                    brotherhoodIndexes[2] = 0;
                }
                brotherhoodTexts[0].setText(brotherhood1Options[UserInfo.levelRanges[0]]);
                brotherhoodTexts[1].setText(brotherhood2OptionsOffset[UserInfo.levelRanges[1]]);
                brotherhoodTexts[2].setText(brotherhood3Options[UserInfo.levelRanges[2]]);
            }
        }

        brotherhoodChecks[2].setSelected(UserInfo.locked);
        if (UserInfo.locked) {
            brotherhoodChecks[2].setBackgroundResource(R.drawable.ic_check_on);
        } else {
            brotherhoodChecks[2].setBackgroundResource(R.drawable.ic_check_off);
        }
    }

    /**
     * Logs the screen event on every return to the foreground, not only when the screen is first
     * created.
     */
    @Override
    protected void onResume() {
        super.onResume();
        app.analytics.logEvent("screen_signup_personal", null);
    }

    /**
     * Binds every view field used elsewhere and installs the guards on the text fields. The title
     * bar's left button, right button and report view are hidden here.
     */
    @Override
    public void onContentReady()
    {
        super.onContentReady();
        ((TextView) findViewById(R.id.tv_ab_title)).setText(R.string.signup);
        findViewById(R.id.ib_ab_left).setVisibility(View.GONE);
        findViewById(R.id.fly_right_btn).setVisibility(View.GONE);
        findViewById(R.id.ATV_report).setVisibility(View.GONE);

        academicAbilityText = findViewById(R.id.tv_academic_ability);

        schoolNameInput = findViewById(R.id.et_school_name);
        // setFilters replaces any filters declared in the layout, so emojiFilter is the only input
        // filter on this field.
        schoolNameInput.setFilters(new InputFilter[]{emojiFilter});
        // Caps the field at 30 characters. beforeTextChanged keeps the text as it was, and when an
        // edit leaves more than 30 characters, afterTextChanged puts the kept text back and shows
        // an alert. The restored text has 30 or fewer characters, so the nested watcher call that
        // setText triggers shows nothing.
        schoolNameInput.addTextChangedListener(new TextWatcher() {
            String previousText;

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            public void afterTextChanged(Editable s)
            {
                if (s.length() > 30) {
                    schoolNameInput.setText(previousText);
                    new AlertDialog.Builder(SignupPersonalDetailsInputActivity.this)
                            .setMessage(R.string.you_can_input_max_30_character)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Moves the cursor to the length of the trimmed text; if the
                                    // text has trailing spaces, the cursor lands before them.
                                    schoolNameInput.setSelection(schoolNameInput.getText().toString().trim().length());
                                }
                            }).setCancelable(false).show();
                }
            }
        });

        jobText = findViewById(R.id.tv_job);

        workNameInput = findViewById(R.id.et_work);
        workNameInput.setFilters(new InputFilter[]{emojiFilter});
        // Same 30-character guard as the school field, with its own remembered text.
        workNameInput.addTextChangedListener(new TextWatcher() {
            String previousText;

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            public void afterTextChanged(Editable s)
            {
                if (s.length() > 30) {
                    workNameInput.setText(previousText);
                    new AlertDialog.Builder(SignupPersonalDetailsInputActivity.this)
                            .setMessage(R.string.you_can_input_max_30_character)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    workNameInput.setSelection(workNameInput.getText().toString().trim().length());
                                }
                            }).setCancelable(false).show();
                }
            }
        });

        companyNameInput = findViewById(R.id.et_company_name);
        companyNameInput.setFilters(new InputFilter[]{emojiFilter});
        // Same 30-character guard again, for the company name.
        companyNameInput.addTextChangedListener(new TextWatcher() {
            String previousText;

            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            public void afterTextChanged(Editable s)
            {
                if (s.length() > 30) {
                    companyNameInput.setText(previousText);
                    new AlertDialog.Builder(SignupPersonalDetailsInputActivity.this)
                            .setMessage(R.string.you_can_input_max_30_character)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    companyNameInput.setSelection(companyNameInput.getText().toString().trim().length());
                                }
                            }).setCancelable(false).show();
                }
            }
        });

        annualIncomeText = findViewById(R.id.tv_annual_income);
        religionText = findViewById(R.id.tv_religion);
        marriageText = findViewById(R.id.tv_marriage);
        brotherhoodTexts[0] = findViewById(R.id.tv_brotherhood1);
        brotherhoodTexts[1] = findViewById(R.id.tv_brotherhood2);
        brotherhoodTexts[2] = findViewById(R.id.tv_brotherhood3);
        brotherhoodChecks[0] = findViewById(R.id.iv_check1);
        brotherhoodChecks[1] = findViewById(R.id.iv_check2);
        brotherhoodChecks[2] = findViewById(R.id.iv_check3);

        // The next button only goes through proceedAfterLoginCheck; nothing is validated or sent
        // until it runs.
        findViewById(R.id.ib_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                proceedAfterLoginCheck();
            }
        });
    }

    //endregion

    //region Actions

    private void applyBirthdayDefaults()
    {
        // Only a non-null value of at least four characters is used; its first four characters are
        // read as a birth year.
        if (UserInfo.statusText == null) {
            return;
        }

        Logger.logError("UserInfoBox.birthday : " + UserInfo.statusText);
        if (UserInfo.statusText.length() >= 4) {
            // Integer.valueOf throws NumberFormatException if those four characters are not
            // digits.
            int yearOfBirth = Integer.valueOf(UserInfo.statusText.substring(0, 4));
            int age = app.getAgeFromBirthYear(yearOfBirth);
            // The job check reads UserInfo.lastSelectedId, not jobIndex, so onJob writes it to
            // UserInfo before calling this method.
            if (age >= 20 && age <= 24 && UserInfo.lastSelectedId == 0) {
                UserInfo.selectedCode = 0;
                annualIncomeIndex = 0;
                annualIncomeText.setText(app.getAnnualIncomeType(annualIncomeIndex));
            }
        }
    }

    /**
     * Shows or hides the work row, the company row and their divider lines as one block, so the
     * work and company inputs always appear together.
     */
    private void setWorkSectionVisible(boolean visible)
    {
        if (visible) {
            findViewById(R.id.layout_work).setVisibility(View.VISIBLE);
            findViewById(R.id.line_work).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_close).setVisibility(View.VISIBLE);
            findViewById(R.id.line_company).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_company).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_work).setVisibility(View.GONE);
            findViewById(R.id.line_work).setVisibility(View.GONE);
            findViewById(R.id.layout_close).setVisibility(View.GONE);
            findViewById(R.id.line_company).setVisibility(View.GONE);
            findViewById(R.id.layout_company).setVisibility(View.GONE);
        }
    }

    private void submitSignupStep1()
    {
        // Joins the three saved brotherhood positions with commas and no trailing comma. For
        // example, {2, 1, 3} becomes "2,1,3".
        String rangeCsv = "";
        for (int i = 0; i < UserInfo.levelRanges.length; i++) {
            if (i == UserInfo.levelRanges.length - 1) {
                rangeCsv += UserInfo.levelRanges[i];
            } else {
                rangeCsv += UserInfo.levelRanges[i] + ",";
            }
        }

        // The three check states are sent to the server as the strings "1" or "0".
        String bolLockText = UserInfo.locked ? "1" : "0";
        String bolCompletedText = UserInfo.completed ? "1" : "0";
        String bolConfirmText = UserInfo.confirmed ? "1" : "0";
        String signupFlag = "4";

        // Every value sent comes from UserInfo, not from the views, so validateAndSubmit must copy
        // the screen state into UserInfo before calling this.
        ApiService api = ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call<JsonObject> call = api.updateEducationJob("signup_step1_v2", UserInfo.stepCount, UserInfo.lastTypeChosen, UserInfo.titleText, UserInfo.lastSelectedId, UserInfo.noteText, UserInfo.companyName, bolCompletedText, UserInfo.selectedCode, bolConfirmText, UserInfo.optionCode, UserInfo.weightCode, rangeCsv, bolLockText, signupFlag);
        // The progress dialog is shown before the call is queued. Both callbacks run the base
        // ApiCallback handling and then resetDismissTimer, and only success moves on to the
        // interview screen.
        showProgressDialog();
        call.enqueue(new ApiCallback(app, "signup_step1_v2") {
            @Override
            public void onFailure(retrofit2.Call caller, Throwable throwable)
            {
                super.onFailure(caller, throwable);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response)
            {
                super.onSuccess(response);
                resetDismissTimer();
                openSignupInterviewScreen();
            }
        });
    }

    /**
     * While AppState.matchList is null, a tap only shows progress and calls
     * DateUtils.loadWordFilter, then returns. Validation runs only on a tap made once matchList is
     * non-null.
     */
    private void proceedAfterLoginCheck() {
        if (AppState.matchList == null)
        {
            showProgressDialog();
            DateUtils.loadWordFilter(app, SignupPersonalDetailsInputActivity.this, null, 8);
            return;
        }

        validateAndSubmit();
    }

    /**
     * Starts the interview screen without finishing this one.
     */
    private void openSignupInterviewScreen()
    {
        startActivity(new Intent(this, SignupInterviewActivity.class));
    }

    /**
     * Returns true when none of the given fields is flagged. Otherwise it shows a warning and
     * returns false, and the dialog's confirm button clears every flagged field. The fields must
     * come in the order school, work, company, because their positions choose both the line label
     * and the index that is cleared later.
     */
    private boolean validateEntries(ArrayList targetFields)
    {
        // Three message queues, one per setting index that the parser can return; the queue order
        // fixes the order of the warning sections.
        pendingEntries = new JSONArray();
        ArrayList<ArrayList<String>> numberConversionMessages = new ArrayList<>();
        numberConversionMessages.add(new ArrayList<>());
        numberConversionMessages.add(new ArrayList<>());
        numberConversionMessages.add(new ArrayList<>());

        int fieldIndex = 0;
        boolean includesSchool = false;

        for (Object field : targetFields) {
            EditText editText = (EditText) field;
            // A non-empty result is read positionally. Element 0 is a setting index as a string,
            // element 1 is the text shown in the warning, and element 2 is the text stored in the
            // entry. The setting index must be 0, 1 or 2, or the get on the queue list throws.
            ArrayList parsedLines = DateUtils.parseInputWithContacts(this, editText);
            if (parsedLines.size() != 0) {
                int settingIndex = Integer.parseInt((String) parsedLines.get(0));
                JSONObject entry = new JSONObject();

                try {
                    entry.put("text", parsedLines.get(2));
                    entry.put("set", fieldIndex);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                pendingEntries.put(entry);
                // includesSchool is set for field 0 (school) and field 2 (company), but not for
                // field 1 (work).
                if (fieldIndex == 0) {
                    includesSchool = true;
                    numberConversionMessages.get(settingIndex).add("최종학교명 : " + ((String)parsedLines.get(1)).replaceAll("\n", ""));
                } else if (fieldIndex == 1) {
                    numberConversionMessages.get(settingIndex).add("하는 일 : " + ((String)parsedLines.get(1)).replaceAll("\n", ""));
                } else if (fieldIndex == 2) {
                    includesSchool = true;
                    numberConversionMessages.get(settingIndex).add("회사명 : " + ((String)parsedLines.get(1)).replaceAll("\n", ""));
                }
            }

            fieldIndex++;
        }

        // Example: if school and company both come back with setting index 1, only queue 1 is
        // non-empty. Its lines are "- 최종학교명 : …" and "- 회사명 : …", joined by one newline with none
        // after the last. The message is then the queue 1 header, the "※ 삭제 문구" marker and those
        // two lines.
        StringBuilder messageBuilder = new StringBuilder();
        int messageIndex = 0;
        int lastQueueIndex = -1;
        for (ArrayList messageQueue : numberConversionMessages) {
            String combinedMessage = "";
            int itemIndex = 0;

            for (Iterator itemIterator = messageQueue.iterator(); itemIterator.hasNext(); ) {
                String queueItem = (String) itemIterator.next();
                combinedMessage += "- " + queueItem;
                // itemIndex is incremented before the compare, so a newline goes between items but
                // not after the last one.
                if (messageQueue.size() > ++itemIndex) {
                    combinedMessage += "\n";
                }
            }

            if (!combinedMessage.isEmpty()) {
                // Each queue has its own header string. A header is preceded by three newlines
                // only when an earlier section was written; queue 2 checks for either earlier
                // section through lastQueueIndex >= 0.
                if (messageIndex == 0) {
                    messageBuilder.append(getString(R.string.please_input_sincerely));
                    lastQueueIndex = 0;
                } else if (messageIndex == 1) {
                    if (lastQueueIndex == 0) {
                        messageBuilder.append("\n\n\n");
                    }
                    messageBuilder.append(getString(R.string.text_contains_personal_contact_info));
                    lastQueueIndex = 1;
                } else if (messageIndex == 2) {
                    if (lastQueueIndex >= 0) {
                        messageBuilder.append("\n\n\n");
                    }
                    messageBuilder.append(getString(R.string.please_input_text_healthy));
                }

                messageBuilder.append("\n\n※ 삭제 문구\n");
                messageBuilder.append(combinedMessage);
            }

            messageIndex++;
        }

        // The server notice is added only when the school or company field was flagged, so a
        // warning about the work field alone goes without it.
        if (includesSchool && !serverNotice.equals("")) {
            messageBuilder.append(serverNotice);
        }

        String resultMessage = messageBuilder.toString();
        // An empty message means no field was flagged, so validation passes without a dialog.
        if (resultMessage.isEmpty()) {
            return true;
        }

        // The dialog cannot be dismissed without confirming, and confirming clears the flagged
        // fields; the user must then tap next again.
        new AlertDialog.Builder(this).setMessage(resultMessage).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                for (int index = 0; index < pendingEntries.length(); index++) {
                    JSONObject entryObject = pendingEntries.optJSONObject(index);
                    String text = entryObject.optString("text");
                    int setNo = entryObject.optInt("set", -1);
                    // Entries missing "set" read as -1 and are skipped; every other entry clears
                    // the field at that position in inputFields.
                    if (setNo >= 0) {
                        ((EditText) inputFields.get(setNo)).setText("");
                    }
                }
            }
        }).setCancelable(false).show();
        return false;
    }

    //endregion

    //region Dialogs

    private void onAcademicAbilityChosen(DialogInterface dialog, int which)
    {
        // Updates the label and index from the chosen position, then repeats the school row
        // visibility rule used in onCreate.
        academicAbilityText.setText(app.getAcademicAbilityType(which));
        academicAbilityIndex = which;
        if (academicAbilityIndex < 1) {
            findViewById(R.id.LL_school).setVisibility(View.GONE);
            findViewById(R.id.IV_line_above_school).setVisibility(View.GONE);
        } else {
            findViewById(R.id.LL_school).setVisibility(View.VISIBLE);
            findViewById(R.id.IV_line_above_school).setVisibility(View.VISIBLE);
        }

        Logger.logDebug("m_nAcademicAbility : " + academicAbilityIndex);
        Logger.logDebug("m_nJob : " + jobIndex);
        // Academic index 0 combined with job index 0 shows an alert whose close listener reopens
        // the academic picker.
        if (academicAbilityIndex == 0 && jobIndex == 0) {
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.setCloseListener(new DialogClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    onAcademicAbility(null);
                }
            });
            dialogHelper.showAlert(this, getString(R.string.please_select_academic_ability_job));
        }

    }

    /**
     * A null result leaves the previous notice in place.
     */
    private void applyServerNotice(TextRecord result)
    {
        if (result != null) {
            serverNotice = result.getValueText();
        }
    }

    //endregion

    //region Click handlers

    public void onAcademicAbility(View view) {
        String[] academicAbilityItems = getResources().getStringArray(R.array.academic_ability_type);
        String birthday = UserInfo.statusText;
        // Users aged 20 to 24 see the age-limited list; its positions name the same levels as the
        // full list's, so the chosen position goes to onAcademicAbilityChosen as-is.
        if (birthday != null && birthday.length() >= 4) {
            // Integer.parseInt throws NumberFormatException if those four characters are not
            // digits.
            int yearOfBirth = Integer.parseInt(UserInfo.statusText.substring(0, 4));
            int age = this.app.getAgeFromBirthYear(yearOfBirth);
            if (age >= 20 && age <= 24) {
                academicAbilityItems = getResources().getStringArray(R.array.academic_ability_type_age_limit);
            }
        }

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("학력 선택");
        // The dialog is not cancelable, so it closes only when an item is chosen.
        builder.setItems(academicAbilityItems, (dialog, i) -> onAcademicAbilityChosen(dialog, i));
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Stores the chosen position as the income index and shows the label from the same array.
     */
    public void onAnnualIncome(View view) {
        final String[] incomeItems = getResources().getStringArray(R.array.annual_income_type);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("연소득 선택");
        builder.setItems(incomeItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                annualIncomeText.setText(incomeItems[which]);
                annualIncomeIndex = which;
                // If religion is still blank, choosing an income opens the religion picker, which
                // can in turn open the marriage picker. A first pass therefore goes income, then
                // religion, then marriage.
                if (AppUtils.isBlank(SignupPersonalDetailsInputActivity.this.religionText.getText().toString())) {
                    onReligion(null);
                }
            }
        });
        builder.show();
    }

    /**
     * Saves every current selection into UserInfo before leaving, so onCreate can restore it.
     * Unlike validateAndSubmit, it saves the text fields untrimmed and does not clear hidden
     * fields.
     */
    @Override
    public void onBackPressed()
    {
        UserInfo.lastTypeChosen = academicAbilityIndex;
        UserInfo.titleText = schoolNameInput.getText().toString();
        UserInfo.lastSelectedId = jobIndex;
        UserInfo.noteText = workNameInput.getText().toString();
        UserInfo.companyName = companyNameInput.getText().toString();
        UserInfo.completed = brotherhoodChecks[0].isSelected();
        UserInfo.selectedCode = annualIncomeIndex;
        UserInfo.confirmed = brotherhoodChecks[1].isSelected();
        UserInfo.optionCode = religionIndex;
        UserInfo.weightCode = marriageIndex;
        UserInfo.levelRanges[0] = brotherhoodIndexes[0];
        UserInfo.levelRanges[1] = brotherhoodIndexes[1];
        UserInfo.levelRanges[2] = brotherhoodIndexes[2];
        UserInfo.locked = brotherhoodChecks[2].isSelected();
        // While AppState.hasPendingSync is set, back opens SignupPhysicalInputActivity instead of
        // finishing this screen.
        if (AppState.hasPendingSync) {
            startActivity(new Intent(this, SignupPhysicalInputActivity.class));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The stored index is the tapped position, so with genderCode 1 index 0 means "1남" and
     * otherwise means "0남". The third row is re-clamped afterwards, because its allowed range
     * depends on this value.
     */
    public void onBrotherhood1(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (UserInfo.genderCode == 1) {
            builder.setItems(brotherhood1OptionsOffset, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    brotherhoodTexts[0].setText(brotherhood1OptionsOffset[which]);
                    brotherhoodIndexes[0] = which;
                    updateBrotherhood3Options();
                }
            });
        } else {
            builder.setItems(brotherhood1Options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    brotherhoodTexts[0].setText(brotherhood1Options[which]);
                    brotherhoodIndexes[0] = which;
                    updateBrotherhood3Options();
                }
            });
        }
        builder.show();
    }

    /**
     * This mirrors onBrotherhood1 with the lists swapped: genderCode 1 uses the full list, and
     * other codes use the offset list.
     */
    public void onBrotherhood2(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (UserInfo.genderCode == 1) {
            builder.setItems(brotherhood2Options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    brotherhoodTexts[1].setText(brotherhood2Options[which]);
                    brotherhoodIndexes[1] = which;
                    updateBrotherhood3Options();
                }
            });
        } else {
            builder.setItems(brotherhood2OptionsOffset, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    brotherhoodTexts[1].setText(brotherhood2OptionsOffset[which]);
                    brotherhoodIndexes[1] = which;
                    updateBrotherhood3Options();
                }
            });
        }
        builder.show();
    }

    /**
     * Offers only positions 0 to idx0 + idx1. For example, indexes 2 and 1 give a maximum of 4, so
     * the choices are "1째" through "4째".
     */
    public void onBrotherhood3(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        int maxOption = brotherhoodIndexes[0] + brotherhoodIndexes[1] + 1;
        if (maxOption < 1) {
            maxOption = 1;
        }
        final String[] brotherhood3OptionsAdjusted = Arrays.copyOfRange(this.brotherhood3Options, 0, maxOption);
        builder.setItems(brotherhood3OptionsAdjusted, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The offered list is a prefix of brotherhood3Options, so a position in it picks
                // the same label in the full list.
                brotherhoodTexts[2].setText(brotherhood3Options[which]);
                brotherhoodIndexes[2] = which;
            }
        });
        builder.show();
    }

    /**
     * Checking is allowed only once the company name is non-empty, while unchecking is always
     * allowed. Otherwise the method shows an alert and leaves the check unchanged.
     */
    public void onCheck1(View view) {
        if (!companyNameInput.getText().toString().equals("") || brotherhoodChecks[0].isSelected()) {
            brotherhoodChecks[0].setSelected(!brotherhoodChecks[0].isSelected());
            if (brotherhoodChecks[0].isSelected()) {
                brotherhoodChecks[0].setBackgroundResource(R.drawable.ic_check_on);
            } else {
                brotherhoodChecks[0].setBackgroundResource(R.drawable.ic_check_off);
            }
            return;
        }
        new DialogHelper().showAlert(this, getString(R.string.write_company_name_first));
    }

    /**
     * Toggles without preconditions, keeping the drawable in step with the selected state.
     */
    public void onCheck2(View view) {
        brotherhoodChecks[1].setSelected(!brotherhoodChecks[1].isSelected());
        if (brotherhoodChecks[1].isSelected()) {
            brotherhoodChecks[1].setBackgroundResource(R.drawable.ic_check_on);
        } else {
            brotherhoodChecks[1].setBackgroundResource(R.drawable.ic_check_off);
        }
    }

    /**
     * Toggles without preconditions, like onCheck2.
     */
    public void onCheck3(View view) {
        brotherhoodChecks[2].setSelected(!brotherhoodChecks[2].isSelected());
        if (brotherhoodChecks[2].isSelected()) {
            brotherhoodChecks[2].setBackgroundResource(R.drawable.ic_check_on);
        } else {
            brotherhoodChecks[2].setBackgroundResource(R.drawable.ic_check_off);
        }
    }

    /**
     * Chooses the job list from the age derived from the birth year. At 40 or older it uses
     * job_type3. From 30 to 39 it uses job_type3 if academic index is 0 and genderCode is 1, and
     * job_type2 otherwise. Under 30, or with no usable birthday, it uses job_type.
     */
    public void onJob(View view) {
        String birthday = UserInfo.statusText;
        boolean isSenior = false;
        boolean isMiliter = false;
        if (birthday != null && birthday.length() >= 4) {
            // Integer.parseInt throws NumberFormatException if the first four characters are not
            // digits.
            int yearOfBirth = Integer.parseInt(UserInfo.statusText.substring(0, 4));
            int age = this.app.getAgeFromBirthYear(yearOfBirth);
            if (age >= 40) {
                isMiliter = true;
            } else if (age >= 30) {
                if (academicAbilityIndex == 0 && UserInfo.genderCode == 1) {
                    isMiliter = true;
                } else {
                    isSenior = true;
                }
            }
        }

        int dialogArrayResId = R.array.job_type;
        int dialogType = 0;
        if (isSenior) {
            dialogArrayResId = R.array.job_type2;
            dialogType = 1;
        } else if (isMiliter) {
            dialogArrayResId = R.array.job_type3;
            dialogType = 2;
        }

        final boolean isSeniorDialog = dialogType == 1;
        final boolean isMilitaryDialog = dialogType == 2;
        final String[] jobItems = getResources().getStringArray(dialogArrayResId);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("직업 선택");
        builder.setItems(jobItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Positions in the full list are job indexes as they stand. In the other two
                // lists, position 5 maps to job index 0 and every other position maps to position
                // + 1. For example, position 0 gives index 1 and position 5 gives index 0.
                if (!isSeniorDialog && !isMilitaryDialog) {
                    jobIndex = which;
                } else if (which == 5) {
                    jobIndex = 0;
                } else {
                    jobIndex = which + 1;
                }

                jobText.setText(app.getJobType(jobIndex));
                // UserInfo.lastSelectedId is written first because applyBirthdayDefaults reads the
                // job from UserInfo, not from jobIndex.
                if (jobIndex == 0) {
                    UserInfo.lastSelectedId = jobIndex;
                    applyBirthdayDefaults();
                }

                // Dropping to job index 0 also clears the work and company text and unchecks the
                // first check, whose checking needs a company name.
                if (jobIndex < 1) {
                    setWorkSectionVisible(false);
                    workNameInput.setText("");
                    companyNameInput.setText("");
                    brotherhoodChecks[0].setSelected(false);
                    brotherhoodChecks[0].setBackgroundResource(R.drawable.ic_check_off);
                } else {
                    setWorkSectionVisible(true);
                }

                // This re-prompt runs after every job choice, but it only shows when both academic
                // and job indexes are 0.
                showAcademicAbilityPrompt();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Builds a shorter label list that holds entries 1 and 2 of marriage_type, and shows
     * DialogHelper's own marriage dialog. The close listener maps the returned value onto that
     * shorter list.
     */
    public void onMarriage(View view) {
        final String[] marriageItemsFull = getResources().getStringArray(R.array.marriage_type);
        final String[] marriageItemsTrimmed = new String[(marriageItemsFull.length - 1)];
        marriageItemsTrimmed[0] = marriageItemsFull[1];
        marriageItemsTrimmed[1] = marriageItemsFull[2];
        DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.setCloseListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int selection = 0;
                // The condition is true for every value except 2, so only 2 selects position 1.
                // For example, 2 stores index 1 with label marriage_type[2], while 0 or 1 store
                // index 0 with label marriage_type[1].
                if (which == 1 || which != 2) {
                    selection = 0;
                } else {
                    selection = 1;
                }
                marriageText.setText(marriageItemsTrimmed[selection]);
                marriageIndex = selection;
            }
        });
        dialogHelper.showSelectMarryDialog(this, true);
    }

    /**
     * Routes through onBackPressed, so the state is saved and the pending-sync redirect applies.
     */
    public void onPrev(View view) {
        onBackPressed();
    }

    /**
     * If marriage is still blank, choosing a religion opens the marriage picker next.
     */
    public void onReligion(View view) {
        final String[] religionItems = getResources().getStringArray(R.array.religion_type);
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("종교 선택");
        builder.setItems(religionItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                religionText.setText(religionItems[which]);
                religionIndex = which;
                if (AppUtils.isBlank(SignupPersonalDetailsInputActivity.this.marriageText.getText().toString())) {
                    onMarriage(null);
                }
            }
        });
        builder.show();
    }

    //endregion

    void updateBrotherhood3Options() {
        // Keeps the third index below idx0 + idx1 + 1 after the first two rows change. For
        // example, with indexes 0 and 0, a third index of 3 is pulled back to 0 and shows "1째"; a
        // third index already in range is left as it is.
        int availableOption = (this.brotherhoodIndexes[0] + this.brotherhoodIndexes[1]) + 1;
        if (availableOption < 1) {
            availableOption = 1;
        }
        if (availableOption <= this.brotherhoodIndexes[2]) {
            this.brotherhoodTexts[2].setText(this.brotherhood3Options[availableOption - 1]);
            this.brotherhoodIndexes[2] = availableOption - 1;
        }
    }

    /**
     * Shows the academic alert only when both indexes are 0; closing it reopens the academic
     * picker.
     */
    void showAcademicAbilityPrompt() {
        if (academicAbilityIndex == 0 && jobIndex == 0) {
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.setCloseListener(new DialogClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    onAcademicAbility(null);
                }
            });
            dialogHelper.showAlert(this, getString(R.string.please_select_academic_ability_job));
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing its own alert:
     * academic label, job label, work field rules, one-character names, the text screen in
     * validateEntries, then income, religion, marriage and the third brotherhood label. Only when
     * every check passes is the state copied to UserInfo and sent.
     */
    public void validateAndSubmit() {
        resetDismissTimer();
        String academicAbilityValue = academicAbilityText.getText().toString();
        String schoolNameValue = schoolNameInput.getText().toString().trim();
        String jobValue = jobText.getText().toString();
        String workNameValue = workNameInput.getText().toString().trim();
        String companyNameValue = companyNameInput.getText().toString().trim();
        String annualIncomeValue = annualIncomeText.getText().toString();
        String religionValue = religionText.getText().toString();
        String marriageValue = marriageText.getText().toString();
        String brotherhood1Value = brotherhoodTexts[0].getText().toString();
        String brotherhood2Value = brotherhoodTexts[1].getText().toString();
        String brotherhood3Value = brotherhoodTexts[2].getText().toString();
        if (academicAbilityValue.equals("")) {
            AppUtils.showAlertRes(this, R.string.please_select_academic_ability);
        } else if (jobValue.equals("")) {
            AppUtils.showAlertRes(this, R.string.please_select_job);
        } else {
            // Academic index 0 hides the school row, so any school text is discarded before
            // checking.
            if (academicAbilityIndex == 0) {
                schoolNameInput.setText("");
                schoolNameValue = "";
            }

            // The work field is required only for job indexes above 0, that is, when the work
            // block is visible.
            if (jobIndex > 0) {
                if (workNameValue.equals("")) {
                    AppUtils.showAlertRes(this, R.string.please_input_work);
                    return;
                } else if (DateUtils.containsEmoji(workNameValue)) {
                    // Text containing emoji is cleared rather than trimmed, and the user must type
                    // it again.
                    workNameInput.setText("");
                    AppUtils.showAlertRes(this, R.string.please_input_no_emoticon);
                    return;
                } else if (workNameValue.equals("학생")) {
                    new AlertDialog.Builder(this).setMessage("현재 학생이시군요?\n\n★ 직업을 학생으로 변경해 드리겠습니다.\n\n참고로 학생은 하는 일을 작성하지 않으셔도 됩니다.")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    jobIndex = 0;
                                    jobText.setText(AppUtils.createStyledText(app.getJobType(jobIndex), 0, Color.parseColor("#3c3c3c"), AppUtils.dpToPixels(getResources(), 15)));
                                    setWorkSectionVisible(false);
                                    companyNameInput.setText("");
                                    brotherhoodChecks[0].setSelected(false);
                                    brotherhoodChecks[0].setBackgroundResource(R.drawable.ic_check_off);
                                    showAcademicAbilityPrompt();
                                }
                            }).setCancelable(false).show();
                    return;
                }
            }

            // Names of exactly one non-space character are rejected; an empty school name passes
            // here. The work and company checks apply only when the work block is visible.
            if (schoolNameInput.getText().toString().trim().length() == 1) {
                new AlertDialog.Builder(getContext()).setMessage(R.string.minimum_length_2).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        schoolNameInput.requestFocus();
                    }
                }).show();
            } else if (workNameInput.getText().toString().trim().length() == 1 && jobIndex > 0) {
                new AlertDialog.Builder(getContext()).setMessage(R.string.minimum_length_2).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        workNameInput.requestFocus();
                    }
                }).show();
            } else if (companyNameInput.getText().toString().trim().length() == 1 && jobIndex > 0) {
                new AlertDialog.Builder(getContext()).setMessage(R.string.minimum_length_2).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        companyNameInput.requestFocus();
                    }
                }).show();
            } else {
                // Rebuilt on every attempt in the order validateEntries depends on: school, work,
                // company.
                inputFields = new ArrayList();
                this.inputFields.add(schoolNameInput);
                this.inputFields.add(workNameInput);
                this.inputFields.add(companyNameInput);
                // A false result means a warning dialog is showing, so nothing more happens until
                // the user confirms and tries again.
                if (this.validateEntries(this.inputFields)) {
                    if (annualIncomeValue.equals("")) {
                        AppUtils.showAlertRes(this, R.string.please_select_annual_income);
                    } else if (religionValue.equals("")) {
                        AppUtils.showAlertRes(this, R.string.please_select_religion);
                    } else if (marriageValue.equals("")) {
                        AppUtils.showAlertRes(this, R.string.please_select_marriage);
                    } else {
                        // Only the third brotherhood label is checked; the first two always hold a
                        // label once onCreate has run.
                        if (brotherhood3Value.equals("")) {
                            AppUtils.showAlertRes(this, R.string.please_select_brotherhood);
                            return;
                        }

                        // For job index 0 the work text is cleared in the view and in the value
                        // saved below.
                        if (jobIndex == 0) {
                            workNameInput.setText("");
                            workNameValue = "";
                        }

                        // UserInfo must hold the final state before submitSignupStep1 runs,
                        // because that method reads every value from UserInfo.
                        UserInfo.lastTypeChosen = academicAbilityIndex;
                        UserInfo.titleText = schoolNameValue;
                        UserInfo.lastSelectedId = jobIndex;
                        UserInfo.noteText = workNameValue;
                        UserInfo.companyName = companyNameValue;
                        UserInfo.completed = this.brotherhoodChecks[0].isSelected();
                        UserInfo.selectedCode = annualIncomeIndex;
                        UserInfo.confirmed = this.brotherhoodChecks[1].isSelected();
                        UserInfo.optionCode = religionIndex;
                        UserInfo.weightCode = marriageIndex;
                        UserInfo.levelRanges[0] = brotherhoodIndexes[0];
                        UserInfo.levelRanges[1] = brotherhoodIndexes[1];
                        UserInfo.levelRanges[2] = brotherhoodIndexes[2];
                        UserInfo.locked = brotherhoodChecks[2].isSelected();
                        submitSignupStep1();
                        return;
                    }
                }

            }
        }
    }
}
