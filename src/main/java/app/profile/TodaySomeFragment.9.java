package app.profile;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyTextView;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import app.presenter.BannerPresenter;
import app.util.AppState;
import app.util.ScreenUtils;
import app.util.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class TodaySomeFragment extends BaseFragment implements ScreenUtils.Callback, View.OnClickListener {

    private LinearLayout containerLayout;
    private Handler uiHandler;
    private AnyTextView counterView;
    private AnyTextView ageMinView;
    private AnyTextView ageMaxView;
    private int cardHeight;
    private AnyTextView headerText;
    private SpannableStringBuilder countdownText = null;
    private LinearLayout holdingRoot;
    private BannerPresenter dataSource;
    private int lastOffset = 0;
    private int counter = 0;
    private int attemptCount = 0;
    private int delayMs = 17;
    private boolean autoRefresh = true;
    private StringBuilder logBuilder = null;
    private StringBuilder countBuilder = null;
    private int pageCount;
    private int currentPage;
    private int currentPage2;
    private View filterRowView;
    private int bannerCount2;
    private int scrollOffset;
    private ImageButton nextButton;
    private int itemCount;
    private int bannerIndex;
    private AnyTextView csText1View;
    private AnyTextView csTextView2;
    private ArrayList bannerViews;
    private int currentLevel = 0;
    private String banner1TitleRaw = "";
    private String banner1Text  = "";
    private String banner2Text  = "";

    public class TodaySomeAdapter extends ArrayAdapter {

        public TodaySomeAdapter(Context context, int resource) {
            super(context, resource);
        }

        final TodaySomeFragment getOuter() {
            return TodaySomeFragment.this;
        }
    }

    private class LikeFilterClickListener implements View.OnClickListener {


        @Override
        public void onClick(View view) {
            view.setSelected(!view.isSelected());
            TodaySomeFragment.updateFilterTabColor(TodaySomeFragment.this, view);
            // Flag string: a leading "0" followed by one digit per filter tab
            String stateKey = "0";
            // The tab is toggled before this point, so every digit reads the new state. Digits
            // follow in the order like page, record, recommend. For example, only the record tab
            // selected gives "0010".
            String stateKey2 = (stateKey + (TodaySomeFragment.getLikePageFilter(TodaySomeFragment.this).isSelected() ? "1" : "0")) + ((TodaySomeFragment.getRecordFilterTab(TodaySomeFragment.this).isSelected() ? "1" : "0"));
            AppState.pinCode = stateKey2 + (TodaySomeFragment.getRecommendFilterTab(TodaySomeFragment.this).isSelected() ? "1" : "0");
            // AppState.isJumped always mirrors the banner layout's selection, whichever tab was
            // clicked.
            AppState.isJumped = TodaySomeFragment.getBannerLayout(TodaySomeFragment.this).isSelected();
            // When the cs view is showing, only a pending tab of 1 is queued and an update
            // requested; the data is reloaded only when it is hidden.
            if (TodaySomeFragment.isCsShown(TodaySomeFragment.this)) {
                TodaySomeFragment.setPendingTab(TodaySomeFragment.this, 1);
                TodaySomeFragment.requestUpdate(TodaySomeFragment.this);
            } else {
                TodaySomeFragment.reloadData(TodaySomeFragment.this);
            }
        }
    }

    private class ProfilePagerAdapter extends androidx.viewpager.widget.PagerAdapter implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            View view2 = view;
            if (view2.getId() == R.id.LL_banner_container) {
                // The tag is the page position stored in instantiateItem, so it indexes the same
                // item list that getCount sizes.
                int idx2 = (int) view2.getTag();
                // optInt gives 0 when the item has no "no" field.
                int nNotice = ((JSONObject) TodaySomeFragment.getItemPageList(TodaySomeFragment.this).get(idx2)).optInt("no");
                TodaySomeFragment.refreshPageDots(TodaySomeFragment.this, nNotice);
                TodaySomeFragment fragment = TodaySomeFragment.this;
                ScreenUtils.navigateByRedirect(fragment.activity, fragment.position, (JSONObject) TodaySomeFragment.getItemPageList(fragment).get(idx2), UserInfo.genderCode, TodaySomeFragment.this);
            }
        }

        @Override
        public int getCount() {
            return TodaySomeFragment.getItemPageList(TodaySomeFragment.this).size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the inflated frame itself as the page key, so identity is
            // the test.
            return view == object;
        }

        @Override
        @NonNull
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ViewGroup frame = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.banner_frame, container, false);
            // The page, banner and notice lists are all indexed by this position, so each must be
            // at least as long as the item page list.
            JSONObject itemPageList = (JSONObject) TodaySomeFragment.getItemPageList(TodaySomeFragment.this).get(position);
            TextView TV_btn = (TextView)frame.findViewById(R.id.TV_btn);
            ConstraintLayout banner_container = (ConstraintLayout)frame.findViewById(R.id.LL_banner_container);
            banner_container.setTag(position);
            banner_container.setOnClickListener(this);
            CharSequence str = (CharSequence) TodaySomeFragment.getPageList(TodaySomeFragment.this).get(position);
            TextView TV_row_1 = (TextView)frame.findViewById(R.id.TV_row_1);
            TextView TV_row_2 = (TextView)frame.findViewById(R.id.TV_row_2);
            TV_row_1.setText(str);
            TV_row_2.setText((CharSequence) TodaySomeFragment.getBannerList(TodaySomeFragment.this).get(position));
            TV_btn.setText(itemPageList.optString("btn_title"));
            // btn_color must be a colour string Color.parseColor accepts; a missing field yields
            // an empty string, which it rejects with IllegalArgumentException.
            TV_btn.setBackgroundColor(Color.parseColor(itemPageList.optString("btn_color")));
            ImageView backgroundImage_split = (ImageView)frame.findViewById(R.id.IV_right_side);
            Picasso.get().load(itemPageList.optString("img_path")).k(R.drawable.bg_img).into(backgroundImage_split);
            container.addView(frame);
            // ArrayList.set only replaces an existing slot, so the notice list must already hold
            // an entry at this position.
            TodaySomeFragment.getNoticeList(TodaySomeFragment.this).set(position, frame);
            return frame;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Only the view leaves the container; the notice list keeps its reference to the
            // frame.
            container.removeView((View) object);
        }
    }

    private class CardItem {
        private boolean visible;
        private int [] bounds = {0, 0};
        private int category;
        private String extra;
        private String note;
        private boolean pinned;
        private boolean expanded;
        private boolean enabled;
        private Boolean overrideVisible;
        private String sortKey;
        private double ratio;
        private int level;
        private boolean checked;
        private int status;
        private String description;
        private String code;
        private Boolean overrideConfirmed;
        private Date createdAt;
        private String name;
        private JSONArray items;
        private int sequence;
        private int priority;
        private boolean archived;
        private long timestamp;
        private boolean flagged;
        private boolean deleted;
        private double amount;
        private int[] offsets = {0, 0};
        private int kind;
        private int count;
        private boolean recent;
        private String imageUrl;
        private boolean editable;
        private String tag;
        private boolean locked;
        private String label;
        private String url;
        private String pattern;
        private boolean hidden;
        private String extraText;
        private boolean selected;
        private boolean starred;

    }

    // Modes: 0 newest first, 1 sort key descending, 2 amount ascending,
    // 3 ratio descending, 4 sequence descending; any other mode returns 1.
    class ItemComparator implements Comparator {
        private int mode;

        /**
         * Modes 0 and 1 dereference createdAt and sortKey, so those fields must be non-null on
         * every compared item.
         */
        public int compareBy(CardItem lhs, CardItem rhs) {
            int i = mode;
            if (i == 0) {
                return rhs.createdAt.compareTo(lhs.createdAt);
            } else if (i == 1) {
                return rhs.sortKey.compareTo(lhs.sortKey);
            } else if (i == 2) {
                if (rhs.amount == lhs.amount) {
                    return 0;
                }
                // A smaller rhs amount returns 1, ordering lhs after rhs, which gives ascending
                // order; for example, 5.0 against 3.0 returns 1.
                return rhs.amount - lhs.amount < 0.0d ? 1 : -1;
            } else if (i == 3) {
                if (rhs.ratio == lhs.ratio) {
                    return 0;
                }
                // A larger rhs ratio returns 1, so higher ratios sort first.
                return rhs.ratio - lhs.ratio > 0.0d ? 1 : -1;
            } else if (i != 4) {
                return 1;
            } else {
                if (rhs.sequence == lhs.sequence) {
                    return 0;
                }
                return rhs.sequence - lhs.sequence;
            }
        }

        public ItemComparator(int mode2) {
            mode = mode2;
        }

        @Override
        public int compare(Object obj, Object obj2) {
            // The comparator is raw, so every element sorted with it must be a CardItem or the
            // cast throws ClassCastException.
            return compareBy((CardItem) obj, (CardItem) obj2);
        }
    }
}
