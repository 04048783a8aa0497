/*
 * Builds the invite screen. onCreateView inflates the layout and calls initFragment, whose
 * initViews hook binds the views, renders the tip and sample text, and requests the invite message
 * from the server. The reply sets messageType and designatedMessage and re-renders through
 * updateViews. When the arguments carry press_kakao, KakaoTalk sharing starts right away.
 * buildInviteText stores its result in inviteText, which the Kakao template sends, while the other
 * buttons open a store page or the SMS page. A support banner is filled from
 * AppState.settingsJson, or hidden when that is null.
 */
package app.profile;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.google.gson.JsonObject;
import com.kakao.sdk.share.model.SharingResult;
import com.kakao.sdk.template.model.Link;
import com.kakao.sdk.template.model.TextTemplate;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppState;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.TextValidator;
import app.util.UserInfo;

import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONObject;

import com.kakao.sdk.share.ShareClient;

import kotlin.Unit;

public class InviteFragment extends BaseFragment implements View.OnClickListener {

    TextView tipView;
    TextView downloadTextView;
    TextView sampleContentView;
    /**
     * Tip read from the host's heartMessages; stays null until MainActivity provides it.
     */
    String tipText;
    /**
     * Last text produced by buildInviteText; empty until that runs, and the Kakao share sends
     * whatever it holds.
     */
    String inviteText="";
    private String designatedMessage = "";
    /**
     * Stays -1 until the server replies; the value 3 selects the fixed second tip line in
     * updateViews.
     */
    private int messageType = -1;

