/*
 * Builds a retention screen that offers the user a free gift instead of leaving. The title image
 * depends on the "reason_code" argument. Four product slots and a heart package are filled from
 * the shared store list once it loads. The leave button calls goBack. The gift button starts a
 * chain of up to three server calls: a present request, then a match-some request and then a
 * charm-top request, each run only when the earlier reply allows it. Each chain path that reaches
 * its end shows a non-cancelable thank-you dialog, whose confirm button navigates to page 5
 * carrying flags gathered along the chain.
 */
package app.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppState;
import app.util.AppUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.UserInfo;

import retrofit2.Call;

import org.json.JSONException;
import org.json.JSONObject;

import model.StoreItem;

public class DontLeaveFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Click targets, compared by identity in onClick.
     */
    private TextView mTakePresentBtn;
    private TextView mLeaveAppBtn;
    private ImageView iv_title;
    /**
     * Views for the four product slots. Suffixes 1 to 4 match the slot order used in
     * setupStoreItems, and every slot has a name, detail, price and heart-count view.
     */
    private TextView tv_name_1, tv_name_2, tv_name_3, tv_name_4;

    private TextView tv_detail_1, tv_detail_2, tv_detail_3, tv_detail_4;
    private TextView tv_price_1, tv_price_2, tv_price_3,tv_price_4;
    private TextView tv_heart_cnt_1, tv_heart_cnt_2, tv_heart_cnt_3, tv_heart_cnt_4;
    /**
     * Title and price views for the single heart package shown apart from the four slots.
     */
    private TextView tv_title_heart, tv_price_heart;
    private LinearLayout LL_heart_price_bg;

    public DontLeaveFragment(){}


    /**
     * The bundle goes to setArguments before position is set. onCreateView later parses "reason_code" from getArguments() with
     * Integer.parseInt, so a missing or non-numeric value throws while the view is being built.
     */
    public static DontLeaveFragment newInstance(int i, Bundle bundle) {
        DontLeaveFragment fragment = new DontLeaveFragment();
        fragment.setArguments(bundle);
        // position is set directly on the field, after the arguments bundle is attached.
        fragment.position = i;
        return fragment;
    }


    @Override
    public void initViews(View v) {
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dont_leave, container, false);
        super.initFragment(view, inflater, container);

        super.setTitle(getString(R.string.dont_leave));
        super.setLeftButton(true, R.drawable.ic_close);
        super.setRightButton(false, 0, false, "");
        super.setTabBarVisible(true);

        // When AppState.isPaused is set, the root layout gets 50dp of bottom padding; otherwise
        // the inflated padding is kept.
        if (AppState.isPaused) {
            view.findViewById(R.id.LL_root).setPadding(0, 0, 0, ScreenUtils.dpToPx(activity, 50.0F));
        }

        iv_title = view.findViewById(R.id.IV_title);
        int reason_code = Integer.parseInt(getArguments().getString("reason_code"));
        // Only reason code 2 selects the no_person_like image; every other parsed value, including
        // 0 and negatives, falls back to no_satisfaction.
        if (reason_code == 2) {
            iv_title.setImageResource(R.drawable.no_person_like);
        } else {
            iv_title.setImageResource(R.drawable.no_satisfaction);
        }

        // Every view lookup below must finish before setupStoreItems runs, because its handler
        // writes into these fields through the static accessors.
        tv_name_1 = view.findViewById(R.id.tv_name);
        tv_name_2 = view.findViewById(R.id.tv_name_2);
        tv_name_3 = view.findViewById(R.id.tv_name_3);
        tv_name_4 = view.findViewById(R.id.tv_name_4);

        tv_detail_1 = view.findViewById(R.id.tv_detail);
        tv_detail_2 = view.findViewById(R.id.tv_detail_2);
        tv_detail_3 = view.findViewById(R.id.tv_detail_3);
        tv_detail_4 = view.findViewById(R.id.tv_detail_4);

        tv_price_1 = view.findViewById(R.id.tv_price);
        tv_price_2 = view.findViewById(R.id.tv_price_2);
        tv_price_3 = view.findViewById(R.id.tv_price_3);
        tv_price_4 = view.findViewById(R.id.tv_price_4);

        tv_heart_cnt_1 = view.findViewById(R.id.tv_heart_cnt);
        tv_heart_cnt_2 = view.findViewById(R.id.tv_heart_cnt_2);
        tv_heart_cnt_3 = view.findViewById(R.id.tv_heart_cnt_3);
        tv_heart_cnt_4 = view.findViewById(R.id.tv_heart_cnt_4);

        tv_title_heart = view.findViewById(R.id.tv_title_heart);
        tv_price_heart = view.findViewById(R.id.tv_price_heart);
        LL_heart_price_bg = view.findViewById(R.id.LL_heart_price_bg);

        mTakePresentBtn = view.findViewById(R.id.TV_take_present);
        mLeaveAppBtn = view.findViewById(R.id.TV_leave_app);
        mTakePresentBtn.setOnClickListener(this);
        mLeaveAppBtn.setOnClickListener(this);

        // Runs last, so the listeners and views are in place before the store list comes back.
        setupStoreItems();

        return view;
    }

    @Override
    public void onFragResume() {
        // Repeats the header setup from onCreateView, so showing this fragment again restores the
        // same title, close button, hidden right button and visible tab bar.
        super.onFragResume();
        super.setTitle(getString(R.string.dont_leave));
        super.setLeftButton(true, R.drawable.ic_close);
        super.setRightButton(false, 0, false, "");
        super.setTabBarVisible(true);
    }

    @Override
    public void onClick(View view) {
        // Any other view that reaches this listener is ignored.
        if (view == mTakePresentBtn) {
            requestGivePresent();
        } else if(view == mLeaveAppBtn) {
            goBack();
        }
    }

    private void setupStoreItems() {
        // The handler is bound to the main looper, so the view updates below run on the UI thread
        // whatever thread getStoreList replies from.
        app.getStoreList(activity, new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                // Only message code 0 fills the views; any other code leaves the slots as they
                // were inflated.
                if (msg.what == 0) {
                    boolean bIsProgressStep = false;
                    // Any one of the three power search passes being active switches slot
                    // selection into the progress layout below.
                    if (UserInfo.isDateActive("power_search_30_day") == true || UserInfo.isDateActive("power_search_60_day") == true || UserInfo.isDateActive("power_search_90_day") == true) {
                        bIsProgressStep = true;
                    }

                    // Walks app.storeItems in list order. Each type 0 item may fill one slot. For
                    // other types, only the item with sku "heart_type_6" is used.
                    for (int i=0; i < app.storeItems.size(); i++) {
                        StoreItem storeItem = app.storeItems.get(i);
                        if (storeItem.type == 0) {
                            Logger.logDebug("storeItem.sku : " + storeItem.sku);
                            String nameText = storeItem.name;
                            String detailText = storeItem.description;
                            // Price and heart count are turned into display text before matching,
                            // even for items that end up in no slot.
                            String priceText = AppUtils.formatWithCommas(String.valueOf(storeItem.price)) + getString(R.string.currency_unit);
                            String itemCntText = storeItem.buyHeartCount + getString(R.string.count_unit);

                            // The first two slots show different items depending on whether a power search pass is active
                            String spFirstItem = "ideal_type_setting_30_day_f";
                            String spSecondItem;

                            // Worked case: with an active pass, slot 1 takes a sku containing
                            // "ideal_type_setting_30_day_f" and slot 2 takes one containing
                            // "today_some_x_5_f". Without a pass, slot 1 takes
                            // "power_search_30_day_f" and slot 2 takes
                            // "ideal_type_setting_30_day_f".
                            if (bIsProgressStep == true) {
                                spSecondItem = "today_some_x_5_f";
                            } else {
                                spSecondItem = "ideal_type_setting_30_day_f";
                                spFirstItem = "power_search_30_day_f";

                            }

                            // Matching uses contains, not equals, and the first branch that
                            // matches wins. If several items match the same slot, the later one in
                            // the list overwrites the earlier text.
                            if (storeItem.sku.contains(spFirstItem) == true) {
                                getName1(DontLeaveFragment.this).setText(nameText);
                                getDetail1(DontLeaveFragment.this).setText(detailText);
                                getPrice1(DontLeaveFragment.this).setText(priceText);
                                getHeartCount1(DontLeaveFragment.this).setText(itemCntText);
                            } else if (storeItem.sku.contains(spSecondItem) == true) {
                                getName2(DontLeaveFragment.this).setText(nameText);
                                getDetail2(DontLeaveFragment.this).setText(detailText);
                                getPrice2(DontLeaveFragment.this).setText(priceText);
                                getHeartCount2(DontLeaveFragment.this).setText(itemCntText);
                            } else if (storeItem.sku.contains("charm_point_top_x_5_f") == true) {
                                getName3(DontLeaveFragment.this).setText(nameText);
                                getDetail3(DontLeaveFragment.this).setText(detailText);
                                getPrice3(DontLeaveFragment.this).setText(priceText);
                                getHeartCount3(DontLeaveFragment.this).setText(itemCntText);
                            } else if (storeItem.sku.contains("no_miss")  == true && storeItem.sku.contains("_x_")  == false && storeItem.sku.contains("_f") == true) {
                                getName4(DontLeaveFragment.this).setText(nameText);
                                getDetail4(DontLeaveFragment.this).setText(detailText);
                                getPrice4(DontLeaveFragment.this).setText(priceText);
                                getHeartCount4(DontLeaveFragment.this).setText(itemCntText);
                            }
                        } else {


                            int color_menu_title = Color.parseColor("#ba5beb");
                            // Builds the heart title as styled runs: the count in bold at 35dp,
                            // then count_unit in normal grey at 13dp. For buyHeartCount 100 and
                            // bonusHeartCount 20 the text reads "100", unit, "+20", unit. With a
                            // bonus of 0 only the first two runs appear.
                            if (storeItem.sku.equals("heart_type_6")) {
                                getHeartTitle(DontLeaveFragment.this).setTextColor(color_menu_title);
                                // setText replaces any earlier content, so the append calls below
                                // always build on a fresh title.
                                getHeartTitle(DontLeaveFragment.this).setText( AppUtils.createStyledText(
                                        storeItem.buyHeartCount + "",
                                        Typeface.BOLD,
                                        Color.parseColor("#008AFF"),
                                        AppUtils.dpToPixels(getResources(), 35)
                                ) );

                                getHeartTitle(DontLeaveFragment.this).append(AppUtils.createStyledText(
                                        getString(R.string.count_unit),
                                        Typeface.NORMAL,
                                        Color.parseColor("#888888"),
                                        AppUtils.dpToPixels(getResources(), 13)
                                ) );

                                if (storeItem.bonusHeartCount > 0) {
                                    getHeartTitle(DontLeaveFragment.this).append(AppUtils.createStyledText(
                                            "+" + storeItem.bonusHeartCount,
                                            Typeface.BOLD,
                                            Color.parseColor("#008AFF"),
                                            AppUtils.dpToPixels(getResources(), 35)
                                    ) );

                                    getHeartTitle(DontLeaveFragment.this).append(AppUtils.createStyledText(
                                            getString(R.string.count_unit),
                                            Typeface.NORMAL,
                                            Color.parseColor("#888888"),
                                            AppUtils.dpToPixels(getResources(), 13)
                                    ) );

                                }

                                String value = String.valueOf(storeItem.price);
                                getHeartPrice(DontLeaveFragment.this).setText(formatNumber(value) + getString(R.string.currency_unit));
                                // Leaves the whole loop, so any type 0 items later in the list
                                // than heart_type_6 are never placed into slots.
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Static accessors used by the handler above to reach the view fields. They return null until
     * onCreateView has looked the views up.
     */
    static TextView getName1(DontLeaveFragment dontLeaveFragment) {
        return dontLeaveFragment.tv_name_1;
    }

    static TextView getPrice1(DontLeaveFragment dontLeaveFragment) {
        return dontLeaveFragment.tv_price_1;
    }

    static TextView getPrice2(DontLeaveFragment dontLeaveFragment) {
        return dontLeaveFragment.tv_price_2;
    }

    static TextView getPrice3(DontLeaveFragment dontLeaveFragment) {
        return dontLeaveFragment.tv_price_3;
    }

    static TextView getPrice4(DontLeaveFragment dontLeaveFragment) {
        return dontLeaveFragment.tv_price_4;
    }

    static TextView getName2(DontLeaveFragment dontLeaveFragment) {
        return dontLeaveFragment.tv_name_2;
    }

    static TextView getName3(DontLeaveFragment dontLeaveFragment) {
        return dontLeaveFragment.tv_name_3;
    }

    static TextView getName4(DontLeaveFragment dontLeaveFragment) {
        return dontLeaveFragment.tv_name_4;
    }

    static TextView getDetail1(DontLeaveFragment dontLeaveFragment) {
        return dontLeaveFragment.tv_detail_1;
    }

    static TextView getDetail2(DontLeaveFragment dontLeaveFragment) {
        return dontLeaveFragment.tv_detail_2;
    }

    static TextView getDetail3(DontLeaveFragment dontLeaveFragment) {
        return dontLeaveFragment.tv_detail_3;
    }

    static TextView getDetail4(DontLeaveFragment dontLeaveFragment) {
        return dontLeaveFragment.tv_detail_4;
    }

    static TextView getHeartCount1(DontLeaveFragment dontLeaveFragment) {
        return dontLeaveFragment.tv_heart_cnt_1;
    }

    static TextView getHeartCount2(DontLeaveFragment dontLeaveFragment) {
        return dontLeaveFragment.tv_heart_cnt_2;
    }

    static TextView getHeartCount3(DontLeaveFragment dontLeaveFragment) {
        return dontLeaveFragment.tv_heart_cnt_3;
    }

    static TextView getHeartCount4(DontLeaveFragment dontLeaveFragment) {
        return dontLeaveFragment.tv_heart_cnt_4;
    }

    static TextView getHeartPrice(DontLeaveFragment dontLeaveFragment) {
        return dontLeaveFragment.tv_price_heart;
    }

    static TextView getHeartTitle(DontLeaveFragment dontLeaveFragment) {
        return dontLeaveFragment.tv_title_heart;
    }

    /**
     * Static bridge used by the request callbacks to open the thank-you dialog on a given fragment
     * instance.
     */
    static void showGiftResult(DontLeaveFragment dontLeaveFragment, boolean pGiftAlreadyUsed, boolean pRealTodaySomeExist) {
        dontLeaveFragment.showThankYouDialog(pGiftAlreadyUsed, pRealTodaySomeExist);
    }

    /**
     * The dialog cannot be cancelled, so its confirm button is the only way out. Confirming always
     * navigates to page 5, passing tab 1 and the two flags unchanged.
     */
    private void showThankYouDialog(final boolean isGiftAlreadyUsed, final boolean isRealTodaySomeExist) {
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage("감사합니다! 해당 아이템과 하트를 바로 선물해 드렸습니다.")
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()  {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("tab", 1);
                        bundle.putBoolean("gift_already_used_popup", isGiftAlreadyUsed);
                        bundle.putBoolean("include_today_some", isRealTodaySomeExist);
                        ((MainActivity)activity).navigateToPage(5, bundle);
                    }
                })
                .create();
        dialog.show();
    }

    private void requestGivePresent() {
        // Asks the server for the present with the current UserInfo.stepCount. The reply decides
        // which follow-up request, if any, runs next.
        Call<com.google.gson.JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .getPresentList("give_present_to_user", UserInfo.stepCount, 1);
        showLoading();
        // Both callbacks call resetDismissTimer after the base ApiCallback handling, on failure
        // and success alike.
        call.enqueue(new ApiCallback(activity,"give_present_to_user") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject body) {
                super.onSuccess(body);
                resetDismissTimer();
                // The opt getters make missing keys read as false or 0, which sends the flow to
                // the plain result dialog.
                boolean bUseItem = body.optBoolean("use_item");
                // The reply's heart_count is stored straight into UserInfo.progressStep.
                UserInfo.progressStep = body.optInt("heart_count");
                int sLastMatchSomeRealCnt = body.optInt("today_some_x");
                int sLastMatchCharmRateTopRealCnt = body.optInt("charm_point_top_x");

                // Branch order: a positive today_some_x count runs requestMatchSomePlus first and
                // passes the charm count along for later. Only when it is 0 does a positive
                // charm_point_top_x go straight to requestCharmRateTop. When no item was used, or
                // both counts are 0, the dialog opens with both flags false.
                if (bUseItem == true) {
                    if (sLastMatchSomeRealCnt > 0) {
                        requestMatchSomePlus(sLastMatchSomeRealCnt, sLastMatchCharmRateTopRealCnt);
                    } else if (sLastMatchCharmRateTopRealCnt > 0) {
                        requestCharmRateTop(sLastMatchSomeRealCnt, sLastMatchCharmRateTopRealCnt);
                    } else {
                        showGiftResult(DontLeaveFragment.this, false, false);
                    }
                } else {
                    showGiftResult(DontLeaveFragment.this, false, false);
                }
            }
        });
    }

    /**
     * Second step of the gift chain. pSomeCount is sent to the server, and pCharmCount is carried
     * along only to decide whether the charm step follows.
     */
    public void requestMatchSomePlus(final int pSomeCount , final int pCharmCount) {
        Call<com.google.gson.JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .sendPresent("matchSomePlus", UserInfo.stepCount, "3", pSomeCount,-1);
        showLoading();
        call.enqueue(new ApiCallback(activity,"matchSomePlus") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject body) {
                super.onSuccess(body);
                resetDismissTimer();

                try {
                    // getInt throws when match_status is missing or not a number. The catch below
                    // then prints the trace, and no dialog opens.
                    int nMatchStatus = body.getInt("match_status");
                    // Only status 0 goes on. Any other status ends the chain here without a
                    // dialog.
                    if (nMatchStatus == 0) {
                        if (pCharmCount > 0) {
                            requestCharmRateTop(pSomeCount, pCharmCount);
                        } else {
                            // Reached only when the match-some step succeeded, so both flags are
                            // true.
                            showGiftResult(DontLeaveFragment.this, true, true);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Last step of the gift chain. It sends pCharmCount to the server, and uses pSomeCount only to
     * work out the second dialog flag.
     */
    public void requestCharmRateTop(final int pSomeCount , final int pCharmCount) {
        Call<com.google.gson.JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .createPurchase("matchCharmRateTop", UserInfo.stepCount, "", pCharmCount,"");
        showLoading();
        call.enqueue(new ApiCallback(activity,"matchCharmRateTop") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject body) {
                super.onSuccess(body);
                resetDismissTimer();

                // A missing match_status defaults to 2, so only an explicit 0 opens the dialog.
                int nMatchStatus = body.optInt("match_status", 2);
                if (nMatchStatus == 0) {
                    boolean isTodaySome = false;
                    // include_today_some is true only if the match-some step ran earlier in this
                    // chain, meaning its count was positive. When the chain came straight from
                    // requestGivePresent, that count was 0 and the flag stays false.
                    if (pSomeCount > 0) {
                        isTodaySome = true;
                    }
                    showGiftResult(DontLeaveFragment.this, true, isTodaySome);
                }
            }
        });
    }

}
