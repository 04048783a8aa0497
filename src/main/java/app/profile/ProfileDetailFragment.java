package app.profile;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialog.ContactDialog;
import app.dialog.LikeRefuseResponseDialog;
import app.dialog.LikeRefuseSettingDialog;
import app.dialog.RateEvaluateDialog;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppConfig;
import app.util.AppState;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.TextValidator;
import app.util.UserInfo;
import app.validation.ValidationResult;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The first tab of a member's profile (page 0 of ProfileFragment's pager, opened from a card, a
 * search result or a notification). It shows the main photo, nickname, age, area and job, the
 * charm rate I gave, and the like and message ("no miss") actions. Like and message first ask the
 * server whether the item is available (PurchasePopupTask), which runs the action here or offers
 * the store. The arguments are the parent's: user_no, user_name, is_today_some,
 * from_search_result, from_noti_list, user_pos_int.
 */
public class ProfileDetailFragment extends BaseFragment implements View.OnClickListener {

    private JSONObject profile;
    private boolean ready = false;
    private boolean rateDone = false;
    private boolean backPressed = false;
    private boolean liked = false;
    private boolean likesMe = false;
    private boolean refused = false;
    private String status = "";
    // The message typed in the no-miss dialog, kept until submitDetail sends it.
    private String pendingMessage = "";

