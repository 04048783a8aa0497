/*
 * Shows a filter screen of selectable buttons and an age range slider, and live-counts how many
 * entries in AppState.matchArray pass the current selection. initViews wires the buttons, onResume
 * replays the saved AppState filter onto them once by simulating clicks, and each toggle or slider
 * move recomputes the count shown on the apply button. Pressing apply writes the selection back
 * into AppState fields and leaves the screen, while the reset row returns every control to its
 * default. The same button-to-flag mapping is used in saveFilterState, countMatchingUsers,
 * restoreFilterState and resetFilter, so any change to one must be mirrored in the others.
 */
package app.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.util.AppState;
import app.util.Logger;
import app.util.ScreenUtils;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.C_CrystalRangeSeekbar;
import com.peldavio.someday.widget.AnyTextView;

import java.util.ArrayList;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

import org.json.JSONObject;

/**
 * A single click listener handles only the apply button and the reset row; the order, like, look,
 * charm and card buttons get their own listeners in initViews.
 */
public class FilterFragment extends BaseFragment implements View.OnClickListener {
    private Button orderButton1, orderButton2, orderButton3, orderButton4, orderButton5;
    private Button likeButton1, likeButton2, likeButton3, likeButton4, likeButton5;
    private Button lookButton1, lookButton2, charmButton1, charmButton2;
    private Button cardButton1, cardButton2;
    private Button applyButton;
    /**
     * Screen width taken from the arguments and used by resizeOrderButtons; it is read before
     * initFragment runs.
     */
    private int screenWidth;
    private LinearLayout resetLayout;
    private AnyTextView ageRangeText;
    private C_CrystalRangeSeekbar ageRangeSeekbar;
    private Context context;
    /**
     * Outer bounds of the age slider, also used as the reset values.
     */
    private int someAgeMin, someAgeMax;
    /**
     * Guards restoreFilterState so it runs once per created view, because it works by toggling
     * buttons and a second run would flip them back off.
     */
    private boolean filterRestored;

    /**
     * The data bundle must carry the int keys screen_width, some_age_min and some_age_max, because
     * onCreateView reads them from the arguments without checking.
     */
    public static FilterFragment newInstance(int position, Bundle data) {
        FilterFragment fragment = new FilterFragment();
        fragment.setArguments(data);
        fragment.position = position;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_filter, container, false);
        context = getActivity();
        // The fields are filled before initFragment, so anything it triggers, such as
        // resizeOrderButtons sizing from screenWidth, already sees them.
        screenWidth = getArguments().getInt("screen_width");
        someAgeMin = getArguments().getInt("some_age_min");
        someAgeMax = getArguments().getInt("some_age_max");
        // Reset here so a recreated view gets its buttons restored again in onResume.
        filterRestored = false;
        super.initFragment(v, inflater, container);
        super.setTitle(getString(R.string.filter));
        super.setLeftButton(true, R.drawable.ic_close);
        // The filter entry is hidden while this screen is open and shown again in onDestroy.
        super.setFilterVisible(View.GONE);
        super.setRightButton(false, 0, false, "");
        super.setTabBarVisible(false);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the GONE set in onCreateView.
        super.setFilterVisible(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restoring needs the views from initViews; running it only once keeps later resumes from
        // toggling the buttons again.
        if(!filterRestored) {
            restoreFilterState();
            filterRestored = true;
        }
        if(AppState.isPaused) {
            setActionBarVisible(true);
        }
    }

