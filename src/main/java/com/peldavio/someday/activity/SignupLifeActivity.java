/*
 * Runs a signup step where the user rates 45 hobby and interest items, nine in each of five
 * categories, and may type up to five free-text extras. Each item cycles through states 0, 1 and 2
 * on tap, up to 30 items above 0 and 10 items at 2. Values are loaded from and saved back to the
 * shared UserInfo.matrix and UserInfo.historyList, so they survive leaving this screen and coming
 * back. On "next", the free text is checked for banned words and contact details. If nothing is
 * flagged, the states go to the server as one string, and the physical-input screen opens once the
 * call succeeds.
 */
package com.peldavio.someday.activity;

import com.peldavio.someday.R;

import ui.dialog.DialogClickListener;
import retrofit2.Call;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.TextValidator;
import app.util.UserInfo;
import app.validation.ValidationResult;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// MARK: Class SignupLifeActivity
public class SignupLifeActivity extends BaseActivity implements View.OnClickListener
{
    // MARK: Properties
    private int[] entertainmentState;
    /**
     * Each of the five state arrays, entertainmentState included, holds one value per item: 0 off,
     * 1 on, 2 on with the second highlight. The same index also selects the item's view, label and
     * icon pair in the matching arrays below.
     */
    private int[] creativeState;
    private int[] healthState;
    private int[] outdoorState;
    private int[] societyState;

    /**
     * Label views per category, filled in onContentReady; toggleItem sets each label's text color
     * and top icon.
     */
    private TextView[] entertainmentLabel;
    private TextView[] creativeLabel;
    private TextView[] healthLabel;
    private TextView[] outdoorLabel;
    private TextView[] societyLabel;

    /**
     * Container views per category whose background color toggleItem changes to show the item's
     * state.
     */
    private View[] entertainmentItems;
    private View[] creativeItems;
    private View[] healthItems;
    private View[] outdoorItems;
    private View[] societyItems;

    /**
     * Tip view whose text onContentReady recolors in fixed-offset segments.
     */
    private TextView tipText;
    /**
     * Icon pairs per item: column 0 is the off drawable used for state 0, column 1 the on drawable
     * used for states 1 and 2.
     */
    private int[][] entertainmentResources;
    private int[][] creativeResources;
    private int[][] healthResources;
    private int[][] outdoorResources;
    private int[][] societyResources;

    /**
     * The five free-text fields; their contents are stored in UserInfo.historyList in this index
     * order.
     */
    private EditText[] etcInputs;
    /**
     * Comma-separated flagged phrases from the latest onNext check; the alert's close listener
     * reads it to blank out fields.
     */
    private String invalidFieldNames;

