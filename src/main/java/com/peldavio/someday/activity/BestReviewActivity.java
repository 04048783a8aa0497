/*
 * Shows a list of best reviews whose data is stored as a JSON text record under key 36 in the view
 * model. onCreate observes that record, rebuilds the adapter from its JSON on each change, and
 * sends a screen-access log request. onContentReady builds the list, header and back button, then
 * reads the same record once and sends its updatedAt with a text-fetch request; each fetched
 * record goes through viewModel.insertText. Each review becomes one row, and a group's date
 * appears only on the group's first review.
 */
package com.peldavio.someday.activity;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.text.TextRecord;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.UserInfo;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;

import com.peldavio.someday.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BestReviewActivity extends BaseActivity {
    private View headerView = null;
    private ListView listView;
    private ReviewAdapter reviewAdapter;

    private Context context;
    /**
     * Holds the stored record's updatedAt, or 0 when there is none, and is sent with the fetch
     * request.
     */
    private int categoryId = 0;

    /**
     * 제목 내용과 텍스트 데이타를 읽어들인다.
     */
    private void fetchReviewText() {
        // The categoryId field goes into loadText's limitId parameter, and the literal 36 goes
        // into its categoryId parameter.
        loadText("text/fetch_text", categoryId, 36);
    }

    private void loadText(String api, int limitId, int categoryId) {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        final String TAG = api;
        apiService.getTextUpdate(api, limitId, categoryId).enqueue(new ApiCallback(this, TAG) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                // Each top-level key whose value is a JSON object becomes one TextRecord, and
                // non-object values are skipped. Missing fields default to 0 or "", including
                // updated_at, because optInt without a default gives 0.
                Iterator keys = response.keys();
                while (keys.hasNext()) {
                    String fieldKey = (String) keys.next();
                    JSONObject jsonObject = response.optJSONObject(fieldKey);
                    if (jsonObject == null) {
                        continue;
                    }
                    TextRecord textRecord = new TextRecord(
                            0,
                            jsonObject.optInt("id", 0),
                            jsonObject.optString("tag_name", ""),
                            jsonObject.optString("value_text", ""),
                            jsonObject.optInt("updated_at")
                    );
                    viewModel.insertText(textRecord);
                }
            }
        });

    }
    /**
     * Takes the stored record's updatedAt, or 0 when no record exists yet. It then removes this
     * activity's observers from textData, so the fetch below runs once per onContentReady instead
     * of on every later change.
     */
    private void onCategoryLoaded(LiveData textData, TextRecord textRecord) {
        if (textRecord != null) {
            categoryId = textRecord.getUpdatedAt();
        } else {
            categoryId = 0;
        }
        textData.removeObservers(this);
        fetchReviewText();
    }

    public class ReviewAdapter extends ArrayAdapter<ReviewItem> {
        private LayoutInflater inflater;

        public ReviewAdapter(Context context, List<ReviewItem> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Row views are recycled. A new row inflates item_best_review and stores its
            // ViewHolder as the view tag; a recycled row reuses that holder, and bind refills it
            // for the current position.
            if (convertView == null) {
                if (inflater == null) {
                    // The inflater is fetched lazily from the activity the first time a row is
                    // created.
                    inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                }
                convertView = inflater.inflate(R.layout.item_best_review, parent, false);
                viewHolder = new ViewHolder(convertView, position);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.bind(position);
            return convertView;
        }

        private class ViewHolder {
            private TextView dateView;
            private TextView nameView;
            private TextView reviewDayView;
            private TextView titleView;
            private TextView descView;
            private ImageView photoView;

            public ViewHolder(View view, int position) {
                dateView = view.findViewById(R.id.tv_date);
                nameView = view.findViewById(R.id.tv_name);
                reviewDayView = view.findViewById(R.id.tv_review_day);
                titleView = view.findViewById(R.id.tv_title);
                descView = view.findViewById(R.id.tv_desc);
                photoView = view.findViewById(R.id.iv_photo_empty);
            }

            public void bind(int pos) {
                ReviewItem item = getItem(pos);
                Logger.logDebug("pos : " + pos);

                dateView.setText(item.date);
                // Only the first review of each group carries a date, so the other rows hide the
                // date view.
                dateView.setVisibility(AppUtils.isBlank(item.date)?View.GONE:View.VISIBLE);

                JSONObject review = item.review;

                String nickname = JsonUtils.getString(review, "f_nickname");
                String sex = JsonUtils.getString(review, "f_sex");    // 0:여자, 1:남자
                // Each '-' in the review day is replaced by '.'.
                String reviewDay = JsonUtils.getString(review, "f_review_day").replace("-", ".");
                String age = JsonUtils.getString(review, "mage");
                String reviewMsg = JsonUtils.getString(review, "f_review_msg");
                int area = JsonUtils.getInt(review, "f_area_code1", 0);

                Logger.logDebug("pos : " + pos + ", nickname : " + nickname);
                // Only the first character is shown, followed by "***". For "Abc", aged 30, male,
                // the title is "A*** (남/30세/area)". An empty or missing nickname shows no
                // character.
                String name = (nickname == null || nickname.isEmpty()) ? "" : nickname.substring(0, 1);
                // Any f_sex value other than "1", including a missing one, is shown as 여, and the
                // photo follows the chosen gender.
                String gender = sex.equals("1") ? "남":"여";
                photoView.setImageResource(gender.equals("남")?R.drawable.ic_review_man:R.drawable.ic_review_woman);
                nameView.setText(name);
                // The formatted title is passed through Html.fromHtml before display.
                titleView.setText(Html.fromHtml(String.format("%s*** (%s/%s세/%s)", name, gender, age, app.findMatchedItem(area).name)));
                reviewDayView.setText(reviewDay);
                descView.setText(reviewMsg);
            }
        }


    }

    @Override
    public void onContentReady() {
        // The header is added before setAdapter, which older ListView versions require.
        headerView = View.inflate(getContext(), R.layout.header_best_review, null);
        listView = findViewById(R.id.listView);
        listView.addHeaderView(headerView);

        reviewAdapter = new ReviewAdapter(getContext(), new ArrayList<ReviewItem>());
        listView.setAdapter(reviewAdapter);

        TextView tvTitle = (TextView) findViewById(R.id.tv_ab_title);
        tvTitle.setText("베스트 리뷰");
        findViewById(R.id.ib_ab_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Reads record 36 a second time, only to get updatedAt for the fetch; onCategoryLoaded
        // removes this activity's observers from textData after the first value arrives.
        LiveData textData = viewModel.getTextRecord(36);
        textData.observe(this, textRecord -> {
            onCategoryLoaded(textData, (TextRecord) textRecord);
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_best_review);


        context = this;

        // This observer rebuilds the list every time record 36 is emitted, so the list follows the
        // stored record.
        viewModel.getTextRecord(36).observe(this, textRecord -> {
            showReviews(textRecord);
        });

        logScreenAccess();
    }

    private void showReviews(TextRecord recordText) {
        // A null record leaves the current list untouched.
        if (recordText == null) {
            return;
        }

        JSONObject bestreview = null;
        JSONArray list = null;
        try {
            // Clearing first makes each record change replace the list instead of appending to it.
            // This relies on reviewAdapter having been created in onContentReady.
            reviewAdapter.clear();
            // If value_text is not valid JSON, the JSONException is swallowed and the adapter
            // stays cleared.
            bestreview = new JSONObject(recordText.getValueText());

            list = JsonUtils.getJsonArray(bestreview, "list");
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject listItem = JsonUtils.getJsonObject(list, i);
                    String item_date = JsonUtils.getString(listItem, "start_end_date");

                    JSONArray ar = JsonUtils.getJsonArray(listItem, "reviews");
                    // A group without a reviews array adds no rows.
                    if (ar == null)
                        continue;
                    for (int j = 0; j < ar.length(); j++) {
                        JSONObject item = JsonUtils.getJsonObject(ar, j);

                        ReviewItem reviewItem = new ReviewItem();
                        // A group with date D and three reviews yields three rows; only the first
                        // shows D, and the others keep the default "".
                        if (j == 0) {
                            reviewItem.date = item_date;
                        }
                        reviewItem.review = item;
                        reviewAdapter.add(reviewItem);
                    }
                }
                // When "list" is missing, the adapter stays cleared and notifyDataSetChanged is
                // not called.
                reviewAdapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
        }
    }

    public class ReviewItem {
        /**
         * Defaults to empty so that bind hides the date on rows that are not first in their group.
         */
        public String date = "";
        public JSONObject review;

        public ReviewItem() {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Sends the screen-access request asynchronously; the response only goes through ApiCallback's
     * default onSuccess.
     */
    private void logScreenAccess() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        final String TAG = "Log/screenAccess";

        apiService.getSecInfo(
                TAG,
                UserInfo.stepCount,
                1L,
                3
        ).enqueue(new ApiCallback(app, TAG) {
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
            }
        });
    }


}
