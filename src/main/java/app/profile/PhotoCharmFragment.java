/*
 * Shows a swipeable pager of one member's photos with a star bar, either to rate another member's
 * photos or to show how others rated the viewer's own photos. initViews reads the photo paths,
 * photo numbers, target user and flags from the arguments and fills the pager. updateVisibility
 * then loads ratings after 400 ms: getPhotoCharm when m_target_user_no equals UserInfo.stepCount,
 * getPhotoCharm_My otherwise. A rating is sent through the debounced charmRunnable; the reply
 * moves to the next photo, or after the last one loads the next member through
 * getNextPhotoCharmTarget_v2. m_photo_paths, m_photo_paths_no and m_photo_list are all read by
 * pager position, so they must stay in the same order.
 */
package app.profile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.ColoredRatingBar;
import com.bogdwellers.pinchtozoom.view.ImageViewPager;
import com.squareup.picasso.Picasso;

import app.util.DialogHelper;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.TextValidator;
import app.util.AppState;
import app.util.UserInfo;
import app.util.WindowFlags;

import app.remote.ApiCallback;
import app.remote.ApiService;
import app.remote.ApiClient;

import com.afollestad.materialdialogs.CustomDialog;
import capture.PhotoHelper;
import com.squareup.picasso.Callback;
import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import retrofit2.Call;
import ui.dialog.DialogClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoCharmFragment extends BaseFragment implements PhotoHelper.Listener {
    private ConstraintLayout CL_root;

    private ImageViewPager imageViewPager = null;

    /**
     * Per-photo rating objects from the server, indexed like the pager. Null until a rating
     * request succeeds, and set back to null when a new member is loaded; updateCharmDisplay does
     * nothing while it is null.
     */
    private JSONArray m_photo_list = null;
    /**
     * Set only by requestMyPhotoCharm; updateHeartCount reads the heart counts from it.
     */
    private JSONObject m_save_info = null;
    /**
     * Remote URLs or local file paths, one per page. The adapter counts and loads pages from this
     * list, and requestNextCharmTarget replaces it.
     */
    private ArrayList<String> m_photo_paths = new ArrayList<>();
    /**
     * Photo numbers in the same order as m_photo_paths. charmRunnable parses the number at the
     * current position, and joinPhotoPathsNo sends the whole list.
     */
    private ArrayList<String> m_photo_paths_no = new ArrayList<>();

    /**
     * -1 when the argument is absent. Compared with UserInfo.stepCount throughout to choose
     * between the own-photos view and the rating view.
     */
    private int m_target_user_no = -1;
    /**
     * "Y" makes sendPhotoCharm ask before moving on to another member after the last photo.
     */
    private String m_is_more_alert_yn = "Y";
    /**
     * When false, updateVisibility hides the rating controls and sends no rating request.
     */
    private boolean m_is_can_charm = true;

    private ColoredRatingBar m_rating_bar = null;
    private TextView tv_photo_charm;
    private AnyButton ABtn_tip;
    private TextView tv_photo_num;
    /**
     * Screen width in pixels, set in onCreateView. Used as both the width and the height of each
     * page image, so every photo sits in a square.
     */
    private int m_width;

    private ImageMatrixTouchHandler mTouchListener;

    private PhotoPagerAdapter mAdapter;

    private AnyButton ABtn_go_to_profile;
    private AnyTextView ATV_bottom_message = null;
    private LinearLayout LL_charm_rate;

    @SuppressLint("ClickableViewAccessibility") @Override
    public void initViews(@NonNull View rootView) {
        CL_root = rootView.findViewById(R.id.CL_root);
        // Setting any click listener makes the root clickable, so taps on its empty areas stop at
        // the root.
        CL_root.setOnClickListener(v -> ignoreClick(v));
        mTouchListener = new ImageMatrixTouchHandler(activity);

        // getArguments() must not be null here. These lists are later replaced as a whole by
        // requestNextCharmTarget.
        m_photo_paths = getArguments().getStringArrayList("photo_paths");
        m_photo_paths_no = getArguments().getStringArrayList("photo_paths_no");
        m_target_user_no = getArguments().getInt("user_no", -1);
        m_is_more_alert_yn = getArguments().getString("is_more_alert_yn", "Y");
        // A missing key counts as "Y"; any other stored value turns rating off.
        m_is_can_charm = getArguments().getString("is_can_charm", "Y").equals("Y");

        Logger.logDebug("m_target_user_no : " + m_target_user_no);
        Logger.logDebug("m_is_can_charm : " + m_is_can_charm);

        tv_photo_charm = rootView.findViewById(R.id.tv_photo_charm);
        ABtn_tip = rootView.findViewById(R.id.ABtn_tip);
        tv_photo_num = rootView.findViewById(R.id.tv_photo_num);
        ABtn_go_to_profile = rootView.findViewById(R.id.ABtn_go_to_profile);
        ATV_bottom_message = rootView.findViewById(R.id.ATV_bottom_message);
        LL_charm_rate = rootView.findViewById(R.id.LL_charm_rate);
        ATV_score = rootView.findViewById(R.id.ATV_score);

        // The counter is 1-based. For example, index 2 with 5 paths gives "3 / 5".
        String countText = (getArguments().getInt("index", 0) + 1) + " / " + m_photo_paths.size();
        tv_photo_num.setText(countText);

        ABtn_go_to_profile.setVisibility(View.GONE);

        m_rating_bar = rootView.findViewById(R.id.rating_bar);
        imageViewPager = rootView.findViewById(R.id.imageViewPager);

        tv_photo_charm.setVisibility(View.INVISIBLE);
        ABtn_tip.setVisibility(View.GONE);

        mAdapter = new PhotoPagerAdapter();

        imageViewPager.setAdapter(mAdapter);
        // "index" defaults to 0, so without it the pager opens on the first photo.
        imageViewPager.setCurrentItem(getArguments().getInt("index"));

        imageViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The counter uses the adapter's live count, so it stays correct after the list is
                // swapped. updateCharmDisplay then shows the rating for the new position.
                tv_photo_num.setText((position + 1)+ " / " + imageViewPager.getAdapter().getCount());
                updateCharmDisplay();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        View ib_close = rootView.findViewById(R.id.ib_close);

        ib_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).onBackPressed();
            }
        });

        ABtn_go_to_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detaches the fragments with these ids and then opens page 3 with the target user
                // in the bundle.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) activity).detachFragment(43);
                        ((MainActivity) activity).detachFragment(42);
                        ((MainActivity) activity).detachFragment(3);

                        Bundle bundle = new Bundle();
                        bundle.putInt("from", 2);
                        bundle.putInt("user_no", m_target_user_no);
                        bundle.putInt("user_name", m_target_user_no);
                        bundle.putBoolean("is_today_some", app.isTodaySome(m_target_user_no));
                        ((MainActivity) activity).navigateToPage(3, bundle);
                    }
                });
            }
        });


        // DOWN and MOVE cancel any pending send; UP schedules one. Returning false lets the bar
        // handle the touch as well, so the rating still changes while dragging.
        m_rating_bar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Logger.logDebug("event.getAction() : " + event.getAction());
                if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
                    handler2.removeCallbacks(charmRunnable);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    postCharmUpdate();
                }
                return false;
            }
        });


        m_rating_bar.setOnRatingBarChangeListener(new ColoredRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(ColoredRatingBar ratingBar, float rating, boolean fromUser) {
                // The bar holds 0–5 stars and the label shows double that. For example, 3.5 stars
                // shows "7.0".
                ATV_score.setText(String.valueOf(rating * 2));
            }
        });

        tv_photo_charm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ABtn_tip is made visible only by showCharmHint, which runs only for the viewer's
                // own photos, so the guide opens only in that view.
                if (ABtn_tip.getVisibility() == View.VISIBLE) {
                    showRateGuide();
                }
            }
        });

        ABtn_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ABtn_tip.getVisibility() == View.VISIBLE) {
                    showRateGuide();
                }
            }
        });



        // Starts the first rating load, or hides the controls when rating is off.
        updateVisibility();

    }

    /**
     * Shows the guide dialog. Choosing button 1 switches from the own-photos view to rating mode:
     * it clears the target, re-enables rating, runs updateVisibility (whose delayed request then
     * takes the non-own branch because the target is -1) and requests the next member to rate.
     */
    private void showRateGuide() {
        DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.setCloseListener(new DialogClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(which == 1) {
                    m_target_user_no = -1;
                    tv_photo_charm.setVisibility(View.INVISIBLE);
                    ABtn_tip.setVisibility(View.GONE);
                    m_is_more_alert_yn = "Y";
                    m_is_can_charm = true;
                    updateVisibility();
                    requestNextCharmTarget();
                }
            }
        });
        dialogHelper.buildAlert(getContext(), "사진평가 받기 안내",
                "사진평가를 더 빠르게 많이 받을 수 있는 방법을 알려드립니다.\n\n"
                        + "1. 이성의 사진을 평가해 주세요.\n"
                        + "2. 썸데이에 자주 접속해 주세요.",
                false, "사진 평가하기", "확인");
    }

    /**
     * Opens IntroActivity and finishes every activity in this task's affinity, so the app
     * continues only from the intro screen. charmRunnable calls this when a photo number can't be
     * parsed.
     */
    private void goToIntro() {
        Intent intent = new Intent(activity, IntroActivity.class);
        activity.startActivity(intent);
        activity.finishAffinity();
    }

    // Debounces rating changes so the charm is sent only after the user stops touching the bar.
    protected void postCharmUpdate() {
        // Removing first leaves at most one pending send, which runs 700 ms after the last UP. A
        // touch-down within that time cancels it again.
        handler2.removeCallbacks(charmRunnable);
        handler2.postDelayed(charmRunnable, 700);
    }

    /**
     * Bound to the main looper, so charmRunnable reads the pager and the bar on the UI thread.
     */
    private Handler handler2 = new Handler(Looper.getMainLooper());
    private Runnable charmRunnable = new Runnable() {
        @Override
        public void run() {
            // Converts stars to the 0–10 score. For example, 3.5 stars becomes 7; the cast drops
            // any fraction.
            int charm = (int) (m_rating_bar.getRating() * 2);

            int pos = imageViewPager.getCurrentItem();
            int photo_no = 0;
            // Nothing is sent for a page that has no photo number.
            if (m_photo_paths_no == null || m_photo_paths_no.size() <= pos) return;
            try {
                photo_no = Integer.parseInt(m_photo_paths_no.get(pos));
            } catch (NumberFormatException e) {
                goToIntro();
                return;
            }

            // f_charm is the viewer's earlier score for this photo, from the getPhotoCharm_My
            // list, defaulting to 0.
            double f_charm = JsonUtils.getDouble(JsonUtils.getJsonObject(m_photo_list, pos), "f_charm", 0);

            Logger.logDebug("f_charm : " + f_charm + ", charm : " + charm);

            // Sends only a changed, nonzero score. For example, an earlier 6 with the bar at 3
            // stars gives 6 and sends nothing, and 0 stars is never sent.
            if (f_charm != charm && charm > 0) {
                sendPhotoCharm(photo_no, charm);
            }
        }
    };

    private static void ignoreClick(View v) {
    }

    private AnyTextView ATV_score;



    /**
     * Empty implementation of the PhotoHelper.Listener callback.
     */
    @Override
    public void onCallback() {

    }

    /**
     * The bundle must carry the keys initViews reads: photo_paths, photo_paths_no, user_no, index
     * and the two flags.
     */
    public static PhotoCharmFragment newInstance(int position, Bundle bundle) {
        PhotoCharmFragment fragment = new PhotoCharmFragment();
        fragment.setArguments(bundle);
        fragment.position = position;
        return fragment;
    }

    /**
     * Builds one page per entry of m_photo_paths, reading the outer fields live instead of keeping
     * its own copy.
     */
    private class PhotoPagerAdapter extends PagerAdapter {

        /**
         * POSITION_NONE makes ViewPager rebuild every page on notifyDataSetChanged. This is needed
         * because reloadPhotoViews swaps m_photo_paths for another member's photos.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            View layout = inflater.inflate(R.layout.item_image, null);
            ImageView imageView = layout.findViewById(R.id.image);
            // The image is gray while it loads and turns black on success. When m_width is 0 or
            // less it is black at once.
            if (m_width <= 0) {
                imageView.setBackgroundColor(Color.parseColor("#000000"));
            } else {
                imageView.setBackgroundColor(Color.parseColor("#999999"));
            }
            imageView.setLayoutParams(new LinearLayout.LayoutParams(m_width, m_width));
            container.addView(layout);

            // Any path containing "http" is loaded as a URL; everything else is treated as a local
            // file path.
            if (m_photo_paths.get(position).contains("http")) {
                Picasso.get().load(m_photo_paths.get(position)).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The pinch-zoom handler is attached only after a successful load. On
                        // error the page stays gray with no zoom.
                        imageView.setOnTouchListener(mTouchListener);
                        imageView.setBackgroundColor(Color.parseColor("#000000"));
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            } else {
                Picasso.get().load(new File(m_photo_paths.get(position))).into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        imageView.setOnTouchListener(mTouchListener);
                        imageView.setBackgroundColor(Color.parseColor("#000000"));
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });
            }
            return layout;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            View layout = ((View) object);
            ImageView imageView = layout.findViewById(R.id.image);
            // Clears the drawable before the page is removed, so the pager no longer holds the
            // bitmap.
            imageView.setImageResource(0);
            container.removeView(layout);
        }

        @Override
        public int getCount() {
            return m_photo_paths.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /**
     * Asks the server for the next member to rate. On success it replaces the photo lists and
     * resets the pager. showLoading runs before the call, and both callbacks call
     * resetDismissTimer.
     */
    private void requestNextCharmTarget() {
        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<com.google.gson.JsonObject> apiCall = apiService.getOwnedItems("getNextPhotoCharmTarget_v2", UserInfo.stepCount);

        showLoading();

        apiCall.enqueue(new ApiCallback(activity, "getNextPhotoCharmTarget_v2") {
            @Override
            public void onFailure(Call call, Throwable th) {
                super.onFailure(call, th);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();
                ApiClient.ApiResult result = ApiClient.parseResult(jsonObject);

                // Only a result value of 0 loads photos; otherwise any non-empty server message is
                // shown.
                if (result.resultValue == 0) {

                    String photo = JsonUtils.getString(jsonObject,"photo");
                    m_target_user_no = JsonUtils.getInt(jsonObject,"target_user_no");

                    JSONArray photo_list = JsonUtils.getJsonArray(jsonObject,"photo_list");

                    ArrayList<String> photo_paths = new ArrayList<>();
                    // The photo numbers arrive as one comma-separated string, for example
                    // "11,12,13".
                    String[] photos_no = photo.split(",");
                    ArrayList<String> photo_paths_no = new ArrayList<>();

                    // Photo URLs come from photo_list and photo numbers from the comma-separated
                    // "photo" field. charmRunnable reads both at the same pager position, so the
                    // two lists must stay in the same order. An empty URL is skipped here together
                    // with its number.
                    for (int i = 0; i < photo_list.length(); i++) {
                        String url = JsonUtils.getString(JsonUtils.getJsonObject(photo_list, i), "url");
                        if (!TextValidator.isEmpty(url)) {
                            photo_paths.add(url);
                            // If "photo" has fewer entries than photo_list, m_photo_paths_no ends
                            // up shorter than m_photo_paths. charmRunnable then returns early for
                            // the pages past its end.
                            if (i < photos_no.length) photo_paths_no.add(photos_no[i]);
                        }
                    }

                    m_photo_paths = photo_paths;
                    m_photo_paths_no = photo_paths_no;
                    // Old ratings would belong to the previous member, so the list is cleared.
                    // updateCharmDisplay stays idle until a rating request fills it again.
                    m_photo_list = null;

                    reloadPhotoViews();

                } else if (!TextValidator.isEmpty(result.resultMsg)) {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showAlert(getContext(), result.resultMsg);
                }
            }
        });
    }

    /**
     * Loads the rating statistics of the viewer's own photos, sending the target user and the
     * "|"-joined photo numbers.
     */
    private void requestPhotoCharm() {
        String user_photo_no = joinPhotoPathsNo();

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<com.google.gson.JsonObject> apiCall = apiService.deletePhotos("getPhotoCharm", m_target_user_no, user_photo_no);

        showLoading();

        apiCall.enqueue(new ApiCallback(activity, "getPhotoCharm") {
            @Override
            public void onFailure(Call call, Throwable th) {
                super.onFailure(call, th);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();
                // A missing result_value reads as -1 and counts as failure, so the display is left
                // unchanged.
                if (jsonObject.optInt("result_value", -1) == 0) {

                    m_photo_list = JsonUtils.getJsonArray(jsonObject,"list");

                    updateCharmDisplay();
                    updateHeartCount();
                    // showCharmHint runs last, so for the viewer's own photos its text replaces
                    // the heart text set just before.
                    showCharmHint();

                }
            }
        });
    }

    private String m_st_counts_msg = "";

    /**
     * Loads the viewer's earlier scores for another member's photos, together with the current
     * time in milliseconds. The reply is stored without checking a result value.
     */
    private void requestMyPhotoCharm() {
        String user_photo_no = joinPhotoPathsNo();

        long now = System.currentTimeMillis();

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<com.google.gson.JsonObject> apiCall = apiService.checkPhotoTime("getPhotoCharm_My", UserInfo.stepCount, user_photo_no, now);

        showLoading();

        apiCall.enqueue(new ApiCallback(activity, "getPhotoCharm_My") {
            @Override
            public void onFailure(Call call, Throwable th) {
                super.onFailure(call, th);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();

                m_photo_list = JsonUtils.getJsonArray(jsonObject,"list");
                m_save_info = JsonUtils.getJsonObject(jsonObject, "save_info");
                // A non-empty st_counts_msg also makes canBackPressed return true.
                m_st_counts_msg = JsonUtils.getString(jsonObject, "st_counts_msg");

                updateHeartCount();
                updateCharmDisplay();
                showCharmHint();
            }
        });
    }

    private void sendPhotoCharm(int photo_no, int charm) {
        MainActivity.isPurchasing = true;

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<com.google.gson.JsonObject> apiCall = apiService.setPhotoCharm("setPhotoCharm", UserInfo.stepCount, String.valueOf(photo_no), String.valueOf(m_target_user_no), String.valueOf(charm));

        showLoading();

        apiCall.enqueue(new ApiCallback(activity, "setPhotoCharm") {
            @Override
            public void onFailure(Call call, Throwable th) {
                super.onFailure(call, th);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();

                // Position and count are read when the reply arrives, after any swipe that
                // happened while the request was in flight.
                int pos = imageViewPager.getCurrentItem();
                int count = imageViewPager.getAdapter().getCount();

                ApiClient.ApiResult result = ApiClient.parseResult(jsonObject);
                if (!TextValidator.isEmpty(result.resultMsg)) {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.showAlert(getContext(), result.resultMsg);
                }

                m_st_counts_msg = JsonUtils.getString(jsonObject, "st_counts_msg");

                // Example: with 5 photos, a rating on position 3 moves to position 4 and refetches
                // scores. A rating on position 4 is the last one, so the next member is loaded.
                if (count > pos + 1) {
                    imageViewPager.setCurrentItem(pos + 1);
                    requestMyPhotoCharm();
                } else {
                    // Confirming clears isShowMoreAlert, so the question is asked at most once per
                    // fragment. After a cancel the pager stays on the last photo, and the next
                    // rating there asks again.
                    if ("Y".equals(m_is_more_alert_yn) && isShowMoreAlert) {
                        DialogHelper dialogHelper = new DialogHelper();
                        dialogHelper.setCloseListener(new DialogClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 1) {
                                    isShowMoreAlert = false;
                                    requestNextCharmTarget();
                                }
                            }
                        });
                        dialogHelper.showButtonAlert(getContext(), "다른 회원의 프로필 사진도 계속 보시겠습니까?", true, "확인", "취소");
                    } else {
                        requestNextCharmTarget();
                    }
                }
            }
        });
    }

    private boolean isShowMoreAlert = true;


    /**
     * Stores the server's "available" flag in AppState.lastSlot as 1 or 0. onCreateView calls this
     * only while lastSlot is -1 and genderCode is 2.
     */
    private void requestAlertCheck(int interestType, int interestNo) {
        String alert_type = "gallery_suggest_rate_more";

        ApiService apiService = ApiClient.getRetrofit().create(ApiService.class);
        Call<com.google.gson.JsonObject> apiCall = apiService.getCountStat("alert/check_alert", UserInfo.stepCount, alert_type, interestType, interestNo);


        apiCall.enqueue(new ApiCallback(activity, "alert/check_alert") {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);

                boolean available = jsonObject.optBoolean("available", false);

                if (available) {
                    AppState.lastSlot = 1;
                } else {
                    AppState.lastSlot = 0;
                }
            }
        });
    }

    /**
     * Joins the photo numbers with "|" and drops the trailing separator. For example, ["11","12"]
     * gives "11|12"; a null or empty list gives "".
     */
    private String joinPhotoPathsNo() {
        String user_photo_no = "";
        if (m_photo_paths_no != null) {
            for (String path : m_photo_paths_no) {
                user_photo_no += path + "|";
            }
        }
        if (!TextValidator.isEmpty(user_photo_no)) {
            user_photo_no = user_photo_no.substring(0, user_photo_no.length() - 1);
        }
        return user_photo_no;
    }

    /**
     * Acts only on the viewer's own photos, where it sets the hint text and shows the tip button.
     */
    private void showCharmHint() {
        if (UserInfo.stepCount == m_target_user_no) {
            tv_photo_charm.setText("사진평가를 더 빠르게 많이 받는 방법?");
            tv_photo_charm.setVisibility(View.VISIBLE);
            ABtn_tip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * genderCode 1 picks the male count and any other code the female count. When that count is 0
     * or less, the line is hidden.
     */
    private void updateHeartCount() {
        int f_heart_cnt_male = JsonUtils.getInt(m_save_info, "f_heart_cnt_male");
        int f_heart_cnt_female = JsonUtils.getInt(m_save_info, "f_heart_cnt_female");
        int f_heart_cnt = UserInfo.genderCode == 1 ? f_heart_cnt_male : f_heart_cnt_female;

        if (f_heart_cnt > 0) {
            tv_photo_charm.setText(Html.fromHtml("사진 평가를 해주시면 50장당 <font color='#FFA127'>" + "하트 " + f_heart_cnt + "개</font>를 드려요!"));
            tv_photo_charm.setVisibility(View.VISIBLE);
        } else {
            tv_photo_charm.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs at start and after the guide dialog. It hides the rating UI when rating is off,
     * schedules the rating request when it is on, and then applies the screenshot rules.
     */
    private void updateVisibility() {
        if (!m_is_can_charm) {
            ABtn_go_to_profile.setVisibility(View.INVISIBLE);
            ATV_bottom_message.setVisibility(View.INVISIBLE);

            LL_charm_rate.setVisibility(View.INVISIBLE);
        }

        if (m_is_can_charm) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The branch is chosen when the runnable fires, so it uses m_target_user_no as
                    // it stands 400 ms later.
                    if (m_target_user_no == UserInfo.stepCount) {
                        requestPhotoCharm();
                    } else {
                        ATV_score.setVisibility(View.GONE);
                        requestMyPhotoCharm();
                    }
                }
            }, 400);
        }

        if (app != null) {
            // Screenshots are blocked and the capture watcher stops for others' photos, and for
            // the viewer's own photos when genderCode is 2.
            if (UserInfo.stepCount != m_target_user_no || UserInfo.genderCode == 2) {
                WindowFlags.preventScreenshot(activity);
                if (photoHelper != null) photoHelper.stop();
            }
        }
    }

    /**
     * Resets the view for a new member: counter, first page, empty bar and a "0.0" score. The
     * profile button shows only when app.hasProfileLink allows it.
     */
    private void reloadPhotoViews() {
        boolean hasProfileLink = app.hasProfileLink(m_target_user_no);
        ABtn_go_to_profile.setVisibility(hasProfileLink ? View.VISIBLE : View.GONE);
        tv_photo_num.setText("1 / " + m_photo_paths.size());
        mAdapter.notifyDataSetChanged();
        imageViewPager.setCurrentItem(0);
        m_rating_bar.setRating(0);
        ATV_score.setText("0.0");
    }

    /**
     * For the viewer's own photos, the bar is read-only and shows the average with the rater
     * count. For another member's photos, the bar is editable and shows the viewer's earlier
     * score.
     */
    private void updateCharmDisplay() {
        if (m_photo_list == null) return;

        int pos = imageViewPager.getCurrentItem();
        double f_charm = 0;
        if (m_target_user_no == UserInfo.stepCount) {
            ABtn_go_to_profile.setVisibility(View.GONE);
            m_rating_bar.setIndicator(true);

            JSONObject photo_charm = JsonUtils.getJsonObject(m_photo_list, pos);

            double avg_charm = JsonUtils.getDouble(photo_charm, "avg_charm");
            int counts = JsonUtils.getInt(photo_charm, "counts");

            if (counts > 0) {
                // The average is rounded to a whole score and then halved into stars. For example,
                // 7.4 rounds to 7, giving 3.5 stars, while the label still shows 7.4.
                m_rating_bar.setRating((float) ((double) Math.round(avg_charm) / 2));
                ATV_score.setText(String.valueOf(avg_charm));

                String message = "이 사진을 " + counts + "명의 " + (UserInfo.genderCode == 1 ? "여자들은 이렇게 바라봅니다!" : "남자들은 이렇게 바라봅니다!");
                message = message.replace(counts + "명", "<font color='#ffa126'>" + counts + "명</font>");

                // From 100 raters up, the count in the message is capped at "100명 이상".
                if (counts >= 100) {
                    message = "이 사진을 " + 100 + "명 이상의 " + (UserInfo.genderCode == 1 ? "여자들은 이렇게 바라봅니다!" : "남자들은 이렇게 바라봅니다!");
                    message = message.replace(100 + "명 이상", "<font color='#ffa126'>" + 100 + "명 이상</font>");
                }

                ATV_bottom_message.setText(Html.fromHtml(message));
            } else {
                ATV_bottom_message.setText("이 사진은 아직 회원들이 평가하지 않았습니다.");
                m_rating_bar.setRating(0);
                ATV_score.setText("?");
            }

        } else {
            ABtn_go_to_profile.setVisibility(app.hasProfileLink(m_target_user_no) ? View.VISIBLE : View.GONE);

            m_rating_bar.setIndicator(false);

            JSONObject jo = JsonUtils.getJsonObject(m_photo_list, pos);
            f_charm = JsonUtils.getDouble(jo, "f_charm", 0);
            // Uses the same rounding as the own-photos branch, so an earlier score of 7 shows 3.5
            // stars.
            m_rating_bar.setRating((float) ((double) Math.round(f_charm) / 2));
            ATV_score.setText(String.valueOf(f_charm));
            ATV_bottom_message.setText("이 분이 프로필 사진을 잘 선택하게 도와주세요!");
        }
    }

    /**
     * True only when the last getPhotoCharm_My or setPhotoCharm reply carried a non-empty
     * st_counts_msg.
     */
    public boolean canBackPressed() {
        Logger.logDebug("canBackPressed, m_st_counts_msg : " + m_st_counts_msg);
        return !TextValidator.isEmpty(m_st_counts_msg);
    }

    @Override
    public void onResume2() {
        super.onResume2();

        // Hiding the bars is wrapped so that a failure is only logged and the screenshot rules
        // below still run.
        try {
            super.setActionBarVisible(false);
            super.setTabBarVisible(false);
        } catch (Exception e) {
            Logger.logException(e);
        }

        if (app != null) {
            if (UserInfo.stepCount != m_target_user_no) {
                WindowFlags.preventScreenshot(activity);
                if (photoHelper != null) photoHelper.stop();
            } else if (UserInfo.genderCode == 2) {
                WindowFlags.preventScreenshot(activity);
                if (photoHelper != null) photoHelper.stop();
            } else {
                if (photoHelper != null) photoHelper.start();
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Created on attach, so the screenshot checks in onResume2 and updateVisibility find it.
        photoHelper = new PhotoHelper(activity, this);
    }

    private PhotoHelper photoHelper;

    /**
     * PhotoHelper calls this when a capture is detected. It shows a non-cancelable notice that
     * only this own-profile screen can be captured.
     */
    @Override
    public void showCapturedWarning(String message) {
        new CustomDialog.Builder(activity)
                .setMessageColor(ContextCompat.getColor(activity, R.color.text_black_4))
                .setMessage("혹시 사진이 캡처되서 놀라셨나요?\n\n"
                        + "안심하세요!\n회원님이 본인 프로필을 확인하고, 수정하는 이 화면만 캡처가 됩니다.\n\n"
                        + "그리고 상대가 보는 회원님의 프로필, 사진 화면은 절대로 캡처되지 않습니다.\n\n"
                        + "썸데이는 회원님의 개인정보를 소중하게 생각하며, 안심하시고 서비스를 이용하셔도 좋습니다."
                )
                .setPositiveButton(R.string.confirm).setCancelable(false).show();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery, container, false);

        super.initFragment(view, inflater, container);
        screenName = "GalleryFragment";

        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The adapter reads this width when it builds each page.
        m_width = dm.widthPixels;
        Log.i("SomeDay", "width = " + m_width);

        // The alert check runs only while AppState.lastSlot is still -1, and only for genderCode
        // 2.
        if (AppState.lastSlot == -1 && UserInfo.genderCode == 2) requestAlertCheck(0, 0);

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops watching for captures whenever the fragment is no longer visible.
        if (photoHelper != null) photoHelper.stop();
        // Gives back the action bar that onResume2 hid, for the pages shown after this one.
        setActionBarVisible(true);
    }
}
