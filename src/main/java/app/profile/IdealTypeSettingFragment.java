/*
 * Lets the user edit one ideal-type condition and send the whole condition set to the server. The
 * condition is picked by the int "type" argument, 0 to 12. initViews inflates the layout for that
 * type, binds up to nine check rows and asks the server whether the user holds the 30-day item;
 * the reply sets editable. onCreateView copies every condition from the static UserInfo into the
 * public working fields and draws the rows. Taps reach onCategorySelected or the range pickers,
 * which change only the working fields and some UserInfo.answeredFlags entries. onConfirmClicked
 * or the dialog in handleBackPress validates and calls saveIdealType, which copies the working
 * fields back into UserInfo on result 0; hasChanges compares the two sets to decide whether
 * leaving needs a prompt.
 */
package app.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.google.gson.JsonObject;

import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import model.StoreItem;
import app.text.TextRecord;
import app.util.AppState;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.ScreenUtils;
import app.util.UserInfo;

/**
 * Handles every row, button and picker tap itself through View.OnClickListener; the edits live in
 * the public working fields below until a save succeeds.
 */
public class IdealTypeSettingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Condition being edited, 0 to 12, read from the "type" argument in initViews; every method
     * below branches on it, and a value outside 0 to 12 gets the generic row layout and saves
     * without validation.
     */
    private int type = 0;

    /**
     * Range labels for types 2 and 3, bound only in those branches of initViews, so they stay null
     * for every other type.
     */
    private TextView tv_min_height, tv_max_height;
    private TextView tv_min_weight, tv_max_weight;

    /**
     * Check icons of the visible rows. Row i is bound only when i is below the type's row count,
     * and the loops that walk this array stop at the first null slot. Nine slots fit the largest
     * list, type 4. The selected state of each icon is the live selection that validation reads.
     */
    private ImageView[] iv_check = new ImageView[9];
    /**
     * Row labels, paired with iv_check by index.
     */
    private TextView[] tv_label = new TextView[9];
    /**
     * Age range labels: slot 0 for the '+' range and slot 1 for the '-' range, matching minAges
     * and maxAges.
     */
    private TextView[] tv_min_age = new TextView[2];
    private TextView[] tv_max_age = new TextView[2];

    /**
     * Chosen row of single-choice type 0, loaded from UserInfo.stepIndex and sent right after
     * UserInfo.stepCount in the save request.
     */
    public int selectedIndex;
    /**
     * Three row states of type 1. Row 0 pairs with the '+' age range and row 2 with the '-' range;
     * row 1 has no range. Mirrored in UserInfo.paused, loading and searching.
     */
    public boolean[] checkedFlags = new boolean[]{false, false, false};
    /**
     * Signed age offsets, 0 meaning unset. Slot 0 holds a positive magnitude and slot 1 the same
     * magnitude negated; minimums run 1 to 12 and maximums 4 to 15, so picking the third '-'
     * minimum stores -3.
     */
    public int[] minAges = new int[]{0, 0};
    public int[] maxAges = new int[]{0, 0};

    /**
     * Height and weight bounds from the pickers; 0 means unset, and both 0 is the no_matter state.
     * The weight pair is loaded from and saved to UserInfo.minAge and maxAge.
     */
    public int minHeight = 0;
    public int maxHeight = 0;
    public int minWeight = 0;
    public int maxWeight = 0;

    /**
     * Row states of multi-choice type 4, nine rows with row 0 as the no_matter row; the initial
     * values are replaced in onCreateView.
     */
    public boolean[] bodyTypeFlags = new boolean[]{true, false, false, false, false, false, false, false, false};
    /**
     * Row states of type 5, five rows, stored in UserInfo.typeFlags.
     */
    public boolean[] incomeFlags = new boolean[]{true, false, false, false, false};
    /**
     * Chosen row of single-choice type 6, stored in UserInfo.typeIndex.
     */
    public int selectedIncome = 0;
    /**
     * Row states of types 7, 8, 9 and 10, stored in UserInfo.levelFlags, weightFlags, incomeFlags
     * and educationFlags. Each length must equal the row count initViews gives its type, because
     * onCategorySelected writes one entry per bound row.
     */
    public boolean[] categoryFlags7 = new boolean[]{true, false, false, false, false, false};
    public boolean[] categoryFlags8 = new boolean[]{true, false, false, false, false, false};
    public boolean[] categoryFlags9 = new boolean[]{true, false, false, false, false, false};
    public boolean[] categoryFlags10 = new boolean[]{true, false, false, false, false, false, false};

    /**
     * Row states of type 12, six rows, stored in UserInfo.smokingFlags.
     */
    public boolean[] categoryFlags12 = new boolean[]{true, false, false, false, false, false};

    /**
     * Chosen row of single-choice type 11, stored in UserInfo.ageGroup.
     */
    public int selectedCategory11 = 0;
    /**
     * Set after a successful save, so handleBackPress lets the user leave without asking.
     */
    public boolean saved = false;

    /**
     * Parsed text record 63, read by showPurchaseDialog; stays null until parseResponse receives
     * valid JSON.
     */
    private JSONObject idealTypeInfo;

    /**
     * The Bundle becomes the arguments and must hold the int "type" that initViews reads; from is
     * kept in the inherited position field.
     */
    public static IdealTypeSettingFragment newInstance(int from, Bundle b) {
        IdealTypeSettingFragment f = new IdealTypeSettingFragment();
        f.setArguments(b);
        f.position = from;
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ideal_type_setting_detail, container, false);
        // Base setup runs before the type branches below, which dereference iv_check and tv_label
        // entries; those rows must already be bound by initViews at that point.
        super.initFragment(v, inflater, container);
        setTitle(getString(R.string.ideal_type_setting2));
        setLeftButton(true, R.drawable.ic_left_arrow);
        setTabBarVisible(true);
        // Adds 50 dp of bottom padding to the root view while AppState.isPaused is set.
        if (AppState.isPaused) {
            v.findViewById(R.id.LL_root).setPadding(0, 0, 0, ScreenUtils.dpToPx(activity, 50.0F));
        }

        // Working copies of every condition are taken here, not just the edited one, because
        // saveIdealType sends all of them and hasChanges compares them with these same UserInfo
        // values.
        selectedIndex = UserInfo.stepIndex;
        // Row 0 comes from UserInfo.paused, row 1 from loading and row 2 from searching;
        // saveIdealType writes them back in the same order.
        for (int i = 0; i < checkedFlags.length; i++) {
            if (i == 0) {
                checkedFlags[i] = UserInfo.paused;
            } else if (i == 1) {
                checkedFlags[i] = UserInfo.loading;
            } else {
                checkedFlags[i] = UserInfo.searching;
            }
        }

        for (int i = 0; i < minAges.length; i++) {
            minAges[i] = UserInfo.minScores[i];
            maxAges[i] = UserInfo.maxScores[i];
            Log.i("SomeDay", "m_arrMinAge[i] : " + minAges[i]);
            Log.i("SomeDay", "m_arrMaxAge[i] : " + maxAges[i]);
        }

        minHeight = UserInfo.minHeight;
        maxHeight = UserInfo.maxHeight;
        // Weight bounds are kept in UserInfo.minAge and maxAge, and this pairing is used by every
        // read and write of minWeight and maxWeight.
        minWeight = UserInfo.minAge;
        maxWeight = UserInfo.maxAge;

        // Each copy loop runs over the local array's length, so the UserInfo arrays must hold at
        // least 9, 5, 6, 7 and 6 entries respectively.
        for (int i = 0; i < bodyTypeFlags.length; i++) {
            bodyTypeFlags[i] = UserInfo.ageFlags[i];
        }
        for (int i = 0; i < incomeFlags.length; i++) {
            incomeFlags[i] = UserInfo.typeFlags[i];
        }
        selectedIncome = UserInfo.typeIndex;

        // One loop fills three arrays because all three have six entries.
        for (int i = 0; i < categoryFlags7.length; i++) {
            categoryFlags7[i] = UserInfo.levelFlags[i];
            categoryFlags8[i] = UserInfo.weightFlags[i];
            categoryFlags9[i] = UserInfo.incomeFlags[i];
        }

        for (int i = 0; i < categoryFlags10.length; i++) {
            categoryFlags10[i] = UserInfo.educationFlags[i];
        }
        selectedCategory11 = UserInfo.ageGroup;

        for (int i = 0; i < categoryFlags12.length; i++)
            categoryFlags12[i] = UserInfo.smokingFlags[i];

        // Type 0 is single choice and uses the ic_check2 icons. UserInfo.stepIndex must be 0 to 2,
        // the three bound rows; only that row gets the 'on' icon.
        if (type == 0) {
            iv_check[UserInfo.stepIndex].setSelected(true);
            for (int i = 0; i < 3; i++) {
                tv_label[i].setText(app.getMarriageText(i));
                if (iv_check[i].isSelected())
                    iv_check[i].setBackgroundResource(R.drawable.ic_check2_on);
                else
                    iv_check[i].setBackgroundResource(R.drawable.ic_check2_off);
            }
        } else if (type == 1) {
            // Type 1 rows are independent check boxes, restored from UserInfo.categoryFlags.
            for (int i = 0; i < 3; i++) {
                tv_label[i].setText(app.getAgeOptionText(i));
                iv_check[i].setSelected(UserInfo.categoryFlags[i]);
                if (iv_check[i].isSelected())
                    iv_check[i].setBackgroundResource(R.drawable.ic_check_on);
                else
                    iv_check[i].setBackgroundResource(R.drawable.ic_check_off);
            }
            // Only non-zero ranges are shown. The sign comes from the slot, not the value, with
            // the magnitude from Math.abs: a stored -3 in slot 1 reads '-3' and a stored 3 in slot
            // 0 reads '+3', each followed by the age unit.
            for (int i = 0; i < tv_min_age.length; i++) {
                if (UserInfo.minScores[i] != 0)
                    tv_min_age[i].setText((i == 0 ? "+" : "-") + Math.abs(UserInfo.minScores[i]) + "살");
                if (UserInfo.maxScores[i] != 0)
                    tv_max_age[i].setText((i == 0 ? "+" : "-") + Math.abs(UserInfo.maxScores[i]) + "살");
            }
        } else if (type == 2) {
            // Height counts as no_matter only when both stored bounds are 0; otherwise row 0 is
            // cleared and both numbers are shown.
            if (UserInfo.minHeight == 0 && UserInfo.maxHeight == 0) {
                iv_check[0].setSelected(true);
            } else {
                iv_check[0].setSelected(false);
                tv_min_height.setText("" + UserInfo.minHeight);
                tv_max_height.setText("" + UserInfo.maxHeight);
            }
            if (iv_check[0].isSelected())
                iv_check[0].setBackgroundResource(R.drawable.ic_check_on);
            else
                iv_check[0].setBackgroundResource(R.drawable.ic_check_off);
        } else if (type == 3) {
            // Weight follows the height rule, with its bounds read from UserInfo.minAge and
            // maxAge.
            if (UserInfo.minAge == 0 && UserInfo.maxAge == 0) {
                iv_check[0].setSelected(true);
            } else {
                tv_min_weight.setText("" + UserInfo.minAge);
                tv_max_weight.setText("" + UserInfo.maxAge);
            }
            if (iv_check[0].isSelected())
                iv_check[0].setBackgroundResource(R.drawable.ic_check_on);
            else
                iv_check[0].setBackgroundResource(R.drawable.ic_check_off);
        } else if (type == 4) {
            // Multi-choice types from here on reserve row 0 for the no_matter label and fill the
            // other rows from the app's text lookups. Type 4 passes UserInfo.genderCode, so its
            // labels depend on it, and row i uses text index i - 1.
            tv_label[0].setText(R.string.no_matter);
            iv_check[0].setSelected(UserInfo.ageFlags[0]);
            if (iv_check[0].isSelected())
                iv_check[0].setBackgroundResource(R.drawable.ic_check_on);
            else
                iv_check[0].setBackgroundResource(R.drawable.ic_check_off);
            for (int i = 1; i < tv_label.length; i++) {
                tv_label[i].setText(app.getGenderBodyTypeText(UserInfo.genderCode, i - 1));
                iv_check[i].setSelected(UserInfo.ageFlags[i]);
                Log.i("SomeDay", "m_ivCheck[i].setSelected() : " + UserInfo.ageFlags[i]);
                if (iv_check[i].isSelected())
                    iv_check[i].setBackgroundResource(R.drawable.ic_check_on);
                else
                    iv_check[i].setBackgroundResource(R.drawable.ic_check_off);
            }
        } else if (type == 5) {
            tv_label[0].setText(R.string.no_matter);
            iv_check[0].setSelected(UserInfo.typeFlags[0]);
            if (iv_check[0].isSelected())
                iv_check[0].setBackgroundResource(R.drawable.ic_check_on);
            else
                iv_check[0].setBackgroundResource(R.drawable.ic_check_off);
            // Blood-type labels use index i directly, unlike types 4, 7, 8, 9 and 12, which pass i
            // - 1.
            for (int i = 1; i < 5; i++) {
                tv_label[i].setText(app.getBloodTypeText(i));
                iv_check[i].setSelected(UserInfo.typeFlags[i]);
                if (iv_check[i].isSelected())
                    iv_check[i].setBackgroundResource(R.drawable.ic_check_on);
                else
                    iv_check[i].setBackgroundResource(R.drawable.ic_check_off);
            }
        } else if (type == 6) {
            tv_label[0].setText(R.string.no_matter);
            // Type 6 is single choice over three rows, row 0 plus two rows labelled from index i -
            // 1; UserInfo.typeIndex must be 0 to 2.
            iv_check[UserInfo.typeIndex].setSelected(true);
            if (iv_check[0].isSelected())
                iv_check[0].setBackgroundResource(R.drawable.ic_check2_on);
            else
                iv_check[0].setBackgroundResource(R.drawable.ic_check2_off);
            for (int i = 1; i < 3; i++) {
                tv_label[i].setText(app.getSmokeText(i - 1));
                if (iv_check[i].isSelected())
                    iv_check[i].setBackgroundResource(R.drawable.ic_check2_on);
                else
                    iv_check[i].setBackgroundResource(R.drawable.ic_check2_off);
            }
        } else if (type == 7) {
            // Types 7, 8 and 9 each draw six rows from their own UserInfo array, with row 0 as
            // no_matter.
            tv_label[0].setText(R.string.no_matter);
            iv_check[0].setSelected(UserInfo.levelFlags[0]);
            if (iv_check[0].isSelected())
                iv_check[0].setBackgroundResource(R.drawable.ic_check_on);
            else
                iv_check[0].setBackgroundResource(R.drawable.ic_check_off);
            for (int i = 1; i < 6; i++) {
                tv_label[i].setText(app.getDrinkingCountText(i - 1));
                iv_check[i].setSelected(UserInfo.levelFlags[i]);
                if (iv_check[i].isSelected())
                    iv_check[i].setBackgroundResource(R.drawable.ic_check_on);
                else
                    iv_check[i].setBackgroundResource(R.drawable.ic_check_off);
            }
        } else if (type == 8) {
            tv_label[0].setText(R.string.no_matter);
            iv_check[0].setSelected(UserInfo.weightFlags[0]);
            if (iv_check[0].isSelected())
                iv_check[0].setBackgroundResource(R.drawable.ic_check_on);
            else
                iv_check[0].setBackgroundResource(R.drawable.ic_check_off);
            for (int i = 1; i < 6; i++) {
                tv_label[i].setText(app.getDrinkingAmountText(i - 1));
                iv_check[i].setSelected(UserInfo.weightFlags[i]);
                if (iv_check[i].isSelected())
                    iv_check[i].setBackgroundResource(R.drawable.ic_check_on);
                else
                    iv_check[i].setBackgroundResource(R.drawable.ic_check_off);
            }
        } else if (type == 9) {
            tv_label[0].setText(R.string.no_matter);
            iv_check[0].setSelected(UserInfo.incomeFlags[0]);
            if (iv_check[0].isSelected())
                iv_check[0].setBackgroundResource(R.drawable.ic_check_on);
            else
                iv_check[0].setBackgroundResource(R.drawable.ic_check_off);
            for (int i = 1; i < 6; i++) {
                tv_label[i].setText(app.getAcademicAbilityText(i - 1));
                iv_check[i].setSelected(UserInfo.incomeFlags[i]);
                if (iv_check[i].isSelected())
                    iv_check[i].setBackgroundResource(R.drawable.ic_check_on);
                else
                    iv_check[i].setBackgroundResource(R.drawable.ic_check_off);
            }
        } else if (type == 10) {
            // Type 10 has seven rows and passes i itself to getJobText.
            tv_label[0].setText(R.string.no_matter);
            iv_check[0].setSelected(UserInfo.educationFlags[0]);
            if (iv_check[0].isSelected())
                iv_check[0].setBackgroundResource(R.drawable.ic_check_on);
            else
                iv_check[0].setBackgroundResource(R.drawable.ic_check_off);
            for (int i = 1; i < 7; i++) {
                tv_label[i].setText(app.getJobText(i));
                iv_check[i].setSelected(UserInfo.educationFlags[i]);
                if (iv_check[i].isSelected())
                    iv_check[i].setBackgroundResource(R.drawable.ic_check_on);
                else
                    iv_check[i].setBackgroundResource(R.drawable.ic_check_off);
            }
        } else if (type == 11) {
            tv_label[0].setText(R.string.no_matter);
            // Type 11 is single choice over seven rows, like type 6, with labels from index i;
            // UserInfo.ageGroup picks the marked row and must be 0 to 6.
            iv_check[UserInfo.ageGroup].setSelected(true);
            if (iv_check[0].isSelected())
                iv_check[0].setBackgroundResource(R.drawable.ic_check2_on);
            else
                iv_check[0].setBackgroundResource(R.drawable.ic_check2_off);
            for (int i = 1; i < 7; i++) {
                tv_label[i].setText(app.getAnnualIncomeText(i));
                if (iv_check[i].isSelected())
                    iv_check[i].setBackgroundResource(R.drawable.ic_check2_on);
                else
                    iv_check[i].setBackgroundResource(R.drawable.ic_check2_off);
            }
        } else if (type == 12) {
            // Type 12 draws six rows from UserInfo.smokingFlags, with labels from index i - 1.
            tv_label[0].setText(R.string.no_matter);
            iv_check[0].setSelected(UserInfo.smokingFlags[0]);
            if (iv_check[0].isSelected())
                iv_check[0].setBackgroundResource(R.drawable.ic_check_on);
            else
                iv_check[0].setBackgroundResource(R.drawable.ic_check_off);
            for (int i = 1; i < 6; i++) {
                tv_label[i].setText(app.getReligionText(i - 1));
                iv_check[i].setSelected(UserInfo.smokingFlags[i]);
                if (iv_check[i].isSelected())
                    iv_check[i].setBackgroundResource(R.drawable.ic_check_on);
                else
                    iv_check[i].setBackgroundResource(R.drawable.ic_check_off);
            }
        }
        // Observed with the view's lifecycle owner. Each delivery replaces idealTypeInfo, which
        // the purchase prompt needs before it can show anything.
        viewModel.getTextRecord(63).observe(getViewLifecycleOwner(), response -> {
            parseResponse((TextRecord) response);
        });

        // Fills the shared customer-service footer from AppState.settingsJson, or hides it when
        // that JSON is absent.
        LinearLayout ll_cs = v.findViewById(R.id.include_bottom_cs);
        setupCustomerService(ll_cs);
        return v;
    }

    /** The name of condition type 0..12, in the order of the ideal-type rows. */
    private String getCategoryName(int type) {
        // Indexes the string array directly, so a type past its end throws
        // ArrayIndexOutOfBoundsException.
        return getResources().getStringArray(R.array.ideal_type_category_names)[type];
    }

    @Override
    public void initViews(View v) {
        // getArguments() must be non-null; a Bundle without "type" reads as 0, the single-choice
        // type 0.
        type = getArguments().getInt("type");
        Log.i("SomeDay", "init()_m_nType : " + type);

        ((TextView) v.findViewById(R.id.tv_type)).setText(getCategoryName(type) + " " + getString(R.string.setting));

        // Parallel id tables: row i of the shared row layout uses llyCategoryIds[i],
        // ivCategoryIds[i] and tvCategoryIds[i], and lineIds[i] is the separator below row i, so
        // there is one fewer separator than rows.
        int[] llyCategoryIds = {R.id.lly_category1, R.id.lly_category2, R.id.lly_category3, R.id.lly_category4, R.id.lly_category5,
                R.id.lly_category6, R.id.lly_category7, R.id.lly_category8, R.id.lly_category9};

        int[] lineIds = {R.id.iv_line1, R.id.iv_line2, R.id.iv_line3, R.id.iv_line4,
                R.id.iv_line5, R.id.iv_line6, R.id.iv_line7, R.id.iv_line8};

        int[] ivCategoryIds = {R.id.iv_category1, R.id.iv_category2, R.id.iv_category3, R.id.iv_category4, R.id.iv_category5,
                R.id.iv_category6, R.id.iv_category7, R.id.iv_category8, R.id.iv_category9};

        int[] tvCategoryIds = {R.id.tv_category1, R.id.tv_category2, R.id.tv_category3, R.id.tv_category4, R.id.tv_category5,
                R.id.tv_category6, R.id.tv_category7, R.id.tv_category8, R.id.tv_category9};

        RelativeLayout rly_content = (RelativeLayout) v.findViewById(R.id.rly_content);
        // Types 0, 6 and 11 share one single-choice layout. The content is added under rly_content
        // before any row lookup, since v.findViewById only finds views already in v's tree.
        if (type == 0 || type == 6 || type == 11) {
            // Inflating with a null parent drops the layout's own root params, so width and height
            // are given explicitly when adding the view.
            View view = View.inflate(getContext(), R.layout.layout_annual_income_setting, null);
            rly_content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else if (type == 1) {/**선호나이*/
            View view = View.inflate(getContext(), R.layout.layout_age_setting, null);
            rly_content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Type 1 binds its three rows here because its categoryCount below stays 0.
            for (int i = 0; i < 3; i++) {
                iv_check[i] = (ImageView) v.findViewById(ivCategoryIds[i]);
                tv_label[i] = (TextView) v.findViewById(tvCategoryIds[i]);
                Log.i("SomeDay", "m_ivCheck[i] : " + iv_check[i]);
            }

            tv_min_age[0] = (TextView) v.findViewById(R.id.tv_min_age1);
            tv_min_age[1] = (TextView) v.findViewById(R.id.tv_min_age2);
            tv_max_age[0] = (TextView) v.findViewById(R.id.tv_max_age1);
            tv_max_age[1] = (TextView) v.findViewById(R.id.tv_max_age2);

            v.findViewById(R.id.lly_category1).setOnClickListener(this);
            v.findViewById(R.id.lly_category2).setOnClickListener(this);
            v.findViewById(R.id.lly_category3).setOnClickListener(this);

            v.findViewById(R.id.ib_min_age1).setOnClickListener(this);
            v.findViewById(R.id.ib_min_age2).setOnClickListener(this);
            v.findViewById(R.id.ib_max_age1).setOnClickListener(this);
            v.findViewById(R.id.ib_max_age2).setOnClickListener(this);
        } else if (type == 2) {/**선호키*/
            View view = View.inflate(getContext(), R.layout.layout_height_setting, null);
            rly_content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The height and weight layouts bind only row 0, the no_matter row, so iv_check[1] and
            // up stay null for types 2 and 3.
            iv_check[0] = (ImageView) v.findViewById(R.id.iv_no_matter);
            tv_min_height = (TextView) v.findViewById(R.id.tv_min_height);
            tv_max_height = (TextView) v.findViewById(R.id.tv_max_height);

            v.findViewById(R.id.lly_no_matter).setOnClickListener(this);
            v.findViewById(R.id.ib_min_height).setOnClickListener(this);
            v.findViewById(R.id.ib_max_height).setOnClickListener(this);
        } else if (type == 3) {/**선호체중*/
            View view = View.inflate(getContext(), R.layout.layout_weight_setting, null);
            rly_content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            iv_check[0] = (ImageView) v.findViewById(R.id.iv_no_matter);
            tv_min_weight = (TextView) v.findViewById(R.id.tv_min_weight);
            tv_max_weight = (TextView) v.findViewById(R.id.tv_max_weight);

            v.findViewById(R.id.lly_no_matter).setOnClickListener(this);
            v.findViewById(R.id.ib_min_weight).setOnClickListener(this);
            v.findViewById(R.id.ib_max_weight).setOnClickListener(this);
        } else {/**선호체형,혈액형,종교,음주빈도,음주주량,학력,직업*/
            View view = View.inflate(getContext(), R.layout.layout_body_type_setting, null);
            rly_content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Rows per type; types 1, 2 and 3 keep 0 and skip the loop. Each count must match the
        // working flag array of its type, e.g. type 10 binds seven rows for the seven-entry
        // categoryFlags10.
        int categoryCount = 0;
        if (type == 0) {
            categoryCount = 3;
        } else if (type == 4) {
            categoryCount = 9;
        } else if (type == 5) {
            categoryCount = 5;
        } else if (type == 6) {
            categoryCount = 3;
        } else if (type == 7 || type == 8 || type == 9) {
            categoryCount = 6;
        } else if (type == 12) {
            categoryCount = 6;
        } else if (type == 10 || type == 11) {
            categoryCount = 7;
        }
        /**항목에 따라붙는 라인과 체크박스들을 등록한다.*/
        for (int i = 0; i < categoryCount; i++) {
            View view = v.findViewById(llyCategoryIds[i]);
            view.setOnClickListener(this);
            view.setVisibility(View.VISIBLE);

            // The last row has no separator: with categoryCount 5, only separators 0 to 3 become
            // visible.
            if (i < categoryCount - 1) {
                v.findViewById(lineIds[i]).setVisibility(View.VISIBLE);
            }
            iv_check[i] = (ImageView) v.findViewById(ivCategoryIds[i]);
            tv_label[i] = (TextView) v.findViewById(tvCategoryIds[i]);
            Log.i("SomeDay", "m_ivCheck[i] : " + iv_check[i]);
        }
        /**이용권 보유 여부를 확인한다.*/
        checkUserItems("ideal_type_setting_30_day");

        // The item check just above runs asynchronously, so editable stays false until its reply
        // arrives, and taps on locked types meanwhile open the purchase prompt.
        v.findViewById(R.id.ib_confirm).setOnClickListener(this);
    }

    /**
     * Asks the server through checkIfUserHasItems, with UserInfo.stepCount and the sku, whether
     * the item is available; only the success path changes editable.
     */
    private void checkUserItems(String sku) {
        Call<JsonObject> call = ((ApiService) (ApiClient.getInstance().create(ApiService.class))).consumeItem(
                "checkIfUserHasItems",
                UserInfo.stepCount,
                sku);
        // showLoading comes before enqueue, and both callbacks call resetDismissTimer after the
        // base ApiCallback handling.
        showLoading();
        call.enqueue(new ApiCallback(activity, "checkIfUserHasItems") {

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject resp) {
                super.onSuccess(resp);
                resetDismissTimer();

                // optBoolean defaults to false, so a missing or non-boolean "available" leaves
                // editing locked.
                boolean value = resp.optBoolean("available", false);
                resp.optString("message");

                editable = value;
            }
        });
    }

    /**
     * Set just before a dialog re-issues a back press, so the next handleBackPress returns true
     * without checking again.
     */
    private boolean skipExitCheck = false;

    /**
     * Returns true when leaving may proceed at once, and false only after it has shown the
     * apply-changes dialog. The checks run in order: saved or skipExitCheck, then
     * UserInfo.countAnswered() equal to 6, then hasChanges().
     */
    public boolean handleBackPress() {
        if (saved || skipExitCheck)
            return true;
        if (UserInfo.countAnswered() == 6)
            return true;

        if (hasChanges()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setMessage(R.string.you_want_to_apply_to_modify);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirm runs the same checks as onConfirmClicked, so applying from here
                    // accepts exactly what the confirm button accepts. A failed check only shows
                    // an alert, and the user stays on this screen.
                    if (type == 0 || type == 1) {
                        // A range with a minimum but no maximum is refused, slot 0 first: minAges
                        // {3, 0} with maxAges {0, 0} fails on slot 0 before slot 1 is looked at.
                        if (minAges[0] != 0 && maxAges[0] == 0) {
                            AppUtils.showAlert(getContext(), "연상의 나이 범위를 설정해 주세요.");
                        } else if (minAges[1] != 0 && maxAges[1] == 0) {
                            AppUtils.showAlert(getContext(), "연하의 나이 범위를 설정해 주세요.");
                        } else {
                            saveIdealType(1);
                        }
                    } else if (type == 2) {
                        // Height needs either a complete range or no_matter; a minimum without a
                        // maximum, or no bounds with row 0 cleared, is refused.
                        if (minHeight != 0 && maxHeight == 0) {
                            AppUtils.showAlert(getContext(), "최대 키를 선택해 주세요.");
                        } else if (minHeight == 0 && maxHeight == 0 && !iv_check[0].isSelected()) {
                            AppUtils.showAlert(getContext(), "이상형의 키를 선택해 주세요.");
                        } else {
                            saveIdealType(0);
                        }
                    } else if (type == 3) {
                        if (minWeight != 0 && maxWeight == 0) {
                            AppUtils.showAlert(getContext(), "최대 체중을 선택해 주세요.");
                        } else if (minWeight == 0 && maxWeight == 0 && !iv_check[0].isSelected()) {
                            AppUtils.showAlert(getContext(), "이상형의 체중을 선택해 주세요.");
                        } else {
                            saveIdealType(0);
                        }
                    } else if (type == 12) {
                        // Multi-choice types need at least one row selected, and the rows tested
                        // equal that type's row count, six for type 12.
                        if (!iv_check[0].isSelected() && !iv_check[1].isSelected() && !iv_check[2].isSelected()
                                && !iv_check[3].isSelected() && !iv_check[4].isSelected() && !iv_check[5].isSelected()) {
                            AppUtils.showAlert(getContext(), "이상형의 종교를 선택해 주세요.");
                        } else {
                            saveIdealType(0);
                        }
                    } else if (type == 10) {
                        if (!iv_check[0].isSelected() && !iv_check[1].isSelected() && !iv_check[2].isSelected()
                                && !iv_check[3].isSelected() && !iv_check[4].isSelected() && !iv_check[5].isSelected()
                                && !iv_check[6].isSelected()) {
                            AppUtils.showAlert(getContext(), "이상형의 직업을 선택해 주세요.");
                        } else {
                            saveIdealType(0);
                        }
                    } else if (type == 9) {
                        if (!iv_check[0].isSelected() && !iv_check[1].isSelected() && !iv_check[2].isSelected()
                                && !iv_check[3].isSelected() && !iv_check[4].isSelected() && !iv_check[5].isSelected()) {
                            AppUtils.showAlert(getContext(), "이상형의 학력을 선택해 주세요.");
                        } else {
                            saveIdealType(0);
                        }
                    } else if (type == 8) {
                        if (!iv_check[0].isSelected() && !iv_check[1].isSelected() && !iv_check[2].isSelected()
                                && !iv_check[3].isSelected() && !iv_check[4].isSelected() && !iv_check[5].isSelected()) {
                            AppUtils.showAlert(getContext(), "이상형의 음주량을 선택해 주세요.");
                        } else {
                            saveIdealType(0);
                        }
                    } else if (type == 7) {
                        if (!iv_check[0].isSelected() && !iv_check[1].isSelected() && !iv_check[2].isSelected()
                                && !iv_check[3].isSelected() && !iv_check[4].isSelected() && !iv_check[5].isSelected()) {
                            AppUtils.showAlert(getContext(), "이상형의 음주횟수를 선택해 주세요.");
                        } else {
                            saveIdealType(0);
                        }
                    } else if (type == 5) {
                        if (!iv_check[0].isSelected() && !iv_check[1].isSelected() && !iv_check[2].isSelected()
                                && !iv_check[3].isSelected() && !iv_check[4].isSelected()) {
                            AppUtils.showAlert(getContext(), "이상형의 혈액형을 선택해 주세요.");
                        } else {
                            saveIdealType(0);
                        }
                    } else if (type == 4) {
                        if (!iv_check[0].isSelected() && !iv_check[1].isSelected() && !iv_check[2].isSelected()
                                && !iv_check[3].isSelected() && !iv_check[4].isSelected() && !iv_check[5].isSelected()
                                && !iv_check[6].isSelected() && !iv_check[7].isSelected() && !iv_check[8].isSelected()) {
                            AppUtils.showAlert(getContext(), "이상형의 체형을 선택해 주세요.");
                        } else {
                            saveIdealType(0);
                        }
                    } else {
                        // Types 6 and 11, and any other type value, save without a check.
                        saveIdealType(0);
                    }
                }
            });
            // Cancel drops the edits: skipExitCheck lets the re-issued back press through. The
            // host context must be a MainActivity for the cast.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    skipExitCheck = true;
                    ((MainActivity) getContext()).onBackPressed();
                }
            });
            builder.show();
            // Tells the caller the back press was taken over by the dialog.
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The no_matter row of the height and weight layouts and the first row of the list layouts
        // both map to row 0; ids without a case are ignored.
        switch (v.getId()) {
            case R.id.ib_confirm:
                onConfirmClicked();
                break;
            case R.id.lly_no_matter:
                onCategorySelected(0);
                break;
            case R.id.lly_category1:
                onCategorySelected(0);
                break;
            case R.id.lly_category2:
                onCategorySelected(1);
                break;
            case R.id.lly_category3:
                onCategorySelected(2);
                break;
            case R.id.lly_category4:
                onCategorySelected(3);
                break;
            case R.id.lly_category5:
                onCategorySelected(4);
                break;
            case R.id.lly_category6:
                onCategorySelected(5);
                break;
            case R.id.lly_category7:
                onCategorySelected(6);
                break;
            case R.id.lly_category8:
                onCategorySelected(7);
                break;
            case R.id.lly_category9:
                onCategorySelected(8);
                break;
            // Age picker slot 0 is the '+' range and slot 1 the '-' range.
            case R.id.ib_min_age1: {
                showMinAgePicker(0);
                break;
            }
            case R.id.ib_min_age2: {
                showMinAgePicker(1);
                break;
            }
            case R.id.ib_max_age1: {
                showMaxAgePicker(0);
                break;
            }
            case R.id.ib_max_age2: {
                showMaxAgePicker(1);
                break;
            }
            case R.id.ib_min_height:
                showMinHeightPicker();
                break;
            case R.id.ib_max_height:
                showMaxHeightPicker();
                break;
            case R.id.ib_min_weight:
                showMinWeightPicker();
                break;
            case R.id.ib_max_weight:
                showMaxWeightPicker();
                break;
        }
    }

    /**
     * Validates the edited type and saves. Types 0 and 1 save with flag 1 and all others with flag
     * 0; saveIdealType forwards the flag as the last request argument.
     */
    private void onConfirmClicked() {
        if (type == 0 || type == 1) {/**나이*/
            if (minAges[0] != 0 && maxAges[0] == 0) {
                AppUtils.showAlert(getContext(), "연상의 나이 범위를 설정해 주세요.");
            } else if (minAges[1] != 0 && maxAges[1] == 0) {
                AppUtils.showAlert(getContext(), "연하의 나이 범위를 설정해 주세요.");
            } else {
                saveIdealType(1);
            }
        } else {/**키*/
            // Height and weight errors use a plain dialog with a confirm button rather than
            // AppUtils.showAlert; the rules match those in handleBackPress.
            if (type == 2) {
                // Example: minHeight 160 with maxHeight 0 asks for the maximum. Both bounds 0 with
                // no_matter selected saves, and the server receives 0 and 0.
                if (minHeight != 0 && maxHeight == 0) {
                    new AlertDialog.Builder(getContext()).setCancelable(false).setMessage("최대 키를 선택해 주세요.")
                            .setPositiveButton(R.string.confirm, null).show();

                } else if (minHeight == 0 && maxHeight == 0 && !iv_check[0].isSelected()) {
                    new AlertDialog.Builder(getContext()).setCancelable(false).setMessage("이상형의 키를 선택해 주세요.")
                            .setPositiveButton(R.string.confirm, null).show();
                } else {
                    saveIdealType(0);
                }
            }/**체중*/
            else if (type == 3) {
                if (minWeight != 0 && maxWeight == 0) {
                    new AlertDialog.Builder(getContext()).setCancelable(false).setMessage("최대 체중을 선택해 주세요.")
                            .setPositiveButton(R.string.confirm, null).show();
                } else if (minWeight == 0 && maxWeight == 0 && !iv_check[0].isSelected()) {
                    new AlertDialog.Builder(getContext()).setCancelable(false).setMessage("이상형의 체중을 선택해 주세요.")
                            .setPositiveButton(R.string.confirm, null).show();
                } else {
                    saveIdealType(0);
                }
            } else if (type == 12) {
                // Only bound rows are tested, since the entries past the row count are null; type
                // 12 has six.
                if (!iv_check[0].isSelected() && !iv_check[1].isSelected() && !iv_check[2].isSelected()
                        && !iv_check[3].isSelected() && !iv_check[4].isSelected() && !iv_check[5].isSelected()) {
                    AppUtils.showAlert(getContext(), "이상형의 종교를 선택해 주세요.");
                } else {
                    saveIdealType(0);
                }
            } else if (type == 10) {/**직업*/
                if (!iv_check[0].isSelected() && !iv_check[1].isSelected() && !iv_check[2].isSelected()
                        && !iv_check[3].isSelected() && !iv_check[4].isSelected() && !iv_check[5].isSelected()
                        && !iv_check[6].isSelected()) {
                    AppUtils.showAlert(getContext(), "이상형의 직업을 선택해 주세요.");
                } else {
                    saveIdealType(0);
                }
            } else if (type == 9) {/**학력*/
                if (!iv_check[0].isSelected() && !iv_check[1].isSelected() && !iv_check[2].isSelected()
                        && !iv_check[3].isSelected() && !iv_check[4].isSelected() && !iv_check[5].isSelected()) {
                    AppUtils.showAlert(getContext(), "이상형의 학력을 선택해 주세요.");
                } else {
                    saveIdealType(0);
                }
            } else if (type == 8) {/**음주량*/
                if (!iv_check[0].isSelected() && !iv_check[1].isSelected() && !iv_check[2].isSelected()
                        && !iv_check[3].isSelected() && !iv_check[4].isSelected() && !iv_check[5].isSelected()) {
                    AppUtils.showAlert(getContext(), "이상형의 음주량을 선택해 주세요.");
                } else {
                    saveIdealType(0);
                }
            } else if (type == 7) {/**음주횟수*/
                if (!iv_check[0].isSelected() && !iv_check[1].isSelected() && !iv_check[2].isSelected()
                        && !iv_check[3].isSelected() && !iv_check[4].isSelected() && !iv_check[5].isSelected()) {
                    AppUtils.showAlert(getContext(), "이상형의 음주횟수를 선택해 주세요.");
                } else {
                    saveIdealType(0);
                }
            } else if (type == 5) {/**혈액형*/
                if (!iv_check[0].isSelected() && !iv_check[1].isSelected() && !iv_check[2].isSelected()
                        && !iv_check[3].isSelected() && !iv_check[4].isSelected()) {
                    AppUtils.showAlert(getContext(), "이상형의 혈액형을 선택해 주세요.");
                } else {
                    saveIdealType(0);
                }
            } else if (type == 4) {/**체형*/
                if (!iv_check[0].isSelected() && !iv_check[1].isSelected() && !iv_check[2].isSelected()
                        && !iv_check[3].isSelected() && !iv_check[4].isSelected() && !iv_check[5].isSelected()
                        && !iv_check[6].isSelected() && !iv_check[7].isSelected() && !iv_check[8].isSelected()) {
                    AppUtils.showAlert(getContext(), "이상형의 체형을 선택해 주세요.");
                } else {
                    saveIdealType(0);
                }
            } else {
                saveIdealType(0);
            }
        }

    }

    /**
     * Applies a tap on row index for the current type, updating icons and the working fields;
     * nothing reaches the server until a save.
     */
    private void onCategorySelected(int index) {
        Log.e("SomeDay", "index = " + index);
        // Rows of types 0 and 1 can be changed without the item, though the age pickers of type 1
        // check editable on their own. Every other type opens the purchase prompt until
        // checkUserItems has set editable.
        if (!editable
                && (type == 2
                || type == 3
                || type == 4
                || type == 5
                || type == 6
                || type == 7
                || type == 8
                || type == 9
                || type == 10
                || type == 11
                || type == 12)) {
            showPurchaseDialog();
            return;
        }
        // Single choice: tapping the marked row does nothing, and any other row becomes the only
        // marked one. The loop stops at the first null slot, so only the three bound rows are
        // touched.
        if (type == 0) {
            if (iv_check[index].isSelected()) return;

            for (int i = 0; i < iv_check.length; i++) {
                if (iv_check[i] == null) break;
                iv_check[i].setSelected(i == index);
                iv_check[i].setBackgroundResource(i == index ? R.drawable.ic_check2_on : R.drawable.ic_check2_off);
            }
            selectedIndex = index;

            if (iv_check[index].isSelected())
                iv_check[index].setBackgroundResource(R.drawable.ic_check2_on);
            else
                iv_check[index].setBackgroundResource(R.drawable.ic_check2_off);
        } else if (type == 1) {/**나이*/
            // Multiple choice that cannot become empty: a selected row is turned off only if some
            // other row is still selected. E.g. with only row 1 selected, tapping row 1 returns
            // with nothing changed.
            boolean skip = false;
            if (iv_check[index].isSelected()) {
                for (int i = 0; i < checkedFlags.length; i++) {
                    if (index == i || !iv_check[i].isSelected()) continue;
                    skip = true;
                    break;
                }
                if (!skip) return;
            }

            iv_check[index].setSelected(!iv_check[index].isSelected());
            checkedFlags[index] = iv_check[index].isSelected();

            if (iv_check[index].isSelected()) {
                iv_check[index].setBackgroundResource(R.drawable.ic_check_on);
            } else {
                iv_check[index].setBackgroundResource(R.drawable.ic_check_off);

                // Turning off row 0 clears the '+' range and turning off row 2 clears the '-'
                // range, in labels and working values, so a range whose row is off is not saved;
                // row 1 has no range.
                if (index == 0) {
                    tv_min_age[0].setText("");
                    tv_max_age[0].setText("");
                    minAges[0] = 0;
                    maxAges[0] = 0;
                } else if (index == 2) {
                    tv_min_age[1].setText("");
                    tv_max_age[1].setText("");
                    minAges[1] = 0;
                    maxAges[1] = 0;
                } else {
                    Log.e("SomeDay", "m_arrAge[index] = " + index);
                }
            }
        } else if (type == 2) {/**키*/
            // Row 0 toggles no_matter, and any other index only selects that row. Either way both
            // bounds and labels are cleared, so switching no_matter on or off discards a picked
            // range.
            if (index == 0) {
                iv_check[index].setSelected(!iv_check[index].isSelected());
            } else {
                iv_check[index].setSelected(iv_check[index].isSelected());
                iv_check[index].setSelected(true);
            }
            // UserInfo.answeredFlags[0] follows the new no_matter state at once, before any save.
            if (iv_check[0].isSelected()) {
                UserInfo.answeredFlags[0] = true;
            } else {
                UserInfo.answeredFlags[0] = false;
            }
            minHeight = 0;
            maxHeight = 0;
            tv_min_height.setText("");
            tv_max_height.setText("");
            if (iv_check[0].isSelected())
                iv_check[0].setBackgroundResource(R.drawable.ic_check_on);
            else
                iv_check[0].setBackgroundResource(R.drawable.ic_check_off);
        } else if (type == 3) {/**체중*/
            // Weight mirrors height and keeps its answered state in slot 1.
            if (index == 0) {
                iv_check[index].setSelected(!iv_check[index].isSelected());
            } else {
                iv_check[index].setSelected(iv_check[index].isSelected());
                iv_check[index].setSelected(true);
            }
            if (iv_check[0].isSelected()) {
                UserInfo.answeredFlags[1] = true;
            } else {
                UserInfo.answeredFlags[1] = false;
            }
            minWeight = 0;
            maxWeight = 0;
            tv_min_weight.setText("");
            tv_max_weight.setText("");
            if (iv_check[0].isSelected())
                iv_check[0].setBackgroundResource(R.drawable.ic_check_on);
            else
                iv_check[0].setBackgroundResource(R.drawable.ic_check_off);
        }/**체형,혈액형,종교,음주빈도,음주주량,학력,직업*/
        else if (type == 4 || type == 5 || type == 7 || type == 8
                || type == 9 || type == 10 || type == 12) {
            // Tapping an already selected no_matter row only flips its selected state and returns,
            // before any redraw or copy into the working array.
            if (index == 0 && iv_check[index].isSelected()) {
                int type = this.type;
                if (type == 4 || type == 5 || type == 7 || type == 8
                        || type == 9 || type == 10 || type == 12) {
                    if (index == 0) {
                        iv_check[index].setSelected(!iv_check[index].isSelected());
                    } else {
                        iv_check[index].setSelected(iv_check[index].isSelected());
                        iv_check[index].setSelected(true);
                    }
                }
                return;
            }
            // Answered slots per type: 4 uses 2, 5 uses 3, 7 uses 5, 8 uses 6, 9 uses 7, 10 uses 8
            // and 12 uses 10, while 6 uses 4, 11 uses 9, height 0 and weight 1. Here each is set
            // from row 0 as it stands before this tap.
            if (type == 4) {
                if (iv_check[0].isSelected()) {
                    UserInfo.answeredFlags[2] = true;
                } else {
                    UserInfo.answeredFlags[2] = false;
                }
            }
            if (type == 5) {
                if (iv_check[0].isSelected()) {
                    UserInfo.answeredFlags[3] = true;
                } else {
                    UserInfo.answeredFlags[3] = false;
                }
            }
            if (type == 7) {
                if (iv_check[0].isSelected()) {
                    UserInfo.answeredFlags[5] = true;
                } else {
                    UserInfo.answeredFlags[5] = false;
                }
            }
            if (type == 8) {
                if (iv_check[0].isSelected()) {
                    UserInfo.answeredFlags[6] = true;
                } else {
                    UserInfo.answeredFlags[6] = false;
                }
            }
            if (type == 9) {
                if (iv_check[0].isSelected()) {
                    UserInfo.answeredFlags[7] = true;
                } else {
                    UserInfo.answeredFlags[7] = false;
                }
            }
            if (type == 10) {
                if (iv_check[0].isSelected()) {
                    UserInfo.answeredFlags[8] = true;
                } else {
                    UserInfo.answeredFlags[8] = false;
                }
            }
            if (type == 12) {
                if (iv_check[0].isSelected()) {
                    UserInfo.answeredFlags[10] = true;
                } else {
                    UserInfo.answeredFlags[10] = false;
                }
            }
            // Applies the tap, counting bound rows and selected rows. Tapping row 0 first clears
            // every other row; tapping another row toggles just that row.
            int totalCount = 0;
            int selectedCount = 0;
            for (int i = 0; i < iv_check.length; i++) {
                if (iv_check[i] == null)
                    break;
                // Trace for index 0 with row 0 off: row 0 is set on, then toggled off as the
                // tapped row, and all other rows are off. selectedCount is 0, so the fallback
                // below turns row 0 back on alone.
                if (index == 0)
                    iv_check[i].setSelected(i == 0);
                if (i == index)
                    iv_check[i].setSelected(!iv_check[i].isSelected());
                else
                    iv_check[i].setSelected(iv_check[i].isSelected());

                if (iv_check[i].isSelected())
                    selectedCount++;
                totalCount++;
            }
            Log.i("SomeDay", "totalCount = " + totalCount);
            // No selection falls back to no_matter, and all but one row selected collapses to
            // no_matter alone; otherwise no_matter is cleared. Type 5, five rows: rows 1 to 3 on,
            // tap row 4, count 4 = 5 - 1, so only row 0 stays on. Row 0 on and row 2 tapped gives
            // count 2, so row 0 is cleared and row 2 remains.
            if (selectedCount == 0)
                iv_check[0].setSelected(true);
            else if (selectedCount == totalCount - 1) {
                // 나머지 항목이 모두 선택되면 '상관없음'만 선택한다.
                iv_check[0].setSelected(true);
                for (int i = 1; i < iv_check.length; i++) {
                    if (iv_check[i] == null) break;
                    iv_check[i].setSelected(false);
                }
            } else
                iv_check[0].setSelected(false);

            // Redraws every bound row and copies the final state into the type's working array by
            // index; each array must be at least as long as the bound row count.
            for (int i = 0; i < this.iv_check.length; i++) {
                if (this.iv_check[i] == null) break;
                this.iv_check[i].setBackgroundResource(this.iv_check[i].isSelected() ? R.drawable.ic_check_on : R.drawable.ic_check_off);

                if (this.type == 4)
                    bodyTypeFlags[i] = this.iv_check[i].isSelected();
                else if (this.type == 5)
                    incomeFlags[i] = this.iv_check[i].isSelected();
                else if (this.type == 7)//음주횟수
                    categoryFlags7[i] = this.iv_check[i].isSelected();
                else if (this.type == 8)//음주주량
                    categoryFlags8[i] = this.iv_check[i].isSelected();
                else if (this.type == 9)//학력
                    categoryFlags9[i] = this.iv_check[i].isSelected();
                else if (this.type == 10)//직업
                    categoryFlags10[i] = this.iv_check[i].isSelected();
                else if (this.type == 12)//종교
                    categoryFlags12[i] = this.iv_check[i].isSelected();
            }

            if (iv_check[index].isSelected())
                iv_check[index].setBackgroundResource(R.drawable.ic_check_on);
            else
                iv_check[index].setBackgroundResource(R.drawable.ic_check_off);
        }
        else if (type == 6) {
            // Types 6 and 11 act like type 0, but first record in answeredFlags whether no_matter
            // was marked before this tap.
            if (iv_check[index].isSelected()) return;

            if (iv_check[0].isSelected()) {
                UserInfo.answeredFlags[4] = true;
            } else {
                UserInfo.answeredFlags[4] = false;
            }

            for (int i = 0; i < iv_check.length; i++) {
                if (iv_check[i] == null) break;
                iv_check[i].setSelected(i == index);
                iv_check[i].setBackgroundResource(i == index ? R.drawable.ic_check2_on : R.drawable.ic_check2_off);
            }
            // selectedIncome is sent right after the type 5 flag string in the save request.
            selectedIncome = index;

            if (iv_check[index].isSelected())
                iv_check[index].setBackgroundResource(R.drawable.ic_check2_on);
            else
                iv_check[index].setBackgroundResource(R.drawable.ic_check2_off);
        } else if (type == 11) {
            if (iv_check[index].isSelected()) return;

            if (iv_check[0].isSelected()) {
                UserInfo.answeredFlags[9] = true;
            } else {
                UserInfo.answeredFlags[9] = false;
            }

            for (int i = 0; i < iv_check.length; i++) {
                if (iv_check[i] == null) break;
                iv_check[i].setSelected(i == index);
                iv_check[i].setBackgroundResource(i == index ? R.drawable.ic_check2_on : R.drawable.ic_check2_off);
            }
            // selectedCategory11 is sent between the type 10 and type 12 flag strings.
            selectedCategory11 = index;

            if (iv_check[index].isSelected())
                iv_check[index].setBackgroundResource(R.drawable.ic_check2_on);
            else
                iv_check[index].setBackgroundResource(R.drawable.ic_check2_off);
        }
    }

    /**
     * Sends every condition, not only the edited one, in one modifyIdealTypeInfo request. Flag
     * arrays travel as comma-separated digits: checkedFlags {true, false, true} becomes "1,0,1".
     */
    private void saveIdealType(final int flag) {
        String strCategoryFlag1 = "";
        for (int i = 0; i < checkedFlags.length; i++) {
            // A comma goes before every entry except the first.
            if (strCategoryFlag1.length() != 0)
                strCategoryFlag1 += ",";

            strCategoryFlag1 += checkedFlags[i] ? "1" : "0";
        }
        String strCategoryFlag2 = "";
        // With only row 0 set, the nine type 4 flags become "1,0,0,0,0,0,0,0,0".
        for (int i = 0; i < bodyTypeFlags.length; i++) {
            if (strCategoryFlag2.length() != 0)
                strCategoryFlag2 += ",";

            strCategoryFlag2 += bodyTypeFlags[i] ? "1" : "0";
        }
        String strCategoryFlag3 = "";
        for (int i = 0; i < incomeFlags.length; i++) {
            if (strCategoryFlag3.length() != 0)
                strCategoryFlag3 += ",";
            strCategoryFlag3 += incomeFlags[i] ? "1" : "0";
        }
        String strCategoryFlag7 = "";
        for (int i = 0; i < categoryFlags7.length; i++) {
            if (strCategoryFlag7.length() != 0)
                strCategoryFlag7 += ",";
            strCategoryFlag7 += categoryFlags7[i] ? "1" : "0";
        }
        String strCategoryFlag8 = "";
        for (int i = 0; i < categoryFlags8.length; i++) {
            if (strCategoryFlag8.length() != 0)
                strCategoryFlag8 += ",";
            strCategoryFlag8 += categoryFlags8[i] ? "1" : "0";
        }
        String strCategoryFlag9 = "";
        for (int i = 0; i < categoryFlags9.length; i++) {
            if (strCategoryFlag9.length() != 0)
                strCategoryFlag9 += ",";
            strCategoryFlag9 += categoryFlags9[i] ? "1" : "0";
        }
        String strCategoryFlag10 = "";
        for (int i = 0; i < categoryFlags10.length; i++) {
            if (strCategoryFlag10.length() != 0)
                strCategoryFlag10 += ",";
            strCategoryFlag10 += categoryFlags10[i] ? "1" : "0";
        }
        String strCategoryFlag12 = "";
        for (int i = 0; i < categoryFlags12.length; i++) {
            if (strCategoryFlag12.length() != 0)
                strCategoryFlag12 += ",";
            strCategoryFlag12 += categoryFlags12[i] ? "1" : "0";
        }


        // Argument order matters to the endpoint: the '+' and '-' minimum ages come before the two
        // maximums, the weight pair follows the height pair, and flag comes last.
        Call<JsonObject> call = ((ApiService) (ApiClient.getInstance().create(ApiService.class)))
                .updatePartnerPrefs(
                        "modifyIdealTypeInfo",
                        UserInfo.stepCount,
                        selectedIndex,
                        strCategoryFlag1,
                        minAges[0],
                        minAges[1],
                        maxAges[0],
                        maxAges[1],
                        minHeight,
                        maxHeight,
                        minWeight,
                        maxWeight,    //체중
                        strCategoryFlag2,
                        strCategoryFlag3,
                        selectedIncome,
                        strCategoryFlag7,
                        strCategoryFlag8,
                        strCategoryFlag9,
                        strCategoryFlag10,
                        selectedCategory11,
                        strCategoryFlag12,
                        flag
                );
        showLoading();
        // As in checkUserItems, both callbacks call resetDismissTimer after the base handling.
        call.enqueue(new ApiCallback(activity, "modifyIdealTypeInfo") {

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject resp) {
                super.onSuccess(resp);
                resetDismissTimer();

                // Only result 0 commits the edits: the working fields are copied back into
                // UserInfo, so hasChanges turns false and the next onCreateView restores these
                // values. Results 100 and 101 show their own dialogs; any other value gets only
                // the base handling.
                int resultCode = ApiClient.parseResult(resp).resultValue;
                if (resultCode == 0) {
                    UserInfo.stepIndex = selectedIndex;
                    // checkedFlags is written both to UserInfo.categoryFlags and to paused,
                    // loading and searching, the three that onCreateView reads.
                    for (int i = 0; i < checkedFlags.length; i++) {
                        UserInfo.categoryFlags[i] = checkedFlags[i];
                        if (i == 0) {
                            UserInfo.paused = checkedFlags[i];
                        } else if (i == 1) {
                            UserInfo.loading = checkedFlags[i];
                        } else {
                            UserInfo.searching = checkedFlags[i];
                        }
                    }
                    // Signed ages go back as stored, with slot 1 still negative.
                    for (int i = 0; i < minAges.length; i++) {
                        UserInfo.minScores[i] = minAges[i];
                        UserInfo.maxScores[i] = maxAges[i];
                    }

                    UserInfo.minHeight = minHeight;
                    UserInfo.maxHeight = maxHeight;

                    UserInfo.minAge = minWeight;
                    UserInfo.maxAge = maxWeight;
                    // These loops reverse onCreateView's copies, with the same array pairings.
                    for (int i = 0; i < bodyTypeFlags.length; i++) {
                        UserInfo.ageFlags[i] = bodyTypeFlags[i];
                    }
                    for (int i = 0; i < incomeFlags.length; i++) {
                        UserInfo.typeFlags[i] = incomeFlags[i];
                    }
                    UserInfo.typeIndex = selectedIncome;

                    for (int i = 0; i < categoryFlags7.length; i++) {
                        UserInfo.levelFlags[i] = categoryFlags7[i];
                        UserInfo.weightFlags[i] = categoryFlags8[i];
                        UserInfo.incomeFlags[i] = categoryFlags9[i];
                    }
                    for (int i = 0; i < categoryFlags10.length; i++) {
                        UserInfo.educationFlags[i] = categoryFlags10[i];
                    }
                    UserInfo.ageGroup = selectedCategory11;
                    for (int i = 0; i < categoryFlags12.length; i++) {
                        UserInfo.smokingFlags[i] = categoryFlags12[i];
                    }

                    // The back press fired from the message dialog then passes handleBackPress
                    // without a prompt.
                    saved = true;

                    // Shows the server's result_msg in a dialog that cannot be cancelled and
                    // closes only through confirm.
                    String message = JsonUtils.getString(resp, "result_msg");

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(message);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // The fragment may be detached by the time confirm is pressed;
                                // getContext() is then null and nothing happens, and a failing
                                // cast is caught and printed.
                                if (getContext() != null)
                                    ((MainActivity) getContext()).onBackPressed();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                } else if (resultCode == 100) {
                    // Result 100 opens the max-six-selection dialog and result 101 an age alert.
                    showMaxSelectionDialog();
                } else if (resultCode == 101) {
                    AppUtils.showAlertRes(getContext(), R.string.age_check);
                }
            }
        });

        // These logs run right after enqueue, before any reply.
        Log.i("SomeDay", "min_age1 = " + minAges[0]);
        Log.i("SomeDay", "min_age2 = " + minAges[1]);
        Log.i("SomeDay", "max_age1 = " + maxAges[0]);
        Log.i("SomeDay", "max_age2 = " + maxAges[1]);
    }

    /**
     * Picking a minimum stores it signed and clears that slot's maximum, so an old range cannot
     * outlive its minimum. It also marks the matching row, row 0 for slot 0 and row 2 for slot 1,
     * and updates checkedFlags. Example: slot 1, third item, gives minAges[1] = -3.
     */
    private void showMinAgePicker(final int index) {
        if(!editable){
            showPurchaseDialog();
            return;
        }

        // Items read '+1' to '+12' for slot 0 and '-1' to '-12' for slot 1, each followed by the
        // age unit string.
        String[] items = new String[12];
        for (int i = 0; i < items.length; i++) {
            items[i] = (index == 0 ? "+" : "-") + (i + 1) + getString(R.string.age_unit);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // which is 0-based, hence which + 1.
                minAges[index] = index != 0 ? (which + 1) * -1 : which + 1;
                tv_min_age[index].setText(items[which]);

                tv_max_age[index].setText("");
                maxAges[index] = 0;

                if (index == 0) {
                    iv_check[0].setSelected(true);
                    iv_check[0].setBackgroundResource(R.drawable.ic_check_on);
                    // checkedFlags follows the row, so hasChanges and saveIdealType see it as
                    // chosen.
                    checkedFlags[0] = iv_check[0].isSelected();
                } else if (index == 1) {
                    iv_check[2].setSelected(true);
                    iv_check[2].setBackgroundResource(R.drawable.ic_check_on);
                    checkedFlags[2] = iv_check[2].isSelected();
                } else {
                    Log.e("SomeDay", "onMinAge(index) = " + index);
                }
            }
        });
        builder.show();
    }

    /**
     * Maximums run 4 to 15 and need a minimum first. A choice is refused when it is below the
     * minimum or less than 3 above it: with minimum 5, picking 7 is refused (7 - 5 = 2) and 8 is
     * stored, as -8 in slot 1.
     */
    private void showMaxAgePicker(final int index) {
        if(!editable){
            showPurchaseDialog();
            return;
        }
        if (minAges[index] == 0) {
            AppUtils.showAlertRes(getContext(), R.string.please_select_min_age);
            return;
        }

        String[] items = new String[12];
        for (int i = 0; i < items.length; i++) {
            items[i] = (index == 0 ? "+" : "-") + (i + 4) + getString(R.string.age_unit);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Magnitudes are compared because slot 1 values are negative.
                if (Math.abs(minAges[index]) > (which + 4)) {
                    AppUtils.showAlertRes(getContext(), R.string.max_age_must_great_than_min_age);
                    return;
                }
                else if ((which + 4) - Math.abs(minAges[index]) < 3) {
                    AppUtils.showAlertRes(getContext(), R.string.age_setting_tip);
                    return;
                }
                maxAges[index] = index != 0 ? (which + 4) * -1 : (which + 4);
                tv_max_age[index].setText(items[which]);

            }
        });
        builder.show();
    }

    /**
     * Minimum heights run 150 to 175 (26 items) for genderCode 1 and 170 to 190 (21 items)
     * otherwise. Choosing one clears no_matter's selected state and the maximum.
     */
    private void showMinHeightPicker() {
        if(!editable){
            showPurchaseDialog();
            return;
        }

        int count;
        if (UserInfo.genderCode == 1) {
            count = 26;
        } else {
            count = 21;
        }
        // The labels are decimal strings parsed back with Integer.valueOf, so a stored value
        // always equals its label.
        final String[] heights = new String[count];
        for (int i = 0; i < heights.length; i++) {
            heights[i] = "" + (i + (UserInfo.genderCode == 1 ? 150 : 170));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(heights, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                iv_check[0].setSelected(false);
                minHeight = Integer.valueOf(heights[which]);
                tv_min_height.setText(heights[which]);

                tv_max_height.setText("");
                maxHeight = 0;
            }
        });
        builder.show();
    }

    /**
     * Maximum heights run 154 to 183 (30 items) for genderCode 1 and 174 to 194 (21 items)
     * otherwise, and need a minimum first. The maximum must be at least 4 above the minimum: with
     * minimum 160, 163 is refused and 164 accepted.
     */
    private void showMaxHeightPicker() {
        if(!editable){
            showPurchaseDialog();
            return;
        }
        if (minHeight == 0) {
            AppUtils.showAlertRes(getContext(), R.string.please_select_min_height);
            return;
        }

        int count;
        if (UserInfo.genderCode == 1) {
            count = 30;
        } else {
            count = 21;
        }
        final String[] heights = new String[count];
        for (int i = 0; i < heights.length; i++) {
            heights[i] = "" + ((i + (UserInfo.genderCode == 1 ? 154 : 174)));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(heights, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (minHeight > Integer.valueOf(heights[which])) {
                    AppUtils.showAlertRes(getContext(), R.string.max_height_must_great_than_min_height);
                    return;
                }

                // Past the first check the difference is at least 0, so only differences 0 to 3
                // reach the range alert.
                int curValue = Integer.valueOf(heights[which]);
                if (curValue - minHeight < 4) {
                    AppUtils.showAlertRes(getContext(), R.string.height_range_must_be_five_over);
                    return;
                }

                maxHeight = Integer.valueOf(heights[which]);
                tv_max_height.setText(heights[which]);

                // With a full range set, no_matter is no longer the answer, so answered slot 0 is
                // cleared.
                UserInfo.answeredFlags[0] = false;
            }
        });
        builder.show();
    }

    /**
     * 31 minimum weights: 40 to 70 for genderCode 1 and 60 to 90 otherwise. Choosing one clears
     * no_matter's selected state and the maximum.
     */
    private void showMinWeightPicker() {
        if(!editable){
            showPurchaseDialog();
            return;
        }
        final String[] weights = new String[31];
        for (int i = 0; i < weights.length; i++) {
            weights[i] = "" + ((i) + (UserInfo.genderCode == 1 ? 40 : 60));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(weights, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                iv_check[0].setSelected(false);
                minWeight = Integer.valueOf(weights[which]);
                tv_min_weight.setText(weights[which]);

                tv_max_weight.setText("");
                maxWeight = 0;
            }
        });
        builder.show();
    }

    /**
     * 31 maximum weights: 47 to 77 for genderCode 1 and 67 to 97 otherwise, with a minimum needed
     * first. The maximum must be at least 7 above the minimum: with minimum 50, 56 is refused and
     * 57 accepted.
     */
    private void showMaxWeightPicker() {
        if(!editable){
            showPurchaseDialog();
            return;
        }
        if (minWeight == 0) {
            AppUtils.showAlertRes(getContext(), R.string.please_select_min_weight);
            return;
        }

        final String[] weights = new String[31];
        for (int i = 0; i < weights.length; i++) {
            weights[i] = "" + ((i) + (UserInfo.genderCode == 1 ? 47 : 67));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setItems(weights, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (minWeight > Integer.valueOf(weights[which])) {
                    AppUtils.showAlertRes(getContext(), R.string.max_weight_must_great_than_weight_age);
                    return;
                }

                int curValue = Integer.valueOf(weights[which]);
                if (curValue - minWeight < 7) {
                    AppUtils.showAlertRes(getContext(), R.string.weight_range_must_be_eight_over);
                    return;
                }
                maxWeight = Integer.valueOf(weights[which]);
                tv_max_weight.setText(weights[which]);

                // Answered slot 1 is cleared once a full weight range is set.
                UserInfo.answeredFlags[1] = false;
            }
        });
        builder.show();
    }

    /**
     * A null record changes nothing, and invalid JSON is ignored, leaving the previous value, or
     * null, in place.
     */
    private void parseResponse(TextRecord tr) {
        if (tr != null) {
            try {
                idealTypeInfo = new JSONObject(tr.getValueText());
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Builds the footer from three settings strings. Each listed substring of text_cs1 is made
     * bold and coloured with text_cs1_bold_color, while text_cs2 substrings are only bolded.
     * Tapping the footer opens page 39 with from = 18.
     */
    private void setupCustomerService(View v) {
        JSONObject json = AppState.settingsJson;
        if (json != null) {
            String text1 = json.optString("text_cs1");
            String text2 = json.optString("text_cs2");
            String text3 = json.optString("cs_btn_title");
            String text1BoldColor = json.optString("text_cs1_bold_color");
            // optJSONArray returns null when a list is missing, and the text is then shown without
            // spans.
            JSONArray text1_bolds = json.optJSONArray("text_cs1_bold_arr");
            JSONArray text2_bolds = json.optJSONArray("text_cs2_bold_arr");

            SpannableStringBuilder ssb1 = new SpannableStringBuilder(text1);
            if (text1_bolds != null) {
                for (int i = 0; i < text1_bolds.length(); i++) {
                    String text = text1_bolds.optString(i);
                    AppUtils.setFontSpan(activity, ssb1, text1, text, AppUtils.fontStyleBold);
                    AppUtils.setColorSpanByHex(ssb1, text1, text, text1BoldColor);
                }
            }

            AnyTextView tv_1 = (AnyTextView) v.findViewById(R.id.ATV_cs_1);
            AnyTextView tv_2 = (AnyTextView) v.findViewById(R.id.ATV_cs_2);
            AnyTextView tv_3 = (AnyTextView) v.findViewById(R.id.ATV_cs_btn);
            RelativeLayout bottomCs = (RelativeLayout) v.findViewById(R.id.RL_bottom_cs);

            tv_1.setText(ssb1);

            SpannableStringBuilder ssb2 = new SpannableStringBuilder(text2);
            if (text2_bolds != null) {
                for (int i = 0; i < text2_bolds.length(); i++) {
                    String text = text2_bolds.optString(i);
                    AppUtils.setFontSpan(activity, ssb2, text2, text, AppUtils.fontStyleBold);
                }
            }
            tv_2.setText(ssb2);
            tv_3.setText(text3);

            bottomCs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle b = new Bundle();
                    b.putInt("from", 18);
                    // The footer tap navigates only when the host activity is a MainActivity.
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).navigateToPage(39, b);
                    }
                }
            });
            // The footer becomes visible only when the settings JSON exists.
            v.setVisibility(View.VISIBLE);
        } else if (v != null){
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Offers the 30-day item to a user who lacks it; without an ideal_type_setting object in
     * idealTypeInfo nothing is shown.
     */
    private void showPurchaseDialog() {
        JSONObject json = null;
        if (idealTypeInfo != null) {
            json = idealTypeInfo.optJSONObject("ideal_type_setting");
        } else {
            // Runs when text record 63 has not arrived or did not parse; json stays null, so no
            // dialog is built.
            goBackDeferred();
        }

        if (json != null) {
            // The "male" text is used for any genderCode other than 2, with confirm and cancel as
            // the default button labels.
            String message = json.optString("male");
            String positive = getString(R.string.confirm);
            String negative = getString(R.string.cancel);
            // For genderCode 2, the _heart_ placeholder is replaced with UserInfo.progressStep
            // when it covers the item's heart cost, and with the shortfall otherwise. Example:
            // heart cost 50 and progressStep 30 insert 20.
            if(UserInfo.genderCode == 2){
                StoreItem item = app.findStoreItemBySku("ideal_type_setting_30_day");
                if(item.buyHeartCount <= UserInfo.progressStep){//가능
                    message = json.optString("female_heart_enough");
                    message = message.replace("_heart_", AppUtils.formatWithCommas(String.valueOf(UserInfo.progressStep)));
                } else {
                    message = json.optString("female_heart_not_enough");
                    int need = item.buyHeartCount - UserInfo.progressStep;
                    message = message.replace("_heart_", AppUtils.formatWithCommas(String.valueOf(need)));
                    // In the shortfall case the buttons become collect-heart and item-purchase,
                    // which the click handlers below recognise by their label text.
                    positive = getString(R.string.collect_heart);
                    negative = getString(R.string.item_purchase);
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setCancelable(false);
            builder.setMessage(message);
            // Effectively final copies, so the anonymous listeners can capture the chosen labels.
            String finalNegative = negative;
            builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // The negative button opens the store unless it still carries the cancel
                    // label, which happens only in the shortfall case.
                    if (!finalNegative.equals(getString(R.string.cancel))){
                        openStore();
                    }
                }
            });
            String finalPositive = positive;
            builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The collect-heart label leads to page 5 and then page 7 with from = 2 and
                    // tab = 1; any other positive label, such as confirm, opens the store.
                    if(finalPositive.equals(getString(R.string.collect_heart))) {//하트 모으기 이동
                        Bundle b = new Bundle();
                        b.putInt("from", 2);
                        b.putInt("tab", 1);

                        ((MainActivity) activity).detachTabFragments();
                        ((MainActivity) activity).navigateToPage(5, null);

                        // The second navigation is posted at least 200 ms later on the main
                        // looper, so it runs after the first call has returned.
                        final Handler handler = new Handler(Looper.getMainLooper());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity) activity).navigateToPage(7, b);
                            }
                        }, 200);
                    } else {//상점이동
                        openStore();
                    }
                }
            });
            builder.show();
        }
    }

    /**
     * Store access is refused with an alert for scoreValue 0, 1, 6, 3 and 4. Any other value opens
     * page 5, followed 200 ms later by page 6 with from = 5 and this item's sku.
     */
    private void openStore() {
        if (UserInfo.scoreValue == 0
                || UserInfo.scoreValue == 1
                || UserInfo.scoreValue == 6) {//승인대기
            AppUtils.showAlertRes(getContext(), R.string.can_use_store_after_profile_approval);
        } else if (UserInfo.scoreValue == 3) {//홀딩
            AppUtils.showAlert(getContext(), "홀딩 상태에서는 이용하실 수 없습니다.");
        } else if (UserInfo.scoreValue == 4) {//이용정지
            AppUtils.showAlert(getContext(), "이용정지 상태에서는 이용하실 수 없습니다.");
        } else {
            final Bundle b = new Bundle();
            b.putInt("from", 5);
            b.putString("sku", "ideal_type_setting_30_day");

            ((MainActivity) activity).detachTabFragments();
            ((MainActivity) activity).navigateToPage(5, null);

            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((MainActivity) activity).navigateToPage(6, b);
                }
            }, 200);
        }
    }

    /**
     * Compares only the edited type's working values with UserInfo and ignores the other
     * conditions. Example: type 2 with minHeight 160 against a stored 0 returns true.
     */
    private boolean hasChanges() {
        boolean changed = false;
        if (this.type == 0) {
            if (selectedIndex != UserInfo.stepIndex) {
                changed = true;
            }
        } else if (this.type == 1) {
            // Type 1 counts as changed if any row flag or any age bound differs.
            for (int i = 0; i < checkedFlags.length; i++) {
                if (i == 0) {
                    if (checkedFlags[i] != UserInfo.paused) {
                        changed = true;
                        break;
                    }
                } else if (i == 1) {
                    if (checkedFlags[i] != UserInfo.loading) {
                        changed = true;
                        break;
                    }
                } else {
                    if (checkedFlags[i] != UserInfo.searching) {
                        changed = true;
                        break;
                    }
                }
            }
            // Unlike the later branches, this loop never returns early; a mismatch in either slot
            // sets changed.
            for (int i = 0; i < minAges.length; i++) {
                if (minAges[i] != UserInfo.minScores[i]) {
                    changed = true;
                }
                if (maxAges[i] != UserInfo.maxScores[i]) {
                    changed = true;
                }
            }
        } else if (this.type == 2) {
            // Any differing bound returns true at once.
            if (minHeight != UserInfo.minHeight) {
                changed = true;
                return changed;
            }
            if (maxHeight != UserInfo.maxHeight) {
                changed = true;
                return changed;
            }
        } else if (this.type == 3) {
            if (minWeight != UserInfo.minAge) {
                changed = true;
                return changed;
            }
            if (maxWeight != UserInfo.maxAge) {
                changed = true;
                return changed;
            }
        } else if (this.type == 4) {
            for (int i = 0; i < bodyTypeFlags.length; i++) {
                if (bodyTypeFlags[i] != UserInfo.ageFlags[i]) {
                    changed = true;
                    return changed;
                }
            }
        } else if (this.type == 5) {
            for (int i = 0; i < incomeFlags.length; i++) {
                if (incomeFlags[i] != UserInfo.typeFlags[i]) {
                    changed = true;
                    return changed;
                }
            }
        } else if (this.type == 6) {
            if (selectedIncome != UserInfo.typeIndex) {
                changed = true;
                return changed;
            }
        } else if (this.type == 7) {
            for (int i = 0; i < categoryFlags7.length; i++) {
                if (categoryFlags7[i] != UserInfo.levelFlags[i]) {
                    changed = true;
                    return changed;
                }
            }
        } else if (this.type == 8) {
            for (int i = 0; i < categoryFlags8.length; i++) {
                if (categoryFlags8[i] != UserInfo.weightFlags[i]) {
                    changed = true;
                    return changed;
                }
            }
        } else if (this.type == 9) {
            for (int i = 0; i < categoryFlags9.length; i++) {
                if (categoryFlags9[i] != UserInfo.incomeFlags[i]) {
                    changed = true;
                    return changed;
                }
            }
        } else if (this.type == 10) {
            for (int i = 0; i < categoryFlags10.length; i++) {
                if (categoryFlags10[i] != UserInfo.educationFlags[i]) {
                    changed = true;
                    return changed;
                }
            }
        } else if (this.type == 11) {
            if (selectedCategory11 != UserInfo.ageGroup) {
                changed = true;
                return changed;
            }
        } else if (this.type == 12) {
            for (int i = 0; i < categoryFlags12.length; i++) {
                if (categoryFlags12[i] != UserInfo.smokingFlags[i]) {
                    changed = true;
                    return changed;
                }
            }
        }
        return changed;
    }

    /**
     * Shown for save result 100. Confirm sets skipExitCheck and re-issues the back press; any
     * exception there, such as from a null or non-MainActivity host, is swallowed.
     */
    private void showMaxSelectionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.can_select_max_six_ideal_type);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                skipExitCheck = true;
                try {
                    ((MainActivity) getActivity()).onBackPressed();
                } catch (Exception e) {

                }
            }
        });
        builder.show();
    }

    /**
     * Whether the item check reported the item as available. It starts false, so until the reply
     * arrives the locked types and the range pickers show the purchase prompt.
     */
    private boolean editable = false;
}