    private ImageView photoView;
    private TextView nicknameText;
    private TextView infoText;
    private TextView statusText;
    private TextView charmRateText;
    private TextView rateMessageText;
    private Button likeButton;
    private Button messageButton;
    private Button rateButton;
    private Button refuseButton;
    private Button contactButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile_detail, container, false);
        screenName = "ProfileDetailFrag";
        super.initFragment(view, inflater, container);
        // The parent may have loaded the profile before this page was built.
        Fragment parent = getParentFragment();
        if (parent instanceof ProfileFragment) {
            if (((ProfileFragment) parent).profileJson != null) {
                setProfile(((ProfileFragment) parent).profileJson);
            }
        } else {
            // Opened as a page of its own: it loads the member's profile itself.
            refresh();
        }
        return view;
    }

    @Override
    public void initViews(View v) {
        photoView = v.findViewById(R.id.iv_detail_photo);
        nicknameText = v.findViewById(R.id.tv_detail_nickname);
        infoText = v.findViewById(R.id.tv_detail_info);
        statusText = v.findViewById(R.id.tv_detail_status);
        charmRateText = v.findViewById(R.id.tv_detail_charm_rate);
        rateMessageText = v.findViewById(R.id.tv_detail_rate_message);
        likeButton = v.findViewById(R.id.btn_detail_like);
        messageButton = v.findViewById(R.id.btn_detail_message);
        rateButton = v.findViewById(R.id.btn_detail_rate);
        likeButton.setOnClickListener(this);
        messageButton.setOnClickListener(this);
        rateButton.setOnClickListener(this);
        refuseButton = v.findViewById(R.id.btn_detail_refuse);
        contactButton = v.findViewById(R.id.btn_detail_contact);
        refuseButton.setOnClickListener(this);
        contactButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_detail_like:
                checkItem("like", true);
                break;
            case R.id.btn_detail_message:
                checkItem("no_miss", false);
                break;
            case R.id.btn_detail_rate:
                openRateDialog();
                break;
            case R.id.btn_detail_refuse:
                openLikeRefuseResponse();
                break;
            case R.id.btn_detail_contact:
                openContact();
                break;
        }
    }

    /** The profile answer merged with the charm rate and the navigation flags by ProfileFragment. */
    public void setProfile(JSONObject json) {
        profile = json;
        ready = json != null;
        updateState();
        updateViews();
        updateButtons();
    }

    public boolean isReady() {
        return ready;
    }

    /** Loads the profile again (through the parent ProfileFragment when there is one) and shows it. */
    public void refresh() {
        Fragment parent = getParentFragment();
        if (parent instanceof ProfileFragment) {
            ((ProfileFragment) parent).loadUserProfile(this::setProfile);
            return;
        }
        Bundle args = getArguments();
        if (args == null) return;
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        showLoading();
        api.getProfileView("user/get_user_profile_v2", UserInfo.stepCount, args.getInt("user_no"),
                args.getBoolean("from_search_result", false) ? 1 : 0, args.getBoolean("from_noti_list", false) ? 1 : 0)
                .enqueue(new ApiCallback(activity, "user/get_user_profile_v2") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                resetDismissTimer();
                try {
                    result.put("is_today_some", args.getBoolean("is_today_some"));
                    result.put("from_search_result", args.getBoolean("from_search_result"));
                } catch (JSONException e) {
                    Logger.logException(e);
                }
                setProfile(result);
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }
        });
    }

    /** Forgets the shown profile and loads it anew. */
    public void resetInfo() {
        profile = null;
        ready = false;
        rateDone = false;
        refused = false;
        backPressed = false;
        status = "";
        pendingMessage = "";
        updateViews();
        updateButtons();
        refresh();
    }

    public void setStatus(String data) {
        status = data == null ? "" : data;
        if (statusText != null) {
            statusText.setText(status);
            statusText.setVisibility(TextValidator.isEmpty(status) ? View.GONE : View.VISIBLE);
        }
    }

    /** Reads the like and rating state from the profile. */
    public void updateState() {
        if (profile == null) return;
        liked = profile.optInt("is_liked", 0) == 1;
        likesMe = profile.optInt("likes_me", 0) == 1;
        // charm_rate is the rate I gave this member; 0 means not rated yet.
        rateDone = rateDone || profile.optInt("charm_rate", 0) > 0;
    }

    public void updateViews() {
        if (rootView == null) return;
        if (profile == null) {
            nicknameText.setText("");
            infoText.setText("");
            charmRateText.setText("");
            photoView.setImageDrawable(null);
            return;
        }
        nicknameText.setText(JsonUtils.getString(profile, "nickname"));
        StringBuilder info = new StringBuilder();
        if (profile.has("age")) info.append(getString(R.string.profile_detail_age, profile.optInt("age")));
        appendInfo(info, profile.optString("area"));
        appendInfo(info, profile.optString("sub_area"));
        appendInfo(info, app.getJobType(profile.optInt("job", -1)));
        infoText.setText(info.toString());
        int rate = profile.optInt("charm_rate", 0);
        charmRateText.setText(rate > 0 ? getString(R.string.profile_detail_my_rate, rate)
                : getString(R.string.profile_detail_not_rated));
        setStatus(status);
        String photoUrl = mainPhotoUrl();
        if (!TextValidator.isEmpty(photoUrl)) {
            Picasso.get().load(photoUrl).placeholder(R.drawable.bg_img).into(photoView);
        } else {
            photoView.setImageResource(R.drawable.bg_img);
        }
    }

    public void updateButtons() {
        if (rootView == null) return;
        likeButton.setEnabled(ready && !liked);
        likeButton.setText(liked ? R.string.profile_detail_liked : R.string.profile_detail_like);
        messageButton.setEnabled(ready);
        rateButton.setVisibility(ready && canRate() && !rateDone ? View.VISIBLE : View.GONE);
        refuseButton.setVisibility(ready && likesMe && !liked && !refused ? View.VISIBLE : View.GONE);
        contactButton.setVisibility(ready && profile.optLong("match_no", 0) > 0 ? View.VISIBLE : View.GONE);
    }

    /** The pager moved to this page: refresh it and show the rating prompt if one is due. */
    public void onPageShown() {
        updateState();
        updateViews();
        updateButtons();
        if (rateMessageText != null) {
            String message = ratingMessage();
            boolean show = ready && canRate() && !rateDone;
            rateMessageText.setText(message);
            rateMessageText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    /** The pager moved away from this page. */
    public void onPageLeft() {
        backPressed = false;
        if (rateMessageText != null) rateMessageText.setVisibility(View.GONE);
    }

    /** The parent came back to the front (e.g. from the store): item and like state may differ. */
    public void onParentResume() {
        updateState();
        updateButtons();
    }

    /**
     * Whether leaving is allowed without the rating prompt: rated, not ratable from here, or back
     * was already pressed once after the prompt.
     */
    public boolean isRateDone() {
        return rateDone || backPressed || !canRate();
    }

    public void setBackPressed(boolean pressed) {
        backPressed = pressed;
    }

    /** Asks for a rating; the confirm button opens the rating dialog. */
    public void showRateMessage(String message, boolean fromBack) {
        if (activity == null) return;
        if (TextValidator.isEmpty(message)) message = getString(R.string.profile_detail_rate_prompt);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message)
                .setPositiveButton(R.string.profile_detail_rate, (dialog, which) -> openRateDialog())
                .setNegativeButton(fromBack ? R.string.profile_detail_later : R.string.cancel, null);
        builder.show();
    }

    /** Sends the message typed in the no-miss dialog, after the word filter is loaded (step 6). */
    public void submitDetail() {
        String message = pendingMessage.trim();
        if (TextValidator.isEmpty(message) || profile == null) return;
        ValidationResult check = TextValidator.findBannedWordType2(activity, "D", message);
        if (!check.valid) {
            new AlertDialog.Builder(activity)
                    .setMessage(getString(R.string.profile_detail_banned_word, check.word))
                    .setPositiveButton(R.string.confirm, null).show();
            return;
        }
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        showLoading();
        api.sendMatchMessage("no_miss/send_message", UserInfo.stepCount, partnerNo(),
                AppState.firstRunTime, message, AppConfig.isMatchSaved ? 1 : 0, 0).enqueue(new ApiCallback(activity, "no_miss/send_message") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                resetDismissTimer();
                if (result.optInt("result_value", -1) == 0) {
                    pendingMessage = "";
                    showMessage(getString(R.string.profile_detail_message_sent));
                } else {
                    showMessage(result.optString("result_msg"));
                }
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }
        });
    }

    private void showMessage(String message) {
        if (activity == null || TextValidator.isEmpty(message)) return;
        new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.confirm, null).show();
    }

    // ---- item checks and the actions PurchasePopupTask runs ----

    /** Asks the server whether the like or no-miss item can be used now. */
    private void checkItem(String itemType, boolean purchaseMode) {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        showLoading();
        api.completeMatch("check_available_popup_v9", UserInfo.stepCount, AppState.firstRunTime, itemType,
                0, 0, 0, 0L, 0, false, 0, -1, -1)
                .enqueue(new PurchasePopupTask(this, activity, "check_available_popup_v9", itemType, purchaseMode));
    }

    /** Sends my like to this member. */
    static void showLikeAction(ProfileDetailFragment fragment) {
        fragment.sendLike(-1);
    }

    /** Opens the message dialog; its send button goes through the word filter to submitDetail. */
    static void showNoMissAction(ProfileDetailFragment fragment) {
        if (fragment.activity == null) return;
        final EditText input = new EditText(fragment.activity);
        input.setHint(R.string.profile_detail_message_hint);
        input.setText(fragment.pendingMessage);
        new AlertDialog.Builder(fragment.activity)
                .setTitle(R.string.profile_detail_message)
                .setView(input)
                .setPositiveButton(R.string.profile_detail_send, (dialog, which) -> {
                    fragment.pendingMessage = input.getText().toString();
                    if (AppState.matchList == null) {
                        TextValidator.loadWordFilter(fragment.app, fragment.activity, fragment, 6);
                    } else {
                        fragment.submitDetail();
                    }
                })
                .setNeutralButton(R.string.profile_detail_refuse_setting, (dialog, which) -> {
                    fragment.pendingMessage = input.getText().toString();
                    fragment.openLikeRefuseSetting();
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Whether this member may refuse my message with reasons (LikeRefuseSettingDialog's switch,
     * AppConfig.isMatchSaved): kept on the server for this partner and sent with the message.
     */
    private void openLikeRefuseSetting() {
        if (activity == null) return;
        LikeRefuseSettingDialog dialog = new LikeRefuseSettingDialog(activity);
        dialog.listener = on -> ApiClient.getInstance().create(ApiService.class)
                .setLikeRefuse("like/setLikeRefuse", UserInfo.stepCount, partnerNo(), on ? 1 : 0)
                .enqueue(new ApiCallback(activity, "like/setLikeRefuse"));
        dialog.show();
    }

    /** The purchase texts the profile answer carries per item ("no_miss", ...); never null. */
    static JSONObject getPurchaseMessages(ProfileDetailFragment fragment) {
        JSONObject messages = fragment.profile == null ? null : fragment.profile.optJSONObject("purchase_messages");
        return messages == null ? new JSONObject() : messages;
    }

    /** No like-once item is held: opens the item purchase page for it. */
    static void purchaseLikeOnce(ProfileDetailFragment fragment) {
        Bundle args = new Bundle();
        args.putInt("from", 3);
        args.putString("sku", "like_once");
        if (fragment.activity instanceof MainActivity) {
            ((MainActivity) fragment.activity).navigateToPage(6, args);
        }
    }

    /** Sends the like with the held like-once item, then opens the page the server named (go_to). */
    static void useLikeOnce(ProfileDetailFragment fragment, int goTo) {
        fragment.sendLike(goTo);
    }

    private void sendLike(final int goTo) {
        if (profile == null) return;
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        showLoading();
        api.setLike("like/set_like", UserInfo.stepCount, partnerNo(), 1).enqueue(new ApiCallback(activity, "like/set_like") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                resetDismissTimer();
                if (result.optInt("result_value", -1) != 0) {
                    showMessage(result.optString("result_msg"));
                    return;
                }
                liked = true;
                try {
                    profile.put("is_liked", 1);
                    if (result.has("match_no")) profile.put("match_no", result.optLong("match_no"));
                } catch (JSONException e) {
                    Logger.logException(e);
                }
                updateButtons();
                showMessage(getString(likesMe ? R.string.profile_detail_matched : R.string.profile_detail_like_sent));
                if (goTo > 0 && activity instanceof MainActivity) {
                    ((MainActivity) activity).navigateToPage(goTo, null);
                }
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }
        });
    }

    // ---- a like received: refusing it; a match: the contact setting ----

    /**
     * This member liked me: the server's refuse reasons are offered (LikeRefuseResponseDialog),
     * and the ones chosen are sent to like/refuseToLike.
     */
    private void openLikeRefuseResponse() {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        showLoading();
        api.getPartnerInfo("like/refuse_info", UserInfo.stepCount, partnerNo()).enqueue(new ApiCallback(activity, "like/refuse_info") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                resetDismissTimer();
                if (result.optInt("result_value", -1) != 0) {
                    showMessage(result.optString("result_msg"));
                    return;
                }
                LikeRefuseResponseDialog dialog = new LikeRefuseResponseDialog(activity);
                dialog.data = result.optJSONObject("data");
                dialog.setExamples(result.optJSONArray("examples"));
                dialog.targetId = partnerNo();
                dialog.count = result.optInt("refuse_cnt");
                dialog.likeCount = result.optInt("like_cnt");
                dialog.birthday = profile.optString("birthday", null);
                dialog.listener = (firstCode, secondCode, message) -> {
                    refused = true;
                    updateButtons();
                    showMessage(getString(R.string.profile_detail_refused));
                };
                dialog.show();
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }
        });
    }

    /** We are matched: my name and contact as this member sees them (ContactDialog), kept on the server. */
    private void openContact() {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        showLoading();
        api.getPartnerInfo("match/contact_info", UserInfo.stepCount, partnerNo()).enqueue(new ApiCallback(activity, "match/contact_info") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                resetDismissTimer();
                if (result.optInt("result_value", -1) != 0) {
                    showMessage(result.optString("result_msg"));
                    return;
                }
                ContactDialog dialog = new ContactDialog(activity, null).setInfo(result.optJSONObject("info"));
                dialog.listener = new ContactDialog.ContactListener() {
                    @Override
                    public void submitContact(String contactSetId, boolean namePublic, String contactType, String contactValue, boolean ignoreConfirm, boolean errorAlert) {
                        saveContact(dialog, contactSetId, namePublic, contactType, contactValue, ignoreConfirm, errorAlert);
                    }

                    @Override
                    public void showMessage(String message) {
                        ProfileDetailFragment.this.showMessage(message);
                    }
                };
                dialog.show();
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }
        });
    }

    /**
     * Saves the contact setting. A change of a switch is saved quietly; the apply button
     * (ignoreConfirm) closes the dialog once saved, and its refusal is shown (errorAlert).
     */
    private void saveContact(ContactDialog dialog, String contactSetId, boolean namePublic, String contactType,
                             String contactValue, boolean ignoreConfirm, boolean errorAlert) {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        api.updateContact("match/update_contact", UserInfo.stepCount, partnerNo(), contactSetId, contactType,
                namePublic ? 1 : 0, contactValue).enqueue(new ApiCallback(activity, "match/update_contact") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                if (result.optInt("result_value", -1) != 0) {
                    if (errorAlert) showMessage(result.optString("result_msg"));
                } else if (ignoreConfirm) {
                    dialog.dismiss();
                    showMessage(getString(R.string.profile_detail_contact_saved));
                }
            }
        });
    }

    // ---- charm rating ----

    /** A rating is offered only for a today profile or a search result. */
    private boolean canRate() {
        return profile != null && (profile.optBoolean("is_today_some") || profile.optBoolean("from_search_result"));
    }

    private String ratingMessage() {
        Fragment parent = getParentFragment();
        String message = parent instanceof ProfileFragment ? ((ProfileFragment) parent).strRate : null;
        return TextValidator.isEmpty(message) ? getString(R.string.profile_detail_rate_prompt) : message;
    }

    private void openRateDialog() {
        if (activity == null || !canRate()) return;
        new RateEvaluateDialog(activity, v -> {
            if (v.getId() == R.id.tv_confirm) {
                submitRate(Integer.valueOf((String) v.getTag()));
            }
        }).show();
    }

    private void submitRate(final int rate) {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        // Ratings from a search result are sent with type "PS".
        String type = profile.optBoolean("from_search_result") ? "PS" : "";
        showLoading();
        api.rateUser("set_charm_rate_v2", UserInfo.stepCount, partnerNo(), rate, type, 0)
                .enqueue(new ApiCallback(activity, "set_charm_rate_v2") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                resetDismissTimer();
                rateDone = true;
                try {
                    profile.put("charm_rate", rate);
                } catch (JSONException e) {
                    Logger.logException(e);
                }
                onPageShown();
            }

            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }
        });
    }

    // ---- helpers ----

    private int partnerNo() {
        Bundle args = getArguments();
        int userNo = args == null ? 0 : args.getInt("user_no");
        return profile != null ? profile.optInt("user_no", userNo) : userNo;
    }

    /** The main photo's address (is_main "Y", else the first), resolved against the server. */
    private String mainPhotoUrl() {
        JSONArray photos = profile.optJSONArray("photos");
        if (photos == null || photos.length() == 0) return "";
        JSONObject main = photos.optJSONObject(0);
        for (int i = 0; i < photos.length(); i++) {
            JSONObject photo = photos.optJSONObject(i);
            if (photo != null && "Y".equals(photo.optString("is_main"))) {
                main = photo;
                break;
            }
        }
        String url = main == null ? "" : main.optString("url");
        if (TextValidator.isEmpty(url) || url.startsWith("http")) return url;
        return ApiClient.getInstance().baseUrl().resolve(url).toString();
    }

    private static void appendInfo(StringBuilder info, String part) {
        if (TextValidator.isEmpty(part)) return;
        if (info.length() > 0) info.append(" · ");
        info.append(part);
    }
}
