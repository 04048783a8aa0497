package app.profile;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.banner.BannerPresenter;
import retrofit2.Call;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.TextValidator;
import app.util.UserInfo;
import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.CustomPanel;
import com.peldavio.someday.widget.AnyTextView;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import org.json.JSONArray;
import org.json.JSONObject;

public class TodaySomeFragment extends BaseFragment implements View.OnClickListener, ScreenUtils.Callback {

    /**
     * Static, so the pending selection and target user are shared by every instance and survive
     * the fragment being recreated. selectPosition starts at 0, not -1.
     */
    private static int selectPosition;
    private static int targetUserNo;
    private ArrayList cardItems;
    private String hourText;
    private String minuteText;
    private String pendingNote;
    private ListView listView;
    private CustomPanel customPanel;
    private LinearLayout filterLayout;
    private TextView dateText;
    private View joinStateView;
    private ViewStub csStub;
    private CardAdapter adapter;
    private ArrayList bannerViews;
    private BannerPresenter dataSource;
    private LinearLayout bannerLayout;
    private LinearLayout bottomContainer;
    private int currentPage;
    private int scrollOffset;
    private int currentLevel;
    private AnyTextView anyTextView;
    private int firstCount;
    private int secondCount;
    private int thirdCount;
    private ImageButton nextButton;
    private int fourthCount;
    final String[] weekdayNames = {"일", "월", "화", "수", "목", "금", "토"};
    private boolean tabBarHidden = false;
    private boolean loading = false;
    private int firstIndex = 0;
    private int secondIndex = 0;
    private int thirdIndex = 0;
    private boolean isFirstLoad = true;
    private StringBuilder logBuilder = null;
    private int lastCount = 0;
    private String lastText = "";
    private int selectedIndex = 0;
    private boolean csShown = false;
    private boolean loadingMore = false;
    private int pageNumber = 0;

    static int getThirdIndex(TodaySomeFragment fragment) {
        return fragment.thirdIndex;
    }

    static void setLoadingMore(TodaySomeFragment fragment, boolean loadingMore) {
        fragment.loadingMore = loadingMore;
    }

    static int getSelectPosition() {
        return selectPosition;
    }

    static int getFirstIndex(TodaySomeFragment fragment) {
        return fragment.firstIndex;
    }

    static void setFirstCount(TodaySomeFragment fragment, int firstCount) {
        fragment.firstCount = firstCount;
    }

    static int getTargetUserNo() {
        return targetUserNo;
    }

    static int getSecondIndex(TodaySomeFragment fragment) {
        return fragment.secondIndex;
    }

    static void setSecondCount(TodaySomeFragment fragment, int secondCount) {
        fragment.secondCount = secondCount;
    }

    static void setSelectPosition(int position) {
        selectPosition = position;
    }

    static int getPageNumber(TodaySomeFragment fragment) {
        return fragment.pageNumber;
    }

    static void setThirdCount(TodaySomeFragment fragment, int thirdCount) {
        fragment.thirdCount = thirdCount;
    }

    static void setTargetUserNo(int userNo) {
        targetUserNo = userNo;
    }

    static boolean isLoadingMore(TodaySomeFragment fragment) {
        return fragment.loadingMore;
    }

    static void setFourthCount(TodaySomeFragment fragment, int fourthCount) {
        fragment.fourthCount = fourthCount;
    }