    /**
     * The loading dialog opens before the call is queued, and both callbacks start the 100 ms
     * dismiss timer rather than closing the dialog at once.
     */
    private void requestInviteMessage(){
        ApiService service= ApiClient.getRetrofit().create(ApiService.class);
        Call<JsonObject> call=service.getSettingsList("getInviteMessage",UserInfo.stepCount);
        showLoading();
        call.enqueue(new ApiCallback(app,"getInviteMessage") {

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                resetDismissTimer();

                // Both values are stored before updateViews so that the re-render uses the server
                // message.
                messageType = JsonUtils.getInt(data,"invite_message_type");

                designatedMessage = JsonUtils.getString(data,"invite_message");

                updateViews();

                // 카카오톡 공유하기 버튼이 눌렸을때
                if(getArguments() != null && getArguments().getBoolean("press_kakao", false)) shareViaKakao();
            }
        });
    }

    /**
     * Picks the text in rising order of precedence. First comes a default sentence with the heart
     * count and referral code, or a fixed placeholder when the code is empty. Next is the
     * designated_message argument with _heart_ and _code_ replaced. Last is the server message
     * with [CODE] and [HEART_COUNT] replaced. For example, server text "Code: [CODE]" with
     * answerText "AB12" yields "Code: AB12" whatever the argument held.
     */
    private String buildInviteText(){
        String text = "소개팅해주고 싶은데, 주변에 해줄 사람은 없고.. 그런데 여기에 괜찮은 사람들이 진짜 많아! 가입하면 우리 둘다 하트 "+((MainActivity) activity).heartCounts[6]+"개씩 받을 수 있어! @추천인 코드(가입시 입력) : ";
        if (TextUtils.isEmpty(UserInfo.answerText)) {
            text+="추천인코드_정보없음";
        } else {
            text+=UserInfo.answerText;
        }

        // This branch also hides the download link, and it uses replaceAll, so the placeholders
        // are matched as regular expressions, unlike the literal replace used for the server
        // message.
        if(getArguments() != null && TextValidator.isEmpty(getArguments().getString("designated_message")) == false) {
            downloadTextView.setVisibility(View.GONE);
            text = getArguments().getString("designated_message");
            if(text != null) {
                text = text.replaceAll("_heart_", ((MainActivity) activity).heartCounts[6]).replaceAll("_code_",UserInfo.answerText);
            }
        }

        if(TextValidator.isEmpty(designatedMessage) == false){
            text = designatedMessage.replace("[CODE]", UserInfo.answerText).replace("[HEART_COUNT]", ((MainActivity) activity).heartCounts[6]);
        }

        inviteText = text;
        return text;
    }

    /**
     * The bundle becomes the arguments read by buildInviteText and requestInviteMessage; position
     * is written straight to the field.
     */
    public static InviteFragment newInstance(int position, Bundle bundle) {
        InviteFragment f = new InviteFragment();
        f.setArguments(bundle);
        f.position=position;
        return f;

    }

    /**
     * Logger.verbose chooses which of two store URIs to open; the intent is started directly, not
     * through startActivitySafely.
     */
    private void openStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if(Logger.verbose) intent.setData(Uri.parse("market://details?id=com.peldavio.someday"));
        else intent.setData(Uri.parse("onestore://common/product/0000758760"));

        startActivity(intent);
    }

    /**
     * Shows a toast instead of sharing when KakaoTalk sharing is not available on the device.
     */
    private void shareViaKakao() {
        if (ShareClient.getInstance().isKakaoTalkSharingAvailable(activity)) {
            shareKakaoTemplate();
        } else {
            Toast.makeText(getActivity(), "카카오톡이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requires the host to be MainActivity; opens the SMS invite page with an empty bundle.
     */
    private void sendSms() {


        Bundle bundle=new Bundle();

        MainActivity activity=(MainActivity) this.activity;


        activity.navigateToPage(45, bundle);
    }

    /**
     * Uses the same verbose switch as openStore to pick the link, set as both web and mobile URL
     * of the template link, and shares the current inviteText; the outcome goes to
     * handleShareResult.
     */
    private void shareKakaoTemplate() {
        String link = "";
        if(Logger.verbose) link = "https://play.google.com/store/apps/details?id=com.peldavio.someday";
        else link = "onestore://common/product/0000758760";
        TextTemplate template = new TextTemplate(inviteText, new Link(link,link), null, "앱으로 이동");
        ShareClient.getInstance().shareDefault(activity,
                template, null, (result, error) -> handleShareResult(result, error));
    }

    /**
     * On success with a result, launches the intent the SDK returns; errors are ignored. It
     * returns null for the Kotlin Unit that the callback type requires.
     */
    private Unit handleShareResult(SharingResult result, Throwable error) {
        if (error == null) {
            if (result != null) {
                activity.startActivity(result.getIntent());
            }
        }
        return null;
    }


    /**
     * Each phrase in text_cs1_bold_arr is made bold and given the text_cs1_bold_color hex colour
     * in the first line, while phrases in text_cs2_bold_arr only become bold in the second.
     * Missing string keys come back empty from optString. Tapping the banner opens another
     * MainActivity page with a from value.
     */
    private void bindCsBanner(View v) {
        JSONObject csJson=AppState.settingsJson;
        if (csJson!=null) {
            String cs1_title = csJson.optString("text_cs1");
            String cs2_title = csJson.optString("text_cs2");
            String btn_title = csJson.optString("cs_btn_title");
            String cs1_bold_arr_color = csJson.optString("text_cs1_bold_color");
            JSONArray cs1_b_arr = csJson.optJSONArray("text_cs1_bold_arr");
            JSONArray cs2_b_arr = csJson.optJSONArray("text_cs2_bold_arr");
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(cs1_title);
            if (cs1_b_arr != null) {
                for (int i = 0; i < cs1_b_arr.length(); i++) {
                    String cs1_boldwords = cs1_b_arr.optString(i);
                    AppUtils.setFontSpan(activity, spannableStringBuilder, cs1_title, cs1_boldwords, AppUtils.fontStyleBold);
                    AppUtils.setColorSpanByHex(spannableStringBuilder, cs1_title, cs1_boldwords, cs1_bold_arr_color);
                }
            }
            AnyTextView atv_text1 = v.findViewById(R.id.ATV_cs_1);
            AnyTextView atv_text2 = v.findViewById(R.id.ATV_cs_2);
            AnyTextView atv_btn_txt = v.findViewById(R.id.ATV_cs_btn);
            RelativeLayout rlBottom = v.findViewById(R.id.RL_bottom_cs);
            atv_text1.setText(spannableStringBuilder);
            SpannableStringBuilder spannableStringBuilder2 = new SpannableStringBuilder(cs2_title);
            if (cs2_b_arr != null) {
                for (int i = 0; i < cs2_b_arr.length(); i++) {
                    String cs2_boldwords = cs2_b_arr.optString(i);
                    AppUtils.setFontSpan(activity, spannableStringBuilder2, cs2_title, cs2_boldwords, AppUtils.fontStyleBold);
                }
            }
            atv_text2.setText(spannableStringBuilder2);
            atv_btn_txt.setText(btn_title);
            rlBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", 24);
                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).navigateToPage(39, bundle);
                    }
                }
            });
            v.setVisibility(View.VISIBLE);
        } else {
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Re-reads the host's tip so that one arriving after initViews is picked up; nothing is
     * rendered while it is still null.
     */
    private void updateViews() {
        MainActivity activity=(MainActivity) getActivity();
        if (activity!=null) {
            tipText = activity.heartMessages[6];
        }
        if (tipText!=null) {
            // For messageType 3, the first 18 characters are followed by a fixed red line.
            // Otherwise the tip must be at least 34 characters and is split in three; a
            // 40-character tip shows characters 0–17 plain, 18–33 red and 34–39 in the current
            // colour. setText at the start of each branch replaces earlier content, so repeated
            // calls do not stack.
            if(messageType == 3) {
                tipView.setText(tipText.substring(0, 18));
                tipView.append(AppUtils.createStyledText("\n두 분에게 모두 하트를 드려요!", Typeface.NORMAL, Color.parseColor("#ff1e1d"), (int)tipView.getTextSize()));
            } else {
                tipView.setText(tipText.substring(0, 18));
                tipView.append(AppUtils.createStyledText(tipText.substring(18, 34), Typeface.NORMAL, Color.parseColor("#ff1e1d"), (int)tipView.getTextSize()));
                tipView.append(AppUtils.createStyledText(tipText.substring(34,tipText.length()), Typeface.NORMAL, tipView.getCurrentTextColor(), (int)tipView.getTextSize()));
            }

            // Re-wraps the view's existing text with an underline over its full length.
            String downloadContent = downloadTextView.getText().toString();
            SpannableStringBuilder downloadStringBuilder = AppUtils.createStyledText(downloadContent.substring(0, downloadContent.length()), Typeface.NORMAL, downloadTextView.getCurrentTextColor(), (int)downloadTextView.getTextSize());
            downloadStringBuilder.setSpan(new UnderlineSpan(), 0, downloadContent.length(), 0);
            downloadTextView.setText(downloadStringBuilder);

            sampleContentView.setText(buildInviteText());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initFragment runs before the padding and banner setup, and through initViews it also
        // starts the server request.
        View v = inflater.inflate(R.layout.fragment_invite, container, false);
        super.initFragment(v,inflater,container);

        // While the app state is paused, 50 dp of bottom padding is added to the root layout.
        if(AppState.isPaused) {
            View rootLayout = v.findViewById(R.id.LL_root);
            rootLayout.setPadding(0, 0, 0, ScreenUtils.dpToPx(activity, 50.0F));
        }
        bindCsBanner((LinearLayout) v.findViewById(R.id.include_bottom_cs));

        return v;
    }

    /**
     * Sets up the shared action bar: the title, a back arrow, and a hidden right button and notice
     * box.
     */
    @Override
    public void onResume() {
        super.onResume();
        super.setTitle(getString(R.string.invite));
        super.setLeftButton(true,R.drawable.ic_left_arrow);
        super.setRightButton(false,0,false,"");
    }

    @Override
    public void initViews(View v) {
        if (!isAdded()) {
            return;
        }

        sampleContentView = (TextView)v.findViewById(R.id.message_sample_content);
        tipView = v.findViewById(R.id.tv_tip);
        downloadTextView = v.findViewById(R.id.tv_app_download);
        downloadTextView.setOnClickListener(this);

        v.findViewById(R.id.ib_sms_invite).setOnClickListener(this);
        v.findViewById(R.id.ib_kakao_invite).setOnClickListener(this);

        MainActivity activity=(MainActivity)getActivity();

        // Requires the host to be MainActivity.
        tipText = activity.heartMessages[6];

        // With no tip yet, one retry is scheduled 3 seconds later; if the tip is still missing
        // then, updateViews leaves the views unchanged.
        if(null == tipText) {
            Handler refreshHandler = new Handler(Looper.getMainLooper());

            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateViews();
                }
            }, 3000);
        } else updateViews();

        requestInviteMessage();

        // The popup check runs when configVersion is 0 or a multiple of 3 and leaves the counter
        // unchanged; any other value is only incremented. For example, 4 becomes 5 with no popup,
        // 5 becomes 6, and at 6 the check runs.
        if(0 == AppState.configVersion) {
            app.checkAvailablePopup("myinfo_invite",position,false,0,0,0);
        } else {
            if (0 == AppState.configVersion % 3) {
                app.checkAvailablePopup("myinfo_invite",position,false,0,0,0);
            } else {
                AppState.configVersion++;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_app_download:
                openStore();
                break;
            case R.id.ib_sms_invite:
                sendSms();
                break;
            case R.id.ib_kakao_invite:
                shareViaKakao();
                break;
        }
    }

    /**
     * Same bar setup as onResume, plus showing the tab bar.
     */
    @Override
    public void onFragResume() {
        super.onFragResume();
        super.setTitle(getString(R.string.invite));
        super.setLeftButton(true,R.drawable.ic_left_arrow);
        super.setRightButton(false,0,false,"");
        super.setTabBarVisible(true);
    }
}
