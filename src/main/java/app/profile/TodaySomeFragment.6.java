package app.profile;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.util.AppState;
import app.util.Logger;
import util.PopupDialog;
import app.util.SomeDayPrefs;
import app.util.UserInfo;
import app.util.WindowFlags;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.widget.AnyTextView;
import banner.BannerPresenter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//오늘의 som e

public class TodaySomeFragment extends BaseFragment implements View.OnClickListener, PopupDialog.Callback {

    private AnyTextView m_any_text;
    private ListView m_list_view;
    private View m_footer_view;
    private TextView m_title_text;
    private TextView m_sub_text;
    private LinearLayout m_top_layout;
    private String m_pending_title;
    private String m_pending_message;
    private CardAdapter m_adapter;
    private BannerPresenter m_banner;
    private LinearLayout m_banner_layout;
    private LinearLayout m_offer_layout;
    private int m_loaded_count;
    private ImageButton m_filter_button;
    private int m_saved_position;

    /**
     * Sunday is index 0, so Calendar.DAY_OF_WEEK - 1 indexes this array.
     */
    final String[] m_weekdays = new String[] { "일", "월", "화", "수", "목", "금", "토" };

    private int m_type=0;
    private boolean m_has_more=false;
    private LinearLayout m_filter;
    private int m_today_some_cnt = 0;
    private int m_last_some_no = 0;
    private int m_today_limit = 0;

    private boolean m_check_cs = false;
    private boolean m_thread = false;
    private int m_dialog_type = 1;

//-----------------------------------------------------------------------

    private View someCountHeader;

