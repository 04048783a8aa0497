/*
 * Builds and shows the app's modal dialogs and reports the user's choice back through two listener
 * fields. Each instance show method stores the context, inflates a layout into a new Dialog, and
 * fills it from arguments or server JSON. It wires buttons that mostly dismiss and call
 * closeListener.onClick with a code: -1 for close or cancel, then 1, 2, 3 per button.
 * resultListener carries the results of the withdraw dialog and the interview picker, whose
 * confirm steps run in the package's listener classes through the shared fields selected, choices
 * and caseNo. The static side shows support and message dialogs, and zips and uploads the activity
 * log in the background.
 */
package app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.SomeDayApp;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.custom.C_ChipCloud2;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import ui.dialog.DialogClickListener;
import ui.dialog.DialogChoiceListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import model.TextSpanItem;
import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;
import span.CustomTypefaceSpan;

public class DialogHelper {
    /**
     * Set by the show methods that build their own Dialog. getContext reads it for the follow-up
     * alerts in ApplyClickListener and SignOutClickListener, as do the chip-limit alert and the
     * withdraw reply's font loading, so it holds the context of the last such dialog.
     */
    private Context context;
    private Dialog dialog = null;
    /**
     * Receives (dialog, code) from most buttons, with codes chosen per dialog and -1 for close or
     * cancel. It is read when a button fires, not when the dialog is built, so setting it after
     * showing still works.
     */
    protected DialogClickListener closeListener = null;
    /**
     * Gets the final result of the withdraw dialog and the interview picker. ApplyConfirmListener
     * and SignOutConfirmListener read it directly from the package.
     */
    protected DialogChoiceListener resultListener = null;

    /**
     * Passed as the ApiCallback context for the withdraw message calls; only showWithdrawDialog
     * and showPleaseReviewDialog assign it.
     */
    private SomeDayApp app;

    ArrayList items = new ArrayList();
    /**
     * Indices of the selected interview chips, stored as decimal strings (chip 3 is "3"). The list
     * is rebuilt by each showInterviewDialog and entries are removed by value, not by position.
     */
    ArrayList<String> selected;

    /**
     * Answer texts in chip order, so an index held in selected is also an index into this list.
     */
    ArrayList choices;
    private boolean shown = false;

    /**
     * Apply button of the interview dialog; refreshApplyButton relabels it with the selection
     * count.
     */
    private AnyButton applyButton;

    //Withdraw
    TextView titleView = null;
    /**
     * Withdraw dialog views are kept as fields, together with titleView above, because
     * loadWithdrawMessage's callback fills them after the dialog is already showing.
     */
    TextView messageTitleView = null;
    TextView messageContentView = null;
    TextView button1View = null;
    TextView button2View = null;
    /**
     * Server message number taken from the withdraw reply's info.f_no. It stays -1 until that
     * reply arrives, and saveWithdrawLog sends whatever value it holds at that moment.
     */
    private int msgNo = -1;
    /**
     * case_no from the same reply; SignOutConfirmListener hands it to resultListener when sign-out
     * is confirmed.
     */
    private int caseNo = -1;


    /**
     * Shows the support-contact dialog. showReinstall selects the three-button layout with a store
     * link; otherwise two buttons are shown. Every button clears AppState.isTesting, which this
     * method raises after showing.
     */
    public static void showPromptDialog(Context context, boolean showReinstall) {

        // While one of these dialogs is open the flag is true, so a repeat call returns without
        // stacking a second dialog.
        if (AppState.isTesting)
            return;

        // Used as the email subject when the send-mail button is pressed.
        String title;
        if (showReinstall)
            title="썸데이 - 앱 접속이 안되는 현상 문의";
        else
            title = "썸데이 - 앱 접속이 안되는 현상 문의 (기기 관련)";

        // The body text comes from TextValidator and depends on the same flag.
        String message = TextValidator.getErrorMessage(context, showReinstall);

        CustomDialog.Builder builder = new CustomDialog.Builder(context)
                .setTextColor(ContextCompat.getColor(context, R.color.text_black_4))
                .setMessage(message)                .setCancelable(false);

        // Labels and listeners are set in two branches on the same flag, and the button numbers
        // carry different actions in each layout.
        if (showReinstall) {
            builder.setButton1Text(R.string.app_reinstall)
                    .setButton2Text(R.string.send_email)
                    .setButton3Text(R.string.confirm);
        } else {

            builder.setButton2Text(R.string.send_email)
                    .setButton1Text(R.string.confirm);
        }

        if (showReinstall) {
            builder.setButton1Listener((dialog, action) -> onReinstallConfirm(context, dialog, action))
                    .setButton2Listener(new CustomDialog.ButtonListener() {
                        @Override
                        public void onClick(CustomDialog dialog, DialogAction action) {
                            // The guard is cleared first so the prompt can appear again later. A
                            // mail draft is then started with title as subject, and the activity
                            // log is uploaded in the background.
                            AppState.isTesting = false;
                            MailHelper.Companion.sendMail(context, title, "※ 회원님의 휴대폰 번호 : \n\n휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");

                            sendLogToCloud(context);

                        }
                    })
                    .setButton3Listener(new CustomDialog.ButtonListener() {
                        @Override
                        public void onClick(CustomDialog dialog, DialogAction action) {
                            AppState.isTesting = false;
                            // Returns the user to IntroActivity.
                            Intent intent = new Intent(context, IntroActivity.class);
                            context.startActivity(intent);
                        }
                    });
        } else {
            builder.setButton2Listener(new CustomDialog.ButtonListener() {
                @Override
                public void onClick(CustomDialog dialog, DialogAction action) {
                    AppState.isTesting = false;
                    MailHelper.Companion.sendMail(context, title, "※ 회원님의 휴대폰 번호 : \n\n휴대폰 번호를 알려주시면 더 빠르고 정확하게 응대해드릴 수 있습니다.");

                    sendLogToCloud(context);
                }
            });
            // In this layout the first button carries the confirm label and also routes to
            // IntroActivity.
            builder.setButton1Listener((dialog, action) -> onEmailConfirm(context, dialog, action));
        }
        builder.show();
        // Raised after show so the guard is up while the dialog is visible; the button handlers
        // lower it again.
        AppState.isTesting = true;

    }
    /**
     * Clears the guard, opens the store page through AppUtils and records touch flag "67" with
     * pushTouchLog.
     */
    private static void onReinstallConfirm(Context context, CustomDialog dialog, DialogAction action) {
        //무조건 앱 재다운로드
        AppState.isTesting = false;
        AppUtils.openAppStore(context);
        pushTouchLog(context, "67");

    }

    /**
     * Confirm handler of the two-button layout: it clears the guard and starts IntroActivity, like
     * the third button of the other layout.
     */
    private static void onEmailConfirm(Context context, CustomDialog dialog, DialogAction action) {
        AppState.isTesting = false;
        Intent intent = new Intent(context, IntroActivity.class);
        context.startActivity(intent);

    }