    /**
     * The click is logged and the reply is not used beyond the base callback handling.
     */
    private void logBannerClick(int bannerNo) {
        ((ApiService) ApiClient.getRetrofit().create(ApiService.class))
                .getBanner("banner/logBannerClickEvent", UserInfo.stepCount, bannerNo)
                .enqueue(new ApiCallback(app, "banner/logBannerClickEvent") {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                    }
                });
    }

    static int getFirstCount(TodaySomeFragment fragment) {
        return fragment.firstCount;
    }

    static void setLoading(TodaySomeFragment fragment, boolean loading) {
        fragment.loading = loading;
    }

    private void setupScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // No child means the list is empty; nothing below can measure a row.
                View childAt = getListView(TodaySomeFragment.this).getChildAt(0);
                if (childAt == null) {
                    return;
                }
                // 목록 끝에 가까워지면 다음 목록을 요청한다
                if (AppState.matchArray != null && isCsShown(TodaySomeFragment.this)
                        && !isLoadingMore(TodaySomeFragment.this) && AppState.matchArray.length() >= 1) {
                    int lastVisiblePosition = getListView(TodaySomeFragment.this).getLastVisiblePosition();
                    // Requests the next page once 20 or fewer rows remain. The loadingMore check
                    // above keeps repeated scroll events from sending duplicate requests.
                    if (AppState.matchArray.length() - lastVisiblePosition <= 20) {
                        requestUpdate(TodaySomeFragment.this);
                    }
                }
                // 스크롤 방향에 따라 탭바를 보이거나 숨긴다
                if (AppState.isScrollHideEnabled) {
                    // Estimates the scroll offset as if every row had the height of the first
                    // visible one. Example: position 3, height 400, top -50, padding 0 gives 1250.
                    int scrollY = -childAt.getTop() + getListView(TodaySomeFragment.this).getPaddingTop()
                            + getListView(TodaySomeFragment.this).getFirstVisiblePosition() * childAt.getHeight();
                    Logger.logError("scrolly : " + scrollY + "previous " + getUserTabIndex(TodaySomeFragment.this)
                            + " changed : " + getBannerCount(TodaySomeFragment.this));
                    // A jump of more than 100 px only records the new offset, without toggling the
                    // tab bar.
                    if (Math.abs(scrollY - getUserTabIndex(TodaySomeFragment.this)) > 100) {
                        setSelectedPosition(TodaySomeFragment.this, scrollY);
                        setSelectedSection(TodaySomeFragment.this, scrollY);
                        return;
                    }
                    setSelectedPosition(TodaySomeFragment.this, scrollY);
                    if (isReady(TodaySomeFragment.this)) {
                        if (getBannerCount(TodaySomeFragment.this) < scrollY) {
                            setSelectedSection(TodaySomeFragment.this, scrollY);
                        }
                        // 200 px of travel past the stored offset is required before the tab bar
                        // is shown or hidden. This keeps small scrolls from flickering it.
                        if (getBannerCount(TodaySomeFragment.this) - scrollY > 200) {
                            setTabBarHidden(TodaySomeFragment.this, false);
                            setSelectedSection(TodaySomeFragment.this, scrollY);
                            ((MainActivity) TodaySomeFragment.this.activity).showTabBar();
                        }
                    } else {
                        if (getBannerCount(TodaySomeFragment.this) > scrollY) {
                            setSelectedSection(TodaySomeFragment.this, scrollY);
                        }
                        if (scrollY - getBannerCount(TodaySomeFragment.this) > 200) {
                            setTabBarHidden(TodaySomeFragment.this, true);
                            setSelectedSection(TodaySomeFragment.this, scrollY);
                            ((MainActivity) TodaySomeFragment.this.activity).hideTabBar(250);
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 0 is the idle state. The list is treated as at the bottom once the last visible
                // row, not counting header and footer views, reaches the last adapter item.
                if (scrollState == 0 && getListView(TodaySomeFragment.this).getLastVisiblePosition()
                        - getListView(TodaySomeFragment.this).getHeaderViewsCount()
                        - getListView(TodaySomeFragment.this).getFooterViewsCount()
                        >= getAdapter(TodaySomeFragment.this).getCount() - 1) {
                    // Set even when scroll-hide is disabled. Only the actual hiding waits for that
                    // flag.
                    setTabBarHidden(TodaySomeFragment.this, true);
                    if (AppState.isScrollHideEnabled) {
                        // Hides the tab bar after 500 ms on the main thread. This runs even if the
                        // user starts scrolling again in the meantime.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ((MainActivity) TodaySomeFragment.this.activity).hideTabBar(250);
                            }
                        }, 500L);
                    }
                }
            }
        });
    }

    static int getSecondCount(TodaySomeFragment fragment) {
        return fragment.secondCount;
    }

    static void setCustomPanel(TodaySomeFragment fragment, CustomPanel panel) {
        fragment.customPanel = panel;
    }

    private void loadMatchList() {
        // 서버 데이터로 아이템 리스트 추가
        JSONArray arr = AppState.matchArray;
        // A null match array leaves the current list and its state untouched.
        if (arr == null) {
            return;
        }
        resetListState(0);
        cardItems.clear();

        Date setDate = null;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject obj = arr.optJSONObject(i);
            CardItem newItem = new CardItem();
            CardItem.setPriority(newItem, obj.optInt("user_no"));
            CardItem.setLevel(newItem, obj.optInt("matching_type"));
            CardItem.setRatio(newItem, obj.optDouble("charm_rate"));
            CardItem.setSequence(newItem, obj.optInt("income"));
            CardItem.setKind(newItem, obj.optInt("age"));
            CardItem.setStatus(newItem, obj.optInt("like_state_2"));
            CardItem.setDeleted(newItem, obj.optBoolean("like_refused"));
            CardItem.setAmount(newItem, obj.optDouble("distance"));
            CardItem.setItems(newItem, obj.optJSONArray("appeal_tags"));
            CardItem.setFlagged(newItem, obj.optBoolean("view_3_times_by_me"));
            CardItem.setStarred(newItem, obj.optBoolean("view_3_times_by_some"));
            CardItem.setPinned(newItem, obj.optBoolean("high_charm_rate_by_me"));
            CardItem.setRecent(newItem, obj.optBoolean("high_charm_rate_by_some"));
            CardItem.setPattern(newItem, obj.optString("name"));
            CardItem.setLabel(newItem, obj.optString("nickname"));
            CardItem.setUrl(newItem, obj.optString("contact_type"));
            CardItem.setImageUrl(newItem, obj.optString("contact_value"));
            CardItem.setDescription(newItem, obj.optString("photo_url"));
            CardItem.setSortKey(newItem, obj.optString("birthday"));
            CardItem.setTag(newItem, obj.optString("height"));
            CardItem.getBounds(newItem)[0] = obj.optInt("area_code1");
            CardItem.getBounds(newItem)[1] = obj.optInt("area_code2");
            CardItem.getOffsets(newItem)[0] = obj.optInt("sub_area_code1");
            CardItem.getOffsets(newItem)[1] = obj.optInt("sub_area_code2");
            CardItem.setSelected2(newItem, obj.optBoolean("sub_area_1_public", false));
            CardItem.setEnabled(newItem, obj.optBoolean("sub_area_2_public", false));
            CardItem.setVisible(newItem, obj.optBoolean("is_profile_public", true));
            CardItem.setOverrideConfirmed(newItem, obj.optBoolean("photo_mosaic", false));
            CardItem.setTimestamp(newItem, obj.optLong("match_no", 0L));
            CardItem.setNote(newItem, obj.optString("d_day", ""));
            CardItem.setExtra(newItem, obj.optString("interview_1", ""));
            CardItem.setExtraText(newItem, obj.optString("interview_2", ""));
            CardItem.setLocked(newItem, obj.optBoolean("is_age_public", false));

            JSONObject bonusItemObj = obj.optJSONObject("bonus_item");
            if (bonusItemObj != null) {
                CardItem.setArchived(newItem, bonusItemObj.optBoolean("is_bonus"));
                CardItem.setBonusMessage(newItem, bonusItemObj.optString("message"));
            }

            CardItem.setName(newItem, obj.optString("f_join_state"));

            CardItem.setOverrideVisible(newItem, obj.optBoolean("isTodaySome"));
            CardItem.setEditable(newItem, false);

            // The pattern reads only the date prefix of "yyyy-MM-dd HH:mm:ss" values, so the time
            // is ignored. Cards from the same day therefore compare equal in the grouping below. A
            // parse failure leaves the created date unset.
            DateFormat date_ = new SimpleDateFormat("yyyy-MM-dd");
            try {
                CardItem.setCreatedAt(newItem, date_.parse(obj.optString("reg_date", "2000-01-01 00:00:00")));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            CardItem.setCategory(newItem, obj.optInt("like_state"));
            // sender_no is read only when like_state is not negative.
            if (!(CardItem.getCategory(newItem) < 0)) {
                CardItem.setCount(newItem, obj.optInt("sender_no"));
            }

            // The card is marked hidden if either the user flag or the admin flag equals 1.
            if (obj.optInt("is_photo_public") == 1 || obj.optInt("is_photo_public_admin") == 1) {
                CardItem.setHidden(newItem, true);
            } else {
                CardItem.setHidden(newItem, false);
            }

            // 상태별 표시 여부 필터
            boolean checkedPin = false;
            // pinCode needs at least four characters. Character j set to "1" admits cards whose
            // status equals j. Example: "0101" keeps status 1 and status 3. "0000" and "1111"
            // admit every card unless isJumped is set.
            if ((!AppState.pinCode.equals("0000") && !AppState.pinCode.equals("1111")) || AppState.isJumped) {
                for (int j = 0; j <= 3; j++) {
                    if (!AppState.pinCode.substring(j, j+1).equals("1")) {
                        continue;
                    }
                    if (CardItem.getStatus(newItem) == j) {
                        // A status-3 card that was refused is not admitted here. It can still pass
                        // through the isJumped check below.
                        if ((CardItem.getStatus(newItem) == 3 && CardItem.isDeleted(newItem)) ) {
                            continue;
                        } else {
                            checkedPin = true;
                        }
                    }
                }
            } else {
                checkedPin = true;
            }
            if (AppState.isJumped && CardItem.isDeleted(newItem)) {
                checkedPin = true;
            }
            // 3회 조회 / 높은 호감도 조건 필터
            boolean checkedToday = false;
            boolean checkedEdit = false;
            boolean checkedMethod = false;
            boolean checkedPage = false;
            // When any of the four flags is set, a card must match at least one set flag to pass.
            // The two results are ORed together in the final check.
            if (AppState.isScoreSaved || AppState.isStreakBroken || AppState.isHintShown || AppState.isBillingChecked) {
                if (AppState.isScoreSaved && CardItem.isFlagged(newItem)) {
                    checkedToday = true;
                }
                if (AppState.isStreakBroken && CardItem.isStarred(newItem)) {
                    checkedToday = true;
                }
                if (AppState.isHintShown && CardItem.isPinned(newItem)) {
                    checkedEdit = true;
                }
                if (AppState.isBillingChecked  && CardItem.isRecent(newItem)) {
                    checkedEdit = true;
                }
            } else {
                checkedToday = true;
                checkedEdit = true;
            }

            // 1 keeps only cards whose profile is not public, and 2 keeps only public ones. 0 and
            // 3 keep every card. Any other value leaves checkedMethod false, which drops every
            // card.
            if (AppState.sessionErrors != 0 && AppState.sessionErrors != 3) {
                if (AppState.sessionErrors == 1) {
                    if (CardItem.isVisible(newItem)) {
                        checkedMethod = false;
                    } else {
                        checkedMethod = true;
                    }
                } else if (AppState.sessionErrors == 2) {
                    if (CardItem.isVisible(newItem)) {
                        checkedMethod = true;
                    } else {
                        checkedMethod = false;
                    }
                }
            } else {
                checkedMethod = true;
            }
            // Keeps ages in the inclusive range sessionMisses..sessionSkips. For example, 25..30
            // keeps 25 and 30. A value of 0 turns the age filter off.
            if (AppState.sessionMisses != 0) {
                if (AppState.sessionMisses <= CardItem.getKind(newItem) && CardItem.getKind(newItem) <= AppState.sessionSkips) {
                    checkedPage = true;
                }
            } else {
                checkedPage = true;
            }

            if (checkedPin && (checkedToday || checkedEdit) && checkedMethod && checkedPage) {
                if (bannerViews != null) {
                    String targetUserNo = CardItem.getPriority(newItem) + "";
                    // bannerViews is matched against the user number as a String, so it must hold
                    // strings, not Integers, for a card to be skipped.
                    if (bannerViews.contains(targetUserNo)) {
                        continue;
                    }
                }
                cardItems.add(newItem);
            }
        }
        // 날짜별 구분 표시 처리
        if (UserInfo.genderCode == 2) {
            boolean checkedTimeline = false;
            int todayCount = 0;
            for (Object item : cardItems) {
                CardItem itemView = (CardItem) item;
                // The first card gets a date header unless it falls on the date already shown in
                // dateText. In that case the sticky filterLayout stands in for the header.
                if (cardItems.indexOf(itemView) == 0) {
                    Calendar todayDate = Calendar.getInstance();
                    todayDate.setTime(CardItem.getCreatedAt(itemView));
                    String setTodayDate =  String.format(
                            "%d/%d(%s)",
                            todayDate.get(Calendar.MONTH) + 1,
                            todayDate.get(Calendar.DAY_OF_MONTH),
                            weekdayNames[todayDate.get(Calendar.DAY_OF_WEEK) - 1]
                    );
                    if (currentPage == 0) {
                        CardItem.setChecked(itemView, true);
                        filterLayout.setVisibility(View.GONE);
                    } else {
                        if (!dateText.getText().toString().equals(setTodayDate)) {
                            filterLayout.setVisibility(View.GONE);
                            CardItem.setChecked(itemView, true);
                        } else {
                            filterLayout.setVisibility(View.VISIBLE);
                            CardItem.setChecked(itemView, false);
                        }
                    }
                } else {
                    CardItem.setChecked(itemView, true);
                }
                if (CardItem.getOverrideVisible(itemView)) {
                    todayCount++;
                }
                // The first card only seeds setDate, so its header flag from above is kept. A
                // later card gets a header only when its day differs from the card before it.
                if (setDate == null) {
                    setDate = CardItem.getCreatedAt(itemView);
                } else if (setDate.compareTo(CardItem.getCreatedAt(itemView)) == 0) {
                    CardItem.setChecked(itemView, false);
                } else {
                    setDate = CardItem.getCreatedAt(itemView);
                    CardItem.setChecked(itemView, true);
                    checkedTimeline = true;
                }
            }

            Logger.logError("today_cnt : " + todayCount);
            try {
                // Headers were assigned in the order before sorting. If the comparator breaks its
                // contract, the exception is dropped and the list keeps whatever order it has.
                Collections.sort(cardItems, new ItemComparator(AppState.sessionHits));
            } catch (IllegalArgumentException re) {
            }
            if (todayCount > 0 && AppState.sessionHits == 0) {
                // Marks the card at index todayCount - 1. For example, 3 today cards mark index 2.
                // This relies on the sort placing today's cards first.
                CardItem.setEditable((CardItem) cardItems.get(todayCount - 1), true);
            }
            if (AppState.sessionHits > 0) {
                if (cardItems.size() > 0) {
                    CardItem.setEditable((CardItem) cardItems.get(cardItems.size() - 1), true);
                }
            } else if (checkedTimeline && AppState.sessionHits == 0) {
                if (cardItems.size() > 0 && !csShown) {
                    CardItem.setEditable((CardItem) cardItems.get(cardItems.size() - 1), true);
                }
            }
        }
        // Notifies the adapter after every rebuild, including when the filters leave the list
        // empty.
        adapter.notifyDataSetChanged();
        // 대상 유저가 지정된 경우 해당 위치로 이동한다.
        if (TodaySomeFragment.getTargetUserNo() != 0) {
            // Searches from the end, so the last card with the target user number wins.
            for (int j = cardItems.size(); j > 0; j--) {
                CardItem item =  (CardItem) cardItems.get(j-1);
                if (CardItem.getPriority(item) == TodaySomeFragment.getTargetUserNo()) {
                    TodaySomeFragment.setSelectPosition(cardItems.indexOf(item));
                    break;
                }
            }
        }
        // -1 means no pending selection. The list scrolls only when isNetworkBusy is set, and that
        // flag is consumed here. Both static values are reset either way.
        if (-1 != TodaySomeFragment.getSelectPosition()) {
            if (AppState.isNetworkBusy) {
                AppState.isNetworkBusy = false;
                listView.setSelection(TodaySomeFragment.getSelectPosition());
            }
            TodaySomeFragment.setSelectPosition(-1);
            TodaySomeFragment.setTargetUserNo(0);
        }
    }

    static int getThirdCount(TodaySomeFragment fragment) {
        return fragment.thirdCount;
    }

    static void setTabBarHidden(TodaySomeFragment fragment, boolean hidden) {
        fragment.tabBarHidden = hidden;
    }

    private void updateClock() {
        // 기준 시각 이후 다음 날까지 남은 초
        long millis = System.currentTimeMillis();
        // Whole seconds since the epoch, cast to int, minus a fixed offset. The next line turns
        // this into the seconds left in the current 86400-second cycle.
        int second = (int) (millis/1000L);
        second = second - 1587351600;
        // Range is 1..86400, so exactly on a cycle boundary the clock reads 24:00:00. Example:
        // 3600 seconds into a cycle gives 82800, which shows as 23:00:00.
        second = 86400 - (second % 86400);
        int hour = second / 3600;
        int minute = second / 60 % 60;
        int remain = second % 60;
        // 남은 시간이 정확히 12시간이 되면 한 번만 갱신
        if (hour == 12 && minute == 0 && remain == 0 && AppState.isAdShown) {
            AppState.isAdShown = false;
            loadLimitedOffer();
        }
        if (hour < 10) {
            hourText = String.format(Locale.KOREA, "%02d", hour);
        } else {
            hourText = Integer.toString(hour);
        }
        if (minute < 10) {
            minuteText = String.format(Locale.KOREA, "%02d", minute);
        } else {
            minuteText = Integer.toString(minute);
        }
        if (remain < 10) {
            pendingNote = String.format(Locale.KOREA, "%02d", remain);
        } else {
            pendingNote = Integer.toString(remain);
        }
        // Keeps the first six characters as a fixed prefix and replaces the time after them.
        // logBuilder must be assigned, with at least six characters, before this runs; otherwise
        // delete throws.
        logBuilder.delete(6, logBuilder.length());
        logBuilder.append(hourText);
        logBuilder.append(":");
        logBuilder.append(minuteText);
        logBuilder.append(":");
        logBuilder.append(pendingNote);
    }

    static int getFourthCount(TodaySomeFragment fragment) {
        return fragment.fourthCount;
    }

    static void setSelectedIndex(TodaySomeFragment fragment, int index) {
        fragment.selectedIndex = index;
    }

    private void fetchNextPhotoCharmTarget() {
        Call<com.google.gson.JsonObject> call = ((ApiService) ApiClient.getRetrofit().create(ApiService.class))
                .getOwnedItems("getNextPhotoCharmTarget_v2", UserInfo.stepCount);
        // The loading indicator is cleared on both the failure path and the success path.
        showLoading();
        call.enqueue(new ApiCallback(app, "getNextPhotoCharmTarget_v2") {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        super.onFailure(call, t);
                        TodaySomeFragment.this.hideLoading();
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        TodaySomeFragment.this.hideLoading();
                        String photo = JsonUtils.getString(response, "photo");
                        int targetUserNo = JsonUtils.getInt(response, "target_user_no");
                        JSONArray photoArr= JsonUtils.getJsonArray(response, "photo_list");
                        final ArrayList<String> photoPath = new ArrayList<>();
                        final ArrayList<String> photoPathNo = new ArrayList<>();
                        if (photoArr != null) {
                            for (int i = 0; i < photoArr.length(); i++) {
                                String url = JsonUtils.getString(JsonUtils.getJsonObject(photoArr, i), "url");
                                if(TextValidator.isEmpty(url)) continue;
                                photoPath.add(url);
                            }
                            // photo_paths_no is filled from the comma-separated photo field only
                            // when photo_list is present. An empty photo field falls through to
                            // the alert.
                            String arr[] = photo.split(",");
                            for(String a : arr){
                                photoPathNo.add(a);
                            }
                        }
                        if (photo.equals("")) {
                            DialogHelper dialogHelper = new DialogHelper();
                            dialogHelper.showAlert(TodaySomeFragment.this.getContext(), response.optString("result_msg"));
                        } else {
                            Bundle args = new Bundle();
                            int from = TodaySomeFragment.this.position;
                            args.putInt("from",  from);
                            args.putInt("user_no", targetUserNo);
                            args.putString("is_more_alert_yn", "N");
                            args.putStringArrayList("photo_paths", photoPath);
                            args.putStringArrayList("photo_paths_no", photoPathNo);

                            MainActivity activity = (MainActivity) TodaySomeFragment.this.getActivity();
                            // getActivity() is null after the fragment detaches, and then
                            // navigation is skipped.
                            if (activity != null) {
                                activity.navigateToPage(42, args);
                            }
                        }
                    }
                });
    }

    static boolean isLoading(TodaySomeFragment fragment) {
        return fragment.loading;
    }

    static void setScrollOffset(TodaySomeFragment fragment, int scrollOffset) {
        fragment.scrollOffset = scrollOffset;
    }

    private void loadStartDayInfo() {
        ((ApiService) ApiClient.getRetrofit().create(ApiService.class))
                .getSomeStartDay("getSomeStartDay_v2", UserInfo.stepCount)
                .enqueue(new ApiCallback(app, "getSomeStartDay_v2") {
                    @Override
                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        UserInfo.regionText = response.optString("approval_day", "");
                        String str1 = response.optString("text1");
                        String str2 = response.optString("text2");
                        String str3 = response.optString("text3");
                        JSONArray boldArr = response.optJSONArray("text2_bold_arr");
                        SpannableStringBuilder s2 = new SpannableStringBuilder(str2);
                        if (boldArr != null) {
                            // Each string in text2_bold_arr is bolded inside text2.
                            for (int i = 0; i < boldArr.length(); i++) {
                                String item = boldArr.optString(i);
                                AppUtils.setFontSpan(TodaySomeFragment.this.activity, s2, str2, item, AppUtils.fontStyleBold);
                            }
                        }
                        // 뷰가 아직 인플레이트되지 않은 경우에만 생성한다
                        if(getCsStub(TodaySomeFragment.this) != null && getCsStub(TodaySomeFragment.this).getParent() != null) {
                            View joinedView = getCsStub(TodaySomeFragment.this).inflate();
                            setJoinStateBase(TodaySomeFragment.this, joinedView.findViewById(R.id.base_join_state));
                            setTitleView(TodaySomeFragment.this, (TextView) joinedView.findViewById(R.id.tv_join_state));
                            setBottomMessageView(TodaySomeFragment.this, (TextView) joinedView.findViewById(R.id.tv_tip_wait_new));
                            setSubtitleView(TodaySomeFragment.this, (TextView) joinedView.findViewById(R.id.tv_tip_preview));
                            setPrevButton(TodaySomeFragment.this, (ImageButton) joinedView.findViewById(R.id.btnButton01));
                            setNextButton(TodaySomeFragment.this, (ImageButton) joinedView.findViewById(R.id.btnButton02));
                            getPrevButton(TodaySomeFragment.this).setOnClickListener(TodaySomeFragment.this);
                            getNextButton(TodaySomeFragment.this).setOnClickListener(TodaySomeFragment.this);
                            getCountText(TodaySomeFragment.this).setText(s2);
                            getJoinStateView(TodaySomeFragment.this).setVisibility(View.VISIBLE);
                        }

                        // Runs on every response. The title and detail views must already be set,
                        // whether by this inflation or earlier.
                        Typeface iconFace = AppUtils.getTypeface(TodaySomeFragment.this.activity, AppUtils.fontStylePen);
                        getTitleText(TodaySomeFragment.this).setTypeface(iconFace);
                        getTitleText(TodaySomeFragment.this).setText(str1);
                        getDetailText(TodaySomeFragment.this).setText(str3);
                    }
                });
    }

    static CustomPanel getCustomPanel(TodaySomeFragment fragment) {
        return fragment.customPanel;
    }

    static void setJoinStateBase(TodaySomeFragment fragment, View view) {
        fragment.joinStateView = view;
    }
}