    @Override
    public void initViews(View v) {
        orderButton1 = (Button) v.findViewById(R.id.Btn_order_1);
        orderButton2 = (Button) v.findViewById(R.id.Btn_order_2);
        orderButton3 = (Button) v.findViewById(R.id.Btn_order_3);
        orderButton4 = (Button) v.findViewById(R.id.Btn_order_4);
        orderButton5 = (Button) v.findViewById(R.id.Btn_order_5);
        // Sizing needs the five order buttons found just above and the context and screenWidth set
        // in onCreateView.
        resizeOrderButtons();
        applyButton = (Button) v.findViewById(R.id.Btn_apply);
        // applyButton must be assigned before any toggle click, because ToggleClickListener calls
        // updateApplyLabel, which writes to it.
        applyButton.setOnClickListener(this);

        // One shared listener makes the five order buttons act as a single choice; the other
        // groups use a plain toggle listener.
        OrderClickListener orderListener = new OrderClickListener();
        orderButton1.setOnClickListener(orderListener);
        orderButton2.setOnClickListener(orderListener);
        orderButton3.setOnClickListener(orderListener);
        orderButton4.setOnClickListener(orderListener);
        orderButton5.setOnClickListener(orderListener);

        likeButton1 = (Button) v.findViewById(R.id.Btn_like_1);
        likeButton2 = (Button) v.findViewById(R.id.Btn_like_2);
        likeButton3 = (Button) v.findViewById(R.id.Btn_like_3);
        likeButton4 = (Button) v.findViewById(R.id.Btn_like_4);
        likeButton5 = (Button) v.findViewById(R.id.Btn_like_5);

        ToggleClickListener toggleListener = new ToggleClickListener();
        likeButton1.setOnClickListener(toggleListener);
        likeButton2.setOnClickListener(toggleListener);
        likeButton3.setOnClickListener(toggleListener);
        likeButton4.setOnClickListener(toggleListener);
        likeButton5.setOnClickListener(toggleListener);

        lookButton1 = (Button) v.findViewById(R.id.Btn_look_1);
        lookButton2 = (Button) v.findViewById(R.id.Btn_look_2);
        charmButton1 = (Button) v.findViewById(R.id.Btn_charm_1);
        charmButton2 = (Button) v.findViewById(R.id.Btn_charm_2);
        lookButton1.setOnClickListener(toggleListener);
        lookButton2.setOnClickListener(toggleListener);
        charmButton1.setOnClickListener(toggleListener);
        charmButton2.setOnClickListener(toggleListener);

        cardButton1 = (Button) v.findViewById(R.id.Btn_card_1);
        cardButton2 = (Button) v.findViewById(R.id.Btn_card_2);
        cardButton1.setOnClickListener(toggleListener);
        cardButton2.setOnClickListener(toggleListener);

        ageRangeText = (AnyTextView) v.findViewById(R.id.TV_age_range);
        ageRangeSeekbar = (C_CrystalRangeSeekbar) v.findViewById(R.id.seekBar);
        resetLayout = (LinearLayout) v.findViewById(R.id.LL_set_default);
        resetLayout.setOnClickListener(this);

        // Every slider movement refreshes the age text and recounts the matches, so the apply
        // label follows the drag.
        ageRangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                updateAgeRangeText();
                updateApplyLabel();
            }
        });

        ageRangeSeekbar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v == applyButton) {
            // AppState is only written here; toggling or resetting changes only the on-screen
            // controls until apply is pressed.
            saveFilterState();
            AppState.isPromoShown = true;
            MainActivity.isPurchaseDone = Boolean.TRUE;
            goBack();
        } else if(v == resetLayout) {
            resetFilter();
        }
    }

    private void saveFilterState() {
        Button[] orderButtons = {
                orderButton1,
                orderButton2,
                orderButton3,
                orderButton4,
                orderButton5
        };

        // Stores the index of the selected order button; if none is selected the previous
        // sessionHits is kept, and if several were, the last one wins.
        for(int i = 0; i < 5; i++) {
            if (orderButtons[i].isSelected()) {
                AppState.sessionHits = i;
            }
        }

        // Builds a four-character 0/1 string in the order like5, like1, like3, like2, so character
        // j stands for entries whose like_state_2 equals j. For example, with only likeButton1
        // selected the result is "0100".
        AppState.pinCode = "";
        AppState.pinCode = AppState.pinCode + ((likeButton5.isSelected()) ? "1" : "0");
        AppState.pinCode = AppState.pinCode + ((likeButton1.isSelected()) ? "1" : "0");
        AppState.pinCode = AppState.pinCode + ((likeButton3.isSelected()) ? "1" : "0");
        AppState.pinCode = AppState.pinCode + ((likeButton2.isSelected()) ? "1" : "0");
        AppState.isJumped = likeButton4.isSelected() ? true : false;
        AppState.isStreakBroken = (lookButton1.isSelected() ? true : false);
        AppState.isScoreSaved = (lookButton2.isSelected() ? true : false);
        AppState.isBillingChecked = (charmButton1.isSelected() ? true : false);
        AppState.isHintShown = (charmButton2.isSelected() ? true : false);
        // The two card buttons are packed as bits: card1 gives 1, card2 gives 2, and both give 3,
        // while none gives 0.
        if(cardButton1.isSelected() && cardButton2.isSelected()) {
            AppState.sessionErrors = 3;
        } else if(cardButton1.isSelected()) {
            AppState.sessionErrors = 1;
        } else if(cardButton2.isSelected()) {
            AppState.sessionErrors = 2;
        } else {
            AppState.sessionErrors = 0;
        }
        // The slider's selected ends are stored as the saved age range; restoreFilterState treats
        // a min of 0 as no saved range.
        AppState.sessionMisses = ageRangeSeekbar.getSelectedMinValue().intValue();
        AppState.sessionSkips = ageRangeSeekbar.getSelectedMaxValue().intValue();
        Logger.logError("order_by : " + AppState.sessionHits);
        Logger.logError("filter_like_state : " + AppState.pinCode);
        Logger.logError("filter_card_open_state : " + AppState.sessionErrors);
        Logger.logError("filter_age : " + AppState.sessionMisses + " ~ " + AppState.sessionSkips);
        Logger.logError("view_3_times_by_me : " + AppState.isScoreSaved);
        Logger.logError("view_3_times_by_some : " + AppState.isStreakBroken);
    }

    /**
     * Clears all five buttons and then toggles the clicked one, and since it was just cleared it
     * always ends up selected, so clicking a selected button keeps it selected. This does not
     * recount matches, because the order choice plays no part in countMatchingUsers.
     */
    private class OrderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            orderButton1.setSelected(false);
            orderButton2.setSelected(false);
            orderButton3.setSelected(false);
            orderButton4.setSelected(false);
            orderButton5.setSelected(false);
            orderButton1.setTextColor(ContextCompat.getColor(context, R.color.text_black_5));
            orderButton2.setTextColor(ContextCompat.getColor(context, R.color.text_black_5));
            orderButton3.setTextColor(ContextCompat.getColor(context, R.color.text_black_5));
            orderButton4.setTextColor(ContextCompat.getColor(context, R.color.text_black_5));
            orderButton5.setTextColor(ContextCompat.getColor(context, R.color.text_black_5));

            v.setSelected( !v.isSelected() );
            if(v.isSelected()) {
                ((Button) v).setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                ((Button) v).setTextColor(ContextCompat.getColor(context, R.color.text_black_5));
            }
        }
    }

    /**
     * Flips one button independently of the others and recounts right away, so every simulated
     * click during restore or reset also refreshes the label.
     */
    private class ToggleClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            v.setSelected( !v.isSelected() );
            if(v.isSelected()) {
                ((Button) v).setTextColor(ContextCompat.getColor(context, R.color.white));
            } else {
                ((Button) v).setTextColor(ContextCompat.getColor(context, R.color.text_black_5));
            }
            updateApplyLabel();
        }
    }

    /**
     * Recomputes the same flags saveFilterState would write, but from the live buttons, and counts
     * distinct user_no values among entries that pass all four tests: like, potential, card and
     * age. When matchArray is null it opens IntroActivity, closes the task's activities and
     * returns 0.
     */
    private int countMatchingUsers() {
        if(AppState.matchArray == null) {
            startActivity(new Intent(activity, IntroActivity.class));
            activity.finishAffinity();
            return 0;
        }
        ArrayList<Integer> userNoList = new ArrayList<>();
        int resultCount = 0;
        // one flag per like state, index = like_state_2
        String stringA = "";
        stringA = stringA + ((likeButton5.isSelected()) ? "1" : "0");
        stringA = stringA + ((likeButton1.isSelected()) ? "1" : "0");
        stringA = stringA + ((likeButton3.isSelected()) ? "1" : "0");
        stringA = stringA + ((likeButton2.isSelected()) ? "1" : "0");
        boolean isJumpedSelected = likeButton4.isSelected();
        boolean isScoreSavedSelected = lookButton2.isSelected();
        boolean isStreakBrokenSelected = lookButton1.isSelected();
        boolean isBillingCheckedSelected = charmButton1.isSelected();
        boolean isHintShownSelected = charmButton2.isSelected();
        int sessionErrors = 0;
        if(cardButton1.isSelected() && cardButton2.isSelected()) {
            sessionErrors = 3;
        } else if(cardButton1.isSelected()) {
            sessionErrors = 1;
        } else if(cardButton2.isSelected()) {
            sessionErrors = 2;
        } else {
            sessionErrors = 0;
        }
        int filterAgeMin = ageRangeSeekbar.getSelectedMinValue().intValue();
        int filterAgeMax = ageRangeSeekbar.getSelectedMaxValue().intValue();
        for(int i=0;i< AppState.matchArray.length();i++) {
            JSONObject oneMatch = AppState.matchArray.optJSONObject(i);
            int likeState = oneMatch.optInt("like_state_2");
            boolean viewThreeTimesByMe = oneMatch.optBoolean("view_3_times_by_me");
            boolean viewThreeTimesBySome = oneMatch.optBoolean("view_3_times_by_some");
            boolean highCharmRateByMe = oneMatch.optBoolean("high_charm_rate_by_me");
            boolean highCharmRateBySome = oneMatch.optBoolean("high_charm_rate_by_some");
            boolean isProfilePublic = oneMatch.optBoolean("is_profile_public");
            boolean likeRefused = oneMatch.optBoolean("like_refused");
            int age = oneMatch.optInt("age");

            boolean likeConditionMatched = false;
            // With no like flag or all four set, and likeButton4 off, the like test passes for
            // every entry. For example, "1111" with likeButton4 off admits everything.
            if((stringA.equals("0000") || stringA.equals("1111")) && !isJumpedSelected) {
                likeConditionMatched = true;
            }
            // A set flag at position j admits entries with like_state_2 equal to j, except that
            // state 3 is admitted only when like_refused is false. For "0001", an entry with state
            // 3 and like_refused true fails here.
            for(int j=0;j<=3;j++) {
                if (stringA.substring(j, (j + 1)).equals("1")) {
                    if (likeState == j) {
                        if(likeState != 3 || !likeRefused) likeConditionMatched = true;
                    }
                }
            }
            // likeButton4 separately admits any entry with like_refused true, whatever its state.
            if(isJumpedSelected && likeRefused) {
                likeConditionMatched = true;
            }
            boolean likePotentialMatched = true;
            // The look and charm flags are combined with OR: with none selected every entry
            // passes, otherwise an entry needs at least one selected flag matched by its field.
            // lookButton2 pairs with view_3_times_by_me, lookButton1 with view_3_times_by_some,
            // charmButton2 with high_charm_rate_by_me and charmButton1 with
            // high_charm_rate_by_some.
            if(isScoreSavedSelected || isStreakBrokenSelected || isBillingCheckedSelected || isHintShownSelected) {
                likePotentialMatched = false;
                if(isScoreSavedSelected && viewThreeTimesByMe) likePotentialMatched = true;
                if (isStreakBrokenSelected && viewThreeTimesBySome) likePotentialMatched = true;
                if (isHintShownSelected && highCharmRateByMe) likePotentialMatched = true;
                if (isBillingCheckedSelected && highCharmRateBySome) likePotentialMatched = true;
            }

            boolean resultFromCard = false;
            // Card value 0 or 3 admits all entries, 1 admits only entries whose is_profile_public
            // is false, and 2 admits only those whose is_profile_public is true.
            if(sessionErrors == 0 || sessionErrors == 3) resultFromCard = true;
            else if(sessionErrors == 1) { if(!isProfilePublic) resultFromCard = true; }
            else if(sessionErrors == 2) { if(isProfilePublic) resultFromCard = true; }

            boolean resultFromAge = false;
            // A slider min of 0 means no age limit; otherwise both ends are inclusive, so with a
            // range of 20 to 30 the ages 20 and 30 both pass.
            if(filterAgeMin == 0 || (filterAgeMin <= age && age <= filterAgeMax)) {
                resultFromAge = true;
            }

            if(likeConditionMatched && likePotentialMatched && resultFromCard && resultFromAge) {
                // Entries with a repeated user_no are counted once; entries without the key read
                // as 0 and also merge.
                if(!userNoList.contains(oneMatch.optInt("user_no"))) {
                    userNoList.add(oneMatch.optInt("user_no"));
                    resultCount++;
                }
            }
        }
        return resultCount;
    }

    private void updateApplyLabel() {
        // Shows the count from countMatchingUsers in the apply button's label, which recomputes
        // over the whole match array on each call.
        applyButton.setText("적용 (" + countMatchingUsers() + "명)");
    }

    private void restoreFilterState() {
        Button[] dosentButtons = {
                orderButton1,
                orderButton2,
                orderButton3,
                orderButton4,
                orderButton5
        };
        // sessionHits must lie between 0 and 4, or indexing this array throws.
        dosentButtons[AppState.sessionHits].callOnClick();

        // Same character order as the string built in saveFilterState, so character i selects
        // likeButtons[i]. pinCode must hold at least four characters for the substring calls
        // below.
        Button[] likeButtons = {
                likeButton5,
                likeButton1,
                likeButton3,
                likeButton2
        };

        // Restoring works by clicking, which toggles, so it relies on every button starting
        // unselected, as it is on a freshly created view.
        for(int i=0;i<=3;i++) {
            if (AppState.pinCode.substring(i, (i + 1)).equals("1")) {
                likeButtons[i].callOnClick();
            };
        };

        if(AppState.isJumped) likeButton4.callOnClick();
        if(AppState.isScoreSaved) lookButton2.callOnClick();
        if(AppState.isStreakBroken) lookButton1.callOnClick();
        if(AppState.isHintShown) charmButton2.callOnClick();
        if(AppState.isBillingChecked) charmButton1.callOnClick();
        // Unpacks the card bits written by saveFilterState: 3 clicks both buttons, 1 clicks card1,
        // 2 clicks card2 and 0 clicks neither.
        if(AppState.sessionErrors == 3) {
            cardButton1.callOnClick();
            cardButton2.callOnClick();
        } else if(AppState.sessionErrors == 1) {
            cardButton1.callOnClick();
        } else if(AppState.sessionErrors == 2) {
            cardButton2.callOnClick();
        }

        Logger.logError("DeliveryMan.filter_age_min : " + AppState.sessionMisses);
        Logger.logError("DeliveryMan.filter_age_max : " + AppState.sessionSkips);

        if ( AppState.sessionMisses > 0 ) { // an age range was saved
            ageRangeSeekbar
                    .setMinValue(someAgeMin)
                    .setMaxValue(someAgeMax)
                    .setMinStartValue(AppState.sessionMisses)
                    .setMaxStartValue(AppState.sessionSkips)
                    .apply();
        }
        else {
            // Without a saved range only the bounds are set and the selected ends are left to the
            // slider.
            ageRangeSeekbar.setMinValue(someAgeMin);
            ageRangeSeekbar.setMaxValue(someAgeMax);
        }

        updateAgeRangeText();
        // Recounting at the end covers the case where no toggle was clicked during the restore.
        updateApplyLabel();
    }

    private void resetFilter() {
        AppState.isPromoShown = false;
        // Clicking the first order button always selects it, because OrderClickListener clears the
        // group first.
        orderButton1.callOnClick();
        Button[] likeButtons = {
                likeButton5,
                likeButton1,
                likeButton3,
                likeButton2,
                likeButton4
        };
        // Clicks only the selected buttons, so each one is turned off through its listener, which
        // also resets its text color and recounts the label.
        for(int i=0;i<=4;i++) {
            if(likeButtons[i].isSelected()) likeButtons[i].callOnClick();
        }
        if(lookButton2.isSelected()) lookButton2.callOnClick();
        if(lookButton1.isSelected()) lookButton1.callOnClick();
        if(charmButton1.isSelected()) charmButton1.callOnClick();
        if(charmButton2.isSelected()) charmButton2.callOnClick();
        if(cardButton1.isSelected()) cardButton1.callOnClick();
        if(cardButton2.isSelected()) cardButton2.callOnClick();
        // Puts both the bounds and the selected ends back to the full range.
        ageRangeSeekbar
                .setMinValue(someAgeMin)
                .setMaxValue(someAgeMax)
                .setMinStartValue(someAgeMin)
                .setMaxStartValue(someAgeMax)
                .apply();
        updateAgeRangeText();
    }

    private void resizeOrderButtons() {
        // Splits the screen width, less 50, into five equal squares, and the result is converted
        // from dp to pixels. For example, a width of 360 gives 310 / 5 = 62 dp per side, and with
        // integer division 364 also gives 62.
        int circleWidth = ((screenWidth -50) / 5);
        Logger.logError("circle_width : " + circleWidth);
        orderButton1.getLayoutParams().height = ScreenUtils.dpToPx(context, circleWidth);
        orderButton1.getLayoutParams().width = ScreenUtils.dpToPx(context, circleWidth);
        orderButton2.getLayoutParams().height = ScreenUtils.dpToPx(context, circleWidth);
        orderButton2.getLayoutParams().width = ScreenUtils.dpToPx(context, circleWidth);
        orderButton3.getLayoutParams().height = ScreenUtils.dpToPx(context, circleWidth);
        orderButton3.getLayoutParams().width = ScreenUtils.dpToPx(context, circleWidth);
        orderButton4.getLayoutParams().height = ScreenUtils.dpToPx(context, circleWidth);
        orderButton4.getLayoutParams().width = ScreenUtils.dpToPx(context, circleWidth);
        orderButton5.getLayoutParams().height = ScreenUtils.dpToPx(context, circleWidth);
        orderButton5.getLayoutParams().width = ScreenUtils.dpToPx(context, circleWidth);
    }

    private void updateAgeRangeText() {
        // Joins the selected min and max with " ~ " and adds a fixed suffix.
        ageRangeText.setText(ageRangeSeekbar.getSelectedMinValue() + " ~ " + ageRangeSeekbar.getSelectedMaxValue() + "세");
    }
}