    /**
     * Fire-and-forget report to Log/pushTouchAction carrying the flag and UserInfo.stepCount. The
     * reply only goes through ApiCallback's own success handling.
     */
    private static void pushTouchLog(Context context, String flag) {

        ApiService service = ApiClient.getInstance().create(ApiService.class);
        service.saveActionLog("Log/pushTouchAction", flag, UserInfo.stepCount, 0)
                .enqueue(new ApiCallback(context, "Log/pushTouchAction") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

            }
        });

    }

    /**
     * Returns at once. LogFileTask reads and zips the log off the main thread and uploads it when
     * done.
     */
    public static void sendLogToCloud(Context context) {
        LogFileTask task = new LogFileTask(context);
        task.execute();
    }

    /**
     * Shows a full-screen event dialog. Close reports -1, invite reports 1, and the three
     * highlighted phrases in the description report 2, 3 and 4. Every path dismisses before
     * notifying closeListener.
     */
    public void showAgeEventDialog2(final Context context) {

        this.context = context;

        final Dialog dialogView = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialogView.setContentView(R.layout.alert_event_age20);

        TextView txt_03 = (TextView) dialogView.findViewById(R.id.txt_03);
        TextView txt_desc = (TextView) dialogView.findViewById(R.id.txt_desc);

        // Html.fromHtml renders the bold tag in the header line.
        txt_03.setText(Html.fromHtml("친구도 무료 사용할 수 있게 <b>초대해주세요!</b>"));
        txt_desc.setText(Html.fromHtml(" • 본 이벤트는 기업의 사회 공헌 측면에서 제공합니다. <br> • <font color='#FF6969'><b><u>좋아요! (90일) 아이템</u></b></font>의 현재 가격은 68,900원입니다.<br> • 해당 아이템을 1년간 지급시 28만원, <font color='#FF6969'>4년간 112만원의 혜택!</font><br> • <font color='#FF6969'><b><u>무료 하트 모으기</u></b></font>를 해서도 각 아이템을 구매할 수 있습니다. <br> • 무료 사용하면서 커플연결까지 잘 되시면 더 좋겠습니다. <br> • 서비스 문의/제안/불만은 <font color='#FF6969'><b><u>1:1 문의/제안</u></b></font> 메뉴로 말해주세요.<br> • 커플연결이 잘 안될 시에도 1:1 문의하시면 도와드립니다.<br>"));

        // The top-left button reports -1 like a close.
        dialogView.findViewById(R.id.ib_ab_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogView.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(dialogView, -1);
                }
            }
        });
        dialogView.findViewById(R.id.ib_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialogView.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(dialogView, 1);
                }

            }
        });

        // The same markup is parsed again into a SpannableString so click spans can be added.
        // Parsing removes the tags, so phrase offsets are searched in the rendered text, not in
        // desc.
        String desc = " • 본 이벤트는 기업의 사회 공헌 측면에서 제공합니다. <br> • <font color='#FF6969'><b><u>좋아요! (90일) 아이템</u></b></font>의 현재 가격은 68,900원입니다.<br> • 해당 아이템을 1년간 지급시 28만원, <font color='#FF6969'>4년간 112만원의 혜택!</font><br> • <font color='#FF6969'><b><u>무료 하트 모으기</u></b></font>를 해서도 각 아이템을 구매할 수 있습니다. <br> • 무료 사용하면서 커플연결까지 잘 되시면 더 좋겠습니다. <br> • 서비스 문의/제안/불만은 <font color='#FF6969'><b><u>1:1 문의/제안</u></b></font> 메뉴로 말해주세요.<br> • 커플연결이 잘 안될 시에도 1:1 문의하시면 도와드립니다.<br>";
        SpannableString spannable = new SpannableString(Html.fromHtml(desc));
        ClickableSpan cs1 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                dialogView.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(dialogView, 2);
                }

            }
        };
        String B1 = "좋아요! (90일) 아이템";
        // indexOf on the rendered text gives display offsets; if the phrase starts at rendered
        // index 40, the span covers 40 up to 40 plus its length. Each phrase must appear in desc
        // exactly as written in B1, B2 and B3.
        int spanStart = spannable.toString().indexOf(B1);
        int spanEnd = spanStart + B1.length();
        // The click span takes taps, and the color span added next over the same range colors the
        // link red.
        spannable.setSpan(cs1, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#FF6969"));
        spannable.setSpan(fcs, spanStart, spanEnd, 0);

        txt_desc.setText(spannable, TextView.BufferType.SPANNABLE);
        // LinkMovementMethod delivers taps to ClickableSpan; without it the spans render but never
        // fire.
        txt_desc.setMovementMethod(LinkMovementMethod.getInstance());

        ClickableSpan cs2 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                dialogView.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(dialogView, 3);
                }


            }
        };
        String B2 = "무료 하트 모으기";
        // spanStart and spanEnd are reused for the second phrase, which is searched in the same
        // spannable.
        spanStart = spannable.toString().indexOf(B2);
        spanEnd = spanStart + B2.length();
        spannable.setSpan(cs2, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fcs = new ForegroundColorSpan(Color.parseColor("#FF6969"));
        spannable.setSpan(fcs, spanStart, spanEnd, 0);

        txt_desc.setText(spannable, TextView.BufferType.SPANNABLE);
        txt_desc.setMovementMethod(LinkMovementMethod.getInstance());

        ClickableSpan cs3 = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                dialogView.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(dialogView, 4);
                }


            }
        };
        String B3 = "1:1 문의/제안";
        spanStart = spannable.toString().indexOf(B3);
        spanEnd = spanStart + B3.length();
        spannable.setSpan(cs3, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fcs = new ForegroundColorSpan(Color.parseColor("#FF6969"));
        spannable.setSpan(fcs, spanStart, spanEnd, 0);

        // The same spannable now holds all three phrase spans, so this final setText shows every
        // link.
        txt_desc.setText(spannable, TextView.BufferType.SPANNABLE);
        txt_desc.setMovementMethod(LinkMovementMethod.getInstance());


        // Back or outside taps can close the dialog. No cancel listener is set here, so
        // closeListener hears nothing in that case.
        dialogView.setCancelable(true);
        dialogView.show();

    }

    /**
     * Shows the ideal-setting info dialog from server JSON: a title, up to four title/tip rows
     * from text_array, and bottom text. Close reports -1, both setting controls report 1, and a
     * cancel reports -1.
     */
    public void showIdealSettingDialog(final Context context, JSONObject result) {

        this.context = context;
        final Dialog dialogView = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialogView.setContentView(R.layout.alert_ideal_setting_info);

        dialogView.setCancelable(true);

        ImageButton btnClose = (ImageButton) dialogView.findViewById(R.id.btn_close);
        AnyTextView atvTitle = (AnyTextView) dialogView.findViewById(R.id.txtAlready);

        AnyTextView atvTitle01 = (AnyTextView) dialogView.findViewById(R.id.ATV_title_1);
        AnyTextView atvTitle02 = (AnyTextView) dialogView.findViewById(R.id.ATV_title_2);
        AnyTextView atvTitle03 = (AnyTextView) dialogView.findViewById(R.id.ATV_title_3);
        AnyTextView atvTitle04 = (AnyTextView) dialogView.findViewById(R.id.ATV_title_4);

        ArrayList<AnyTextView> atvTitles = new ArrayList<>();
        atvTitles.add(atvTitle01);
        atvTitles.add(atvTitle02);
        atvTitles.add(atvTitle03);
        atvTitles.add(atvTitle04);

        AnyTextView atvTip01 = (AnyTextView) dialogView.findViewById(R.id.txtTip01);
        AnyTextView atvTip02 = (AnyTextView) dialogView.findViewById(R.id.txtTip02);
        AnyTextView atvTip03 = (AnyTextView) dialogView.findViewById(R.id.txtTip03);
        AnyTextView atvTip04 = (AnyTextView) dialogView.findViewById(R.id.txtTip04);

        ArrayList<AnyTextView> atvTips = new ArrayList<>();
        atvTips.add(atvTip01);
        atvTips.add(atvTip02);
        atvTips.add(atvTip03);
        atvTips.add(atvTip04);

        AnyTextView atvBottom = (AnyTextView) dialogView.findViewById(R.id.ATV_bottom);

        // Falls back to a fixed heading when title is missing.
        atvTitle.setText(result.optString("title", "이상형 설정 아이템 안내"));

        // Bold asset font, applied to highlighted words through CustomTypefaceSpan.
        final Typeface font = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");

        JSONArray textArray = result.optJSONArray("text_array");

        // Row i fills the i-th title and tip view. The layout has four rows, so text_array is
        // expected to hold at most four entries.
        for (int i = 0; i < textArray.length(); i++) {

            JSONObject jsonObject = textArray.optJSONObject(i);

            atvTitles.get(i).setText(jsonObject.optString("title"));

            String tip = jsonObject.optString("text");
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(tip);

            JSONArray boldArr = jsonObject.optJSONArray("bold_arr");

            // Each bold_arr entry is bolded at its first occurrence in text. For text "a b a" with
            // bold "a", only index 0 to 1 is bolded. Each entry is expected to occur in the text.
            for (int idx = 0; idx < boldArr.length(); idx++) {
                String bold = boldArr.optString(idx);

                spannableStringBuilder.setSpan(
                        new CustomTypefaceSpan("", font),
                        tip.indexOf(bold),
                        tip.indexOf(bold) + bold.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            atvTips.get(i).setText(spannableStringBuilder);

        }

        atvBottom.setText(result.optString("bottom"));

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogView.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(dialogView, -1);
                }
            }
        });

        // The row and the button behave the same way: dismiss and report 1.
        dialogView.findViewById(R.id.base_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogView.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(dialogView, 1);
                }
            }
        });
        dialogView.findViewById(R.id.btn_ideal_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(dialogView, 1);
                }
            }
        });
        // Back press maps to the same -1 as the close button.
        dialogView.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogView.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(dialogView, -1);
                }
            }
        });
        dialogView.show();

    }

    /**
     * Shows the interview answer picker. Answers from interviewList become multi-select chips,
     * skipping those in already, and at most five minus already.size() can be picked. Close and
     * cancel just dismiss; apply goes through ApplyClickListener to resultListener.
     */
    public void showInterviewDialog(final Context context, final ArrayList already, JSONArray interviewList) {

        this.context = context;
        final Dialog dialogView = new Dialog(context, R.style.Dialog);
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialogView.setContentView(R.layout.alert_interview_sample);
        dialogView.setCancelable(false);

        LinearLayout baseAlready = (LinearLayout) dialogView.findViewById(R.id.base_already);
        TextView txtAlready = (TextView) dialogView.findViewById(R.id.txtAlready);

        TextView txtAlreadyAnswer = (TextView) dialogView.findViewById(R.id.txtAlreadyAnswer);

        ImageButton btnClose = (ImageButton) dialogView.findViewById(R.id.btn_close);
        AnyButton btnCancel = (AnyButton) dialogView.findViewById(R.id.btnCancel);

        applyButton = (AnyButton) dialogView.findViewById(R.id.btnConfirm);

        // Reset per call so chip indices start from zero for this dialog.
        choices = new ArrayList();

        int answerCount = 5;
        // The already-answered block stays hidden unless already has entries.
        baseAlready.setVisibility(View.GONE);

        if (null != already) {
            if (already.size() > 0) {
                String alreadyText = "";
                // Joins with ", " and then drops the last separator, so [A, B] becomes "A, B, "
                // and then "A, B".
                for(Object ele : already) {
                    alreadyText += ele + ", ";
                }

                alreadyText = alreadyText.substring(0, alreadyText.length() - 2);
                txtAlreadyAnswer.setText(alreadyText);

                baseAlready.setVisibility(View.VISIBLE);
                // Remaining picks: two earlier answers leave 5 - 2 = 3.
                answerCount = 5 - already.size();
            }
        }

        // The formatted string is split at character offsets 7 and 9. Characters 7 and 8 are drawn
        // in red and the rest in dark gray, all at 14dp. These offsets depend on the wording of
        // that string resource.
        String alreadyStr = String.format(context.getString(R.string.you_can_choose_interview_answers_from_below), answerCount);
        txtAlready.setText(AppUtils.createStyledText(alreadyStr.substring(0, 7), Typeface.NORMAL, Color.parseColor("#323232"), AppUtils.dpToPixels(context.getResources(), 14)));
        txtAlready.append(AppUtils.createStyledText(alreadyStr.substring(7, 9), Typeface.NORMAL, Color.parseColor("#ff1e1d"), AppUtils.dpToPixels(context.getResources(), 14)));
        txtAlready.append(AppUtils.createStyledText(alreadyStr.substring(9, alreadyStr.length()), Typeface.NORMAL, Color.parseColor("#323232"), AppUtils.dpToPixels(context.getResources(), 14)));

        JSONArray jsonItems;
        // A null list shows the dialog with no chips.
        if (interviewList == null) {
            jsonItems = new JSONArray();
        } else {
            jsonItems = interviewList;
        }

        for (int i = 0; i < jsonItems.length(); i++) {
            final JSONObject answer = JsonUtils.getJsonObject(jsonItems, i);
            String txtAnswer = JsonUtils.getString(answer, "f_answer");

            // Answers already given are skipped, so chip positions refer to choices, not to
            // interviewList.
            if (already == null || !already.contains(txtAnswer))
                choices.add(txtAnswer);
        }

        // The labels array keeps the same order as choices, so a chip's index equals its index in
        // choices.
        String[] aryChoices = new String[choices.size()];
        aryChoices = (String[]) choices.toArray(aryChoices);

        // Selection starts empty for each dialog.
        selected = new ArrayList<String>();

        C_ChipCloud2 cloud = (C_ChipCloud2) dialogView.findViewById(R.id.chip_cloud);
        // Final copy of the limit for the anonymous listener below.
        final int tempAnswerCount = answerCount;
        new C_ChipCloud2.Builder()
                .setView(cloud)
                .setSelectedBgColor(ContextCompat.getColor(context, R.color.interview_answer_bg_red))
                .setSelectedTextColor(ContextCompat.getColor(context, R.color.white))
                .setDeselectedColor(ContextCompat.getColor(context, R.color.interview_answer_gray))
                .setDeselectedTextColor(ContextCompat.getColor(context, R.color.text_interview_answers_default))
                .setAnimationDuration(500)
                .setRevealDuration(250)
                .setLabels(aryChoices)
                .setSelectMode(C_ChipCloud2.SelectMode.MULTI)
                .setDeselectable(true)
                .setTextSize(ScreenUtils.dpToPx(context, 12.0F))
                .setVerticalSpacing(context.getResources().getDimensionPixelSize(R.dimen.vertical_spacing))
                .setHorizontalSpacing(context.getResources().getDimensionPixelSize(R.dimen.min_horizontal_spacing))
                .setTypeface(Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Regular-Hestia.otf"))
                .setSelectionListener(new com.adroitandroid.chipcloud.ChipListener() {

                    // chip deselected
                    @Override
                    public void chipDeselected(int index) {
                        // Removes by string value: deselecting chip 3 removes "3" wherever it sits
                        // in the list.
                        selected.remove(index + "");
                        refreshApplyButton();
                    }

                    // chip selected; undone when more answers than allowed are picked
                    @Override
                    public void chipSelected(final int position) {

                        // The index is added first and checked after. Over the limit, the entry is
                        // removed again and an alert explains the limit; closing that alert
                        // deselects the chip in the cloud.
                        selected.add(position + "");
                        if (selected.size() > tempAnswerCount) {

                            selected.remove(position + "");

                            DialogHelper dialog = new DialogHelper();
                            dialog.setCloseListener(new DialogClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Logger.logError("onClose");
                                    cloud.deselect(position);
                                }
                            });

                            // Uses the helper's stored context, set at the top of this method.
                            dialog.showAlert(DialogHelper.this.context, "현재 미작성 답변 수 " + tempAnswerCount + "개까지만 선택하실 수 있습니다.");

                        }
                        // Runs on both paths so the label reflects the list after any undo.
                        refreshApplyButton();
                    }
                })
                .build();

        // Close and cancel dismiss without calling any listener.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogView.dismiss();
            }
        });

        // Apply checks for a non-empty selection and asks for confirmation before reporting.
        applyButton.setOnClickListener(new ApplyClickListener(this, dialogView));

        dialogView.setCancelable(false);
        dialogView.show();

    }


    /**
     * Shows the withdraw dialog with blank texts, then loads its message from the server. Close
     * and the second button log "N" and report -1 to resultListener without dismissing. The first
     * button goes through SignOutClickListener, and a cancel reports 4.
     */
    public void showWithdrawDialog(final Context context, SomeDayApp app) {

        this.context = context;
        this.app = app;

        final Dialog dialogView = new Dialog(context, R.style.Bye);
        dialogView.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView.setContentView(R.layout.alert_withdraw);
        dialogView.setCancelable(false);

        titleView = (TextView) dialogView.findViewById(R.id.tv_ab_title);
        messageTitleView = (TextView) dialogView.findViewById(R.id.txtMsgTitle);
        messageContentView = (TextView) dialogView.findViewById(R.id.txtMsgContent);
        button1View = (TextView) dialogView.findViewById(R.id.txtButton01);
        button2View = (TextView) dialogView.findViewById(R.id.txtButton02);

        ImageButton btnClose = (ImageButton) dialogView.findViewById(R.id.ib_ab_left);
        ImageButton btnBuy01 = (ImageButton) dialogView.findViewById(R.id.btnBuy01);
        ImageButton btnBuy02 = (ImageButton) dialogView.findViewById(R.id.btnBuy02);

        // Cleared so no layout text shows until the server reply fills these views.
        titleView.setText("");
        messageTitleView.setText("");
        messageContentView.setText("");

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logged with "N" before reporting; the dialog stays open for resultListener to
                // close.
                saveWithdrawLog(context, "N");

                if (resultListener != null) {
                    resultListener.onResult(dialogView, -1, null);
                }
            }
        });
        btnBuy01.setOnClickListener(new SignOutClickListener(this, context, dialogView));
        btnBuy02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                saveWithdrawLog(context, "N");

                if (resultListener != null) {
                    resultListener.onResult(dialogView, -1, null);
                }
            }
        });

        // Cancellation is turned on here, so back press reaches the cancel listener below.
        dialogView.setCancelable(true);

        dialogView.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

                if (resultListener != null) {
                    // A cancel passes the DialogInterface itself with code 4 and no data.
                    resultListener.onResult(dialogInterface, 4, null);
                }
            }
        });

        dialogView.show();

        // Requested after show so the dialog appears at once; the view fields above must be
        // assigned before the reply comes back.
        loadWithdrawMessage(context);

    }

    /**
     * Fetches the withdraw message for UserInfo.stepCount. On success it stores caseNo and msgNo
     * and fills the saved views with subject, title, content and the two button labels.
     */
    private void loadWithdrawMessage(Context context) {

        ApiService service = ApiClient.getInstance().create(ApiService.class);
        service.getWithdrawMessage("getMsgWithdraw", UserInfo.stepCount).enqueue(new ApiCallback(app, "getMsgWithdraw") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

                // Saved for SignOutConfirmListener, which reports it when sign-out is confirmed.
                caseNo = JsonUtils.getInt(result, "case_no");

                JSONObject info = JsonUtils.getJsonObject(result, "info");
                String f_subject = JsonUtils.getString(info, "f_subject");
                String f_title = JsonUtils.getString(info, "f_title");
                String f_content = JsonUtils.getString(info, "f_content");
                String f_text_confirm = JsonUtils.getString(info, "f_text_confirm");
                String f_text_cancel = JsonUtils.getString(info, "f_text_cancel");

                // Saved so saveWithdrawLog can tell the server which message was shown.
                msgNo = JsonUtils.getInt(info, "f_no");

                // The "**님," placeholder becomes the phone text without its first character,
                // followed by a line break. Phone text "x1234" gives "1234님,\n".
                f_title = f_title.replace("**님,", UserInfo.phoneText.substring(1) + "님,\n");
                // Html.fromHtml treats plain newlines as spaces, so they are turned into <br>
                // first.
                f_content = f_content.replace("\n", "<br>");

                titleView.setText(f_subject);

                // Uses the helper's stored context, not the callback's parameter.
                Typeface font = Typeface.createFromAsset(DialogHelper.this.context.getAssets(), "font/NanumPen.ttf");
                messageTitleView.setTypeface(font);

                messageTitleView.setText(f_title);
                messageContentView.setText(Html.fromHtml(f_content));

                button1View.setText(f_text_confirm);
                button2View.setText(f_text_cancel);
            }
        });

    }


    /**
     * Records the user's answer to the withdraw message. confirm is "Y" from the sign-out button
     * and "N" from close or the second button, and it is sent with msgNo as currently held.
     */
    private void saveWithdrawLog(Context context, String confirm) {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        service.withdrawMessage("setMsgWithdrawLog", UserInfo.stepCount, msgNo, confirm).enqueue(new ApiCallback(app, "setMsgWithdrawLog") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

            }
        });

    }

    /**
     * Shows the item-needed dialog from server JSON: price and heart cost per use, optional extra
     * text runs and an optional contact button. Its three main buttons report -1, 1 and 2 but do
     * not dismiss, so the caller closes the dialog through the DialogInterface.
     */
    public void showNeedItemDialog(final Context context, final JSONObject result) {

        this.context = context;
        // Defaults of 300 and 2.6 apply when the keys are absent.
        int price = result.optInt("price_like_30_per_day", 300);
        double heart = result.optDouble("heart_like_30_per_day", 2.6);
        String man_etc_display = JsonUtils.getString(result, "txt_man_etc_display");
        String man_etc = JsonUtils.getString(result, "txt_man_etc");
        JSONArray txtManEtcInfos = JsonUtils.getJsonArray(result, "txt_man_etc_info");
        boolean showContactUs = result.optBoolean("show_contact_us", false);

        // whole numbers are shown without decimals, e.g. 2.0 -> 2
        String str_heart;
        // Whole numbers print without decimals: 3.0 gives "3", and 2.6 stays "2.6".
        if (heart % 1 == 0) {
            str_heart = String.valueOf((long) heart);
        } else {
            str_heart = heart + "";
        }

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.alert_need_item);
        dialog.setCancelable(false);

        TextView txtPopTitle = (TextView) dialog.findViewById(R.id.txtPopTitle);

        List<TextSpanItem> textSpanItems = new ArrayList<>();
        textSpanItems.add(new TextSpanItem("bold", "좋아요! 아이템", "#c20049"));
        textSpanItems.add(new TextSpanItem("bold", "이 필요한 순간입니다.", ""));

        // Two bold runs, the first colored, rendered into the title by AppUtils.
        AppUtils.applyStyledRuns(context, textSpanItems, txtPopTitle);

        ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btn_close);
        AnyTextView atvTitle01 = (AnyTextView) dialog.findViewById(R.id.txtTitle01);
        ImageButton btnConfirm01 = (ImageButton) dialog.findViewById(R.id.btnConfirm01);
        TextView atvTitle02 = (AnyTextView) dialog.findViewById(R.id.txtTitle02);
        AnyTextView txtManEtc = (AnyTextView) dialog.findViewById(R.id.txtManEtc);
        ImageButton btnConfirm02 = (ImageButton) dialog.findViewById(R.id.btnConfirm02);
        AnyButton btnContactUs = (AnyButton) dialog.findViewById(R.id.ABtn_contact_us);

        final Typeface font = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
        // Offsets 16 to 21 index this literal, so editing its text means moving them too.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder("커플 연결이 되신\n회원님들의 실제 리뷰를\n확인해 보세요");
        stringBuilder.setSpan(
                new CustomTypefaceSpan("", font),
                16,
                21,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        atvTitle01.setText(stringBuilder);

        String tip2 = "좋아요! 한번 하는데\n" + price + "원(하트 " + str_heart + "개)이면 되는\n아이템을 알려드려요!";
        SpannableStringBuilder stringBuilder2 = new SpannableStringBuilder(tip2);

        // Built the same way as inside tip2 so indexOf finds it. Price 300 and heart "2.6" give
        // "300원(하트 2.6개)".
        String bold = price + "원(하트 " + str_heart + "개)";
        stringBuilder2.setSpan(
                new CustomTypefaceSpan("", font),
                tip2.indexOf(bold),
                tip2.indexOf(bold) + bold.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        atvTitle02.setText(stringBuilder2);

        // Styled runs are built only when man_etc is non-empty and txt_man_etc_info has entries.
        // The contact button is reachable only in this branch.
        if (!TextValidator.isEmpty(man_etc) && (txtManEtcInfos != null && txtManEtcInfos.length() > 0)) {

            Typeface font2 = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Regular-Hestia.otf");
            Typeface font3 = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
            Typeface font4 = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Light-Hestia.otf");

            SpannableStringBuilder stringBuilder4 = new SpannableStringBuilder(man_etc);

            // Runs are laid end to end from the start of man_etc, so their texts are expected to
            // concatenate to it in order.
            int start = 0;

            for (int idx = 0; idx < txtManEtcInfos.length(); idx++) {

                Typeface runFont = null;

                JSONObject txtManEtcInfo = JsonUtils.getJsonObject(txtManEtcInfos, idx);
                String txtManEtcFont = JsonUtils.getString(txtManEtcInfo, "font");
                String txtManEtcColor = JsonUtils.getString(txtManEtcInfo, "color");
                String txtManEtcText = JsonUtils.getString(txtManEtcInfo, "text");

                // "Bold" and "Light" pick those weights; any other value, including empty, uses
                // the regular font.
                if ("Bold".equals(txtManEtcFont))
                    runFont = font3;
                else if ("Light".equals(txtManEtcFont))
                    runFont = font4;
                else
                    runFont = font2;

                int length = txtManEtcText.length();

                // The end argument also advances start: run lengths 3 then 5 give spans 0 to 3 and
                // 3 to 8.
                stringBuilder4.setSpan(
                        new CustomTypefaceSpan("", runFont),
                        start,
                        (start += length),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                // start has already moved past the run, so start - length recovers its beginning.
                // An empty color leaves the default.
                if (!TextValidator.isEmpty(txtManEtcColor))
                    stringBuilder4.setSpan(new ForegroundColorSpan(Color.parseColor(txtManEtcColor)), start - length, start, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }

            txtManEtc.setText(stringBuilder4);

            if (showContactUs) {
                btnContactUs.setVisibility(View.VISIBLE);
                btnContactUs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        Bundle bundle = new Bundle();
                        // Passes from = 3 and opens page 39 only when the host context is
                        // MainActivity; other contexts just dismiss.
                        bundle.putInt("from", 3);

                        if (context instanceof MainActivity) {
                            MainActivity activity = (MainActivity) context;
                            activity.navigateToPage(39, bundle);
                        }
                    }
                });
            }
        }

        // Visibility depends only on man_etc, not on whether the runs branch ran.
        txtManEtc.setVisibility(TextValidator.isEmpty(man_etc) ? View.GONE : View.VISIBLE);

        // None of these three buttons dismisses; closeListener receives the dialog so it can.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClick(dialog, -1);
                }
            }
        });
        btnConfirm01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClick(dialog, 1);
                }
            }
        });
        btnConfirm02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClick(dialog, 2);
                }
            }
        });

        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Shows the review request from server JSON. It has a title and sub_title, up to three
     * sections from contentArr each with rows of words, a bold bottom text with a tappable inquiry
     * link, and two buttons sized by button2_weight. Inquiry links report 2, cancel 4, confirm 1
     * and close -1.
     */
    public void showPleaseReviewDialog(final Context context, SomeDayApp app, final String type, JSONArray contentArr, final JSONObject result) {

        this.context = context;
        this.app = app;

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.alert_please_review);

        TextView txtPopTitle = (TextView) dialog.findViewById(R.id.txtPopTitle);
        TextView ATV_sub_title = (AnyTextView) dialog.findViewById(R.id.ATV_sub_title);
        TextView txtTitle01 = (TextView) dialog.findViewById(R.id.txtTitle01);

        TextView txtTitle02 = (TextView) dialog.findViewById(R.id.txtTitle02);

        TextView txtTitle03 = (TextView) dialog.findViewById(R.id.txtTitle03);


        ViewGroup baseBody01 = (LinearLayout) dialog.findViewById(R.id.base_body_01);
        ViewGroup baseBody02 = (LinearLayout) dialog.findViewById(R.id.base_body_02);

        ViewGroup baseBody03 = (LinearLayout) dialog.findViewById(R.id.base_body_03);

        TextView atvTip = (TextView) dialog.findViewById(R.id.txt_tip);

        TextView btnCancel = (AnyButton) dialog.findViewById(R.id.btnCancel);

        RelativeLayout rlApply = (RelativeLayout) dialog.findViewById(R.id.RL_btn2);
        TextView btnConfirm = (AnyButton) dialog.findViewById(R.id.btnConfirm);

        txtPopTitle.setText(result.optString("title"));
        ATV_sub_title.setText(result.optString("sub_title"));

        // Titles start hidden; only those with a matching contentArr entry are shown.
        txtTitle01.setVisibility(View.GONE);
        txtTitle02.setVisibility(View.GONE);
        txtTitle03.setVisibility(View.GONE);

        ViewGroup curBaseBody = null;

        for (int i = 0; i < contentArr.length(); i++) {
            JSONObject object = JsonUtils.getJsonObject(contentArr, i);
            JSONArray arrWords = JsonUtils.getJsonArray(object, "sub");

            // Entries 0 to 2 each pick a section. A later entry has no case, so curBaseBody still
            // points at the third section and its rows are added there.
            switch (i) {
                case 0:

                    txtTitle01.setText(JsonUtils.getString(object, "title"));
                    txtTitle01.setVisibility(View.VISIBLE);
                    curBaseBody = baseBody01;

                    break;
                case 1:

                    txtTitle02.setText(JsonUtils.getString(object, "title"));
                    txtTitle02.setVisibility(View.VISIBLE);
                    curBaseBody = baseBody02;

                    break;
                case 2:

                    txtTitle03.setText(JsonUtils.getString(object, "title"));

                    txtTitle03.setVisibility(View.VISIBLE);
                    curBaseBody = baseBody03;

                    break;
            }

            // 추가
            if (curBaseBody != null) {

                for (int j = 0; j < arrWords.length(); j++) {

                    // One inflated row for each entry of the section's sub array.
                    View itemView = LinearLayout.inflate(context, R.layout.item_please_review_row, null);

                    TextView txtWord = (TextView) itemView.findViewById(R.id.txt_word);

                    String word = JsonUtils.getString((JsonUtils.getJsonObject(arrWords, j)), "word");

                    // A word holding the inquiry phrase is split into a prefix, the 9-character
                    // clickable phrase (9 is its length), and a suffix. "see 1:1 문의/제안 now" gives
                    // "see ", the phrase, then " now". Only the first occurrence is linked.
                    if (word.contains("1:1 문의/제안")) {
                        int spanStart = word.indexOf("1:1 문의/제안");
                        // SpanTouchMovement is set so the ToggleSpan receives taps.
                        txtWord.setMovementMethod(new SpanTouchMovement());
                        txtWord.setText(word.substring(0, spanStart));

                        ToggleSpan clickableSpan = new ToggleSpan(0xFFFF1E1D, 0xFFFF1E1D, 0) {
                            @Override
                            public void onClick(View view) {
                                Logger.logDebug("TouchableSpan click[1]");

                                dialog.dismiss();
                                if (closeListener != null) {
                                    closeListener.onClick(dialog, 2);
                                }
                            }
                        };

                        SpannableStringBuilder builder = new SpannableStringBuilder();
                        builder.append(word.substring(spanStart, spanStart + 9));
                        builder.setSpan(clickableSpan, 0, 9, 0);

                        txtWord.append(builder);
                        txtWord.append(word.substring(spanStart + 9, word.length()));


                    } else {
                        // Other words may carry HTML styling.
                        txtWord.setText(Html.fromHtml(word));
                    }

                    txtWord.setVisibility(View.VISIBLE);

                    curBaseBody.addView(itemView);

                }


            }


        }
        String bottomText = result.optString("bottom_text");
        JSONArray bottomTextBoldArr = result.optJSONArray("bottom_text_bold_arr");
        Typeface font = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");

        SpannableStringBuilder stringBuilderBottom = new SpannableStringBuilder(bottomText);
        // Each bottom_text_bold_arr entry is bolded at its first occurrence in bottom_text.
        for (int idx = 0; idx < bottomTextBoldArr.length(); idx++) {

            String bold = bottomTextBoldArr.optString(idx);

            stringBuilderBottom.setSpan(
                    new CustomTypefaceSpan("", font),
                    bottomText.indexOf(bold),
                    bottomText.indexOf(bold) + bold.length(),
                    Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        atvTip.setText(stringBuilderBottom);

        atvTip.setMovementMethod(new SpanTouchMovement());

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Logger.logDebug("TouchableSpan click[2]");

                dialog.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(dialog, 2);
                }
            }
        };
        // Locates the inquiry phrase in the bottom text for the click and color spans; 9 is again
        // its length.
        int clickableSpanStart = stringBuilderBottom.toString().indexOf("1:1 문의/제안");

        stringBuilderBottom.setSpan(clickableSpan, clickableSpanStart, clickableSpanStart + 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        stringBuilderBottom.setSpan(new ForegroundColorSpan(Color.parseColor("#c20049")), clickableSpanStart, clickableSpanStart + 9, 0);

        // Set again so the view picks up the spans added after the first setText.
        // LinkMovementMethod then replaces SpanTouchMovement.
        atvTip.setText(stringBuilderBottom, TextView.BufferType.SPANNABLE);
        atvTip.setMovementMethod(LinkMovementMethod.getInstance());

        btnCancel.setText(result.optString("button1"));
        btnConfirm.setText(result.optString("button2"));

        // With width 0, the weight decides the apply button's share of the row; it defaults to
        // 1.0.
        double weight = result.optDouble("button2_weight", 1.0);

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT,
                (float) weight);

        rlApply.setLayoutParams(param);

        // The close button reports -1.
        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(dialog, -1);
                }
            }
        });

        // Cancel reports 4, distinct from close's -1.
        dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(dialog, 4);
                }

            }
        });


        dialog.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (type.equals("COUPLE_REVIEW")) {

                } else if (type.equals("USE_REVIEW")) {

                }

                // Confirm reports 1 after dismissing, whatever the type.
                dialog.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(dialog, 1);
                }
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialog.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(dialog, -1);
                }
            }
        });

        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Shows a two-choice dialog that reports 1 or 2; needHeader false hides the title block. Back
     * press closes it without notifying closeListener.
     */
    public void showSelectMarryDialog(final Context context, boolean needHeader) {

        this.context = context;

        final Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);

        dialog.setContentView(R.layout.alert_select_marry);
        dialog.setCancelable(true);

        ImageButton btnItem01 = (ImageButton) dialog.findViewById(R.id.btnItem01);
        ImageButton btnItem02 = (ImageButton) dialog.findViewById(R.id.btnItem02);

        if (!needHeader) {
            dialog.findViewById(R.id.base_title).setVisibility(View.GONE);
        }

        btnItem01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(dialog, 1);
                }
            }
        });
        btnItem02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(dialog, 2);
                }
            }
        });

        dialog.show();

    }


    /**
     * Shows a comparison of three like-item options; countToCompare needs at least three entries.
     * Close reports 1, the buy buttons report 2 and 3, and a cancel reports -1.
     */
    public void showStoreCompareDialog(final Context context, int[] countToCompare) {
        this.context = context;

        final Dialog dialogView = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialogView.setContentView(R.layout.alert_store_compare);

        dialogView.setCancelable(true);

        TextView title = (TextView) dialogView.findViewById(R.id.tv_ab_title);

        View llFilter = dialogView.findViewById(R.id.LL_filter);
        TextView txtDescription = (TextView) dialogView.findViewById(R.id.txtDescription);

        View txrBase01 = dialogView.findViewById(R.id.base_row_01);
        View txrBase02 = dialogView.findViewById(R.id.base_row_02);
        View txrBase03 = dialogView.findViewById(R.id.base_row_03);

        ImageButton btnClose = (ImageButton) dialogView.findViewById(R.id.ib_ab_left);
        ImageButton btnBuy01 = (ImageButton) dialogView.findViewById(R.id.btnBuy01);
        ImageButton btnBuy02 = (ImageButton) dialogView.findViewById(R.id.btnBuy02);

        TextView txtBuy02 = (TextView) dialogView.findViewById(R.id.txtBuy02);
        TextView txtBuy01 = (TextView) dialogView.findViewById(R.id.txtBuy01);

        AnyTextView ATVAdvice = (AnyTextView) dialogView.findViewById(R.id.ATV_advice);
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(context.getString(R.string.compare_30_90_advice));
        // The first three characters of the advice string are drawn in red.
        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1e1d")), 0, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ATVAdvice.setText(stringBuilder);

        List<TextSpanItem> textSpanItems = new ArrayList<>();
        textSpanItems.add(new TextSpanItem("bold", "좋아요! (90일)\n"));
        textSpanItems.add(new TextSpanItem("light", "구매하기"));

        // Each buy button gets a bold label line and a light action line.
        AppUtils.applyStyledRuns(context, textSpanItems, txtBuy02);

        textSpanItems = new ArrayList<>();
        textSpanItems.add(new TextSpanItem("bold", "좋아요! (30일)\n"));
        textSpanItems.add(new TextSpanItem("light", "구매하기"));

        AppUtils.applyStyledRuns(context, textSpanItems, txtBuy01);


        // Guarded because the layout may not contain this view.
        if (llFilter != null)
            llFilter.setVisibility(View.GONE);

        title.setText("좋아요! 아이템 비교");

        TextView txtTitle01 = (TextView) txrBase01.findViewById(R.id.txtTitle);
        TextView txtTitle02_01 = (TextView) txrBase01.findViewById(R.id.txtTitle02);
        TextView txtCount01 = (TextView) txrBase01.findViewById(R.id.txtCount);

        txtTitle01.setText("좋아요! 1회권");
        txtTitle02_01.setText("1회만 사용가능");
        txtCount01.setText(String.valueOf(countToCompare[0]));



        TextView txtTitle02 = (TextView) txrBase02.findViewById(R.id.txtTitle);
        TextView txtTitle02_02 = (TextView) txrBase02.findViewById(R.id.txtTitle02);
        TextView txtCount02 = (TextView) txrBase02.findViewById(R.id.txtCount);

        txtTitle02.setText("좋아요! (30일)");
        txtTitle02_02.setText("횟수 무제한,\n90회 사용시");
        // Value per 90 uses, floored to one decimal. 135 gives count 1 and 1.5, shown as "1.5";
        // 180 gives 2 and 2.0, shown as "2".
        int count = (int) (countToCompare[1] / 90);
        double countValue = (Math.floor((double) countToCompare[1] / 90 * 10) / 10);
        // Whole values print as integers; otherwise %.1f uses the device locale's decimal
        // separator.
        if (count == countValue)
            txtCount02.setText(count + "");
        else
            txtCount02.setText(String.format("%.1f", countValue));


        TextView txtTitle03 = (TextView) txrBase03.findViewById(R.id.txtTitle);
        TextView txtTitle03_02 = (TextView) txrBase03.findViewById(R.id.txtTitle02);
        TextView txtCount03 = (TextView) txrBase03.findViewById(R.id.txtCount);

        txtTitle03.setText("좋아요! (90일)");
        txtTitle03_02.setText("횟수 무제한,\n270회 사용시");
        // Same rule for the 270-use row: 405 gives 1 and 1.5.
        count = (int) (countToCompare[2] / 270);
        countValue = (Math.floor((double) countToCompare[2] / 270 * 10) / 10);
        if (count == countValue)
            txtCount03.setText(count + "");
        else
            txtCount03.setText(String.format("%.1f", countValue));



        // Close reports 1 here rather than -1.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(dialogView, 1);
                }
            }
        });
        btnBuy01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogView.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(dialogView, 2);
                }
            }
        });
        btnBuy02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialogView.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(dialogView, 3);
                }
            }
        });

        dialogView.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogView.dismiss();
                if (closeListener != null) {
                    closeListener.onClick(dialogView, -1);
                }
            }
        });

        dialogView.show();

    }

    /**
     * Logs every selected index, then labels the button with the count. Two picks give "적용 (2개)";
     * none gives "적용".
     */
    private void refreshApplyButton() {
        for (String ele : selected) {
            Logger.logError("selected : " + ele);
        }
        int size = selected.size();
        applyButton.setText(size == 0 ? "적용" : "적용 (" + size + "개)");
    }

    /**
     * Static one-button message with a title; not cancelable.
     */
    public static void showMessage(Context context, String title, final String message) {

        CustomDialog.Builder builder = new CustomDialog.Builder(context)
                .setTextColor(ContextCompat.getColor(context, R.color.text_black_4))
                .setTitle(title)
                .setCancelable(false)
                .setTextColor(ContextCompat.getColor(context, R.color.text_black_4))
                .setMessage(message)
                .setButton1Text(R.string.confirm);
        // Showing on a context whose window is gone throws BadTokenException; it is caught so the
        // caller continues.
        try {
            builder.show();
        } catch (WindowManager.BadTokenException ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Same as showMessage but without a title.
     */
    public static void showSimpleMessage(Context context, String message) {

        CustomDialog.Builder builder = new CustomDialog.Builder(context)
                .setCancelable(false)
                .setTextColor(ContextCompat.getColor(context, R.color.text_black_4))
                .setMessage(message)
                .setButton1Text(R.string.confirm);
        try {
            builder.show();
        } catch (WindowManager.BadTokenException ignored) {
            ignored.printStackTrace();
        }

    }

    /**
     * Message with a send-mail button, using title as subject and an empty body, plus a confirm
     * button.
     */
    public static void showConfirmMessage(final Context context, final String title, final String message) {

        CustomDialog.Builder builder = new CustomDialog.Builder(context)
                .setTextColor(ContextCompat.getColor(context, R.color.text_black_4))
                .setMessage(message)
                .setButton2Text(R.string.send_email)
                .setButton2Listener(new CustomDialog.ButtonListener() {
                    @Override
                    public void onClick(CustomDialog dialog, DialogAction action) {
                        MailHelper.Companion.sendMail(context, title, "");

                    }
                }).setCancelable(false)
                .setButton1Text("확인");

        try {
            builder.show();
        } catch (WindowManager.BadTokenException ignored) {
            ignored.printStackTrace();
        }

    }

    public void setCloseListener(DialogClickListener listener) {
        this.closeListener = listener;
    }

    public void setResultListener(DialogChoiceListener listener) {
        this.resultListener = listener;
    }

    /**
     * Single-button, non-cancelable alert; its button reports 1.
     */
    public AlertDialog.Builder showAlert(Context context, String message) {
        return buildAlert(context, null, message, false, "확인");
    }

    /**
     * Builds and shows an AlertDialog whose buttons map to closeListener codes. Two items give
     * positive 1 and negative 2, three items add neutral 3, and any other count uses only items[0]
     * as positive 1. A cancel reports -1. Returns null without showing when context is null;
     * otherwise returns the builder it already showed.
     */
    public AlertDialog.Builder buildAlert(Context context, String title, String message, boolean cancelable, String... items) {

        if (context == null)
            return null;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);

        builder.setTitle(title);
        builder.setMessage(message);

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (closeListener != null)
                    closeListener.onClick(dialogInterface, -1);
            }
        });

        if (items != null) {
            if (items.length == 2) {
                builder.setPositiveButton(items[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (closeListener != null)
                            closeListener.onClick(dialogInterface, 1);
                    }
                });
                builder.setNegativeButton(items[1], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (closeListener != null)
                            closeListener.onClick(dialogInterface, 2);
                    }
                });
            } else if (items.length == 3) {

                builder.setPositiveButton(items[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (closeListener != null)
                            closeListener.onClick(dialogInterface, 1);
                    }
                });
                builder.setNegativeButton(items[1], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (closeListener != null)
                            closeListener.onClick(dialogInterface, 2);
                    }
                });
                builder.setNeutralButton(items[2], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (closeListener != null)
                            closeListener.onClick(dialogInterface, 3);
                    }
                });

            } else {
                builder.setPositiveButton(items[0], new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (closeListener != null)
                            closeListener.onClick(dialogInterface, 1);
                    }
                });
            }
        }

        // BadTokenException is swallowed, so the builder is returned even when nothing appeared.
        try {
            builder.show();
        } catch (WindowManager.BadTokenException ignored) {

        }

        return builder;
    }

    /**
     * Like showAlert, but the caller decides whether back press cancels, which reports -1.
     */
    public AlertDialog.Builder showCancelableAlert(Context context, String message, boolean cancelable) {
        return buildAlert(context, null, message, cancelable, "확인");
    }

    /**
     * Used by the apply and sign-out confirmations with two items, so they get codes 1 and 2.
     */
    public AlertDialog.Builder showButtonAlert(Context context, String message, boolean cancelable,
                                               String... items) {
        return buildAlert(context, null, message, cancelable, items);
    }

    /**
     * Package-level bridges so the listener classes and LogFileTask can reach private state and
     * methods.
     */
    static Context getContext(DialogHelper dialogHelper) {
        return dialogHelper.context;
    }

    static int getCaseNo(DialogHelper dialogHelper) {
        return dialogHelper.caseNo;
    }

    static void setCaseNo(DialogHelper dialogHelper, int caseNo) {
        dialogHelper.caseNo = caseNo;
    }

    static void setMsgNo(DialogHelper dialogHelper, int msgNo) {
        dialogHelper.msgNo = msgNo;
    }

    static void saveWithdrawLogFrom(DialogHelper dialogHelper, Context context, String confirm) {
        dialogHelper.saveWithdrawLog(context, confirm);
    }

    static void refreshApplyButton(DialogHelper dialogHelper) {
        dialogHelper.refreshApplyButton();
    }

    static void uploadLogFile(Context context, File zipFile) {
        uploadLog(context, zipFile);
    }

    static File buildLogZip(String activityLog, Context context) {
        return createLogZip(activityLog, context);
    }

    /**
     * Uploads the zip as multipart field file_user_activity along with UserInfo.stepCount; a null
     * file sends a null part.
     */
    private static void uploadLog(Context context, File file) {

        MultipartBody.Part part = null;
        if (file != null) {
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            part = MultipartBody.Part.createFormData("file_user_activity", file.getName(), requestFile);
        }

        ApiService service = ApiClient.getInstance().create(ApiService.class);
        service.saveLogToCloud(UserInfo.stepCount, part).enqueue(new ApiCallback(context, "Log/saveLogToCloud_v2") {

            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
            }
        });
    }

    /**
     * Writes message as the single entry user_activity.txt inside user_activity.zip under the
     * app's external UserActivity folder, replacing any earlier file. Returns null when the folder
     * is unavailable or writing fails.
     */
    private static File createLogZip(String message, Context context) {

        // getExternalFilesDir returns null when shared storage is not available.
        File dir = context.getExternalFilesDir("/UserActivity/");
        if (dir == null) {
            return null;
        }

        if (!dir.exists()) {
            dir.mkdirs();
        }

        File output = new File(dir, "user_activity.zip");

        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(output))) {

            ZipEntry zipEntry = new ZipEntry("user_activity.txt");
            zos.putNextEntry(zipEntry);
            // getBytes uses the platform default charset.
            byte[] buf = message.getBytes();
            zos.write(buf, 0, buf.length);
            zos.closeEntry();
            zos.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            return null;
        }

        return output;
    }

    /**
     * Builds the log zip on a background thread and uploads it on the main thread; the context is
     * held until the task finishes.
     */
    private static class LogFileTask extends AsyncTask<Void, Void, File> {

        private Context context;

        LogFileTask(Context context) {
            this.context = context;
        }

        protected File buildLogFile(Void... voids) {
            UserActivityDatabase db = UserActivityDatabase.Companion.getInstance(context);

            File logFile = null;
            try {
                // An IllegalStateException while reading or zipping yields null, which skips the
                // upload.
                logFile = DialogHelper.buildLogZip(db.getActivityLog(), context);
            } catch (IllegalStateException e) {
                logFile = null;
            }

            return logFile;
        }

        protected void onLogFileBuilt(File logFile) {
            super.onPostExecute(logFile);

            // Nothing is uploaded when the zip could not be made.
            if (logFile != null) {

                DialogHelper.uploadLogFile(context, logFile);

            }
        }

        @Override
        protected File doInBackground(Void... voids) {
            return buildLogFile(voids);
        }

        @Override
        protected void onPostExecute(File file) {
            onLogFileBuilt(file);
        }
    }


}