    /**
     * Sizes every per-category array at 9. That size must match the nine views bound per category
     * in onContentReady, the nine onClick cases per category and the UserInfo.matrix row length
     * read in onCreate.
     */
    public SignupLifeActivity()
    {
        this.entertainmentItems = new View[9];
        this.creativeItems = new View[9];
        this.healthItems = new View[9];
        this.outdoorItems = new View[9];
        this.societyItems = new View[9];
        this.entertainmentLabel = new TextView[9];
        this.creativeLabel = new TextView[9];
        this.healthLabel = new TextView[9];
        this.outdoorLabel = new TextView[9];
        this.societyLabel = new TextView[9];
        this.entertainmentState = new int[] { 0,0,0,0,0,0,0,0,0 };
        this.creativeState = new int[] { 0,0,0,0,0,0,0,0,0 };
        this.healthState = new int[] { 0,0,0,0,0,0,0,0,0 };
        this.outdoorState = new int[] { 0,0,0,0,0,0,0,0,0 };
        this.societyState = new int[] { 0,0,0,0,0,0,0,0,0 };

        // Row order must match the item order used in onContentReady and onClick, because the row
        // index picks the icons for the view at the same index.
        int[][] entertainmentResources = {
                { R.drawable.ic_film_off, R.drawable.ic_film_on },
                { R.drawable.ic_theater_off, R.drawable.ic_theater_on },
                { R.drawable.ic_musical_off, R.drawable.ic_musical_on },
                { R.drawable.ic_concert_off, R.drawable.ic_concert_on },
                { R.drawable.ic_tv_drama_off, R.drawable.ic_tv_drama_on },
                { R.drawable.ic_book_off, R.drawable.ic_book_on },
                { R.drawable.ic_webtoon_off, R.drawable.ic_webtoon_on },
                { R.drawable.ic_art_off, R.drawable.ic_art_on },
                { R.drawable.ic_football_watch_off, R.drawable.ic_football_watch_on }
        };
        this.entertainmentResources = entertainmentResources;

        int[][] creativeResources = {
                { R.drawable.ic_blog_off, R.drawable.ic_blog_on },
                { R.drawable.ic_photo_shooting_off, R.drawable.ic_photo_shooting_on },
                { R.drawable.ic_cook_off, R.drawable.ic_cook_on },
                { R.drawable.ic_crafts_off, R.drawable.ic_crafts_on },
                { R.drawable.ic_inst_performance_off, R.drawable.ic_inst_performance_on },
                { R.drawable.ic_song_off, R.drawable.ic_song_on },
                { R.drawable.ic_dance_off, R.drawable.ic_dance_on },
                { R.drawable.ic_game_off, R.drawable.ic_game_on },
                { R.drawable.ic_shopping_off, R.drawable.ic_shopping_on }
        };
        this.creativeResources = creativeResources;

        int[][] healthResources = {
                { R.drawable.ic_health_off, R.drawable.ic_health_on },
                { R.drawable.ic_jogging_off, R.drawable.ic_jogging_on },
                { R.drawable.ic_swim_off, R.drawable.ic_swim_on },
                { R.drawable.ic_skis_off, R.drawable.ic_skis_on },
                { R.drawable.ic_golf_off, R.drawable.ic_golf_on },
                { R.drawable.ic_bowling_off, R.drawable.ic_bowling_on },
                { R.drawable.ic_inline_off, R.drawable.ic_inline_on },
                { R.drawable.ic_football_off, R.drawable.ic_football_on },
                { R.drawable.ic_martial_arts_off, R.drawable.ic_martial_arts_on }
        };
        this.healthResources = healthResources;

        int[][] outdoorResources = {
                { R.drawable.ic_walk_off, R.drawable.ic_walk_on },
                { R.drawable.ic_bike_off, R.drawable.ic_bike_on },
                { R.drawable.ic_drive_off, R.drawable.ic_drive_on },
                { R.drawable.ic_climbing_off, R.drawable.ic_climbing_on },
                { R.drawable.ic_fishing_off, R.drawable.ic_fishing_on },
                { R.drawable.ic_amusement_park_off, R.drawable.ic_amusement_park_on },
                { R.drawable.ic_travel_off, R.drawable.ic_travel_on },
                { R.drawable.ic_food_place_off, R.drawable.ic_food_place_on },
                { R.drawable.ic_service_off, R.drawable.ic_service_on }
        };
        this.outdoorResources = outdoorResources;

        int[][] societyResources = {
                { R.drawable.ic_politics_society_off, R.drawable.ic_politics_society_on },
                { R.drawable.ic_realty_off, R.drawable.ic_realty_on },
                { R.drawable.ic_interior_off, R.drawable.ic_interior_on },
                { R.drawable.ic_car_off, R.drawable.ic_car_on },
                { R.drawable.ic_fit_diet_off, R.drawable.ic_fit_diet_on },
                { R.drawable.ic_fashion_beauty_off, R.drawable.ic_fashion_beauty_on },
                { R.drawable.ic_pet_off, R.drawable.ic_pet_on },
                { R.drawable.ic_foreign_language_off, R.drawable.ic_foreign_language_on },
                { R.drawable.ic_religion_off, R.drawable.ic_religion_on }
        };
        this.societyResources = societyResources;
        // Five free-text slots, matching the five ids bound in onContentReady and the five
        // historyList entries sent in submitSignup.
        this.etcInputs = new EditText[5];
        this.invalidFieldNames = "";
    }

    // MARK: Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // toggleItem paints views through the item and label arrays, so those must be bound by
        // onContentReady before the restore loop below runs.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_signup_life);
        // Restores each item from UserInfo.matrix by setting the state one step before the stored
        // value in the 0→1→2→0 cycle, then toggling once. The toggle advances the state onto the
        // stored value and paints the view in the same call.
        for (int i=0; i< entertainmentState.length; i++) {
            int res = UserInfo.matrix[0][i];
            // Trace: stored 0 → state 2 → toggle wraps it to 0; stored 1 → state 0 → toggle gives
            // 1; stored 2 → state 1 → toggle gives 2.
            entertainmentState[i] = res==0 ? 2 : res-1;
            toggleEntertainment(i);
            res = UserInfo.matrix[1][i];
            creativeState[i] = res==0 ? 2 : res-1;
            toggleCreative(i);
            res = UserInfo.matrix[2][i];
            healthState[i] = res==0 ? 2 : res-1;
            toggleHealth(i);
            res = UserInfo.matrix[3][i];
            outdoorState[i] = res==0 ? 2 : res-1;
            toggleOutdoor(i);
            res = UserInfo.matrix[4][i];
            societyState[i] = res==0 ? 2 : res-1;
            toggleSociety(i);
        }

        // Refills the free-text fields from saved entries in list order. The list must hold no
        // more than five entries, or etcInputs[i] goes out of bounds.
        for (int i=0; i< UserInfo.historyList.size(); i++) {
            Map<String, String> map = (Map<String, String>) UserInfo.historyList.get(i);
            etcInputs[i].setText(map.get("content"));
        }

