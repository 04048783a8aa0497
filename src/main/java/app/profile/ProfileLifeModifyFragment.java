/*
 * Edits a lifestyle profile made of five categories of nine items, where an item cycles through
 * three states, plus five free-text extra entries. applyLifeData reads a colon-and-comma string
 * from server JSON. It fills the selection arrays and restyles the rows, then starts
 * loadLifeHistory to fill the text fields. Button taps pass through onClick to cycleItemState,
 * which enforces a cap on selected items and a cap on highlighted items across all five
 * categories. submitModify validates the text entries and writes the selections back in the same
 * string format before sending them; on success it copies the state into the static UserInfo
 * matrix and history list. handleBackPressed compares the current state with the loaded JSON and
 * offers to save when they differ.
 */
package app.profile;

import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.TextValidator;
import app.util.UserInfo;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.text.TextRecord;
import app.validation.ValidationResult;
import ui.dialog.DialogClickListener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so every item button registered in initViews reaches the
 * single onClick dispatcher.
 */
public class ProfileLifeModifyFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tip label whose text initViews cuts into fixed-offset pieces and restyles in alternating
     * colors.
     */
    private TextView tipView;

    /**
     * Row containers whose backgrounds show an item's state; index i here matches index i of the
     * same category's Texts, Selection and Icons arrays and the button mapping in onClick.
     */
    private View[] seeRows = new View[9];
    private View[] playRows = new View[9];
    private View[] sportsRows = new View[9];
    private View[] actRows = new View[9];
    private View[] interestRows = new View[9];

    /**
     * Labels that show the item name from a string array and carry the item icon as their top
     * compound drawable.
     */
    private TextView[] seeTexts = new TextView[9];
    private TextView[] playTexts = new TextView[9];
    private TextView[] sportsTexts = new TextView[9];
    private TextView[] actTexts = new TextView[9];
    private TextView[] interestTexts = new TextView[9];

    // 0: not selected, 1: selected, 2: highlighted
    private int[] seeSelection = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Uses the same 0/1/2 encoding as seeSelection; submitModify writes the five arrays in the
     * order see, play, sports, act, interest, and applyLifeData reads them back in that order.
     */
    private int[] playSelection = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int[] sportsSelection = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int[] actSelection = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int[] interestSelection = {0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Icon pairs per item: column 0 is drawn for state 0, column 1 for both state 1 and state 2,
     * so the two selected states differ only in row and text colors.
     */
    private int[][] seeIcons = {
            {R.drawable.ic_film_off, R.drawable.ic_film_on}, {R.drawable.ic_theater_off, R.drawable.ic_theater_on}, {R.drawable.ic_musical_off, R.drawable.ic_musical_on},
            {R.drawable.ic_concert_off, R.drawable.ic_concert_on}, {R.drawable.ic_tv_drama_off, R.drawable.ic_tv_drama_on}, {R.drawable.ic_book_off, R.drawable.ic_book_on},
            {R.drawable.ic_webtoon_off, R.drawable.ic_webtoon_on}, {R.drawable.ic_art_off, R.drawable.ic_art_on}, {R.drawable.ic_football_watch_off, R.drawable.ic_football_watch_on}
    };

    private int[][] playIcons = {
            {R.drawable.ic_blog_off, R.drawable.ic_blog_on}, {R.drawable.ic_photo_shooting_off, R.drawable.ic_photo_shooting_on}, {R.drawable.ic_cook_off, R.drawable.ic_cook_on},
            {R.drawable.ic_crafts_off, R.drawable.ic_crafts_on}, {R.drawable.ic_inst_performance_off, R.drawable.ic_inst_performance_on}, {R.drawable.ic_song_off, R.drawable.ic_song_on},
            {R.drawable.ic_dance_off, R.drawable.ic_dance_on}, {R.drawable.ic_game_off, R.drawable.ic_game_on}, {R.drawable.ic_shopping_off, R.drawable.ic_shopping_on}
    };

    private int[][] sportsIcons = {
            {R.drawable.ic_health_off, R.drawable.ic_health_on}, {R.drawable.ic_jogging_off, R.drawable.ic_jogging_on}, {R.drawable.ic_swim_off, R.drawable.ic_swim_on},
            {R.drawable.ic_skis_off, R.drawable.ic_skis_on}, {R.drawable.ic_golf_off, R.drawable.ic_golf_on}, {R.drawable.ic_bowling_off, R.drawable.ic_bowling_on},
            {R.drawable.ic_inline_off, R.drawable.ic_inline_on}, {R.drawable.ic_football_off, R.drawable.ic_football_on}, {R.drawable.ic_martial_arts_off, R.drawable.ic_martial_arts_on}
    };

    private int[][] actIcons = {
            {R.drawable.ic_walk_off, R.drawable.ic_walk_on}, {R.drawable.ic_bike_off, R.drawable.ic_bike_on}, {R.drawable.ic_drive_off, R.drawable.ic_drive_on},
            {R.drawable.ic_climbing_off, R.drawable.ic_climbing_on}, {R.drawable.ic_fishing_off, R.drawable.ic_fishing_on}, {R.drawable.ic_amusement_park_off, R.drawable.ic_amusement_park_on},
            {R.drawable.ic_travel_off, R.drawable.ic_travel_on}, {R.drawable.ic_food_place_off, R.drawable.ic_food_place_on}, {R.drawable.ic_service_off, R.drawable.ic_service_on}
    };

    /**
     * The row order in this table and the four above must match the view lookups in initViews and
     * the entries of the category string arrays, or icons end up on the wrong labels.
     */
    private int[][] interestIcons = {
            {R.drawable.ic_politics_society_off, R.drawable.ic_politics_society_on}, {R.drawable.ic_realty_off, R.drawable.ic_realty_on}, {R.drawable.ic_interior_off, R.drawable.ic_interior_on},
            {R.drawable.ic_car_off, R.drawable.ic_car_on}, {R.drawable.ic_fit_diet_off, R.drawable.ic_fit_diet_on}, {R.drawable.ic_fashion_beauty_off, R.drawable.ic_fashion_beauty_on},
            {R.drawable.ic_pet_off, R.drawable.ic_pet_on}, {R.drawable.ic_foreign_language_off, R.drawable.ic_foreign_language_on}, {R.drawable.ic_religion_off, R.drawable.ic_religion_on}
    };

    /**
     * Five free-text inputs; the watcher installed in initViews keeps each one at 30 characters or
     * fewer.
     */
    private EditText[] etcTexts = new EditText[5];
    /**
     * Server list from loadLifeHistory whose "content" values fill the text fields by position;
     * while it is null, handleBackPressed skips the text comparison.
     */
    private JSONArray lifeEtcList;
    /**
     * Baseline JSON stored by applyLifeData; while it is null, handleBackPressed has nothing to
     * compare and lets the user leave without a prompt.
     */
    private JSONObject lifeJson = null;
    /**
     * When true, handleBackPressed skips the change check and lets the back press through.
     */
    private boolean dataLoaded = false;

    /**
     * Set to true after the server accepts a save; it is public, so code outside this class can
     * read it.
     */
    public boolean modified = false;
    /**
     * Set when the user declines to save in the back-press prompt; the back press that follows
     * then returns false straight away instead of prompting again.
     */
    public boolean cancelled = false;

    /**
     * Comma-separated words rejected by the last submitModify run; the alert's close listener
     * reads it to decide which text fields to clear.
     */
    private String invalidFields = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_life_modify, container, false);
        super.initFragment(view, inflater, container);
        super.setTitle(getString(R.string.profile_modify2));
        super.setTabBarVisible(true);
        super.setLeftButton(true, R.drawable.ic_left_arrow);

        // ADJUST_PAN pans the window to keep the focused field above the keyboard instead of
        // resizing the layout; onFragResume sets it again.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        screenName = "ProfileLifeModifyFragment";

        // Observe the server settings that decide whether the customer service section is shown
        LiveData liveData = viewModel.getTextRecord(66);
        // getViewLifecycleOwner throws IllegalStateException when no view lifecycle exists; that
        // case is swallowed, so no observer is attached and the customer-service block keeps its
        // layout state.
        try {
            liveData.observe(getViewLifecycleOwner(), result -> {
                // Each emission is cast to TextRecord; applyVisibility ignores null values and
                // keeps waiting for a real one.
                applyVisibility(liveData, view, (TextRecord) result);
            });
        } catch (IllegalStateException e) {
        }

        return view;
    }

    /**
     * Acts on the first non-null record only. It parses the record's value text as JSON and binds
     * the customer-service block when visibility.modify_life_cs equals 1. Example:
     * {"visibility":{"modify_life_cs":1}} binds it, while a missing key, a value of 0 or malformed
     * JSON leaves the view untouched.
     */
    private void applyVisibility(LiveData liveData, View view, TextRecord result) {
        if (result != null) {
            // Observers are removed before parsing, so later emissions cannot bind the block a
            // second time, even when this parse fails.
            liveData.removeObservers(getViewLifecycleOwner());

            try {
                JSONObject root = new JSONObject(result.getValueText());
                JSONObject visibility = root.optJSONObject("visibility");
                if (visibility != null) {
                    int showCs = visibility.optInt("modify_life_cs", 0);
                    if (showCs == 1) {
                        // The included container is cast to LinearLayout; bindCsSection then fills
                        // it and makes it visible.
                        View csContainer = view.findViewById(R.id.include_cs_below);
                        bindCsSection((LinearLayout) csContainer);
                    }
                }
            } catch (JSONException ignored) {}
        }
    }

    /**
     * Collects every view reference into the per-category arrays, guards the text inputs and
     * routes all 45 item buttons to onClick. It fills the label texts last, because that step
     * needs the arrays to be populated.
     */
    @Override
    public void initViews(View view) {
        tipView = view.findViewById(R.id.tv_tip);
        // The tip is cut at fixed offsets 12, 20, 30 and 42 into five alternating dark-blue and
        // white runs. The text must be at least 42 characters long, or substring throws. Example:
        // a 50-character tip gives runs of 12, 8, 10, 12 and 8 characters.
        String tip = tipView.getText().toString();
        // setText replaces the original plain text with the first styled run; the later runs are
        // appended after it.
        tipView.setText(AppUtils.createStyledText(tip.substring(0, 12), 1, Color.parseColor("#095278"), (int) tipView.getTextSize()));
        tipView.append(AppUtils.createStyledText(tip.substring(12, 20), 1, Color.parseColor("#FFFFFF"), (int) tipView.getTextSize()));
        tipView.append(AppUtils.createStyledText(tip.substring(20, 30), 1, Color.parseColor("#095278"), (int) tipView.getTextSize()));
        tipView.append(AppUtils.createStyledText(tip.substring(30, 42), 1, Color.parseColor("#FFFFFF"), (int) tipView.getTextSize()));
        tipView.append(AppUtils.createStyledText(tip.substring(42, tip.length()), 1, Color.parseColor("#095278"), (int) tipView.getTextSize()));

        // The index order in these lookups sets the meaning of each index throughout the class, so
        // the same order is repeated in the icon tables, onClick and the server string.
        seeRows[0] = view.findViewById(R.id.rly_film);
        seeRows[1] = view.findViewById(R.id.rly_theater);
        seeRows[2] = view.findViewById(R.id.rly_musical);
        seeRows[3] = view.findViewById(R.id.rly_concert);
        seeRows[4] = view.findViewById(R.id.rly_tv_drama);
        seeRows[5] = view.findViewById(R.id.rly_book);
        seeRows[6] = view.findViewById(R.id.rly_webtoon);
        seeRows[7] = view.findViewById(R.id.rly_art);
        seeRows[8] = view.findViewById(R.id.rly_football_watch);

        seeTexts[0] = view.findViewById(R.id.tv_film);
        seeTexts[1] = view.findViewById(R.id.tv_theater);
        seeTexts[2] = view.findViewById(R.id.tv_musical);
        seeTexts[3] = view.findViewById(R.id.tv_concert);
        seeTexts[4] = view.findViewById(R.id.tv_tv_drama);
        seeTexts[5] = view.findViewById(R.id.tv_book);
        seeTexts[6] = view.findViewById(R.id.tv_webtoon);
        seeTexts[7] = view.findViewById(R.id.tv_art);
        seeTexts[8] = view.findViewById(R.id.tv_football_watch);

        playRows[0] = view.findViewById(R.id.rly_blog);
        playRows[1] = view.findViewById(R.id.rly_photo_shooting);
        playRows[2] = view.findViewById(R.id.rly_cook);
        playRows[3] = view.findViewById(R.id.rly_crafts_art);
        playRows[4] = view.findViewById(R.id.rly_inst_performance);
        playRows[5] = view.findViewById(R.id.rly_song);
        playRows[6] = view.findViewById(R.id.rly_dance);
        playRows[7] = view.findViewById(R.id.rly_game);
        playRows[8] = view.findViewById(R.id.rly_shopping);

        playTexts[0] = view.findViewById(R.id.tv_blog);
        playTexts[1] = view.findViewById(R.id.tv_photo_shooting);
        playTexts[2] = view.findViewById(R.id.tv_cook);
        playTexts[3] = view.findViewById(R.id.tv_crafts_art);
        playTexts[4] = view.findViewById(R.id.tv_inst_performance);
        playTexts[5] = view.findViewById(R.id.tv_song);
        playTexts[6] = view.findViewById(R.id.tv_dance);
        playTexts[7] = view.findViewById(R.id.tv_game);
        playTexts[8] = view.findViewById(R.id.tv_shopping);

        sportsRows[0] = view.findViewById(R.id.rly_health);
        sportsRows[1] = view.findViewById(R.id.rly_jogging);
        sportsRows[2] = view.findViewById(R.id.rly_swim);
        sportsRows[3] = view.findViewById(R.id.rly_skis);
        sportsRows[4] = view.findViewById(R.id.rly_golf);
        sportsRows[5] = view.findViewById(R.id.rly_bowling);
        sportsRows[6] = view.findViewById(R.id.rly_inline);
        sportsRows[7] = view.findViewById(R.id.rly_football);
        sportsRows[8] = view.findViewById(R.id.rly_martial_arts);

        sportsTexts[0] = view.findViewById(R.id.tv_health);
        sportsTexts[1] = view.findViewById(R.id.tv_jogging);
        sportsTexts[2] = view.findViewById(R.id.tv_swim);
        sportsTexts[3] = view.findViewById(R.id.tv_skis);
        sportsTexts[4] = view.findViewById(R.id.tv_golf);
        sportsTexts[5] = view.findViewById(R.id.tv_bowling);
        sportsTexts[6] = view.findViewById(R.id.tv_inline);
        sportsTexts[7] = view.findViewById(R.id.tv_football);
        sportsTexts[8] = view.findViewById(R.id.tv_martial_arts);

        actRows[0] = view.findViewById(R.id.rly_walk);
        actRows[1] = view.findViewById(R.id.rly_bike);
        actRows[2] = view.findViewById(R.id.rly_drive);
        actRows[3] = view.findViewById(R.id.rly_climbing);
        actRows[4] = view.findViewById(R.id.rly_fishing);
        actRows[5] = view.findViewById(R.id.rly_park);
        actRows[6] = view.findViewById(R.id.rly_travel);
        actRows[7] = view.findViewById(R.id.rly_food_place);
        actRows[8] = view.findViewById(R.id.rly_service);

        actTexts[0] = view.findViewById(R.id.tv_walk);
        actTexts[1] = view.findViewById(R.id.tv_bike);
        actTexts[2] = view.findViewById(R.id.tv_drive);
        actTexts[3] = view.findViewById(R.id.tv_climbing);
        actTexts[4] = view.findViewById(R.id.tv_fishing);
        actTexts[5] = view.findViewById(R.id.tv_park);
        actTexts[6] = view.findViewById(R.id.tv_travel);
        actTexts[7] = view.findViewById(R.id.tv_food_place);
        actTexts[8] = view.findViewById(R.id.tv_service);

        interestRows[0] = view.findViewById(R.id.rly_politics);
        interestRows[1] = view.findViewById(R.id.rly_realty);
        interestRows[2] = view.findViewById(R.id.rly_interior);
        interestRows[3] = view.findViewById(R.id.rly_car);
        interestRows[4] = view.findViewById(R.id.rly_fit_diet);
        interestRows[5] = view.findViewById(R.id.rly_fashion_beauty);
        interestRows[6] = view.findViewById(R.id.rly_pet);
        interestRows[7] = view.findViewById(R.id.rly_language);
        interestRows[8] = view.findViewById(R.id.rly_religion);

        interestTexts[0] = view.findViewById(R.id.tv_politics);
        interestTexts[1] = view.findViewById(R.id.tv_realty);
        interestTexts[2] = view.findViewById(R.id.tv_interior);
        interestTexts[3] = view.findViewById(R.id.tv_car);
        interestTexts[4] = view.findViewById(R.id.tv_fit_diet);
        interestTexts[5] = view.findViewById(R.id.tv_fashion_beauty);
        interestTexts[6] = view.findViewById(R.id.tv_pet);
        interestTexts[7] = view.findViewById(R.id.tv_language);
        interestTexts[8] = view.findViewById(R.id.tv_religion);

        // The five extra-text inputs; their positions match the life_etc entries and the
        // UserInfo.historyList entries by index.
        etcTexts[0] = view.findViewById(R.id.et_etc1);
        etcTexts[1] = view.findViewById(R.id.et_etc2);
        etcTexts[2] = view.findViewById(R.id.et_etc3);
        etcTexts[3] = view.findViewById(R.id.et_etc4);
        etcTexts[4] = view.findViewById(R.id.et_etc5);

        // Each field gets an emoji filter and a length watcher; the anonymous watcher keeps its
        // own previousText per field.
        for (int i = 0; i < etcTexts.length; i++) {
            EditText editText = etcTexts[i];
            // setFilters replaces any filters declared in the layout, so the emoji filter is the
            // only InputFilter left on the field.
            editText.setFilters(new InputFilter[]{emojiFilter});
            editText.addTextChangedListener(new TextWatcher() {
                String previousText;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Records the text as it was before the edit, so an edit that goes too long
                    // can be rolled back as a whole.
                    previousText = s.toString();
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }

                @Override
                public void afterTextChanged(Editable s) {
                    // An edit that goes past 30 characters is rolled back entirely rather than cut
                    // short. Example: pasting 10 characters into a 25-character field restores the
                    // 25 characters. The setText call runs the watcher again, but the restored
                    // text passes the check, so it does not loop.
                    if (s.length() > 30) {
                        editText.setText(previousText);
                        // If the caret position cannot be set, the exception is ignored and the
                        // rollback stands.
                        try {
                            // The caret goes to the end of the restored text.
                            editText.setSelection(previousText.length());
                        } catch(IndexOutOfBoundsException e) { }
                        // The dialog only tells the user about the limit; its confirm button just
                        // dismisses it.
                        new AlertDialog.Builder(getActivity())
                                .setMessage(R.string.you_can_input_max_30_character)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) { }
                                })
                                .show();
                    }
                }
            });
        }

        // All item buttons share this fragment's onClick, which identifies them by view id.
        view.findViewById(R.id.ib_film).setOnClickListener(this);
        view.findViewById(R.id.ib_theater).setOnClickListener(this);
        view.findViewById(R.id.ib_musical).setOnClickListener(this);
        view.findViewById(R.id.ib_concert).setOnClickListener(this);
        view.findViewById(R.id.ib_tv_drama).setOnClickListener(this);
        view.findViewById(R.id.ib_book).setOnClickListener(this);
        view.findViewById(R.id.ib_webtoon).setOnClickListener(this);
        view.findViewById(R.id.ib_art).setOnClickListener(this);
        view.findViewById(R.id.ib_football_watch).setOnClickListener(this);

        view.findViewById(R.id.ib_blog).setOnClickListener(this);
        view.findViewById(R.id.ib_photo_shooting).setOnClickListener(this);
        view.findViewById(R.id.ib_cook).setOnClickListener(this);
        view.findViewById(R.id.ib_crafts_art).setOnClickListener(this);
        view.findViewById(R.id.ib_inst_performance).setOnClickListener(this);
        view.findViewById(R.id.ib_song).setOnClickListener(this);
        view.findViewById(R.id.ib_dance).setOnClickListener(this);
        view.findViewById(R.id.ib_game).setOnClickListener(this);
        view.findViewById(R.id.ib_shopping).setOnClickListener(this);

        view.findViewById(R.id.ib_health).setOnClickListener(this);
        view.findViewById(R.id.ib_jogging).setOnClickListener(this);
        view.findViewById(R.id.ib_swim).setOnClickListener(this);
        view.findViewById(R.id.ib_skis).setOnClickListener(this);
        view.findViewById(R.id.ib_golf).setOnClickListener(this);
        view.findViewById(R.id.ib_bowling).setOnClickListener(this);
        view.findViewById(R.id.ib_inline).setOnClickListener(this);
        view.findViewById(R.id.ib_football).setOnClickListener(this);
        view.findViewById(R.id.ib_martial_arts).setOnClickListener(this);

        view.findViewById(R.id.ib_walk).setOnClickListener(this);
        view.findViewById(R.id.ib_bike).setOnClickListener(this);
        view.findViewById(R.id.ib_drive).setOnClickListener(this);
        view.findViewById(R.id.ib_climbing).setOnClickListener(this);
        view.findViewById(R.id.ib_fishing).setOnClickListener(this);
        view.findViewById(R.id.ib_park).setOnClickListener(this);
        view.findViewById(R.id.ib_travel).setOnClickListener(this);
        view.findViewById(R.id.ib_food_place).setOnClickListener(this);
        view.findViewById(R.id.ib_service).setOnClickListener(this);

        view.findViewById(R.id.ib_politics).setOnClickListener(this);
        view.findViewById(R.id.ib_realty).setOnClickListener(this);
        view.findViewById(R.id.ib_interior).setOnClickListener(this);
        view.findViewById(R.id.ib_car).setOnClickListener(this);
        view.findViewById(R.id.ib_fit_diet).setOnClickListener(this);
        view.findViewById(R.id.ib_fashion_beauty).setOnClickListener(this);
        view.findViewById(R.id.ib_pet).setOnClickListener(this);
        view.findViewById(R.id.ib_language).setOnClickListener(this);
        view.findViewById(R.id.ib_religion).setOnClickListener(this);

        // Must run after the Texts arrays above are filled, because it writes into them by index.
        bindCategoryTexts();
    }

    /**
     * Fills the customer-service block from AppState.settingsJson and shows it. Listed substrings
     * of the first text become bold and colored; those of the second text become bold only. When
     * settings are absent the block is hidden, provided a container was passed.
     */
    private void bindCsSection(View container) {
        JSONObject settings = AppState.settingsJson;
        // The settings branch uses container without a null check, so callers must pass a real
        // container once settings are loaded.
        if (settings != null) {
            String text1 = settings.optString("text_cs1");
            String text2 = settings.optString("text_cs2");
            String csButtonTitle = settings.optString("cs_btn_title");
            // optString returns an empty string for missing keys, so absent settings show empty
            // texts rather than failing; this color applies only to the first text's bold
            // substrings.
            String color = settings.optString("text_cs1_bold_color");

            JSONArray textArr1 = settings.optJSONArray("text_cs1_bold_arr");
            JSONArray textArr2 = settings.optJSONArray("text_cs2_bold_arr");

            // For each listed substring, the AppUtils helpers receive both the builder and the
            // source string and add spans to the builder.
            SpannableStringBuilder ssb = new SpannableStringBuilder(text1);
            if (textArr1 != null) {
                for (int i = 0; i < textArr1.length(); i++) {
                    String str = textArr1.optString(i);
                    AppUtils.setFontSpan(activity, ssb, text1, str, AppUtils.fontStyleBold);
                    AppUtils.setColorSpanByHex(ssb, text1, str, color);
                }
            }

            AnyTextView csText1 = container.findViewById(R.id.ATV_cs_1);
            AnyTextView csText2 = container.findViewById(R.id.ATV_cs_2);
            AnyTextView csBtn = container.findViewById(R.id.ATV_cs_btn);
            RelativeLayout bottomCs = container.findViewById(R.id.RL_bottom_cs);

            csText1.setText(ssb);
            // The first text is already on its view, so a new builder holds the second text.
            ssb = new SpannableStringBuilder(text2);

            if (textArr2 != null) {
                for (int i = 0; i < textArr2.length(); i++) {
                    String str = textArr2.optString(i);
                    AppUtils.setFontSpan(activity, ssb, text2, str, AppUtils.fontStyleBold);
                }
            }

            csText2.setText(ssb);
            csBtn.setText(csButtonTitle);

            // The whole bottom row is the tap target, not only the button label.
            bottomCs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goCS();
                }
            });

            // The block becomes visible only after its texts and click handler are set.
            container.setVisibility(View.VISIBLE);
        } else if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * Opens another page through MainActivity with the arguments "from" and "complete_btn"; if the
     * host is not a MainActivity, nothing happens.
     */
    private void goCS() {
        Bundle bundle = new Bundle();
        bundle.putInt("from", 15);
        bundle.putBoolean("complete_btn", true);

        if (activity instanceof MainActivity) {
            ((MainActivity) activity).navigateToPage(39, bundle);
        }
    }

    /**
     * Moves an item through 0→1→2→0 and restyles its row. Going from 0 to 1 is refused while 30
     * items across all categories are already selected, and going from 1 to 2 is refused while 10
     * are highlighted; going from 2 back to 0 always succeeds. Example: an item at 1 with 10 items
     * highlighted shows the limit dialog and stays at 1.
     */
    private void cycleItemState(int index, int[] selectionArray, View[] rowViews, TextView[] textViews, int category) {
        if (selectionArray[index] < 2) {
            // Applies only when the item would newly count toward countSelected; items already at
            // 1 or 2 are not limited by this cap.
            if (selectionArray[index] == 0 && countSelected() == 30) {
                if (countSelected() == 30) {
                    AppUtils.showAlertRes(getActivity(), R.string.can_select_30_counts);
                    return;
                }
            }

            // Applies only when the item would newly count toward countHighlighted; the dialog
            // just informs the user and the state stays unchanged.
            if (selectionArray[index] == 1 && countHighlighted() == 10) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.can_select_2_10_counts)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) { }
                        })
                        .show();
                return;
            }

            selectionArray[index]++;
        } else {
            // Clearing a highlighted item needs no limit check, so the user can always free a
            // slot.
            selectionArray[index] = 0;
        }

        // Styling follows the new state; category selects the icon table, with 0 to 4 matching
        // see, play, sports, act and interest.
        switch (selectionArray[index]) {
            case 0:
                // State 0 uses a transparent row, blue text and the off icon.
                rowViews[index].setBackgroundColor(Color.TRANSPARENT);
                textViews[index].setTextColor(Color.parseColor("#12aeff"));

                if (category == 0) {
                    textViews[index].setCompoundDrawablesWithIntrinsicBounds(0, seeIcons[index][0], 0, 0);
                } else if (category == 1) {
                    textViews[index].setCompoundDrawablesWithIntrinsicBounds(0, playIcons[index][0], 0, 0);
                } else if (category == 2) {
                    textViews[index].setCompoundDrawablesWithIntrinsicBounds(0, sportsIcons[index][0], 0, 0);
                } else if (category == 3) {
                    textViews[index].setCompoundDrawablesWithIntrinsicBounds(0, actIcons[index][0], 0, 0);
                } else if (category == 4) {
                    textViews[index].setCompoundDrawablesWithIntrinsicBounds(0, interestIcons[index][0], 0, 0);
                } else {
                    // An unknown category is only logged; the row and text colors above have
                    // already changed.
                    Log.i("SomeDay", "category = " + category);
                }
                break;
            case 1:
                // State 1 uses a light-blue row, white text and the on icon.
                rowViews[index].setBackgroundColor(Color.parseColor("#5ac7ff"));
                textViews[index].setTextColor(Color.parseColor("#ffffff"));

                if (category == 0) {
                    textViews[index].setCompoundDrawablesWithIntrinsicBounds(0, seeIcons[index][1], 0, 0);
                } else if (category == 1) {
                    textViews[index].setCompoundDrawablesWithIntrinsicBounds(0, playIcons[index][1], 0, 0);
                } else if (category == 2) {
                    textViews[index].setCompoundDrawablesWithIntrinsicBounds(0, sportsIcons[index][1], 0, 0);
                } else if (category == 3) {
                    textViews[index].setCompoundDrawablesWithIntrinsicBounds(0, actIcons[index][1], 0, 0);
                } else if (category == 4) {
                    textViews[index].setCompoundDrawablesWithIntrinsicBounds(0, interestIcons[index][1], 0, 0);
                } else {
                    Log.i("SomeDay", "category = " + category);
                }
                break;
            case 2:
                // State 2 uses a darker-blue row with the same on icon as state 1; only the row
                // shade tells the two selected states apart.
                rowViews[index].setBackgroundColor(Color.parseColor("#12aeff"));
                textViews[index].setTextColor(Color.parseColor("#ffffff"));

                if (category == 0) {
                    textViews[index].setCompoundDrawablesWithIntrinsicBounds(0, seeIcons[index][1], 0, 0);
                } else if (category == 1) {
                    textViews[index].setCompoundDrawablesWithIntrinsicBounds(0, playIcons[index][1], 0, 0);
                } else if (category == 2) {
                    textViews[index].setCompoundDrawablesWithIntrinsicBounds(0, sportsIcons[index][1], 0, 0);
                } else if (category == 3) {
                    textViews[index].setCompoundDrawablesWithIntrinsicBounds(0, actIcons[index][1], 0, 0);
                } else if (category == 4) {
                    textViews[index].setCompoundDrawablesWithIntrinsicBounds(0, interestIcons[index][1], 0, 0);
                } else {
                    Log.i("SomeDay", "category = " + category);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Maps each button id to its category toggle and its index within that category; ids not
        // listed here are ignored.
        switch (v.getId()) {
            case R.id.ib_film: toggleSeeCategory(0); break;
            case R.id.ib_theater: toggleSeeCategory(1); break;
            case R.id.ib_musical: toggleSeeCategory(2); break;
            case R.id.ib_concert: toggleSeeCategory(3); break;
            case R.id.ib_tv_drama: toggleSeeCategory(4); break;
            case R.id.ib_book: toggleSeeCategory(5); break;
            case R.id.ib_webtoon: toggleSeeCategory(6); break;
            case R.id.ib_art: toggleSeeCategory(7); break;
            case R.id.ib_football_watch: toggleSeeCategory(8); break;

            case R.id.ib_blog: togglePlayCategory(0); break;
            case R.id.ib_photo_shooting: togglePlayCategory(1); break;
            case R.id.ib_cook: togglePlayCategory(2); break;
            case R.id.ib_crafts_art: togglePlayCategory(3); break;
            case R.id.ib_inst_performance: togglePlayCategory(4); break;
            case R.id.ib_song: togglePlayCategory(5); break;
            case R.id.ib_dance: togglePlayCategory(6); break;
            case R.id.ib_game: togglePlayCategory(7); break;
            case R.id.ib_shopping: togglePlayCategory(8); break;

            case R.id.ib_health: toggleSportsCategory(0); break;
            case R.id.ib_jogging: toggleSportsCategory(1); break;
            case R.id.ib_swim: toggleSportsCategory(2); break;
            case R.id.ib_skis: toggleSportsCategory(3); break;
            case R.id.ib_golf: toggleSportsCategory(4); break;
            case R.id.ib_bowling: toggleSportsCategory(5); break;
            case R.id.ib_inline: toggleSportsCategory(6); break;
            case R.id.ib_football: toggleSportsCategory(7); break;
            case R.id.ib_martial_arts: toggleSportsCategory(8); break;

            case R.id.ib_walk: toggleActCategory(0); break;
            case R.id.ib_bike: toggleActCategory(1); break;
            case R.id.ib_drive: toggleActCategory(2); break;
            case R.id.ib_climbing: toggleActCategory(3); break;
            case R.id.ib_fishing: toggleActCategory(4); break;
            case R.id.ib_park: toggleActCategory(5); break;
            case R.id.ib_travel: toggleActCategory(6); break;
            case R.id.ib_food_place: toggleActCategory(7); break;
            case R.id.ib_service: toggleActCategory(8); break;

            case R.id.ib_politics: toggleInterestCategory(0); break;
            case R.id.ib_realty: toggleInterestCategory(1); break;
            case R.id.ib_interior: toggleInterestCategory(2); break;
            case R.id.ib_car: toggleInterestCategory(3); break;
            case R.id.ib_fit_diet: toggleInterestCategory(4); break;
            case R.id.ib_fashion_beauty: toggleInterestCategory(5); break;
            case R.id.ib_pet: toggleInterestCategory(6); break;
            case R.id.ib_language: toggleInterestCategory(7); break;
            case R.id.ib_religion: toggleInterestCategory(8); break;

            default: break;
        }
    }

    /**
     * These five wrappers bind a category's arrays together with its category number, so
     * cycleItemState can treat the five categories the same way.
     */
    private void toggleSeeCategory(int selection) {
        cycleItemState(selection, seeSelection, seeRows, seeTexts, 0);
    }

    private void togglePlayCategory(int selection) {
        cycleItemState(selection, playSelection, playRows, playTexts, 1);
    }

    private void toggleSportsCategory(int selection) {
        cycleItemState(selection, sportsSelection, sportsRows, sportsTexts, 2);
    }

    private void toggleActCategory(int selection) {
        cycleItemState(selection, actSelection, actRows, actTexts, 3);
    }

    private void toggleInterestCategory(int selection) {
        cycleItemState(selection, interestSelection, interestRows, interestTexts, 4);
    }

    @Override
    public void onFragResume() {
        super.onFragResume();
        super.setTitle(getString(R.string.profile_modify2));
        super.setTabBarVisible(true);
        super.setLeftButton(true, R.drawable.ic_left_arrow);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * When AppState.matchList is null, shows the loading overlay and hands off to
     * TextValidator.loadWordFilter, and does not submit on this path. Otherwise it goes straight
     * to submitModify. The save prompt in handleBackPressed calls it.
     */
    public void submitOrLoad() {
        if (AppState.matchList == null) {
            showLoading();
            TextValidator.loadWordFilter(app, null, this, 3);
        } else {
            submitModify();
        }
    }

    /**
     * The local arrays shadow the label fields, which is why the loop writes through this. The see
     * array's length drives all five categories, so every string array needs at least that many
     * entries and no more than nine.
     */
    private void bindCategoryTexts() {
        String[] seeTexts = getResources().getStringArray(R.array.life_enjoy_see_type);
        String[] playTexts = getResources().getStringArray(R.array.life_enjoy_play_type);
        String[] sportsTexts = getResources().getStringArray(R.array.life_enjoy_sports_type);
        String[] actTexts = getResources().getStringArray(R.array.life_enjoy_act_type);
        String[] interestTexts = getResources().getStringArray(R.array.life_enjoy_interested_type);

        for (int i = 0; i < seeTexts.length; i++) {
            this.seeTexts[i].setText(seeTexts[i]);
            this.playTexts[i].setText(playTexts[i]);
            this.sportsTexts[i].setText(sportsTexts[i]);
            this.actTexts[i].setText(actTexts[i]);
            this.interestTexts[i].setText(interestTexts[i]);
        }
    }

    /**
     * Counts items in state 1 or 2 across all 45 slots; cycleItemState keeps the count at 30 or
     * below, and submitModify needs at least 6.
     */
    public int countSelected() {
        int count = 0;
        for (int i = 0; i < seeSelection.length; i++) {
            if (seeSelection[i] > 0) {
                count++;
            }
            if (playSelection[i] > 0) {
                count++;
            }
            if (sportsSelection[i] > 0) {
                count++;
            }
            if (actSelection[i] > 0) {
                count++;
            }
            if (interestSelection[i] > 0) {
                count++;
            }
        }

        return count;
    }

    /**
     * Counts items in state 2 only; cycleItemState keeps this at 10 or below.
     */
    public int countHighlighted() {
        int count = 0;
        for (int i = 0; i < seeSelection.length; i++) {
            if (seeSelection[i] == 2) {
                count++;
            }
            if (playSelection[i] == 2) {
                count++;
            }
            if (sportsSelection[i] == 2) {
                count++;
            }
            if (actSelection[i] == 2) {
                count++;
            }
            if (interestSelection[i] == 2) {
                count++;
            }
        }

        return count;
    }

    /**
     * Requests the user's extra-text history, passing UserInfo.stepCount for both arguments, and
     * fills the text fields from it. The loading overlay starts before the call is queued, and
     * both callbacks call resetDismissTimer.
     */
    public void loadLifeHistory() {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = api.checkLike("getMylifeHistory", UserInfo.stepCount, UserInfo.stepCount);
        showLoading();
        call.enqueue(new ApiCallback(activity, "getMylifeHistory") {
            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                resetDismissTimer();
                try {
                    // The array is kept for handleBackPressed, which compares against the same
                    // content values.
                    lifeEtcList = json.getJSONArray("life_etc");
                    for (int i = 0; i < lifeEtcList.length(); i++) {
                        // Entries map to fields by position. A JSONException, such as a missing
                        // "content", ends the loop and is logged, and the fields filled before it
                        // keep their text.
                        etcTexts[i].setText(lifeEtcList.getJSONObject(i).getString("content"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Returns false once the user has declined to save. It returns true when there is no baseline
     * or dataLoaded is set. Otherwise it returns true only when a difference was found and the
     * save prompt was shown.
     */
    public boolean handleBackPressed() {
        boolean interrupt = false;

        // cancelled is set by the prompt's cancel button, so the back press it triggers passes
        // through here.
        if (cancelled) {
            return false;
        }

        // Clears the right header text before letting the back press through.
        if (dataLoaded || lifeJson == null) {
            setRightText(false, "");
            return true;
        } else {
            try {
                // The baseline string holds five colon-separated groups of nine comma-separated
                // integers, the format submitModify writes. Example: "1,0,0,0,0,0,0,0,0:…" against
                // seeSelection[0] == 0 marks a change at the first item.
                String[] lifelines = lifeJson.getString("life").split(":");
                String[] settings1 = lifelines[0].split(",");
                for (int i = 0; i < seeSelection.length; i++) {
                    // Each category stops at its first difference, and later categories are
                    // skipped once a change is found.
                    if (Integer.valueOf(settings1[i]).intValue() != seeSelection[i]) {
                        interrupt = true;
                        break;
                    }
                }

                if (!interrupt) {
                    settings1 = lifelines[1].split(",");
                    for (int i = 0; i < playSelection.length; i++) {
                        if (Integer.valueOf(settings1[i]).intValue() != playSelection[i]) {
                            interrupt = true;
                            break;
                        }
                    }
                }

                if (!interrupt) {
                    settings1 = lifelines[2].split(",");
                    for (int i = 0; i < sportsSelection.length; i++) {
                        if (Integer.valueOf(settings1[i]).intValue() != sportsSelection[i]) {
                            interrupt = true;
                            break;
                        }
                    }
                }

                if (!interrupt) {
                    settings1 = lifelines[3].split(",");
                    for (int i = 0; i < actSelection.length; i++) {
                        if (Integer.valueOf(settings1[i]).intValue() != actSelection[i]) {
                            interrupt = true;
                            break;
                        }
                    }
                }

                if (!interrupt) {
                    settings1 = lifelines[4].split(",");
                    for (int i = 0; i < interestSelection.length; i++) {
                        if (Integer.valueOf(settings1[i]).intValue() != interestSelection[i]) {
                            interrupt = true;
                            break;
                        }
                    }
                }

                // Field text is compared untrimmed with the stored content, so even one added
                // space counts as a change.
                if (!interrupt && lifeEtcList != null) {
                    for (int i = 0; i < lifeEtcList.length(); i++) {
                        String arg = etcTexts[i].getText().toString();
                        if (!arg.equals(lifeEtcList.getJSONObject(i).getString("content"))) {
                            interrupt = true;
                            break;
                        }
                    }
                }

                // Confirm saves through submitOrLoad. Cancel marks the screen as cancelled and
                // triggers back again, and that second pass returns false at the first check.
                if (interrupt) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.you_want_to_apply_to_modify)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    submitOrLoad();
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    cancelled = true;
                                    setRightText(false, getString(R.string.complete));
                                    ((MainActivity) getActivity()).onBackPressed();
                                }
                            })
                            .show();
                }
            } catch (JSONException e) {
                // A missing "life" key lands here before any comparison, so the method returns
                // false.
                e.printStackTrace();
            }
        }

        // This value tells the caller whether the prompt is now on screen.
        return interrupt;
    }

    /**
     * Needs at least 6 selected items. It checks the non-empty extra texts three ways, joins every
     * failure into one alert and stops. If all checks pass, it serializes the selections and sends
     * them with the texts to the server.
     */
    public void submitModify() {
        resetDismissTimer();
        if (countSelected() < 6) {
            AppUtils.showAlertRes(getActivity(), R.string.please_select_6_counts_over);
            return;
        }

        DialogHelper dialogHelper = new DialogHelper();
        // Clears every etc field that contains one of the rejected words
        dialogHelper.setCloseListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The words were joined with ", ", so each part is trimmed before matching.
                // Example: "abc, xyz" gives "abc" and "xyz", and any field containing either one
                // is emptied.
                String[] invalidWords = invalidFields.split(",");
                for (int i = 0; i < etcTexts.length; i++) {
                    String s = etcTexts[i].getText().toString().trim();
                    for (String invalid : invalidWords) {
                        if (s.contains(invalid.trim())) {
                            etcTexts[i].setText("");
                            // One matching word is enough; the field is already cleared, so the
                            // remaining words are skipped.
                            break;
                        }
                    }
                }
            }
        });

        // Reset on every attempt, so words rejected in an earlier run do not clear fields this
        // time.
        invalidFields = "";
        List<String> list1 = new ArrayList<>();
        // Only non-empty trimmed texts are checked, so a position in list1 does not have to match
        // the field index.
        for (int index = 0; index < etcTexts.length; index++) {
            String arg = etcTexts[index].getText().toString().trim();
            int len = arg.length();
            if (len > 0) {
                list1.add(arg);
            }
        }

        String strAlert = "";
        // The first check returns a ValidationResult whose valid flag and word drive the alert
        // text below.
        ValidationResult step1 = TextValidator.findAllBannedWords(activity, "D", list1);
        if (!step1.valid) {
            Logger.logDebug("checkValidate, step1(\ubd88\uc131\uc2e4), " + step1.toString());
            // Messages are separated by three newlines, and only after the first one. Example: two
            // failing checks give message1 + "\n\n\n" + message2.
            strAlert += (TextValidator.isEmpty(strAlert) ? "" : "\n\n\n");
            // Each message holds the check's heading string, the rejected word on its own line,
            // and a closing note string, with blank lines between them.
            strAlert += String.format("%s\n\n\u203b \uc0ad\uc81c \ubb38\uad6c : %s\n\n%s"
                    , getString(R.string.please_input_etc_detail)
                    , step1.word
                    , getString(R.string.life_etc_not_necessary));
            // The rejected word is added to the comma-separated list that the close listener uses.
            invalidFields += (TextValidator.isEmpty(invalidFields) ? step1.word : ", " + step1.word);
        }

        // The second check runs over the same list even when the first one failed, so a single
        // alert can report both problems.
        ValidationResult step2 = TextValidator.findBannedWordsType2(activity, "D", list1);
        if (!step2.valid) {
            Logger.logDebug("checkValidate, step2(\uac74\uc804), " + step2.word);
            strAlert += (TextValidator.isEmpty(strAlert) ? "" : "\n\n\n");
            strAlert += String.format("%s\n\n\u203b \uc0ad\uc81c \ubb38\uad6c : %s\n\n%s"
                    , getString(R.string.please_input_etc_detail_adult)
                    , step2.word
                    , getString(R.string.life_etc_not_necessary));
            invalidFields += (TextValidator.isEmpty(invalidFields) ? step2.word : ", " + step2.word);
        }

        // Contact detection also receives the user's name and address text; the returned map
        // carries the flag under "isContact" and the match under "contact".
        HashMap<String, Object> extract = AppUtils.extractContactsFromList(activity, "D", list1, UserInfo.nameText, UserInfo.addressText);
        boolean isContact = (Boolean) extract.get("isContact");
        String contactFound = (String) extract.get("contact");
        if (isContact) {
            Logger.logDebug("checkValidate, step3(\uc5f0\ub77d\ucc98), " + contactFound);
            strAlert += (TextValidator.isEmpty(strAlert) ? "" : "\n\n\n");
            strAlert += String.format("%s\n\n\u203b \uc0ad\uc81c \ubb38\uad6c : %s"
                    , getString(R.string.please_input_etc_detail_2)
                    , contactFound);
            // Inside this branch isContact is true, so the ternaries reduce to appending
            // contactFound, with or without the ", " separator.
            invalidFields += (TextValidator.isEmpty(invalidFields) ? (isContact ? contactFound : "") : (isContact ? ", " + contactFound : ""));
        }

        // Any failure stops the method here, before anything is serialized or sent.
        if (!TextValidator.isEmpty(strAlert)) {
            dialogHelper.showAlert(getActivity(), strAlert);
            return;
        }

        // Builds five groups of nine states, commas between items and colons between groups; every
        // group is 17 characters long and the whole string 89. Example: only film selected and pet
        // highlighted gives "1,0,0,0,0,0,0,0,0:0,…:…:…:0,0,0,0,0,0,2,0,0".
        String life = "";
        for (int i = 0; i < seeSelection.length; i++) {
            life += seeSelection[i];
            // Breaking before the comma on the last item keeps a trailing comma out of each group.
            if (i == seeSelection.length-1) {
                break;
            }
            life += ",";
        }

        life += ":";
        for (int i = 0; i < playSelection.length; i++) {
            life += playSelection[i];
            if (i == playSelection.length-1) {
                break;
            }
            life += ",";
        }

        life += ":";
        for (int i = 0; i < sportsSelection.length; i++) {
            life += sportsSelection[i];
            if (i == sportsSelection.length-1) {
                break;
            }
            life += ",";
        }

        life += ":";
        for (int i = 0; i < actSelection.length; i++) {
            life += actSelection[i];
            if (i == actSelection.length-1) {
                break;
            }
            life += ",";
        }

        life += ":";
        for (int i = 0; i < interestSelection.length; i++) {
            life += interestSelection[i];
            if (i == interestSelection.length-1) {
                break;
            }
            life += ",";
        }

        // The request always carries five number slots and five text slots. Slots past
        // UserInfo.historyList.size() stay empty strings, and text in those fields is not sent.
        String[] no = {"", "", "", "", ""};
        String[] values = {"", "", "", "", ""};
        for (int i = 0; i < UserInfo.historyList.size(); i++) {
            // Each history entry's "no" value is read as a String, and field i is paired with
            // history entry i.
            no[i] = (String) ((Map) UserInfo.historyList.get(i)).get("no");
            values[i] = etcTexts[i].getText().toString().trim();
        }

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        // Sends the action name, step count, serialized selections, then the five numbers and the
        // five trimmed texts in slot order.
        Call<com.google.gson.JsonObject> call = apiService.updateLifestyle("modifyLife", UserInfo.stepCount, life, no[0], no[1], no[2], no[3], no[4], values[0], values[1], values[2], values[3], values[4]);
        showLoading();
        call.enqueue(new ApiCallback(activity, "modifyLife") {
            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                // After success, the local state is copied into the shared UserInfo structures so
                // other screens see it without reloading.
                super.onSuccess(json);
                resetDismissTimer();

                // Matrix rows 0 to 4 take the categories in the same order as the serialized
                // string.
                for (int i = 0; i < seeSelection.length; i++) {
                    UserInfo.matrix[0][i] = seeSelection[i];
                    UserInfo.matrix[1][i] = playSelection[i];
                    UserInfo.matrix[2][i] = sportsSelection[i];
                    UserInfo.matrix[3][i] = actSelection[i];
                    UserInfo.matrix[4][i] = interestSelection[i];
                }

                // Stores the raw field text, not the trimmed value that was sent.
                for (int i = 0; i < UserInfo.historyList.size(); i++) {
                    ((Map) UserInfo.historyList.get(i)).put("content", etcTexts[i].getText().toString());
                }

                modified = true;

                // After the user confirms, the right header text is reset and the activity's back
                // handling runs.
                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.life_modification_completed)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setRightText(false, getString(R.string.complete));
                                activity.onBackPressed();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Stores json as the back-press baseline. It reads each colon-separated group as a category
     * and each comma-separated value as an item state, restyling the row and recording the state.
     * It then requests the extra-text history. A missing "life" key ends in the catch, so no
     * history is requested.
     */
    public void applyLifeData(JSONObject json) {
        try {
            lifeJson = json;
            String lifeString = json.getString("life");
            String[] lines = lifeString.split(":");
            // Group index i chooses the category in the order see, play, sports, act, interest,
            // which is the order submitModify writes.
            for (int i = 0; i < lines.length; i++) {
                String[] values = lines[i].split(",");

                for (int i2 = 0; i2 < values.length; i2++) {
                    View rowView = null;
                    int[] iconArray = null;
                    TextView tv = null;
                    int[] setObj = null;

                    switch (i) {
                        case 0:
                            rowView = seeRows[i2];
                            iconArray = seeIcons[i2];
                            tv = seeTexts[i2];
                            setObj = seeSelection;
                            break;
                        case 1:
                            rowView = playRows[i2];
                            iconArray = playIcons[i2];
                            tv = playTexts[i2];
                            setObj = playSelection;
                            break;
                        case 2:
                            rowView = sportsRows[i2];
                            iconArray = sportsIcons[i2];
                            tv = sportsTexts[i2];
                            setObj = sportsSelection;
                            break;
                        case 3:
                            rowView = actRows[i2];
                            iconArray = actIcons[i2];
                            tv = actTexts[i2];
                            setObj = actSelection;
                            break;
                        case 4:
                            rowView = interestRows[i2];
                            iconArray = interestIcons[i2];
                            tv = interestTexts[i2];
                            setObj = interestSelection;
                            break;
                    }

                    // The parsed integer goes into the selection array unchanged, while the
                    // styling below groups every value other than 0 and 1 with the highlighted
                    // look.
                    int intVal = Integer.valueOf(values[i2]).intValue();
                    switch (intVal) {
                        case 0:
                            tv.setTextColor(Color.parseColor("#12aeff"));
                            // A loaded state 0 gets a white row background, while cycleItemState
                            // uses transparent for the same state.
                            rowView.setBackgroundColor(Color.parseColor("#ffffff"));
                            tv.setCompoundDrawablesWithIntrinsicBounds(0, iconArray[0], 0, 0);
                            break;
                        case 1:
                            tv.setTextColor(Color.parseColor("#ffffff"));
                            rowView.setBackgroundColor(Color.parseColor("#5ac7ff"));
                            tv.setCompoundDrawablesWithIntrinsicBounds(0, iconArray[1], 0, 0);
                            break;
                        default:
                            tv.setTextColor(Color.parseColor("#ffffff"));
                            rowView.setBackgroundColor(Color.parseColor("#12aeff"));
                            tv.setCompoundDrawablesWithIntrinsicBounds(0, iconArray[1], 0, 0);
                            break;
                    }

                    setObj[i2] = intVal;
                }
            }

            // Runs only after every group parses without a JSONException.
            loadLifeHistory();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int hide = View.GONE;
        int show = View.VISIBLE;

        switch (newConfig.hardKeyboardHidden) {
            case Configuration.HARDKEYBOARDHIDDEN_NO: // hardware keyboard exposed
                getActivity().findViewById(R.id.lly_tab_bar).setVisibility(hide);
                break;
            case Configuration.HARDKEYBOARDHIDDEN_YES: // hardware keyboard hidden
                getActivity().findViewById(R.id.lly_tab_bar).setVisibility(show);
                break;
        }
    }
}