    private void loadMatchList2() {

        // A call made while this flag is set returns without sending a request, so pages cannot be
        // fetched twice at once.
        if (m_thread)
            return;
        m_thread = true;

        int user_no = SomeDayPrefs.getUserNo(this.activity);
        // User number 0 means no stored user. The task stack is finished and the intro started,
        // and no request is sent.
        if (user_no == 0){
            //로그아웃 됨
            if (m_tracker != null) m_tracker.logActivity("error","TodaySomeFrag getSomeList : userNo is missing");
            Intent intent = new Intent(this.activity, IntroActivity.class);
            activity.startActivity(intent);
            activity.finishAffinity();
            return;
        }

        m_tracker.logActivity("api","r=cards/rest&last_match_no="+m_last_some_no+"&fetch_all="+m_today_limit);

        ApiService apiService = (ApiService) ApiClient.getInstance().create(ApiService.class);

        // The cursor from the last response and the limit are sent with the request, so each
        // response continues from where the previous one ended.
        apiService.fetchMatchList("cards/rest", user_no, m_last_some_no, m_today_limit).enqueue(new ApiCallback(app,"cards/rest"){

            @Override
            public void onFailure(Call call, Throwable t) {

                super.onFailure(call,t);

                // On failure the list and the cursor are left unchanged. Only the loading state is
                // closed.
                TodaySomeFragment.setLoadingComplete(TodaySomeFragment.this, false);
            }

            @Override
            public void onSuccess(JSONObject response) {

                super.onSuccess(response);

                try {

                    // A response without last_match_no resets the cursor to 0, so the next
                    // response is treated as a first page.
                    int next_start = response.optInt("last_match_no", 0);
                    TodaySomeFragment.setProfileVisible(TodaySomeFragment.this, response.optBoolean("more_cards_exist", false));

                    //첫 fetch면 초기화
                    if (TodaySomeFragment.getBannerIndex(TodaySomeFragment.this) == 0) {
                        m_tracker.logActivity("etc","clear al some");
                        TodaySomeFragment.setRequestPage(TodaySomeFragment.this, 0);
                        TodaySomeFragment.getMatchList(TodaySomeFragment.this).clear();
                        AppState.matchArray = new JSONArray();
                    }

                    TodaySomeFragment.setPendingPage(TodaySomeFragment.this, next_start);
                    m_tracker.logActivity("etc","last_match_no : "+TodaySomeFragment.getBannerIndex(TodaySomeFragment.this));

                    JSONArray jsonArray = response.getJSONArray("list_data");

                    // This covers a later page arriving while the shared array was never created.
                    if (AppState.matchArray == null)
                        AppState.matchArray = new JSONArray();

                    // 마지막 row 번호
                    TodaySomeFragment fragment = TodaySomeFragment.this;
                    // This counts raw rows, not the cards kept after filtering. For example, 20
                    // loaded plus a 10-row page gives 30.
                    TodaySomeFragment.setRequestPage(fragment, TodaySomeFragment.getLoadedCount(fragment) + jsonArray.length());

                    Date l_front = null;

                    // Every getInt, getString and getBoolean on a row throws JSONException when
                    // its key is missing. That stops the whole page: cards already added stay in
                    // the list, but notifyDataSetChanged and the target scroll below are skipped.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);

                        //세션에 최신 정보를 담는다.
                        AppState.matchArray.put(json);

                        CardItem item = new CardItem();
                        CardItem.setPriority(item, json.getInt("user_no"));
                        CardItem.setLevel(item, json.getInt("matching_type"));
                        CardItem.setRatio(item, json.optDouble("charm_rate"));
                        CardItem.setSequence(item, json.optInt("income"));
                        CardItem.setKind(item, json.optInt("age"));
                        CardItem.setStatus(item, json.optInt("like_state_2"));
                        CardItem.setDeleted(item, json.optBoolean("like_refused"));
                        CardItem.setAmount(item, json.optDouble("distance"));
                        CardItem.setItems(item, json.optJSONArray("appeal_tags"));
                        CardItem.setFlagged(item, json.optBoolean("view_3_times_by_me"));
                        CardItem.setStarred(item, json.optBoolean("view_3_times_by_some"));
                        CardItem.setPinned(item, json.optBoolean("high_charm_rate_by_me"));
                        CardItem.setRecent(item, json.optBoolean("high_charm_rate_by_some"));
                        CardItem.setPattern(item, json.getString("name"));
                        CardItem.setLabel(item, json.getString("nickname"));
                        CardItem.setUrl(item, json.optString("contact_type"));
                        CardItem.setImageUrl(item, json.optString("contact_value"));
                        CardItem.setDescription(item, json.getString("photo_url"));
                        CardItem.setSortKey(item, json.getString("birthday"));
                        CardItem.setTag(item, json.getString("height"));
                        CardItem.getBounds(item)[0] = json.optInt("area_code1");
                        CardItem.getBounds(item)[1] = json.optInt("area_code2");
                        CardItem.getOffsets(item)[0] = json.optInt("sub_area_code1");
                        CardItem.getOffsets(item)[1] = json.optInt("sub_area_code2");
                        CardItem.setSelected2(item, json.optBoolean("sub_area_1_public", false));
                        CardItem.setEnabled(item, json.optBoolean("sub_area_2_public", false));
                        CardItem.setVisible(item, json.getBoolean("is_profile_public"));
                        CardItem.setOverrideConfirmed(item, json.optBoolean("photo_mosaic"));
                        CardItem.setTimestamp(item, json.optLong("match_no", 0L));
                        CardItem.setNote(item, json.optString("d_day",""));
                        CardItem.setExtra(item, json.optString("interview_1",""));
                        CardItem.setExtraText(item, json.optString("interview_2",""));
                        CardItem.setLocked(item, json.getBoolean("is_age_public"));

                        JSONObject bonus_item = json.optJSONObject("bonus_item");
                        if (bonus_item != null) {
                            CardItem.setArchived(item, bonus_item.optBoolean("is_bonus"));
                            CardItem.setBonusMessage(item, bonus_item.optString("message"));
                        }

                        CardItem.setName(item, json.getString("f_join_state"));

                        //오늘의 som e 인지
                        CardItem.setOverrideVisible(item, json.optBoolean("isTodaySome"));

                        // For gender code 1, only the row whose index equals the current page
                        // minus one is editable. For example, page 3 marks index 2. Every other
                        // row is cleared.
                        if (TodaySomeFragment.getCurrentPage(TodaySomeFragment.this) - 1 == i && UserInfo.genderCode == 1) {
                            CardItem.setEditable(item, true);

                            if (TodaySomeFragment.hasNewNoticeFlag(TodaySomeFragment.this))
                                CardItem.setExpanded(item, true);
                        } else {
                            CardItem.setEditable(item, false);
                            CardItem.setExpanded(item, false);
                        }

                        // The pattern reads only the leading date, and
                        // SimpleDateFormat.parse(String) ignores the rest, so "2000-01-01
                        // 00:00:00" becomes midnight of 2000-01-01. Cards from the same day
                        // therefore compare equal below. A row without reg_date gets 2000-01-01. A
                        // date it cannot read throws ParseException, which abandons the rest of
                        // the page at the catch below.
                        SimpleDateFormat transFormat = new SimpleDateFormat("yyyy-MM-dd");
                        Date l_date = transFormat.parse(json.optString("reg_date", "2000-01-01 00:00:00"));
                        CardItem.setCreatedAt(item, l_date);

                        // Checked marks the first card of each date run within this page. The
                        // page's first card is checked only on page 0, so a run continuing from
                        // the previous page is not marked twice. The comparison uses the previous
                        // row even when that row was filtered out.
                        if (UserInfo.genderCode == 1) {
                            if (l_front == null) {
                                if (i == 0) {
                                    CardItem.setChecked(item, false);
                                    if (TodaySomeFragment.getCurrentPage(TodaySomeFragment.this) == 0)
                                        CardItem.setChecked(item, true);
                                } else {
                                    CardItem.setChecked(item, true);
                                }
                                l_front = CardItem.getCreatedAt(item);
                            } else {
                                if (l_front.compareTo(CardItem.getCreatedAt(item)) == 0) {
                                    CardItem.setChecked(item, false);
                                } else {
                                    l_front = CardItem.getCreatedAt(item);
                                    CardItem.setChecked(item, true);
                                }

                            }
                        }

                        // sender_no is required only when like_state is 0 or above. Otherwise the
                        // count keeps its default.
                        CardItem.setCategory(item, json.getInt("like_state"));

                        if (CardItem.getCategory(item) >= 0) {
                            CardItem.setCount(item, json.getInt("sender_no"));
                        }

                        CardItem.setHidden(item, false);

                        // Both keys are required. A 1 in either one sets hidden.
                        if (json.getInt("is_photo_public") == 1 || json.getInt("is_photo_public_admin") == 1) {
                            CardItem.setHidden(item, true);
                        }

                        if (UserInfo.genderCode == 1) {
                            if (TodaySomeFragment.getCardList(TodaySomeFragment.this) != null) {
                                // Duplicates are detected by the decimal string of user_no. Cards
                                // already in that list are skipped.
                                if (!TodaySomeFragment.getCardList(TodaySomeFragment.this).contains(CardItem.getPriority(item) + "")) {
                                    TodaySomeFragment.getMatchList(TodaySomeFragment.this).add(item);
                                }
                            } else {
                                TodaySomeFragment.getMatchList(TodaySomeFragment.this).add(item);
                            }
                        }
                        else {
                            boolean add_sw = false;

                            if ((AppState.pinCode.equals("0000") || AppState.pinCode.equals("1111")) && !AppState.isJumped) {
                                add_sw = true;
                            } else {
                                // pinCode is read as four flags, with character q enabling status
                                // q. For example, "1010" keeps status 0 and 2. Status 3 passes
                                // only when the card is not refused. pinCode must have at least
                                // four characters, or substring throws, and that exception is not
                                // caught here.
                                for (int q=0;q<=3;q++) {
                                    if (AppState.pinCode.substring(q, q+1).equals("1")) {
                                        if (CardItem.getStatus(item) == q) {
                                            if (CardItem.getStatus(item) == 3) {
                                                if (!CardItem.isDeleted(item)) {
                                                    add_sw = true;
                                                }
                                            } else {
                                                add_sw = true;
                                            }
                                        }
                                    }
                                }
                            }

                            // A refused card always passes in jump mode, even when pinCode does
                            // not enable its status.
                            if (AppState.isJumped && CardItem.isDeleted(item)) {
                                add_sw = true;
                            }

                            // 네 조건이 모두 꺼져 있으면 전부 통과
                            boolean add_score_sw = false;
                            boolean add_streak_sw = false;
                            boolean add_billing_sw = false;
                            boolean add_hint_sw = false;

                            // When any of the four switches is on, a card must match at least one
                            // switch that is on. The OR below means one match is enough.
                            if (AppState.isScoreSaved || AppState.isStreakBroken || AppState.isHintShown || AppState.isBillingChecked) {
                                if (AppState.isScoreSaved && CardItem.isFlagged(item)) add_score_sw = true;
                                if (AppState.isStreakBroken && CardItem.isStarred(item)) add_streak_sw = true;
                                if (AppState.isHintShown && CardItem.isPinned(item)) add_hint_sw = true;
                                if (AppState.isBillingChecked && CardItem.isRecent(item)) add_billing_sw = true;
                            } else {
                                add_score_sw = true;
                                add_streak_sw = true;
                                add_hint_sw = true;
                                add_billing_sw = true;
                            }

                            boolean add_detail_sw = false;
                            // Any sessionErrors value outside 0..3 leaves this false, so every
                            // card is dropped.
                            switch (AppState.sessionErrors) {
                                case 0: add_detail_sw = true; break;            //전체
                                case 1: add_detail_sw = !CardItem.isVisible(item); break; //비공개
                                case 2: add_detail_sw = CardItem.isVisible(item); break;  //공개
                                case 3: add_detail_sw = true; break;
                            }

                            boolean add_kind_sw = false;
                            if (AppState.sessionMisses == 0) {
                                add_kind_sw = true;
                            } else {
                                // The range is inclusive at both ends and uses the "age" value.
                                // For example, 25..30 keeps 25 and 30. A sessionMisses of 0 turns
                                // the range off.
                                if (AppState.sessionMisses <= CardItem.getKind(item) && CardItem.getKind(item) <= AppState.sessionSkips) {
                                    add_kind_sw = true;
                                }
                            }

                            if (add_sw && (add_score_sw || add_streak_sw || add_hint_sw || add_billing_sw) && add_detail_sw && add_kind_sw) {
                                if (TodaySomeFragment.getCardList(TodaySomeFragment.this) != null) {
                                    //중복 방지
                                    if (!TodaySomeFragment.getCardList(TodaySomeFragment.this).contains(CardItem.getPriority(item) + "")) {
                                        TodaySomeFragment.getMatchList(TodaySomeFragment.this).add(item);
                                    }
                                } else {
                                    TodaySomeFragment.getMatchList(TodaySomeFragment.this).add(item);
                                }
                            }
                        }
                    }

                    // With the cs dialog shown, this returns early. The adapter notify, the target
                    // scroll, the notice refresh and the filter-bar update below are all skipped
                    // for this response.
                    if (TodaySomeFragment.getSortType(TodaySomeFragment.this) == 1 || TodaySomeFragment.getSortType(TodaySomeFragment.this) == 2) {
                        if (TodaySomeFragment.isCsShown(TodaySomeFragment.this)) {
                            TodaySomeFragment.setLoadingComplete(TodaySomeFragment.this, false);
                            TodaySomeFragment.requestUpdate(TodaySomeFragment.this);
                            return;
                        } else {
                            if (TodaySomeFragment.getSortType(TodaySomeFragment.this) == 1) {
                                TodaySomeFragment.setPendingTab(TodaySomeFragment.this, 0);
                                TodaySomeFragment.reloadData(TodaySomeFragment.this);
                            }
                            else {
                                TodaySomeFragment.setPendingTab(TodaySomeFragment.this, 0);
                                TodaySomeFragment.this.openFilter();
                            }
                        }
                    }

                    // For gender code 1, the last card in the whole list becomes editable in
                    // addition to the one marked in the loop.
                    if (UserInfo.genderCode == 1 && TodaySomeFragment.getMatchList(TodaySomeFragment.this).size() > 0){
                        CardItem temp4 = (CardItem) TodaySomeFragment.getMatchList(TodaySomeFragment.this).get(TodaySomeFragment.getMatchList(TodaySomeFragment.this).size() - 1);
                        CardItem.setEditable(temp4, true);
                    }

                    // For gender code 2, the checked flags are recomputed over the whole list, not
                    // just this page. A card is checked when its date differs from the card before
                    // it. sw turns true once the list spans more than one date.
                    if (UserInfo.genderCode == 2) {

                        int today_cnt = 0;
                        boolean sw = false;
                        Date f_chk = null;
                        for (Object entry : TodaySomeFragment.getMatchList(TodaySomeFragment.this)) {
                            CardItem temp = (CardItem) entry;

                            int idx = TodaySomeFragment.getMatchList(TodaySomeFragment.this).indexOf(temp);
                            if (idx == 0) {
                                if (TodaySomeFragment.getCurrentPage(TodaySomeFragment.this)  == 0) {
                                    CardItem.setChecked(temp, true);
                                } else {
                                    CardItem.setChecked(temp, false);
                                }
                            } else {
                                CardItem.setChecked(temp, true);
                            }

                            if (CardItem.getOverrideVisible(temp)) {
                                today_cnt++;
                            }

                            if (f_chk == null) {
                                f_chk = CardItem.getCreatedAt(temp);
                            } else {
                                if (f_chk.compareTo(CardItem.getCreatedAt(temp)) == 0) {
                                    CardItem.setChecked(temp, false);
                                } else {
                                    f_chk = CardItem.getCreatedAt(temp);
                                    CardItem.setChecked(temp, true);
                                    sw = true;
                                }
                            }
                        }

                        Logger.logError("today_cnt : " + today_cnt);

                        try {
                            // An inconsistent comparator can make Collections.sort throw
                            // IllegalArgumentException. That exception is swallowed, so the list
                            // keeps whatever order the sort left.
                            Collections.sort(TodaySomeFragment.getMatchList(TodaySomeFragment.this), new ItemComparator(AppState.sessionHits));
                        } catch (IllegalArgumentException ev) {

                        }

                        // With sessionHits 0, the card at position today_cnt - 1 after sorting
                        // becomes editable. For example, 3 today cards mark index 2.
                        if (today_cnt > 0 && AppState.sessionHits == 0) {
                            CardItem temp2 = (CardItem) TodaySomeFragment.getMatchList(TodaySomeFragment.this).get(today_cnt - 1);
                            CardItem.setEditable(temp2, true);


                        }
                        // When sessionHits is above 0, or the list spans several dates and no cs
                        // dialog is up, the last card is editable too.
                        if (AppState.sessionHits > 0) {
                            if (TodaySomeFragment.getMatchList(TodaySomeFragment.this).size() > 0) {
                                CardItem temp3 = (CardItem) TodaySomeFragment.getMatchList(TodaySomeFragment.this).get(TodaySomeFragment.getMatchList(TodaySomeFragment.this).size() - 1);

                                CardItem.setEditable(temp3, true);
                            }
                        }
                        else {

                            if (sw && AppState.sessionHits == 0) {
                                if (TodaySomeFragment.getMatchList(TodaySomeFragment.this).size() > 0 && !TodaySomeFragment.isCsShown(TodaySomeFragment.this)) {
                                    CardItem temp4 = (CardItem) TodaySomeFragment.getMatchList(TodaySomeFragment.this).get(TodaySomeFragment.getMatchList(TodaySomeFragment.this).size() - 1);
                                    CardItem.setEditable(temp4, true);
                                }
                            }
                        }
                    }


                    // When the list shows no rows, screenshots are allowed for the activity.
                    if (TodaySomeFragment.getListView(TodaySomeFragment.this) != null && TodaySomeFragment.getListView(TodaySomeFragment.this).getCount() <= 0) {
                        WindowFlags.allowScreenshot(TodaySomeFragment.this.activity);
                    }

                    TodaySomeFragment.getAdapter(TodaySomeFragment.this).notifyDataSetChanged();

                    //사프 특정인 카드로 이동
                    if (TodaySomeFragment.getTargetUserNo() != 0) {
                        // The search runs from the end, so when the target user appears more than
                        // once, the last copy is chosen.
                        for (int i = TodaySomeFragment.getMatchList(TodaySomeFragment.this).size(); i > 0; i--) {
                            CardItem temp = (CardItem) TodaySomeFragment.getMatchList(TodaySomeFragment.this).get(i-1);
                            if (CardItem.getPriority(temp) == TodaySomeFragment.getTargetUserNo()) {
                                TodaySomeFragment.setSelectPosition(TodaySomeFragment.getMatchList(TodaySomeFragment.this).indexOf(temp));
                                break;
                            }
                        }
                    }

                    Logger.logError("first_P : " + TodaySomeFragment.getSelectPosition());

                    // The stored position is used once. The list scrolls only when isNetworkBusy
                    // is set, and both the position and the target are cleared either way, so
                    // later pages do not jump again.
                    if (-1 != TodaySomeFragment.getSelectPosition()) {
                        if (AppState.isNetworkBusy) {
                            AppState.isNetworkBusy = false;
                            TodaySomeFragment.getListView(TodaySomeFragment.this).setSelection(TodaySomeFragment.getSelectPosition());
                        }

                        TodaySomeFragment.setSelectPosition(-1);
                        TodaySomeFragment.setTargetUserNo(0);
                    }

                    TodaySomeFragment.sendUserList(TodaySomeFragment.this);

                } catch (JSONException je) {
                    je.printStackTrace();
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }

                // This runs even after a JSON or date error on the page.
                if (UserInfo.scoreValue == 2) {
                    if (TodaySomeFragment.getLoadedCount(TodaySomeFragment.this) == 0) TodaySomeFragment.refreshNotice(TodaySomeFragment.this);
                }

                Logger.logDebug("getSomeList, m_today_some_cnt : "+TodaySomeFragment.getCurrentPage(TodaySomeFragment.this));
                Logger.logDebug("getSomeList, m_adapter.getCount()  : "+TodaySomeFragment.getAdapter(TodaySomeFragment.this).getCount());
                // The filter bar is hidden while the current page is 0.
                if (TodaySomeFragment.getCurrentPage(TodaySomeFragment.this) == 0) TodaySomeFragment.getFilterLayout(TodaySomeFragment.this).setVisibility(View.GONE);
                else TodaySomeFragment.getFilterLayout(TodaySomeFragment.this).setVisibility(View.VISIBLE);

                // The pending flag is cleared before the click so that it fires only once. Any
                // exception while building the first card's view or clicking its button is logged,
                // and the load still completes below.
                if (TodaySomeFragment.isFetchPending(TodaySomeFragment.this)) {
                    TodaySomeFragment.setFetchPending(TodaySomeFragment.this, false);

                    TodaySomeFragment.getListView(TodaySomeFragment.this).setSelection(0);

                    try {
                        // 첫 카드의 버튼을 눌러 준다
                        View view = TodaySomeFragment.getAdapter(TodaySomeFragment.this).getView(0, null, null);
                        CardAdapter.CardViewHolder holder = (CardAdapter.CardViewHolder)view.getTag();

                        View someButton = CardAdapter.CardViewHolder.getSomeButton(holder);
                        someButton.performClick();
                    } catch (Exception ee) {
                        ee.printStackTrace();
                        Logger.logException(ee);
                    }
                }

                // Every success path reaches this except the early return for the cs dialog.
                TodaySomeFragment.setLoadingComplete(TodaySomeFragment.this, false);
            }
        });
    }

    static CardAdapter getAdapter(TodaySomeFragment fragment) {
        return fragment.m_adapter;
    }

    static void setPendingTitle(TodaySomeFragment fragment, String value) {
        fragment.m_pending_title = value;
    }

    private void loadLimitedOffer() {

        //set limited offer banner
        ApiService radarService = (ApiService) ApiClient.getInstance().create(ApiService.class);
        radarService.getOfferInfo("getLimitedOfferTimer_v2",UserInfo.stepCount,m_dialog_type).enqueue(new ApiCallback(app,"getLimitedOfferTimer_v2") {

            @Override
            public void onSuccess(JSONObject jsonObject) {

                super.onSuccess(jsonObject);

                //show or hide
                boolean available = jsonObject.optBoolean("available"); //true:사용가능한지를 여부
                boolean show_popup = jsonObject.optBoolean("show_popup"); //true:해당 객체를 노출할 것인가 여부

                // These fields are overwritten before available is checked, so an unavailable
                // offer still replaces them. Missing keys become "", offer_1_end becomes 0 and
                // offer_2_end becomes -1.
                AppState.userToken = jsonObject.optString("target_item_name");
                AppState.profileId = jsonObject.optString("banner_text_1");
                AppState.settingsId = jsonObject.optString("banner_text_2");

                AppState.lastStatusMsg = jsonObject.optString("banner_text_3");
                AppState.lastErrorMsg = jsonObject.optString("target_sku");

                AppState.deviceId = jsonObject.optString("offer_value");
                AppState.appVersionName = jsonObject.optString("offer_value_2nd");
                AppState.registrationId = jsonObject.optString("offer_value_number_1");
                AppState.statusMsg = jsonObject.optString("offer_value_number_2");
                AppState.modeName = jsonObject.optString("price_gift_1");
                AppState.premiumId = jsonObject.optString("price_gift_2");
                AppState.trialId = jsonObject.optString("img_resource_name");
                AppState.matchIndex = jsonObject.optInt("offer_1_end");
                AppState.currentPage = jsonObject.optInt("offer_2_end",-1);

                if (available) {
                    TodaySomeFragment.this.app.analytics.logEvent("time_offer_available", null);
                    TodaySomeFragment.bindOfferLayoutFor(TodaySomeFragment.this, show_popup);
                }
                // 타임오퍼 종료 시 TodaySome 화면에서 일반팝업 다이얼로그 호출
                else {
                    // The flag is set before the popup step so that it is already set when step 2
                    // runs.
                    AppState.isAdShown = true;
                    showPopupStep(2);
                }
            }
        });
    }

    static int getLoadedCount(TodaySomeFragment fragment) {
        return fragment.m_loaded_count;
    }

    static void setPendingMessage(TodaySomeFragment fragment, String value) {
        fragment.m_pending_message = value;
    }

    private void loadPhotoRateInfo() {

        ApiService apiService = (ApiService) ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = apiService.getUserBadges("get_photo_rate_info", UserInfo.stepCount);
        // Both callbacks call resetDismissTimer, so it runs after both success and failure.
        this.showLoading();
        call.enqueue(new ApiCallback(app,"get_photo_rate_info") {

            @Override
            public void onFailure(Call call, Throwable t) {

                super.onFailure(call,t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {

                super.onSuccess(response);

                resetDismissTimer();

                JSONObject photo_charm_info = response.optJSONObject("photo_charm_info");
                JSONObject photo_charm_more_info = response.optJSONObject("photo_charm_more_info");
                // The dialog opens only when both info objects are present. Otherwise nothing is
                // shown.
                if (photo_charm_info != null && photo_charm_more_info != null)
                    TodaySomeFragment.showCsDialog(TodaySomeFragment.this, "", "", "", null, photo_charm_info, photo_charm_more_info, false);
            }
        });
    }

}