        // Passes this screen's key "signup_life" to checkAvailablePopup once the saved values are
        // restored.
        app.checkAvailablePopup("signup_life", 0, false, 0, 0, 0);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Logs a screen event on every resume, not just on first creation.
        app.analytics.logEvent("screen_signup_life", null);
    }

    @Override
    public void onBackPressed()
    {
        // Saves the raw 0/1/2 states straight into UserInfo.matrix. onCreate's one-step-back
        // decoding then restores exactly these values when the screen opens again.
        for (int i=0; i< entertainmentState.length; i++) {
            UserInfo.matrix[0][i] = entertainmentState[i];
            UserInfo.matrix[1][i] = creativeState[i];
            UserInfo.matrix[2][i] = healthState[i];
            UserInfo.matrix[3][i] = outdoorState[i];
            UserInfo.matrix[4][i] = societyState[i];
        }
        // 취미/관심 (기타)
        UserInfo.historyList.clear();
        // Rebuilds the list with one entry per field, all five always, even when empty, so
        // submitSignup and onCreate find entries at indexes 0 to 4.
        for(EditText etcInput : etcInputs) {
            Map<String, String> item = new HashMap<>();
            item.put("no", "0");
            item.put("content", etcInput.getText().toString());
            UserInfo.historyList.add(item);
        }

        // When the flag is set, it is cleared first so the redirect happens only once; the
        // main-info screen is then started in place of the normal back navigation.
        if (AppState.hasPendingSync)
        {
            // reset
            AppState.hasPendingSync = false;

            Intent intent = new Intent(this, SignupMainInfoInputActivity.class);
            startActivity(intent);
        }
        else {
            // With no pending flag, back navigation is left to the default handling.
            super.onBackPressed();
        }
    }

    // MARK: Override
    @Override
    public void onContentReady() {
        // Sets up the action bar title, hides three action-bar controls, styles the tip text,
        // binds every item view, and wires the text fields and item buttons.
        super.onContentReady();

        TextView title = findViewById(R.id.tv_ab_title);
        title.setText(R.string.signup);
        findViewById(R.id.ib_ab_left).setVisibility(View.GONE);
        findViewById(R.id.fly_right_btn).setVisibility(View.GONE);
        findViewById(R.id.ATV_report).setVisibility(View.GONE);

        this.tipText = findViewById(R.id.tv_tip);
        // Splits the tip string at fixed offsets 0–12, 12–20, 20–30, 30–42 and 42–end, giving the
        // segments two alternating colors. The string must be at least 42 characters long or
        // substring throws StringIndexOutOfBoundsException.
        String txt = tipText.getText().toString();
        tipText.setText(AppUtils.createStyledText(txt.substring(0,12),
                Typeface.BOLD,
                Color.parseColor("#095278"),
                (int)tipText.getTextSize()));
        tipText.append(AppUtils.createStyledText(txt.substring(12,20),
                Typeface.BOLD,
                Color.parseColor("#ffffff"),
                (int)tipText.getTextSize()));
        tipText.append(AppUtils.createStyledText(txt.substring(20,30),
                Typeface.BOLD,
                Color.parseColor("#095278"),
                (int)tipText.getTextSize()));
        tipText.append(AppUtils.createStyledText(txt.substring(30,42),
                Typeface.BOLD,
                Color.parseColor("#ffffff"),
                (int)tipText.getTextSize()));
        tipText.append(AppUtils.createStyledText(txt.substring(42,txt.length()),
                Typeface.BOLD,
                Color.parseColor("#095278"),
                (int)tipText.getTextSize()));


        // Indexes here must follow the icon rows in the constructor and the onClick cases, e.g.
        // index 0 is the film item in views, icons and clicks alike.
        entertainmentItems[0] = findViewById(R.id.rly_film);
        entertainmentItems[1] = findViewById(R.id.rly_theater);
        entertainmentItems[2] = findViewById(R.id.rly_musical);
        entertainmentItems[3] = findViewById(R.id.rly_concert);
        entertainmentItems[4] = findViewById(R.id.rly_tv_drama);
        entertainmentItems[5] = findViewById(R.id.rly_book);
        entertainmentItems[6] = findViewById(R.id.rly_webtoon);
        entertainmentItems[7] = findViewById(R.id.rly_art);
        entertainmentItems[8] = findViewById(R.id.rly_football_watch);

        entertainmentLabel[0] = findViewById(R.id.tv_film);
        entertainmentLabel[1] = findViewById(R.id.tv_theater);
        entertainmentLabel[2] = findViewById(R.id.tv_musical);
        entertainmentLabel[3] = findViewById(R.id.tv_concert);
        entertainmentLabel[4] = findViewById(R.id.tv_tv_drama);
        entertainmentLabel[5] = findViewById(R.id.tv_book);
        entertainmentLabel[6] = findViewById(R.id.tv_webtoon);
        entertainmentLabel[7] = findViewById(R.id.tv_art);
        entertainmentLabel[8] = findViewById(R.id.tv_football_watch);

        creativeItems[0] = findViewById(R.id.rly_blog);
        creativeItems[1] = findViewById(R.id.rly_photo_shooting);
        creativeItems[2] = findViewById(R.id.rly_cook);
        creativeItems[3] = findViewById(R.id.rly_crafts_art);
        creativeItems[4] = findViewById(R.id.rly_inst_performance);
        creativeItems[5] = findViewById(R.id.rly_song);
        creativeItems[6] = findViewById(R.id.rly_dance);
        creativeItems[7] = findViewById(R.id.rly_game);
        creativeItems[8] = findViewById(R.id.rly_shopping);

        creativeLabel[0] = findViewById(R.id.tv_blog);
        creativeLabel[1] = findViewById(R.id.tv_photo_shooting);
        creativeLabel[2] = findViewById(R.id.tv_cook);
        creativeLabel[3] = findViewById(R.id.tv_crafts_art);
        creativeLabel[4] = findViewById(R.id.tv_inst_performance);
        creativeLabel[5] = findViewById(R.id.tv_song);
        creativeLabel[6] = findViewById(R.id.tv_dance);
        creativeLabel[7] = findViewById(R.id.tv_game);
        creativeLabel[8] = findViewById(R.id.tv_shopping);

        healthItems[0] = findViewById(R.id.rly_health);
        healthItems[1] = findViewById(R.id.rly_jogging);
        healthItems[2] = findViewById(R.id.rly_swim);
        healthItems[3] = findViewById(R.id.rly_skis);
        healthItems[4] = findViewById(R.id.rly_golf);
        healthItems[5] = findViewById(R.id.rly_bowling);
        healthItems[6] = findViewById(R.id.rly_inline);
        healthItems[7] = findViewById(R.id.rly_football);
        healthItems[8] = findViewById(R.id.rly_martial_arts);

        healthLabel[0] = findViewById(R.id.tv_health);
        healthLabel[1] = findViewById(R.id.tv_jogging);
        healthLabel[2] = findViewById(R.id.tv_swim);
        healthLabel[3] = findViewById(R.id.tv_skis);
        healthLabel[4] = findViewById(R.id.tv_golf);
        healthLabel[5] = findViewById(R.id.tv_bowling);
        healthLabel[6] = findViewById(R.id.tv_inline);
        healthLabel[7] = findViewById(R.id.tv_football);
        healthLabel[8] = findViewById(R.id.tv_martial_arts);

        outdoorItems[0] = findViewById(R.id.rly_walk);
        outdoorItems[1] = findViewById(R.id.rly_bike);
        outdoorItems[2] = findViewById(R.id.rly_drive);
        outdoorItems[3] = findViewById(R.id.rly_climbing);
        outdoorItems[4] = findViewById(R.id.rly_fishing);
        outdoorItems[5] = findViewById(R.id.rly_park);
        outdoorItems[6] = findViewById(R.id.rly_travel);
        outdoorItems[7] = findViewById(R.id.rly_food_place);
        outdoorItems[8] = findViewById(R.id.rly_service);

        outdoorLabel[0] = findViewById(R.id.tv_walk);
        outdoorLabel[1] = findViewById(R.id.tv_bike);
        outdoorLabel[2] = findViewById(R.id.tv_drive);
        outdoorLabel[3] = findViewById(R.id.tv_climbing);
        outdoorLabel[4] = findViewById(R.id.tv_fishing);
        outdoorLabel[5] = findViewById(R.id.tv_park);
        outdoorLabel[6] = findViewById(R.id.tv_travel);
        outdoorLabel[7] = findViewById(R.id.tv_food_place);
        outdoorLabel[8] = findViewById(R.id.tv_service);

        societyItems[0] = findViewById(R.id.rly_politics);
        societyItems[1] = findViewById(R.id.rly_realty);
        societyItems[2] = findViewById(R.id.rly_interior);
        societyItems[3] = findViewById(R.id.rly_car);
        societyItems[4] = findViewById(R.id.rly_fit_diet);
        societyItems[5] = findViewById(R.id.rly_fashion_beauty);
        societyItems[6] = findViewById(R.id.rly_pet);
        societyItems[7] = findViewById(R.id.rly_language);
        societyItems[8] = findViewById(R.id.rly_religion);

        societyLabel[0] = findViewById(R.id.tv_politics);
        societyLabel[1] = findViewById(R.id.tv_realty);
        societyLabel[2] = findViewById(R.id.tv_interior);
        societyLabel[3] = findViewById(R.id.tv_car);
        societyLabel[4] = findViewById(R.id.tv_fit_diet);
        societyLabel[5] = findViewById(R.id.tv_fashion_beauty);
        societyLabel[6] = findViewById(R.id.tv_pet);
        societyLabel[7] = findViewById(R.id.tv_language);
        societyLabel[8] = findViewById(R.id.tv_religion);

        // Field order here sets the order of historyList entries and of the five text arguments
        // sent to the server.
        etcInputs[0] = findViewById(R.id.et_etc1);
        etcInputs[1] = findViewById(R.id.et_etc2);
        etcInputs[2] = findViewById(R.id.et_etc3);
        etcInputs[3] = findViewById(R.id.et_etc4);
        etcInputs[4] = findViewById(R.id.et_etc5);
        for (int i=0; i<etcInputs.length; i++) {
            final EditText editText = etcInputs[i];
            // setFilters replaces any filters the field already had, so emojiFilter is the only
            // input filter left on these fields.
            editText.setFilters(new InputFilter[] { emojiFilter });
            editText.addTextChangedListener(new TextWatcher() {
                // Holds the text as it was just before each edit, so an edit that goes over the
                // limit can be undone.
                private String previousText;
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    previousText = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    int len = s.length();
                    // Limit of 30 characters: a paste or keystroke that makes it 31 or more is
                    // rolled back whole, not trimmed.
                    if (len > 30) {
                        // This setText triggers the watcher again, but the restored text is the
                        // earlier value, so the rollback does not repeat.
                        editText.setText(previousText);
                        (new AlertDialog.Builder(SignupLifeActivity.this))
                                .setMessage(R.string.you_can_input_max_30_character)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Places the cursor after the trimmed text length once the
                                        // user confirms the limit alert.
                                        editText.setSelection(editText.getText().toString().trim().length());
                                    }
                                })
                                .setCancelable(false)
                                .show();
                    }
                }
            });
        }

        // Every item button routes to onClick below, which maps the button id to a category and
        // index.
        findViewById(R.id.ib_film).setOnClickListener(this);
        findViewById(R.id.ib_theater).setOnClickListener(this);
        findViewById(R.id.ib_musical).setOnClickListener(this);
        findViewById(R.id.ib_concert).setOnClickListener(this);
        findViewById(R.id.ib_tv_drama).setOnClickListener(this);
        findViewById(R.id.ib_book).setOnClickListener(this);
        findViewById(R.id.ib_webtoon).setOnClickListener(this);
        findViewById(R.id.ib_art).setOnClickListener(this);
        findViewById(R.id.ib_football_watch).setOnClickListener(this);

        findViewById(R.id.ib_blog).setOnClickListener(this);
        findViewById(R.id.ib_photo_shooting).setOnClickListener(this);
        findViewById(R.id.ib_cook).setOnClickListener(this);
        findViewById(R.id.ib_crafts_art).setOnClickListener(this);
        findViewById(R.id.ib_inst_performance).setOnClickListener(this);
        findViewById(R.id.ib_song).setOnClickListener(this);
        findViewById(R.id.ib_dance).setOnClickListener(this);
        findViewById(R.id.ib_game).setOnClickListener(this);
        findViewById(R.id.ib_shopping).setOnClickListener(this);

        findViewById(R.id.ib_health).setOnClickListener(this);
        findViewById(R.id.ib_jogging).setOnClickListener(this);
        findViewById(R.id.ib_swim).setOnClickListener(this);
        findViewById(R.id.ib_skis).setOnClickListener(this);
        findViewById(R.id.ib_golf).setOnClickListener(this);
        findViewById(R.id.ib_bowling).setOnClickListener(this);
        findViewById(R.id.ib_inline).setOnClickListener(this);
        findViewById(R.id.ib_football).setOnClickListener(this);
        findViewById(R.id.ib_martial_arts).setOnClickListener(this);

        findViewById(R.id.ib_walk).setOnClickListener(this);
        findViewById(R.id.ib_bike).setOnClickListener(this);
        findViewById(R.id.ib_drive).setOnClickListener(this);
        findViewById(R.id.ib_climbing).setOnClickListener(this);
        findViewById(R.id.ib_fishing).setOnClickListener(this);
        findViewById(R.id.ib_park).setOnClickListener(this);
        findViewById(R.id.ib_travel).setOnClickListener(this);
        findViewById(R.id.ib_food_place).setOnClickListener(this);
        findViewById(R.id.ib_service).setOnClickListener(this);

        findViewById(R.id.ib_politics).setOnClickListener(this);
        findViewById(R.id.ib_realty).setOnClickListener(this);
        findViewById(R.id.ib_interior).setOnClickListener(this);
        findViewById(R.id.ib_car).setOnClickListener(this);
        findViewById(R.id.ib_fit_diet).setOnClickListener(this);
        findViewById(R.id.ib_fashion_beauty).setOnClickListener(this);
        findViewById(R.id.ib_pet).setOnClickListener(this);
        findViewById(R.id.ib_language).setOnClickListener(this);
        findViewById(R.id.ib_religion).setOnClickListener(this);

        // Labels come from string arrays, so their text is set after the label views above are
        // bound.
        this.loadLabels();
    }

    // MARK: Public
    public void onNext(View v)
    {
        // At least 6 items must be above state 0 before anything is checked or saved.
        if (countSelected() < 6) {
            AppUtils.showAlertRes(this, R.string.please_select_6_counts_over);
            return;
        }

        // The close listener runs when the validation alert below is dismissed. It clears each
        // free-text field whose trimmed text contains any trimmed piece of invalidFieldNames.
        final DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.setCloseListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Splitting on "," and trimming each piece undoes the ", " joining used when
                // phrases are added below.
                String[] invalids = invalidFieldNames.split(",");
                for (int i=0; i<etcInputs.length; i++) {
                    String keyword = etcInputs[i].getText().toString().trim();
                    for(String s : invalids) {
                        if(keyword.contains(s.trim())) {
                            etcInputs[i].setText("");
                            break;
                        }
                    }
                }
            }
        });

        // Reset on every attempt, so the close listener only acts on phrases flagged by this run.
        invalidFieldNames = "";
        ArrayList<String> field_array = new ArrayList<>();
        // Only non-empty trimmed texts are validated, so blank fields never raise an alert.
        for (int i=0; i<etcInputs.length; i++) {
            String checkText = etcInputs[i].getText().toString().trim();
            if (checkText.length() > 0)
                field_array.add(checkText);
        }

        String alertMessage = "";
        ValidationResult vr;
        // First check, banned words under type "D". A hit adds a message block naming the flagged
        // phrase and records that phrase for removal.
        vr = TextValidator.findAllBannedWords(this, "D", field_array);
        if (!vr.valid) {
            Logger.logDebug("checkValidate, step1(불성실), " + vr.toString());
            alertMessage += TextValidator.isEmpty(alertMessage) ? "" : "\n\n\n";
            alertMessage += String.format("%s\n\n※ 삭제 문구 : %s\n\n%s",
                    getString(R.string.please_input_etc_detail),
                    vr.word,
                    getString(R.string.life_etc_not_necessary));
            // Appends the phrase, putting ", " before it only when earlier phrases exist, e.g. "a"
            // then "b" gives "a, b".
            this.invalidFieldNames += TextValidator.isEmpty(this.invalidFieldNames) ?
                    vr.word : ", " + vr.word;
        }

        // Second check, with the separate Type2 banned-word search. It adds its own message block,
        // separated from earlier blocks by three newlines.
        vr = TextValidator.findBannedWordsType2(this, "D", field_array);
        if (!vr.valid) {
            Logger.logDebug("checkValidate, step2(건전), " + vr.word);
            alertMessage += TextValidator.isEmpty(alertMessage) ? "" : "\n\n\n";
            alertMessage += String.format("%s\n\n※ 삭제 문구 : %s\n\n%s",
                    getString(R.string.please_input_etc_detail_adult),
                    vr.word,
                    getString(R.string.life_etc_not_necessary));
            this.invalidFieldNames += TextValidator.isEmpty(this.invalidFieldNames) ?
                    vr.word : ", " + vr.word;
        }

        // Third check, for contact details in the texts, given the user's name and address text.
        // The returned map must contain "isContact", because the unboxing on the next lines throws
        // NullPointerException on a missing value.
        HashMap<String,Object> contactMap = AppUtils.extractContactsFromList(this, "D", field_array,
                UserInfo.nameText, UserInfo.addressText);

        Boolean isContact = (Boolean)contactMap.get("isContact");
        String contactString = (String)contactMap.get("contact");
        if (isContact) {
            Logger.logDebug("checkValidate, step3(연락처), " + contactString);
            alertMessage += TextValidator.isEmpty(alertMessage) ? "" : "\n\n\n";
            alertMessage += String.format("%s\n\n※ 삭제 문구 : %s",
                    getString(R.string.please_input_etc_detail_2),
                    contactString);
            this.invalidFieldNames += TextValidator.isEmpty(this.invalidFieldNames) ?
                    contactString : ", " + contactString;
        }

        // Any flagged check shows one combined alert and stops here, so nothing is saved or sent.
        // The close listener then clears the offending fields, and the user taps next again.
        if (!TextValidator.isEmpty(alertMessage)) {
            dialogHelper.showAlert(this, alertMessage);
            return;
        }

        // Same save as in onBackPressed; it must run before submitSignup, which reads the free
        // text back from UserInfo.historyList.
        for (int i=0; i<entertainmentState.length; i++) {
            UserInfo.matrix[0][i] = entertainmentState[i];
            UserInfo.matrix[1][i] = creativeState[i];
            UserInfo.matrix[2][i] = healthState[i];
            UserInfo.matrix[3][i] = outdoorState[i];
            UserInfo.matrix[4][i] = societyState[i];
        }

        // 취미/관심 (기타)
        UserInfo.historyList.clear();
        for(EditText etcInput : etcInputs) {
            Map<String, String> item = new HashMap<>();
            item.put("no", "0");
            item.put("content", etcInput.getText().toString());
            UserInfo.historyList.add(item);
        }

        // The next screen opens only from the success callback in submitSignup, not here.
        this.submitSignup();
    }

    public void onPrev(View v)
    {
        // The on-screen previous button shares back handling, so it saves state and obeys the
        // pending-sync redirect the same way.
        this.onBackPressed();
    }

    // MARK: Navigations
    private void openPhysicalInputScreen()
    {
        // Starts the next signup screen; this activity is not finished, so back returns here.
        Intent intent = new Intent(this, SignupPhysicalInputActivity.class);
        startActivity(intent);
    }

    // MARK: Privates
    private void toggleOutdoor(int whichItem)
    {
        // Each category wrapper passes that category's state, icon, item and label arrays to
        // toggleItem at the given index.
        this.toggleItem(whichItem, this.outdoorState, this.outdoorResources, this.outdoorItems, this.outdoorLabel);
    }

    private void toggleCreative(int whichItem)
    {
        this.toggleItem(whichItem, this.creativeState, this.creativeResources, this.creativeItems, this.creativeLabel);
    }

    private void toggleEntertainment(int whichItem)
    {
        this.toggleItem(whichItem, this.entertainmentState, entertainmentResources, entertainmentItems, entertainmentLabel);
    }

    private void toggleHealth(int whichItem)
    {
        this.toggleItem(whichItem, this.healthState, this.healthResources, this.healthItems, this.healthLabel);
    }

    private void toggleSociety(int whichItem)
    {
        this.toggleItem(whichItem, this.societyState, this.societyResources, this.societyItems, this.societyLabel);
    }

    private void loadLabels()
    {
        // Each string array is read in item order, so entry i labels item i in its category.
        Resources res = getResources();
        String[] entertainment = res.getStringArray(R.array.life_enjoy_see_type);
        String[] creative = res.getStringArray(R.array.life_enjoy_play_type);
        String[] health = res.getStringArray(R.array.life_enjoy_sports_type);
        String[] outdoor = res.getStringArray(R.array.life_enjoy_act_type);
        String[] society = res.getStringArray(R.array.life_enjoy_interested_type);

        // The loop bound is the entertainment array's length, so every other array needs at least
        // that many entries, and none may exceed the nine label views.
        for (int i=0; i<entertainment.length; i++) {
            entertainmentLabel[i].setText(entertainment[i]);
            creativeLabel[i].setText(creative[i]);
            healthLabel[i].setText(health[i]);
            outdoorLabel[i].setText(outdoor[i]);
            societyLabel[i].setText(society[i]);
        }
    }

    private void submitSignup()
    {
        // Encodes all 45 states as one string: values joined by "," within a category, categories
        // joined by ":" in the order entertainment, creative, health, outdoor, society. E.g.
        // "1,0,2,0,0,0,0,0,0:…:0,0,0,0,0,0,0,0,1", with 45 values and 4 colons.
        String formatted = "";
        for (int i=0; i<entertainmentState.length; i++) {
            if (i == entertainmentState.length - 1)
                formatted += String.valueOf(entertainmentState[i]) + ":";
            else formatted += String.valueOf(entertainmentState[i]) + ",";
        }

        for (int i=0; i<creativeState.length; i++) {
            if (i == creativeState.length - 1)
                formatted += String.valueOf(creativeState[i]) + ":";
            else formatted += String.valueOf(creativeState[i]) + ",";
        }

        for (int i=0; i<healthState.length; i++) {
            if (i == healthState.length - 1)
                formatted += String.valueOf(healthState[i]) + ":";
            else formatted += String.valueOf(healthState[i]) + ",";
        }

        for (int i=0; i<outdoorState.length; i++) {
            if (i == outdoorState.length - 1)
                formatted += String.valueOf(outdoorState[i]) + ":";
            else formatted += String.valueOf(outdoorState[i]) + ",";
        }

        for (int i=0; i<societyState.length; i++) {
            // Society is the last category, so its final value gets no trailing ":".
            if (i == societyState.length - 1)
                formatted += String.valueOf(societyState[i]);
            else formatted += String.valueOf(societyState[i]) + ",";
        }
        Log.i("SomeDay", "life : " + formatted);


        // Send API Request to server
        Call<JsonObject> api = ApiClient.getInstance().create(ApiService.class)
                .updateLifeEtc("signup_step1_v2",
                        UserInfo.stepCount,
                        formatted,
                        ((Map) UserInfo.historyList.get(0)).get("content").toString(),
                        ((Map) UserInfo.historyList.get(1)).get("content").toString(),
                        ((Map) UserInfo.historyList.get(2)).get("content").toString(),
                        ((Map) UserInfo.historyList.get(3)).get("content").toString(),
                        ((Map) UserInfo.historyList.get(4)).get("content").toString(),
                        "2");
        // The request built above sends the step key, UserInfo.stepCount, the encoded states and
        // the five free-text contents from historyList indexes 0 to 4. The progress dialog is
        // shown before the call is queued.
        this.showProgressDialog();
        // ApiCallback receives the same step key as the request. Each override calls super first,
        // then resetDismissTimer, so the base handling runs before this screen's own steps.
        api.enqueue(new ApiCallback(this, "signup_step1_v2") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                // On failure the user stays on this screen with their choices intact.
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                resetDismissTimer();
                // Moves on only after the server accepts the data.
                openPhysicalInputScreen();
            }
        });
    }


    /**
     * Moves one item through 0→1→2→0, then paints it. Moves up are blocked with an alert at the
     * caps, while 2→0 always goes through. matrix is the category's state array.
     */
    private void toggleItem(int index, int[] matrix, int[][] res, View[] items, TextView[] labels)
    {
        // States 0 and 1 move up and may be blocked; state 2 skips the checks and wraps to 0 in
        // the else branch.
        if (matrix[index] < 2) {
            // 0→1 is refused once 30 items across all categories are above 0. E.g. with 29 on, a
            // tap lights the 30th, and the next tap on an off item shows the alert.
            if (matrix[index] == 0 && countSelected() == 30) {
                if (countSelected() == 30) {
                    AppUtils.showAlertRes(this, R.string.can_select_30_counts);
                    return;
                }
            }
            // 1→2 is refused once 10 items across all categories are at state 2. The alert's
            // confirm button only closes it.
            if (matrix[index] == 1 && countDetailed() == 10) {
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setMessage(R.string.can_select_2_10_counts);
                ad.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {}
                });
                ad.setCancelable(false);
                ad.show();
                return ;
            }
            // Reached only when no cap blocked the move; an early return leaves the state and the
            // view as they were.
            matrix[index]++;
        }
        else matrix[index] = 0;

        // Repaints from the new state. States 1 and 2 both use the on icon and white text and
        // differ only in background color.
        switch (matrix[index]) {
            // Off: transparent background, colored label text and the off icon from column 0.
            case 0:
                items[index].setBackgroundColor(Color.TRANSPARENT);
                labels[index].setTextColor(Color.parseColor("#12aeff"));
                labels[index].setCompoundDrawablesWithIntrinsicBounds(0, res[index][0], 0, 0);
                break;
            // First on state: colored background, white text and the on icon from column 1.
            case 1:
                items[index].setBackgroundColor(Color.parseColor("#5ac7ff"));
                labels[index].setTextColor(Color.WHITE);
                labels[index].setCompoundDrawablesWithIntrinsicBounds(0, res[index][1], 0, 0);
                break;
            // Second on state: same icon and text as state 1 with a different background color.
            case 2:
                items[index].setBackgroundColor(Color.parseColor("#12aeff"));
                labels[index].setTextColor(Color.WHITE);
                labels[index].setCompoundDrawablesWithIntrinsicBounds(0, res[index][1], 0, 0);
                break;
        }
    }

    /**
     * Counts items above 0 in all five categories, from 0 to 45, used for the 6 minimum in onNext
     * and the 30 cap in toggleItem. The loop bound assumes every state array has
     * entertainmentState's length.
     */
    public int countSelected()
    {
        int ret = 0;
        for (int i=0; i<entertainmentState.length; i++) {
            if (entertainmentState[i] > 0) ret += 1;
            if (creativeState[i] > 0) ret += 1;
            if (healthState[i] > 0) ret += 1;
            if (outdoorState[i] > 0) ret += 1;
            if (societyState[i] > 0) ret += 1;
        }
        return ret;
    }

    /**
     * Counts items at state 2 in all five categories, used for the 10 cap in toggleItem.
     */
    public int countDetailed()
    {
        int ret = 0;
        for (int i=0; i<entertainmentState.length; i++) {
            if (entertainmentState[i] == 2) ret += 1;
            if (creativeState[i] == 2) ret += 1;
            if (healthState[i] == 2) ret += 1;
            if (outdoorState[i] == 2) ret += 1;
            if (societyState[i] == 2) ret += 1;
        }
        return ret;
    }

    // MARK: Override
    @Override
    public void onClick(View v)
    {
        // Maps each button id to its category and index; the indexes must follow the binding order
        // in onContentReady. Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.ib_film:
                this.toggleEntertainment(0);
                break;
            case R.id.ib_theater:
                this.toggleEntertainment(1);
                break;
            case R.id.ib_musical:
                this.toggleEntertainment(2);
                break;
            case R.id.ib_concert:
                this.toggleEntertainment(3);
                break;
            case R.id.ib_tv_drama:
                this.toggleEntertainment(4);
                break;
            case R.id.ib_book:
                this.toggleEntertainment(5);
                break;
            case R.id.ib_webtoon:
                this.toggleEntertainment(6);
                break;
            case R.id.ib_art:
                this.toggleEntertainment(7);
                break;
            case R.id.ib_football_watch:
                this.toggleEntertainment(8);
                break;
            case R.id.ib_blog:
                this.toggleCreative(0);
                break;
            case R.id.ib_photo_shooting:
                this.toggleCreative(1);
                break;
            case R.id.ib_cook:
                this.toggleCreative(2);
                break;
            case R.id.ib_crafts_art:
                this.toggleCreative(3);
                break;
            case R.id.ib_inst_performance:
                this.toggleCreative(4);
                break;
            case R.id.ib_song:
                this.toggleCreative(5);
                break;
            case R.id.ib_dance:
                this.toggleCreative(6);
                break;
            case R.id.ib_game:
                this.toggleCreative(7);
                break;
            case R.id.ib_shopping:
                this.toggleCreative(8);
                break;
            case R.id.ib_health:
                this.toggleHealth(0);
                break;
            case R.id.ib_jogging:
                this.toggleHealth(1);
                break;
            case R.id.ib_swim:
                this.toggleHealth(2);
                break;
            case R.id.ib_skis:
                this.toggleHealth(3);
                break;
            case R.id.ib_golf:
                this.toggleHealth(4);
                break;
            case R.id.ib_bowling:
                this.toggleHealth(5);
                break;
            case R.id.ib_inline:
                this.toggleHealth(6);
                break;
            case R.id.ib_football:
                this.toggleHealth(7);
                break;
            case R.id.ib_martial_arts:
                this.toggleHealth(8);
                break;
            case R.id.ib_walk:
                this.toggleOutdoor(0);
                break;
            case R.id.ib_bike:
                this.toggleOutdoor(1);
                break;
            case R.id.ib_drive:
                this.toggleOutdoor(2);
                break;
            case R.id.ib_climbing:
                this.toggleOutdoor(3);
                break;
            case R.id.ib_fishing:
                this.toggleOutdoor(4);
                break;
            case R.id.ib_park:
                this.toggleOutdoor(5);
                break;
            case R.id.ib_travel:
                this.toggleOutdoor(6);
                break;
            case R.id.ib_food_place:
                this.toggleOutdoor(7);
                break;
            case R.id.ib_service:
                this.toggleOutdoor(8);
                break;
            case R.id.ib_politics:
                this.toggleSociety(0);
                break;
            case R.id.ib_realty:
                this.toggleSociety(1);
                break;
            case R.id.ib_interior:
                this.toggleSociety(2);
                break;
            case R.id.ib_car:
                this.toggleSociety(3);
                break;
            case R.id.ib_fit_diet:
                this.toggleSociety(4);
                break;
            case R.id.ib_fashion_beauty:
                this.toggleSociety(5);
                break;
            case R.id.ib_pet:
                this.toggleSociety(6);
                break;
            case R.id.ib_language:
                this.toggleSociety(7);
                break;
            case R.id.ib_religion:
                this.toggleSociety(8);
                break;
        }
    }

}
