/*
 * Shows a paged list of couple reviews from the server and appends each new page as the user
 * scrolls to the bottom. loadReviews asks ApiService.getPhotoPage for the current page, adds every
 * returned JSON object to reviews, and tells ReviewAdapter to redraw. The loading flag allows only
 * one request at a time, and page moves forward only after a non-empty result. onResume starts a
 * load, and the scroll listener starts the later ones. ReviewAdapter turns each stored JSON object
 * into a row through ReviewViewHolder.
 */
package app.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyTextView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONObject;

import app.area.AreaItem;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppState;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.UserInfo;

/**
 * 커플 후기
 */
public class CoupleReviewFragment extends BaseFragment {


    /**
     * Holds the raw JSONObject rows in the order they arrived; bindReview casts each element back
     * to JSONObject, so only JSONObjects may be added.
     */
    private ArrayList reviews;
    /**
     * Sent with every request; taken from the "seq_type" argument, or 1 when the fragment has no
     * arguments.
     */
    private int seqType;
    private ReviewAdapter adapter;
    /**
     * True while a request is outstanding; loadReviews returns at once while it is set, so
     * repeated scroll events or a resume during a load do not ask for the same page twice.
     */
    private boolean loading;
    /**
     * Next page number to request, starting at 1.
     */
    private int page;

    public CoupleReviewFragment() {
        this.loading = false;
        this.page = 1;
    }

    /**
     * Requests one page and appends it. On failure loading is cleared and page is left as it was,
     * so the next scroll to the bottom retries the same page.
     */
    private void loadReviews() {
        if (this.loading)
            return;
        this.loading = true;
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .getPhotoPage("getCoupleReview", UserInfo.stepCount, "N", this.page, this.seqType);

        showLoading();
        call.enqueue(new ApiCallback(this.app, "getCoupleReview") {
            public void onFailure(Call failedCall, Throwable t) {
                super.onFailure(failedCall, t);
                CoupleReviewFragment.this.loading = false;
                CoupleReviewFragment.this.resetDismissTimer();
            }

            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                CoupleReviewFragment.this.resetDismissTimer();
                JSONArray jsonArray = JsonUtils.getJsonArray(response, "list");
                if (jsonArray != null) {
                    // Page moves on only for a non-empty list. For example, if page 2 returns zero
                    // rows, page stays at 2, so later triggers keep asking for page 2 without
                    // adding duplicate rows.
                    if (jsonArray.length() > 0)
                        CoupleReviewFragment.this.page = CoupleReviewFragment.this.page + 1;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = JsonUtils.getJsonObject(jsonArray, i);
                        CoupleReviewFragment.this.reviews.add(jsonObject);
                    }
                }
                // Runs even when "list" is absent, and the rows stay unchanged.
                CoupleReviewFragment.this.adapter.notifyDataSetChanged();
                // Cleared only after the rows are added, so a new load cannot start against a
                // half-filled list.
                CoupleReviewFragment.this.loading = false;
            }
        });
    }

    public static CoupleReviewFragment newInstance(Bundle args) {
        CoupleReviewFragment couleReviewFragment = new CoupleReviewFragment();
        couleReviewFragment.setArguments(args);
        return couleReviewFragment;
    }

    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.fragment_couple_review, viewGroup, false);
        super.initFragment(view, layoutInflater, viewGroup);
        // A Bundle that lacks "seq_type" gives 0 from getInt, not 1; the default of 1 applies only
        // when there are no arguments at all.
        if (getArguments() != null) {
            this.seqType = getArguments().getInt("seq_type");
        } else {
            this.seqType = 1;
        }
        this.screenName = "CoupleReviewFragment";

        // Rebuilt each time the view is created, so a new view starts at page 1 with an empty
        // list.
        this.reviews = new ArrayList();
        this.page = 1;

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getBaseContext()));
        recyclerView.setHasFixedSize(true);
        this.adapter = new ReviewAdapter();
        recyclerView.setAdapter(this.adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrollStateChanged(RecyclerView scrolledView, int newState) {
                super.onScrollStateChanged(scrolledView, newState);
                // 목록 끝에 닿으면 다음 페이지를 불러옴
                if (!scrolledView.canScrollVertically(1))
                    CoupleReviewFragment.this.loadReviews();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume asks for the current page. Coming back to a screen that already loaded pages
        // therefore appends the next page instead of reloading the first.
        loadReviews();
    }

    /**
     * Reads straight from the fragment's reviews list, so the row count always equals its size.
     */
    private class ReviewAdapter extends RecyclerView.Adapter<CoupleReviewFragment.ReviewViewHolder> {
        public int getItemCount() {
            return CoupleReviewFragment.this.reviews.size();
        }

        public void onBindViewHolder(CoupleReviewFragment.ReviewViewHolder holder, int position) {
            bindReview(holder, position);
        }

        public void bindReview(CoupleReviewFragment.ReviewViewHolder holder, int position) {
            JSONObject jsonObject = (JSONObject) CoupleReviewFragment.this.reviews.get(position);
            // A missing or non-boolean "marriage" value counts as false, which hides the badge.
            boolean bool = jsonObject.optBoolean("marriage", false);

            String f_nickname = jsonObject.optString("f_nickname");
            String f_sex = JsonUtils.getString(jsonObject, "f_sex");
            String f_review_day = JsonUtils.getString(jsonObject, "f_review_day");
            int global_age = jsonObject.optInt("global_age");
            String f_review_msg = JsonUtils.getString(jsonObject, "f_review_msg");
            String areaName = "미정";
            int f_area_code1 = JsonUtils.getInt(jsonObject, "f_area_code1", 0);
            // The initial is the first character of the nickname, or empty when the nickname is
            // empty or missing.
            String initial = f_nickname.isEmpty() ? "" : f_nickname.substring(0, 1);
            // Only "1" maps to 남; any other value, including an empty string, shows 여.
            if (f_sex.equals("1")) {
                f_sex = "남";
            } else {
                f_sex = "여";
            }
            // When findMatchedItem returns null, the area stays "미정".
            AreaItem area = CoupleReviewFragment.this.app.findMatchedItem(f_area_code1);
            if (area != null)
                areaName = area.name;

            holder.photo.setImageResource(f_sex.equals("남") ? R.drawable.ic_review_man_smail : R.drawable.ic_review_woman_small);
            holder.nameView.setText(initial);
            // Example: initial "A", sex 남, age 32 and no matching area give "A*** (남/32세/미정)".
            holder.titleView.setText(String.format(Locale.KOREA, "%s*** (%s/%d세/%s)", new Object[]{initial, f_sex, Integer.valueOf(global_age), areaName}));

            holder.descView.setText(f_review_msg);
            // Turns a hyphen-separated date such as yyyy-MM-dd into yyyy.MM.dd.
            holder.dateView.setText(f_review_day.replace("-", "."));

            if (bool) {
                holder.marriageBadge.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE, unlike GONE, keeps the badge's space, so rows line up whether or not
                // it shows.
                holder.marriageBadge.setVisibility(View.INVISIBLE);
            }
        }

        public CoupleReviewFragment.ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_couple_review, parent, false);
            return new CoupleReviewFragment.ReviewViewHolder(view);
        }
    }

    private class ReviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView photo;
        AnyTextView nameView;
        AnyTextView titleView;
        AnyTextView dateView;
        AnyTextView descView;
        AnyTextView marriageBadge;

        private ReviewViewHolder(View itemView) {
            super(itemView);
            this.photo = (ImageView) itemView.findViewById(R.id.iv_photo_empty);
            this.nameView = (AnyTextView) itemView.findViewById(R.id.tv_name);
            this.titleView = (AnyTextView) itemView.findViewById(R.id.tv_title);
            this.dateView = (AnyTextView) itemView.findViewById(R.id.tv_date);
            this.descView = (AnyTextView) itemView.findViewById(R.id.tv_desc);
            this.marriageBadge = (AnyTextView) itemView.findViewById(R.id.ATV_marriage);
            // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so AppState.maxWordLength is applied as a
            // size in dp.
            this.descView.setTextSize(1, AppState.maxWordLength);
        }

        /**
         * Logs the holder's adapter position.
         */
        public void onClick(View view) {
            Logger.logError("onClick : " + getAdapterPosition());
        }
    }
}
