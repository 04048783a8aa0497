/*
 * Lets the user edit up to six profile photo slots, with slot 0 as the main photo. On creation it
 * observes several server text records for limits, tips and face-check thresholds, then loads the
 * user's photos, shows them, and downloads each into a local file; when every download has
 * finished it requests per-photo charm scores and then the page's descriptive text. Picking,
 * deleting, promoting or dragging a photo changes parallel per-slot arrays that share one index,
 * and UserInfo.answers holds each slot's remote URL. A new main photo goes through a remote face
 * check, and the next button runs a server alert check before a multipart upload.
 */
package app.profile;

import retrofit2.Call;
import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import span.CustomTypefaceSpan;
import app.text.TextRecord;
import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.SelectPhotoManager;
import app.util.SomeDayPrefs;
import app.util.TextValidator;
import app.util.UserInfo;
import app.util.WindowFlags;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.CircleImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.squareup.picasso.MemoryPolicy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.dialog.DialogClickListener;

/**
 * Implements View.OnClickListener for the next and secret buttons, and
 * SelectPhotoManager.ResultCallback so the photo picker can deliver images to onImageReady or
 * onError for the slot in selectedIndex.
 */
public class PhotoModifyFragment extends BaseFragment
        implements View.OnClickListener,
        SelectPhotoManager.ResultCallback {

    /**
     * Slot arrays share one index from 0 to 5, matching the six included photo layouts bound in
     * initViews; index 0 is the main photo slot.
     */
    private CircleImageView photoImages[] = new CircleImageView[6];
    private TextView charmTexts[] = new AnyTextView[6];
    private ImageButton photoButtons[] = new ImageButton[6];
    private ImageView checkImage;
    private AnyButton nextButton;
    /**
     * Holds the picked image's content URI string for each slot. onActivityResult sets it,
     * checkDuplicatePhoto compares it, and it is reset to "" when a slot is cleared, fails or is
     * rejected as a duplicate.
     */
    private String photoUrls[] = new String[6];
    /**
     * Boxed Integer, so null means the slot's pixel size was never measured; checkDuplicatePhoto
     * returns false when it meets such a null.
     */
    private Integer[] photoWidths = new Integer[6];
    private Integer[] photoHeights = new Integer[6];
    /**
     * The slot the current action targets. showPhotoOptions sets it before showing its menu, and
     * it is forced to 0 before any main-photo face check, so later callbacks such as onImageReady,
     * onError and clearPhoto all act on this slot.
     */
    private int selectedIndex;
    /**
     * Server photo numbers ("p_no" strings) in slot order, filled by loadMyProfile. swapPhotos and
     * the promote-to-main action swap them, requestPhotoCharm joins them, and openPhotoView passes
     * them on.
     */
    private ArrayList photoNos = new ArrayList();
    /**
     * Remote URLs of photos that were replaced or removed. It is created in onCreateView and each
     * URL is added once, because every add checks contains first; uploadPhotos sends them as
     * deleted-photo parts.
     */
    private ArrayList deletedPhotoUrls;
    private Bitmap[] photoBitmaps = new Bitmap[6];
    /**
     * Local file for each slot, where non-null means the slot holds a photo. Files downloaded from
     * the server are named "<index>.jpg", or "<millis>_<index>.jpg" when ver262Flag is 1, and
     * uploadPhotos relies on those names to tell kept photos from new ones.
     */
    private File photoFiles[] = new File[6];
    private TextView description1Text;
    private TextView description2Text;
    private TextView description3Text;
    private TextView description4Text;
    private AnyButton openTipButton;
    private AnyTextView giveHeartText;
    /**
     * Tip dialog content from text record 41; showTipDialog reads it.
     */
    private JSONObject tipJson;
    /**
     * Heart-reward text template from text record 61; requestWordPhoto reads its "text" and
     * "bold_arr".
     */
    private JSONObject infoJson;
    private JSONObject messageJson;
    private AnyTextView csText;
    /**
     * Which menu layout showPhotoOptions built: 0 for a filled main slot, 1 for another filled
     * slot, 2 for an empty slot. The click handler reads the tapped item position against it.
     */
    private int menuCase = 0;
    /**
     * Set after a successful upload; photoChanged is set by any edit and makes checkBeforeExit ask
     * before leaving.
     */
    public boolean photoUploaded = false;
    public boolean photoChanged = false;
    /**
     * Set when the user chooses to discard changes, so the back press that follows passes
     * checkBeforeExit.
     */
    private boolean exitConfirmed = false;
    /**
     * A picked image is accepted only when both width and height are larger than this; text record
     * 6 may replace the default of 350.
     */
    private int minPhotoWidth = 350;
    /**
     * photoCount is the server's photo count and downloadedCount counts finished downloads, both
     * successes and failures; when they become equal the charm scores are requested.
     */
    private int photoCount = 0;
    private int downloadedCount = 0;
    /**
     * Once failCount reaches failCountToShowAlert, the face-check dialog can add the extra message
     * and the inquiry button. Both values come from text record 35, which sets the threshold to 4
     * when the key is missing.
     */
    private int failCountToShowAlert = 4;
    private int failCount = 0;
    /**
     * Optional extra text and inquiry-button switch for the face-check dialog, loaded from text
     * record 35.
     */
    private Boolean extraMsgAvailable = false;
    private String extraMessage = "";
    private Boolean showCustomerCenter = false;
    private String messageToPreFilled = "";
    /**
     * Face-check thresholds from text record 35. value1 is the face-to-image width ratio above
     * which a face counts as big; value21/value22 are the upper and value31/value32 the lower
     * width/height ratios for the main face.
     */
    private double confidence;
    private double value1;
    private double value21;
    private double value22;
    private double value31;
    private double value32;
    private double faceScore;
    /**
     * Loaded from text record 34 as an int, with 2 when the key is missing, and stored as a
     * double.
     */
    private double valueFaces;
    /**
     * Slot indexes as strings ("0" to "5") whose face metrics go into the photo info string on
     * upload. swapPhotos moves entries with their slot, and clearing a slot removes its entry.
     */
    private ArrayList photoNoList;
    /**
     * Per-slot face metrics indexed like the slot arrays. They are swapped together with their
     * slot and zeroed when the slot is cleared or promoted.
     */
    private double[] photoConfidences = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    private double[] photoValue1s = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    private double[] photoValue2s = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    private double[] photoValue3s = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    private double[] photoFaceScores = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
    /**
     * Slot holding the main photo, or -1 for none; swaps carry it to the new slot and clearing
     * that slot resets it.
     */
    private int mainPhotoIndex = -1;
    /**
     * Upload timeout in seconds. Above 10 a client with this timeout is used, and each timeout
     * retry adds 10 while the value is below 30, so it goes 10, 20, 30 and then stays at 30.
     */
    private int uploadTimeout = 10;
    /**
     * When 1, downloaded files get a millisecond prefix and uploadPhotos detects kept photos by a
     * "_" in the name instead of by name length.
     */
    private int ver262Flag = 0;
    /**
     * Mask detection rejects the main photo only when this is 1; the default is -1.
     */
    private int filterMask = -1;
    /**
     * Drag source slot set on long press and target slot set on drag enter, both -1 when unset;
     * dragListener reads them when the drag ends.
     */
    private int dragSourceIndex = -1;
    private int dragTargetIndex = -1;

    /**
     * Builds the photo tip dialog from tipJson: a title, two subtitles, two lists of
     * title/description rows, two action buttons and a bottom line, each highlighted text getting
     * bold spans. Each bold phrase is found with indexOf, so only its first occurrence is styled.
     */
    private void showTipDialog() {
        JSONObject tipJson = this.tipJson;
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_modify_photo_tip);
        dialog.setCancelable(true);

        (dialog.findViewById(R.id.IB_x)).setOnClickListener(v -> PhotoModifyFragment.dismissDialog(dialog, v));

        // The bold font is loaded from the app assets each time the dialog opens and shared by
        // every span below.
        Typeface tpf = Typeface.createFromAsset(activity.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");

        AnyTextView atvHead = dialog.findViewById(R.id.ATV_head);
        AnyTextView atvHeadTitle1 = dialog.findViewById(R.id.ATV_head_title_1);
        AnyTextView atvHeadTitle2 = dialog.findViewById(R.id.ATV_head_title_2);
        AnyTextView atvBottom = dialog.findViewById(R.id.ATV_bottom);

        atvHead.setText(tipJson.optString("title"));

        String headTitle1 = tipJson.optString("sub_title_1");
        SpannableStringBuilder sb = new SpannableStringBuilder(headTitle1);
        JSONArray headTitle1BoldArr = tipJson.optJSONArray("sub_title_1_bold_arr");
        // For each phrase in the array, a span covers the phrase's first occurrence; with "Take a
        // clear photo" and phrase "clear", the span runs from 7 to 12.
        for (int i = 0; i < headTitle1BoldArr.length(); i++) {
            String bold = headTitle1BoldArr.optString(i);
            sb.setSpan(new CustomTypefaceSpan("", tpf), headTitle1.indexOf(bold), headTitle1.indexOf(bold) + bold.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        atvHeadTitle1.setText(sb);

        String headTitle2 = tipJson.optString("sub_title_2");
        sb = new SpannableStringBuilder(headTitle2);
        JSONArray headTitle2BoldArr = tipJson.optJSONArray("sub_title_2_bold_arr");
        for (int i = 0; i < headTitle2BoldArr.length(); i++) {
            String bold = headTitle2BoldArr.optString(i);
            sb.setSpan(new CustomTypefaceSpan("", tpf), headTitle2.indexOf(bold), headTitle2.indexOf(bold) + bold.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        atvHeadTitle2.setText(sb);

        LinearLayout layout1 = dialog.findViewById(R.id.LL_container_1);
        LinearLayout layout2 = dialog.findViewById(R.id.LL_container_2);
        LayoutInflater inflater = LayoutInflater.from(activity);

        // Each entry of text_array_1 inflates one row into the first container, with its own
        // "bold_arr" applied to its "desc".
        JSONArray textArr1 = tipJson.optJSONArray("text_array_1");
        for (int i = 0; i < textArr1.length(); i++) {
            JSONObject textObj = textArr1.optJSONObject(i);
            // Inflated without a parent and then added, so the row gets the container's default
            // layout params.
            View view = inflater.inflate(R.layout.row_title_description, null, false);
            layout1.addView(view);
            AnyTextView atvTitle = view.findViewById(R.id.ATV_title);
            AnyTextView atvDesc = view.findViewById(R.id.ATV_desc);
            atvTitle.setText(textObj.optString("title"));
            String desc = textObj.optString("desc");
            sb = new SpannableStringBuilder(desc);
            JSONArray descBoldArr = textObj.optJSONArray("bold_arr");
            for (int j = 0; j < descBoldArr.length(); j++) {
                String bold = descBoldArr.optString(j);
                sb.setSpan(new CustomTypefaceSpan("", tpf), desc.indexOf(bold), desc.indexOf(bold) + bold.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            atvDesc.setText(sb);
        }

        AnyButton abtnShowSurvey = dialog.findViewById(R.id.AB_show_survey);
        abtnShowSurvey.setText(tipJson.optString("btn_1_title"));
        // The survey button opens the survey page and the rate button starts the charm-target
        // request; both handlers also dismiss this dialog.
        abtnShowSurvey.setOnClickListener(v -> PhotoModifyFragment.this.showSurveyDialog(dialog, v));

        AnyButton abtnRatePhoto = dialog.findViewById(R.id.AB_rate_photo);
        abtnRatePhoto.setText(tipJson.optString("btn_2_title"));
        abtnRatePhoto.setOnClickListener(v -> PhotoModifyFragment.this.onRateClick(dialog, v));

        // text_array_2 fills the second container the same way, below the two buttons.
        JSONArray textArr2 = tipJson.optJSONArray("text_array_2");
        for (int i = 0; i < textArr2.length(); i++) {
            JSONObject textObj = textArr2.optJSONObject(i);
            View view = inflater.inflate(R.layout.row_title_description, null, false);
            layout2.addView(view);
            AnyTextView atvTitle = view.findViewById(R.id.ATV_title);
            AnyTextView atvDesc = view.findViewById(R.id.ATV_desc);
            atvTitle.setText(textObj.optString("title"));
            String desc = textObj.optString("desc");
            sb = new SpannableStringBuilder(desc);
            JSONArray descBoldArr = textObj.optJSONArray("bold_arr");
            for (int j = 0; j < descBoldArr.length(); j++) {
                String bold = descBoldArr.optString(j);
                sb.setSpan(new CustomTypefaceSpan("", tpf), desc.indexOf(bold), desc.indexOf(bold) + bold.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            atvDesc.setText(sb);
        }

        String bottomTitle = tipJson.optString("bottom_title");
        sb = new SpannableStringBuilder(bottomTitle);
        JSONArray bottomBoldArr = tipJson.optJSONArray("bottom_bold_arr");
        for (int i = 0; i < bottomBoldArr.length(); i++) {
            String bold = bottomBoldArr.optString(i);
            sb.setSpan(new CustomTypefaceSpan("", tpf), bottomTitle.indexOf(bold), bottomTitle.indexOf(bold) + bold.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        atvBottom.setText(sb);

        // The window size is set after show(). Width is the screen width passed through dpToPx
        // minus 6 dp; height wraps the content.
        dialog.show();

        Window window = dialog.getWindow();
        window.setLayout(ScreenUtils.dpToPx(activity, ScreenUtils.getScreenWidth(activity)) - ScreenUtils.dpToPx(activity, 6), WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Static target for the close-button lambda; the view argument is not used.
     */
    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Opens page 10 with a fixed survey, number 103, whose seven option numbers 323 to 329 pair by
     * position with the seven option texts, so both lists must keep the same order and length. The
     * caller's page id goes in "from", and the tip dialog is then closed.
     */
    private void showSurveyDialog(Dialog dialog, View v) {
        Bundle args = new Bundle();
        final ArrayList<Integer> optionNos = new ArrayList<>();
        final ArrayList<String> optionContents = new ArrayList<>();

        args.putString("title", this.getString(R.string.survey));
        args.putInt("from", this.position);
        args.putString("question", "상대방의 프로필에서 비호감 사진은?");
        args.putInt("survey_no", 103);

        optionNos.add(323);
        optionNos.add(324);
        optionNos.add(325);
        optionNos.add(326);
        optionNos.add(327);
        optionNos.add(328);
        optionNos.add(329);

        optionContents.add("얼굴 일부를 가린 사진");
        optionContents.add("얼굴만 크게 부각된 사진");
        optionContents.add("얼굴이 너무 작게 나온 사진");
        optionContents.add("어두워서 얼굴이 잘 안보이는 사진");
        optionContents.add("저화질로 얼굴 확인이 어려운 사진");
        optionContents.add("스티커 효과 사진");
        optionContents.add("과도한 뽀샤시 사진");

        args.putIntegerArrayList("option_nos", optionNos);
        args.putStringArrayList("option_contents", optionContents);
        ((MainActivity) activity).navigateToPage(10, args);
        dialog.dismiss();
    }

    /**
     * Starts the request for a photo-rating target and closes the tip dialog without waiting for
     * the response.
     */
    private void onRateClick(Dialog dialog, View v) {
        requestPhotoCharmTarget();
        dialog.dismiss();
    }

    private void onOpenTipClick(View v) {
        showTipDialog();
    }

    /**
     * Text record 6 sets the minimum photo side; a non-numeric value keeps the previous minimum.
     */
    private void loadMinWidth(TextRecord text) {
        if (text != null) {
            try {
                minPhotoWidth = Integer.parseInt(text.getValueText());
            } catch (NumberFormatException ignored) {
            }
        }

    }

    /**
     * Text record 40 holds JSON with "text" and "bold_arr". It fills description2Text with the
     * bold phrases set in the app's bold font; invalid JSON leaves the text unchanged.
     */
    private void loadPhotoTip(TextRecord text) {
        if (text != null) {
            try {
                JSONObject json = new JSONObject(text.getValueText());
                String desc2String = json.optString("text");
                Typeface tPf = AppUtils.getTypeface(activity, AppUtils.fontStyleBold);
                JSONArray bold_arr = json.optJSONArray("bold_arr");
                SpannableStringBuilder sBSB = new SpannableStringBuilder(desc2String);
                for (int index = 0; index < bold_arr.length(); ++index) {
                    String bold_str = bold_arr.optString(index);
                    sBSB.setSpan(new CustomTypefaceSpan("", tPf), desc2String.indexOf(bold_str), desc2String.indexOf(bold_str) + bold_str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                description2Text.setText(sBSB);
            } catch (JSONException ignored) {
            }
        }

    }

    /**
     * Text record 41 shows the tip button and stores the dialog JSON. If the fragment arguments
     * carry open_tip=true, the dialog opens right away.
     */
    private void loadTipDialogData(TextRecord text) {
        if (text != null) {
            try {
                openTipButton.setVisibility(View.VISIBLE);
                tipJson = new JSONObject(text.getValueText());
                if ((getArguments() != null)
                        && (getArguments().getBoolean("open_tip", false))) {
                    showTipDialog();
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
        }

    }

    /**
     * Text record 61 stores the heart-reward template that requestWordPhoto fills in later.
     */
    private void loadChargeInfo(TextRecord text) {
        if (text != null) {
            try {
                infoJson = new JSONObject(text.getValueText());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Applies text record 66 once: the first non-null value removes this fragment's observers from
     * the LiveData. resize_target_size, default 800000, goes into AppState.maxCacheBytes, which
     * createBitmapOptions uses as its byte target.
     */
    private void loadResizeConfig(LiveData liveData, TextRecord text) {
        if (text != null) {
            liveData.removeObservers(getViewLifecycleOwner());
            try {
                JSONObject json = new JSONObject(text.getValueText());
                AppState.maxCacheBytes = json.optInt("resize_target_size", 800000);
                ver262Flag = json.optInt("ver262", 0);
            } catch (JSONException ignored) {
            }
        }

    }

    /**
     * Opens page 39 and passes this fragment's caller id as "from".
     */
    private void onHeartClick(View v) {
        Bundle args = new Bundle();
        args.putInt("from", this.position);
        ((MainActivity) activity).navigateToPage(39, args);
    }

    /**
     * Text record 39 builds the support banner in csText: bold phrases, phrases in color_1 (with a
     * default when missing), and then the fixed inquiry phrase in blue with an underline. The
     * banner is filled only if csText is already bound, and tapping it opens page 39.
     */
    private void loadPhotoBanner(TextRecord text) {
        if (text != null) {
            try {
                messageJson = new JSONObject(text.getValueText());
                if (csText != null) {
                    String message = messageJson.optString("text");
                    Typeface tPf = Typeface.createFromAsset(activity.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
                    JSONArray bold_arr = messageJson.optJSONArray("bold_arr");
                    SpannableStringBuilder sBSB = new SpannableStringBuilder(message);
                    for (int index = 0; index < bold_arr.length(); ++index) {
                        String bold_str = bold_arr.optString(index);
                        sBSB.setSpan(new CustomTypefaceSpan("", tPf), message.indexOf(bold_str), message.indexOf(bold_str) + bold_str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                    // Every phrase in color_1_arr gets the same color, parsed once per span from
                    // the color_1 hex string.
                    String color_1 = messageJson.optString("color_1", "#c73053");
                    JSONArray color_1_arr = messageJson.optJSONArray("color_1_arr");
                    for (int index = 0; index < color_1_arr.length(); ++index) {
                        String color_str = color_1_arr.optString(index);
                        sBSB.setSpan(new ForegroundColorSpan(Color.parseColor(color_1)), message.indexOf(color_str), message.indexOf(color_str) + color_str.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    }
                    int start_char_consult = message.indexOf("1:1 문의/제안");
                    int end_char_consult = start_char_consult + "1:1 문의/제안".length();
                    sBSB.setSpan(new ForegroundColorSpan(Color.parseColor("#41beff")), start_char_consult, end_char_consult, 0);
                    sBSB.setSpan(new UnderlineSpan(), start_char_consult, end_char_consult, 0);
                    csText.setText(sBSB);
                    csText.setOnClickListener(view -> PhotoModifyFragment.this.onHeartClick(view));
                }
            } catch (JSONException ignored) {
            }
        }

    }

    /**
     * Text record 34 sets valueFaces; invalid JSON keeps the previous value.
     */
    private void loadFaceValue(TextRecord text) {
        if (text != null) {
            try {
                JSONObject json = new JSONObject(text.getValueText());
                valueFaces = json.optInt("value_faces", 2);
            } catch (JSONException ignored) {
            }
        }

    }

    /**
     * Text record 35 sets the face-check thresholds and dialog options. optDouble gives NaN for a
     * missing key, and any comparison with NaN is false, so a missing threshold never triggers its
     * rule.
     */
    private void loadFaceDetectConfig(TextRecord text) {
        if (text != null) {
            try {
                JSONObject json = new JSONObject(text.getValueText());
                confidence = json.optDouble("confidence");
                value1 = json.optDouble("value_1");
                value21 = json.optDouble("value_2_1");
                value22 = json.optDouble("value_2_2");
                value31 = json.optDouble("value_3_1");
                value32 = json.optDouble("value_3_2");
                faceScore = json.optDouble("face_score");
                filterMask = json.optInt("filter_mask", -1);
                failCountToShowAlert = json.optInt("failCountToShowAlert", 4);
                extraMsgAvailable = json.optBoolean("extraMsgAvailable", false);
                extraMessage = json.optString("extraMessageForInvalidPhoto", "\n\n※ 현재 얼굴 인식 AI 시스템이 작동되어 부적합한 사진을 알려드립니다.\n\n일부 사진은 손가락으로 확대/축소, 위치 조정 등을 해보시면 통과될 수도 있습니다.");
                showCustomerCenter = json.optBoolean("showCustomerCenterButton", false);
                messageToPreFilled = json.optString("messageToPreFilled", "* 회원님의 휴대폰 번호 :\n\n* 회원님이 등록하시려는 사진을 첨부해 주세요.");
            } catch (JSONException ignored) {
            }
        }

    }

    /**
     * Stores the arguments and puts the caller's page id in position; many navigations below send
     * it back as "from".
     */
    public static PhotoModifyFragment newInstance(int from, final Bundle args) {
        PhotoModifyFragment fragment = new PhotoModifyFragment();
        fragment.setArguments(args);
        fragment.position = from;
        return fragment;
    }

    /**
     * Sends the image as multipart part "image" to a separate face-detection endpoint and checks
     * the main photo from the response. Callers set selectedIndex to 0 first, so clearPhoto in the
     * result dialogs clears the main slot. A network failure only ends the loading state and keeps
     * the photo.
     */
    private void detectFace(File source) {
        if (source == null) {
            return;
        }

        // A client built for another base URL, created on each call.
        ApiService mApiService = (ApiService) (ApiClient.forBaseUrl("https://apis.openapi.sk.com")).create(ApiService.class);

        showLoading();
        RequestBody requestFile = RequestBody.create(source, MediaType.parse("image/*"));
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", source.getName(), requestFile);
        Call<com.google.gson.JsonObject> skFaceDetect = mApiService.detectFace(body);
        skFaceDetect.enqueue(new ApiCallback(app, "skFaceDetect") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                t.printStackTrace();
                resetDismissTimer();
            }

            @Override
            public void onEmptyResult() {
                super.onEmptyResult();
                resetDismissTimer();
                Logger.logError("face not found ! !");
                failCount++;
                String invalidFaceString = "";

                //얼굴 정면이 온전하게 나온 사진
                invalidFaceString += "\n- 얼굴 정면이 온전하게 나온 사진";

                //final result
                if (!TextValidator.isEmpty(invalidFaceString)) {
                    String msgStart = "소개팅 앱에서는 프로필 사진이 가장 중요합니다. \n\n대표 사진을 아래와 같은 사진으로 등록해 주세요." + "\n" + invalidFaceString;
                    // The extra message is added from the threshold failure onward; with a
                    // threshold of 4, the fourth and later failures show it.
                    if (failCount >= failCountToShowAlert && extraMsgAvailable) {
                        msgStart += extraMessage;
                    }
                    // The confirm button clears the rejected photo from the selected slot.
                    CustomDialog.Builder builder = new CustomDialog.Builder(activity).contentColor(ContextCompat.getColor(activity, R.color.text_black_4)).content(msgStart).positiveText("확인").onPositive(new CustomDialog.ButtonListener() {
                        @Override
                        public void onClick(CustomDialog dialog, DialogAction which) {
                            clearPhoto();
                        }
                    });

                    // The inquiry button also clears the photo and then opens page 39, but only
                    // when enabled and the threshold is reached.
                    if (showCustomerCenter && failCount >= failCountToShowAlert) {
                        builder.negativeText("1:1 문의/제안하기").onNegative(new CustomDialog.ButtonListener() {
                            @Override
                            public void onClick(CustomDialog dialog, DialogAction which) {
                                clearPhoto();

                                Bundle args = new Bundle();
                                args.putInt("from", PhotoModifyFragment.this.position);
                                ((MainActivity) activity).navigateToPage(39, args);
                            }
                        });
                    }

                    // Not cancelable, so the user must pick a button, and each button clears the
                    // photo.
                    builder.cancelable(false);
                    builder.show();
                }
            }

            @Override
            public void onSuccess(final JSONObject responseBody) {
                super.onSuccess(responseBody);
                Logger.logError("scanFace0");
                resetDismissTimer();
                if (responseBody == null) return;
                double imageWidth = responseBody.optDouble("image_width");
                double imageHeight = responseBody.optDouble("image_height");

                boolean passed = true;
                String invalidFaceString = "";

                // No "faces" array, or an empty one, fails the check.
                JSONArray faces = JsonUtils.getJsonArray(responseBody, "faces");
                if (faces == null || faces.length() < 1) {
                    invalidFaceString += "\n- 얼굴 정면이 온전하게 나온 사진";
                    passed = false;
                }

                // With several faces, each face wider than value1 of the image counts as big.
                // Example: image width 1000, faces 400 and 300, value1 0.25 gives ratios 0.4 and
                // 0.3, so two big faces add the group-photo line. This line does not clear passed,
                // so failCount is not raised.
                if (faces != null && faces.length() > 1) {
                    int bigFaceCount = 0;
                    for (int i = 0; i < faces.length(); i++) {
                        JSONObject obj = faces.optJSONObject(i);
                        JSONObject faceBoxObj = obj.optJSONObject("face_box");

                        int faceWidth = faceBoxObj.optInt("faceWidth");
                        int faceHeight = faceBoxObj.optInt("faceHeight");
                        double w = faceWidth / imageWidth;

                        Logger.logDebug("width : " + faceWidth + ", w : " + w);

                        if (w > value1) {
                            ++bigFaceCount;
                        }
                    }

                    if (bigFaceCount > 1) {
                        invalidFaceString += "\n- 여러 명과 함께 찍은 사진 X";
                    }
                }

                // the first face is only checked when at least one face was found
                if (faces != null && faces.length() >= 1) {
                    JSONObject object = faces.optJSONObject(0);
                    JSONObject faceBoxObj = object.optJSONObject("face_box");
                    object.optDouble("face_score");
                    int faceWidth = faceBoxObj.optInt("faceWidth");
                    int faceHeight = faceBoxObj.optInt("faceHeight");
                    double w = faceWidth / imageWidth;
                    double h = faceHeight / imageHeight;
                    if (w >= value21 || h >= value22) {
                        invalidFaceString += "\n- 얼굴만 부각 X";
                        passed = false;
                    }
                    if (w <= value31 && h <= value32) {
                        invalidFaceString += "\n- 얼굴 정면 위주의 상반신 사진";
                        passed = false;
                    }

                    // Attribute checks run only when no size rule fired, and they replace the
                    // string. Sunglasses is always rejected, a mask only when filterMask is 1, and
                    // occlusion, blur or not-face ask for a full face. These do not clear passed.
                    if (invalidFaceString.equals("")) {
                        String attribute = object.optString("attribute", "");
                        if (attribute.equals("sunglasses")) {
                            invalidFaceString = "\n- 선그라스 착용 X";
                        } else if (attribute.equals("mask") && filterMask == 1) {
                            invalidFaceString = "\n- 마스크 착용 X";
                        } else if (attribute.equals("occlusion") || attribute.equals("blur") || attribute.equals("not-face")) {
                            invalidFaceString = "\n- 얼굴 정면이 온전하게 나온 사진";
                        }
                    }
                }

                // Only rules that clear passed raise failCount: no face, too large or too small.
                if (!passed) {
                    failCount++;
                }

                //final result
                if (!TextValidator.isEmpty(invalidFaceString)) {
                    String msgStart2 = "소개팅 앱에서는 프로필 사진이 가장 중요합니다. \n\n대표 사진을 아래와 같은 사진으로 등록해 주세요." + "\n" + invalidFaceString;
                    if (failCount >= failCountToShowAlert && extraMsgAvailable) {
                        msgStart2 += extraMessage;
                    }
                    CustomDialog.Builder builder = new CustomDialog.Builder(activity).contentColor(ContextCompat.getColor(activity, R.color.text_black_4)).content(msgStart2).positiveText("확인").onPositive(new CustomDialog.ButtonListener() {
                        @Override
                        public void onClick(CustomDialog dialog, DialogAction which) {
                            clearPhoto();
                        }
                    });

                    if (showCustomerCenter && failCount >= failCountToShowAlert) {
                        builder.negativeText("1:1 문의/제안하기").onNegative(new CustomDialog.ButtonListener() {
                            @Override
                            public void onClick(CustomDialog dialog, DialogAction which) {
                                clearPhoto();

                                Bundle args = new Bundle();
                                args.putInt("from", PhotoModifyFragment.this.position);
                                ((MainActivity) activity).navigateToPage(39, args);
                            }
                        });
                    }

                    builder.cancelable(false);
                    builder.show();
                }
            }
        });
    }

    /**
     * Loads the user's photos with the "getMyProfile" request. The user number comes from prefs,
     * or from UserInfo.stepCount if that is zero or less. Each returned URL is written into
     * UserInfo.answers by slot and each "p_no" appended to photoNos, then every non-empty slot is
     * shown and downloaded. When no slot has a URL, the charm request is made at once, because no
     * download will finish to trigger it.
     */
    private void loadMyProfile() {

        // process get my profile data
        int m_nUserNo = SomeDayPrefs.getUserNo(activity);
        if (m_nUserNo <= 0) m_nUserNo = UserInfo.stepCount;

        ApiService mApiService = (ApiService) ApiClient.getDefault().create(ApiService.class);
        Call<com.google.gson.JsonObject> modifyPhoto = mApiService.checkSku("getMyProfile", m_nUserNo, "");
        showLoading();
        modifyPhoto.enqueue(new ApiCallback(activity, "getMyProfile") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();
                try {
                    photoCount = jsonObject.optInt("photo_cnt");
                    // getInt throws when "photo_cnt" is missing, which moves to the catch block
                    // and ends the loading state.
                    int cnt = jsonObject.getInt("photo_cnt");
                    String[] photoUrls = new String[cnt];

                    Logger.logError("photoUrls.length : " + photoUrls.length);

                    for (int i = 0; i < photoUrls.length; i++) {
                        UserInfo.answers[i] = jsonObject.getJSONArray("photo").getJSONObject(i).getString("url");
                        photoNos.add(jsonObject.getJSONArray("photo").getJSONObject(i).getString("p_no"));
                    }

                    Logger.logError("UserInfoBox.photoUrls.length : " + UserInfo.answers.length);

                    boolean hasPhoto = false;
                    boolean hasListener = false;
                    for (int index = 0; index < UserInfo.answers.length; ++index) {
                        if (UserInfo.answers[index] != null && UserInfo.answers[index].length() > 0) {
                            hasPhoto = true;
                            if (!hasListener) {
                                // Loading is shown once before the downloads; a download callback
                                // ends it when the last one finishes.
                                showLoading();
                                hasListener = true;
                            }

                            // The image view is filled straight from the URL, while
                            // downloadRemotePhoto separately saves a local copy for upload and
                            // viewing.
                            Picasso.get().load(UserInfo.answers[index]).into(photoImages[index]);
                            Log.i("SomeDay", "UserInfoBox.photoUrls[" + index + "]" + UserInfo.answers[index]);

                            downloadRemotePhoto(UserInfo.answers[index], index);
                        }
                    }

                    if (!hasPhoto) {
                        requestPhotoCharm();
                    }
                } catch (JSONException e) {
                    resetDismissTimer();
                    e.printStackTrace();
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * Downloads one remote photo to a local JPEG at quality 100 and records it in photoFiles for
     * the slot. Both success and failure count toward downloadedCount, so the charm request still
     * fires after the last callback even if some downloads fail.
     */
    private void downloadRemotePhoto(String photoUrl, final int index) {
        Logger.logError("makeFileFromRemoteURL : " + index);

        Target target = new Target() {
            @Override
            public void onPrepareLoad(Drawable d) {
            }

            @Override
            public void onBitmapFailed(Exception ex, Drawable arg1) {
                ex.printStackTrace();
                ++downloadedCount;
                if (downloadedCount == photoCount) {
                    resetDismissTimer();
                    PhotoModifyFragment.this.requestPhotoCharm();
                }
            }

            @Override
            public void onBitmapLoaded(final Bitmap bm, Picasso.LoadedFrom arg1) {
                Logger.logError("from : " + arg1);
                // The name "<index>.jpg" is 5 characters for a one-digit index, which is how
                // uploadPhotos tells a kept photo from a newly picked one when ver262Flag is not
                // 1.
                File fileCacheItem = new File(activity.getFilesDir(), index + ".jpg");

                // With ver262Flag 1 the name becomes "<millis>_<index>.jpg", and uploadPhotos then
                // treats any name with "_" as a kept photo.
                if (ver262Flag == 1) {
                    fileCacheItem = new File(activity.getFilesDir(), System.currentTimeMillis() + "_" + index + ".jpg");
                }
                OutputStream out = null;

                try {
                    out = new FileOutputStream(fileCacheItem);
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    out.close();
                } catch (FileNotFoundException ex) {
                    ex.printStackTrace();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }

                Logger.logError("onBitmapLoaded");
                // The slot gets the file even when writing failed, since the exceptions are only
                // logged.
                photoFiles[index] = fileCacheItem;
                ++downloadedCount;
                Logger.logError("onBitmapLoaded : " + downloadedCount + " / " + photoCount);

                if (downloadedCount == photoCount) {
                    resetDismissTimer();
                    PhotoModifyFragment.this.requestPhotoCharm();
                }
            }
        };
        Picasso.get().load(photoUrl).into(target);
        // Picasso holds a Target only weakly, so keeping it in the view's tag keeps it alive until
        // the callback runs.
        photoImages[index].setTag(target);
    }

    /**
     * Builds the photo-update request from three six-element arrays: deleted URLs, new image
     * files, and the URLs of kept photos. It sends them with the secret flag, isIndexDeleted and a
     * face-metrics string. A timeout offers a retry; success stores the returned URLs and moves
     * on.
     */
    private void uploadPhotos(int isIndexDeleted) {
        StringBuilder log = new StringBuilder();
        MultipartBody.Part[] fileArr = {null, null, null, null, null, null};
        RequestBody[] deleted_photo_body_arr = {null, null, null, null, null, null};
        RequestBody[] photo_url_arr = {null, null, null, null, null, null};

        int index = 0;

        // The n-th deleted URL goes into position n of the deleted-photo array, in the order the
        // URLs were added.
        for (Iterator itr = deletedPhotoUrls.iterator(); itr.hasNext(); ++index) {
            String deletedUrl = (String) itr.next();
            deleted_photo_body_arr[index] = RequestBody.create(MediaType.parse("text/plain"), deletedUrl);
            log.append("d:").append(deletedUrl);
        }

        int index2 = 0;

        // Each filled slot is new or kept according to its file name. Example, flag 0: a
        // downloaded "3.jpg" has length 5, so it is kept and sent as its URL, while a picker file
        // with a longer name is uploaded. Flag 1: "1700000000000_3.jpg" contains "_", so it is
        // kept.
        for (int i = 0; i < photoFiles.length; ++i) {
            if (photoFiles[i] != null) {
                boolean uploadNewPhoto;
                if (ver262Flag == 1) {
                    uploadNewPhoto = !photoFiles[i].getName().contains("_");
                } else {
                    uploadNewPhoto = photoFiles[i].getName().length() > 5;
                }

                if (uploadNewPhoto) {
                    try {
                        // Each new file is decoded with a sample size from its byte length and
                        // rewritten in place as a JPEG at quality 100, so the upload sends the
                        // smaller image.
                        BitmapFactory.Options options = createBitmapOptions(photoFiles[i].length());
                        photoBitmaps[i] = BitmapFactory.decodeFile(photoFiles[i].getAbsolutePath(), options);
                        FileOutputStream out = new FileOutputStream(photoFiles[i].getAbsolutePath());
                        photoBitmaps[i].compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.close();
                    } catch (FileNotFoundException e) {
                        tracker.logActivity("exception", "modifyPhotos file not found");
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    RequestBody uploadImageFile = RequestBody.create(MediaType.parse("multipart/form-data"), photoFiles[i]);
                    // index2 advances for every slot, filled or not, so it always equals i: the
                    // file part sits at its slot's position and is named "photo1" to "photo6".
                    fileArr[index2] = (MultipartBody.Part.createFormData("photo" + (index2 + 1), photoFiles[i].getName(), uploadImageFile));
                    log.append(" o:").append(photoFiles[i].getName());
                } else {
                    Logger.logError("UserInfoBox.photoUrls " + i + " : " + UserInfo.answers[i]);
                    // A kept photo is sent as its current URL from UserInfo.answers in the same
                    // slot position.
                    photo_url_arr[i] = RequestBody.create(MediaType.parse("text/plain"), UserInfo.answers[i]);
                    log.append(" x:").append(photoFiles[i].getName()).append(UserInfo.answers[i]);
                }
            }

            ++index2;
        }

        // Debug builds log all four slot arrays before the request; nothing here changes them.
        if (Logger.debugEnabled) {
            for (index2 = 0; index2 <= 5; ++index2) {
                Logger.logError("deleted_photo_body_arr : " + index2 + " : " + deleted_photo_body_arr[index2]);
            }

            for (index2 = 0; index2 <= 5; ++index2) {
                if (fileArr[index2] == null) {
                    Logger.logError("fileArr : " + index2 + " : null");
                } else {
                    Logger.logError("fileArr : " + index2 + " : " + fileArr[index2].body().contentType());
                }
            }

            for (index2 = 0; index2 <= 5; ++index2) {
                Logger.logError("photo_url_arr : " + index2 + " : " + photo_url_arr[index2]);
            }

            for (index2 = 0; index2 <= 5; ++index2) {
                if (photoFiles[index2] != null) {
                    Logger.logError("m_uploadImageFile : size : " + Integer.parseInt(String.valueOf(photoFiles[index2].length() / 1024L)));
                } else {
                    Logger.logError("m_uploadImageFile : size : null");
                }
            }
        }

        // The summary lists each deleted URL as "d:", each uploaded file as "o:" and each kept
        // file as "x:" followed by its URL.
        tracker.logActivity("variable", "photos_info_debug : " + log.toString());
        StringBuilder photoInfo = new StringBuilder();

        // For every slot in photoNoList it writes "slot,confidence,v1,v2,v3,faceScore" followed by
        // ":", for example "0,0.9,0.1,0.2,0.3,0.8:". Each entry must be a numeric string from 0 to
        // 5, since it indexes the metric arrays.
        ArrayList cast = photoNoList;
        for (Iterator arr = cast.iterator(); arr.hasNext(); photoInfo.append(":")) {
            Object objElement = arr.next();
            String curPhotoNo = (String) objElement;
            int intPhotoNo = Integer.parseInt(curPhotoNo);
            photoInfo.append(intPhotoNo).append(",").append(photoConfidences[intPhotoNo]).append(",").append(photoValue1s[intPhotoNo]).append(",").append(photoValue2s[intPhotoNo]).append(",").append(photoValue3s[intPhotoNo]).append(",").append(photoFaceScores[intPhotoNo]);
        }

        String sPhotoInfo = photoInfo.toString();
        ApiService mApiService;
        // After a timeout retry has raised uploadTimeout above 10, a client with that timeout is
        // used, with a debug or release host chosen by Logger.debugEnabled.
        if (uploadTimeout > 10) {
            mApiService = (ApiService) ApiClient.withTimeout(Logger.debugEnabled ? "https://dev.api.example" : "https://api.example/", uploadTimeout).create(ApiService.class);
        } else {
            mApiService = (ApiService) ApiClient.getDefault().create(ApiService.class);
        }

        // The second argument is 0 when the secret checkbox is selected and 1 otherwise; the three
        // arrays are passed slot by slot.
        Call<com.google.gson.JsonObject> modifyPhoto = mApiService.modifyPhoto(UserInfo.stepCount, (checkImage.isSelected() ? 0 : 1), 0, isIndexDeleted, sPhotoInfo, deleted_photo_body_arr[0], deleted_photo_body_arr[1], deleted_photo_body_arr[2], deleted_photo_body_arr[3], deleted_photo_body_arr[4], deleted_photo_body_arr[5], fileArr[0], fileArr[1], fileArr[2], fileArr[3], fileArr[4], fileArr[5], photo_url_arr[0], photo_url_arr[1], photo_url_arr[2], photo_url_arr[3], photo_url_arr[4], photo_url_arr[5]);

        showLoading();
        modifyPhoto.enqueue(new ApiCallback(PhotoModifyFragment.this.activity, "modifyPhoto_v2") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
                // Only a socket timeout offers a retry. Closing the dialog raises the timeout and
                // calls submitPhotos again, which repeats the server alert check before uploading.
                if (t instanceof SocketTimeoutException) {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.setCloseListener(new DialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (uploadTimeout < 30) uploadTimeout = uploadTimeout + 10;
                            submitPhotos();
                        }
                    });
                    dialogHelper.showAlert(getContext(), "다시 시도하기");
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();
                try {
                    int photo_cnt = jsonObject.getInt("photo_cnt");
                    for (int i = 0; i < photo_cnt; i++) {
                        UserInfo.answers[i] = (String) jsonObject.getJSONArray("photo").get(i);
                    }
                    PhotoModifyFragment.this.photoUploaded = true;
                    if (UserInfo.scoreValue == 1) {
                        checkExamMessage();
                    } else {
                        goBackDeferred();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns true when the selected slot's picked URI matches another slot's URI and both sizes
     * are within 20%. In that case the URI is cleared, an alert is shown, and closing it resets
     * the slot's image to the empty placeholder. Example: 1000x800 against 900x800 gives w=0.1 and
     * h=0, a duplicate; against 700x800, w=0.3, so it is not. A matching slot with no recorded
     * size makes the method return false at once.
     */
    private boolean checkDuplicatePhoto() {
        String[] arrayOfPhotoUrls = photoUrls;
        String selectedPhotoUrl = arrayOfPhotoUrls[selectedIndex];
        int index = 0;

        for (String photoUrl : arrayOfPhotoUrls) {
            if (!TextValidator.isEmpty(photoUrl) && index != selectedIndex && photoUrl.equals(selectedPhotoUrl)) {
                // onImageReady records the selected slot's size before calling this, so unboxing
                // these values does not meet null.
                int mode_width = photoWidths[selectedIndex];
                int mode_height = photoHeights[selectedIndex];
                Integer photo_width = photoWidths[index];
                if (photo_width == null) {
                    return false;
                }

                Integer photo_height = photoHeights[index];
                if (photo_height == null) {
                    return false;
                }

                int widthDiff = mode_width - photo_width;
                double w = widthDiff * 1.0 / mode_width;
                if (w > 0.2 || w < -0.2) {
                    return false;
                }

                int heightDiff = mode_height - photo_height;
                double h = heightDiff * 1.0 / mode_height;
                if (h > 0.2 || h < -0.2) {
                    return false;
                }

                photoUrls[selectedIndex] = "";
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.setCloseListener(new DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        photoImages[selectedIndex].setImageBitmap(null);
                        Picasso.get().load(R.drawable.bg_photo_empty).into(photoImages[selectedIndex]);
                    }
                });

                dialogHelper.showAlert(activity, "동일한 사진은 1장만 등록해 주세요.");
                return true;
            }
            ++index;
        }

        return false;
    }

    /**
     * Picks a decode sample size so a file near the target byte size needs no scaling:
     * ceil(sqrt(fileSize / target)), with the target raised to at least 200000. Example: 3,200,000
     * bytes with target 800,000 gives sqrt(4)=2; 5,242,880 bytes gives sqrt(6.55)≈2.56, so 3.
     * Files at or below the target keep 1.
     */
    private BitmapFactory.Options createBitmapOptions(long file_size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int target_size = AppState.maxCacheBytes;
        if (target_size < 200000) target_size = 200000;
        if (file_size > target_size) {
            options.inSampleSize = (int) Math.ceil(Math.sqrt(file_size * 1.0 / target_size));
        }

        Logger.logError("size, target_size " + file_size + ", " + target_size + ", options.inSampleSize :" + options.inSampleSize);
        return options;
    }

    /**
     * After an upload, asks the server for an exam message. If there is one, closing its alert
     * detaches page 14 and opens the page named by next_page_id, or goes back when the id is
     * unknown; with no message it goes back at once.
     */
    private void checkExamMessage() {

        ApiService mApiService = (ApiService) ApiClient.getDefault().create(ApiService.class);
        Call<com.google.gson.JsonObject> k23CheckExamMessage = mApiService.getExamResult("check_exam_msg", UserInfo.stepCount, "photo");
        showLoading();
        k23CheckExamMessage.enqueue(new ApiCallback(activity, "check_exam_msg") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();
                String msg = JsonUtils.getString(jsonObject, "msg");
                String nextPageId = JsonUtils.getString(jsonObject, "next_page_id");

                if (!TextValidator.isEmpty(msg)) {
                    final DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.setCloseListener(new DialogClickListener() {
                        @Override
                        public void onClick(android.content.DialogInterface dialog, int which) {
                            final Bundle args = new Bundle();
                            args.putInt("from", 11);

                            if ("ALRIM".equals(nextPageId)) {
                                ((MainActivity) getActivity()).detachFragment(14);
                                ((MainActivity) getActivity()).navigateToPage(41, args);
                            } else if ("MYINFO_EDIT_INTERVIEW".equals(nextPageId)) {
                                ((MainActivity) getActivity()).detachFragment(14);
                                ((MainActivity) getActivity()).navigateToPage(15, args);
                            } else if ("MYINFO_EDIT_PHOTO".equals(nextPageId)) {
                                ((MainActivity) getActivity()).detachFragment(14);
                                ((MainActivity) getActivity()).navigateToPage(14, args);
                            } else {
                                goBackDeferred();
                            }
                        }
                    });

                    dialogHelper.showAlert(getContext(), msg);
                } else {
                    goBackDeferred();
                }
            }
        });
    }

    /**
     * Inflates the layout, sets the title bar, then wires the text-record observers and starts
     * loading the profile. checkImage is read here, so the view binding in initViews must have run
     * by this point.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_modify, container, false);
        super.initFragment(view, inflater, container);

        super.setTitle(getString(R.string.photo_modify));
        super.setLeftButton(true, R.drawable.ic_left_arrow);
        super.setTabBarVisible(true);

        // A debug-only loop that logs the sample size for 1 to 19 MB files; it has no effect on
        // state.
        if (Logger.debugEnabled) {
            for (int size_mb = 1; size_mb < 20; ++size_mb) {
                this.createBitmapOptions(size_mb * 1024 * 1024);
            }
        }

        // Adds 50 dp of bottom padding to the root while AppState.isPaused is set.
        if (AppState.isPaused) {
            view.findViewById(R.id.LL_root).setPadding(0, 0, 0, ScreenUtils.dpToPx(activity, 50));
        }

        screenName = "PhotoModifyFrag";
        // Both lists are created before the observers and loadMyProfile, whose callbacks use them.
        deletedPhotoUrls = new ArrayList();
        photoNoList = new ArrayList();

        viewModel.getTextRecord(6).observe(this.getViewLifecycleOwner(), text -> this.loadMinWidth((TextRecord) text));

        viewModel.getTextRecord(40).observe(this.getViewLifecycleOwner(), text -> this.loadPhotoTip((TextRecord) text));

        viewModel.getTextRecord(41).observe(this.getViewLifecycleOwner(), text -> this.loadTipDialogData((TextRecord) text));

        viewModel.getTextRecord(61).observe(this.getViewLifecycleOwner(), text -> this.loadChargeInfo((TextRecord) text));

        LiveData liveData = viewModel.getTextRecord(66);

        // getViewLifecycleOwner throws IllegalStateException when no view lifecycle is available;
        // that case is caught so record 66 is simply not observed.
        try {
            liveData.observe(getViewLifecycleOwner(), text -> this.loadResizeConfig(liveData, (TextRecord) text));
        } catch (IllegalStateException ignored) {
        }

        viewModel.getTextRecord(39).observe(this.getViewLifecycleOwner(), text -> this.loadPhotoBanner((TextRecord) text));

        loadMyProfile();

        // The secret checkbox starts from UserInfo.flagged. If it is selected and the
        // "my_secret_30_day" date is not active, setSecretPublic is called; a reply with what == 0
        // flips the checkbox and stores the new state.
        checkImage.setSelected(UserInfo.flagged);

        if (checkImage.isSelected()) {
            if (!UserInfo.isDateActive("my_secret_30_day")) {
                app.setSecretPublic(getActivity(), "photo", checkImage.isSelected(), new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 0) {

                            checkImage.setSelected(!checkImage.isSelected());
                            UserInfo.flagged = checkImage.isSelected();

                        }
                    }
                });
            }
        }

        // Face-check settings are observed after the profile request starts; they arrive through
        // LiveData and are read when a face-check result comes back.
        viewModel.getTextRecord(34).observe(this.getViewLifecycleOwner(), text -> this.loadFaceValue((TextRecord) text));

        viewModel.getTextRecord(35).observe(this.getViewLifecycleOwner(), text -> this.loadFaceDetectConfig((TextRecord) text));

        return view;
    }

    /**
     * Clears the photo picker's folder when the singleton exists and drops photoUrls; failures are
     * logged so destruction goes on.
     */
    @Override
    public void onDestroy() {

        SelectPhotoManager mSelectPhotoManager = SelectPhotoManager.getInstance();
        if (mSelectPhotoManager != null) {
            try {
                this.photoUrls = null;
                mSelectPhotoManager.clearPhotoFolder();
            } catch (Exception e) {
                Logger.logException(e);
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    /**
     * Picker callback for the slot in selectedIndex. The image's size is recorded first, and an
     * image whose width or height is at or below minPhotoWidth is refused with an alert; example
     * with 350, 350x800 is refused and 351x800 accepted. An accepted image that is not a duplicate
     * replaces the slot, marks the edit, and for slot 0 goes through the face check.
     */
    @Override
    public void onImageReady(Bitmap bitmap, File file) {
        if (bitmap != null && file != null) {
            BitmapFactory.Options options = AppUtils.getImageBounds(activity, Uri.fromFile(file));

            Log.d("SomeDay", "options.outWidth : " + options.outWidth);
            Log.d("SomeDay", "options.outHeight : " + options.outHeight);

            photoWidths[selectedIndex] = options.outWidth;
            photoHeights[selectedIndex] = options.outHeight;

            if (options.outWidth <= minPhotoWidth || options.outHeight <= minPhotoWidth) {
                DialogHelper dialog = new DialogHelper();
                dialog.showAlert(getContext(), getString(R.string.please_photo_width_01));
                return;
            }

            photoImages[selectedIndex].setImageBitmap(bitmap);

            // A duplicate stops here, before the slot's file and bitmap are replaced; the image
            // view already shows it until the alert is closed.
            if (checkDuplicatePhoto()) {
                return;
            }

            // The slot's previous remote URL is queued for deletion once, since the new file will
            // replace it on upload.
            if (!TextValidator.isEmpty(UserInfo.answers[selectedIndex]) && !deletedPhotoUrls.contains(UserInfo.answers[selectedIndex])) {
                deletedPhotoUrls.add(UserInfo.answers[selectedIndex]);
            }

            photoFiles[selectedIndex] = file;
            // The old bitmap is recycled before the reference is replaced.
            if (photoBitmaps[selectedIndex] != null) {
                photoBitmaps[selectedIndex].recycle();
            }

            photoBitmaps[selectedIndex] = bitmap;
            charmTexts[selectedIndex].setText("");
            charmTexts[selectedIndex].setVisibility(View.GONE);
            Log.i("SomeDay", "aaam_uploadImageFile[m_nSelectedPhoto] = " + photoFiles[selectedIndex]);
            Log.i("SomeDay", "aaam_uploadBitmap[m_nSelectedPhoto] = " + photoBitmaps[selectedIndex]);
            photoChanged = true;

            if (selectedIndex == 0) {
                detectFace(file);
            }

        } else {
            // A null bitmap or file empties the slot's image and file but leaves its remote URL
            // and metrics alone.
            photoImages[selectedIndex].setImageBitmap(null);
            photoFiles[selectedIndex] = null;
        }
    }

    /**
     * Binds the six photo blocks, which share the same inner ids, into the slot arrays, and hides
     * every charm label until scores arrive. Each slot button is tagged with its index as a
     * string, which the click listener and dragListener parse back into the slot number.
     */
    @Override
    public void initViews(View view) {
        View include01 = view.findViewById(R.id.include_photo_01);
        View include02 = view.findViewById(R.id.include_photo_02);
        View include03 = view.findViewById(R.id.include_photo_03);
        View include04 = view.findViewById(R.id.include_photo_04);
        View include05 = view.findViewById(R.id.include_photo_05);
        View include06 = view.findViewById(R.id.include_photo_06);

        include01.findViewById(R.id.ATV_bottom_tag).setVisibility(View.VISIBLE);
        photoImages[0] = (CircleImageView) include01.findViewById(R.id.iv_photo1);
        photoImages[1] = (CircleImageView) ((CircleImageView) include02.findViewById(R.id.iv_photo1));
        photoImages[2] = (CircleImageView) ((CircleImageView) include03.findViewById(R.id.iv_photo1));
        photoImages[3] = (CircleImageView) ((CircleImageView) include04.findViewById(R.id.iv_photo1));
        photoImages[4] = (CircleImageView) ((CircleImageView) include05.findViewById(R.id.iv_photo1));
        photoImages[5] = (CircleImageView) ((CircleImageView) include06.findViewById(R.id.iv_photo1));

        charmTexts[0] = include01.findViewById(R.id.tv_charm_01);
        charmTexts[1] = include02.findViewById(R.id.tv_charm_01);
        charmTexts[2] = include03.findViewById(R.id.tv_charm_01);
        charmTexts[3] = include04.findViewById(R.id.tv_charm_01);
        charmTexts[4] = include05.findViewById(R.id.tv_charm_01);
        charmTexts[5] = include06.findViewById(R.id.tv_charm_01);

        photoButtons[0] = include01.findViewById(R.id.ib_photo1);
        photoButtons[1] = include02.findViewById(R.id.ib_photo1);
        photoButtons[2] = include03.findViewById(R.id.ib_photo1);
        photoButtons[3] = include04.findViewById(R.id.ib_photo1);
        photoButtons[4] = include05.findViewById(R.id.ib_photo1);
        photoButtons[5] = include06.findViewById(R.id.ib_photo1);

        checkImage = view.findViewById(R.id.iv_check);
        nextButton = view.findViewById(R.id.ABtn_next);
        nextButton.setOnClickListener(this);

        for (TextView textView : charmTexts) {
            textView.setText("");
            textView.setVisibility(View.GONE);
        }

        csText = view.findViewById(R.id.ATV_cs_1);
        openTipButton = view.findViewById(R.id.AB_open_tip);
        openTipButton.setOnClickListener(view1 -> PhotoModifyFragment.this.onOpenTipClick(view1));
        giveHeartText = view.findViewById(R.id.ATV_give_heart_for_6_photos);
        description1Text = view.findViewById(R.id.txtDescription01);
        description2Text = view.findViewById(R.id.txtDescription02);
        description3Text = view.findViewById(R.id.txtDescription03);
        description4Text = view.findViewById(R.id.txtDescription04);

        PhotoClickListener listener = new PhotoClickListener();
        photoButtons[0].setOnClickListener(listener);
        photoButtons[1].setOnClickListener(listener);
        photoButtons[2].setOnClickListener(listener);
        photoButtons[3].setOnClickListener(listener);
        photoButtons[4].setOnClickListener(listener);
        photoButtons[5].setOnClickListener(listener);

        photoButtons[0].setTag("0");
        photoButtons[1].setTag("1");
        photoButtons[2].setTag("2");
        photoButtons[3].setTag("3");
        photoButtons[4].setTag("4");
        photoButtons[5].setTag("5");

        view.findViewById(R.id.AnyBtn_my_secret).setOnClickListener(this);

        // A long press starts a drag carrying a plain-text clip, the only type dragListener
        // accepts, and records the source slot.
        photoButtons[0].setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Logger.logDebug("LongClick");
                ClipData data = ClipData.newPlainText("dragtext", "dragtext");
                dragSourceIndex = 0;
                dragTargetIndex = -1;

                // startDragAndDrop is used from Android N, and startDrag on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    v.startDragAndDrop(data, new View.DragShadowBuilder(v), null, 0);
                } else {
                    v.startDrag(data, new View.DragShadowBuilder(v), null, 0);
                }
                return false;
            }
        });

        // Every slot, slot 0 included, gets a long-press handler that records its own index as
        // drag source, and every slot gets the shared drop listener.
        for (int i = 0; i < photoButtons.length; i++) {
            final int position = i;
            photoButtons[i].setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Logger.logDebug("LongClick");
                    ClipData data = ClipData.newPlainText("dragtext", "dragtext");

                    dragSourceIndex = position;
                    dragTargetIndex = -1;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        v.startDragAndDrop(data, new View.DragShadowBuilder(v), null, 0);
                    } else {
                        v.startDrag(data, new View.DragShadowBuilder(v), null, 0);
                    }
                    return false;
                }
            });

            photoButtons[i].setOnDragListener(dragListener);
        }
    }

    /**
     * Swaps everything tied to two slots: face metrics, main-photo marker, photoNoList membership,
     * photo numbers, bitmaps, files, remote URLs and charm labels. It then reloads both images
     * from their files, and a swap into slot 0 runs the face check on the new main photo. Metrics
     * move only when both indexes are 0 or more.
     */
    private void swapPhotos(int before, int next) {
        Logger.logDebug("changePhoto, before : " + before + ", next : " + next);

        if (before >= 0 && next >= 0) {
            double tempconf = photoConfidences[before];
            photoConfidences[before] = photoConfidences[next];
            photoConfidences[next] = tempconf;

            tempconf = photoValue1s[before];
            photoValue1s[before] = photoValue1s[next];
            photoValue1s[next] = tempconf;

            tempconf = photoValue2s[before];
            photoValue2s[before] = photoValue2s[next];
            photoValue2s[next] = tempconf;

            tempconf = photoValue3s[before];
            photoValue3s[before] = photoValue3s[next];
            photoValue3s[next] = tempconf;

            tempconf = photoFaceScores[before];
            photoFaceScores[before] = photoFaceScores[next];
            photoFaceScores[next] = tempconf;

            if (mainPhotoIndex == before) {
                mainPhotoIndex = next;
            } else if (mainPhotoIndex == next) {
                mainPhotoIndex = before;
            }

            // Membership moves only when exactly one slot is listed. Example: ["2"] with a swap of
            // 2 and 4 becomes ["4"]; if both are listed, both keep entries.
            if (photoNoList.contains(before + "") && !photoNoList.contains(next + "")) {
                photoNoList.remove(before + "");
                photoNoList.add(next + "");
            } else if (!photoNoList.contains(before + "") && photoNoList.contains(next + "")) {
                photoNoList.add(before + "");
                photoNoList.remove(next + "");
            }
        }

        final Bitmap bTemp = photoBitmaps[before];
        final File fTemp = photoFiles[before];
        final String aTemp = UserInfo.answers[before];

        // Photo numbers are swapped only when both slots are inside photoNos, since slots past the
        // server's photo count have no number.
        if (photoNos.size() > before && photoNos.size() > next) {
            String tempNo = (String) photoNos.get(before);
            photoNos.set(before, photoNos.get(next));
            photoNos.set(next, tempNo);

            for (int i = 0; i < photoNos.size(); i++) {
                Logger.logDebug("m_arrPhotoNo : " + (String) photoNos.get(i));
            }
        }

        photoBitmaps[before] = photoBitmaps[next];
        photoFiles[before] = photoFiles[next];
        UserInfo.answers[before] = UserInfo.answers[next];

        // Both label texts are read before either post runs, so each slot gets the other's
        // original text.
        final String tempCharm1 = charmTexts[before].getText().toString();
        final String tempCharm2 = charmTexts[next].getText().toString();
        charmTexts[before].post(new Runnable() {
            @Override
            public void run() {
                charmTexts[before].setText(tempCharm2);
                charmTexts[before].setVisibility("".equals(tempCharm2) ? View.GONE : View.VISIBLE);
            }
        });
        charmTexts[next].post(new Runnable() {
            @Override
            public void run() {
                charmTexts[next].setText(tempCharm1);
                charmTexts[next].setVisibility("".equals(tempCharm1) ? View.GONE : View.VISIBLE);
            }
        });

        UserInfo.answers[next] = aTemp;
        photoFiles[next] = fTemp;
        photoBitmaps[next] = bTemp;

        // NO_CACHE skips Picasso's memory cache, so each view is decoded from its slot's current
        // file.
        Picasso.get().load(photoFiles[before]).memoryPolicy(MemoryPolicy.NO_CACHE).into(photoImages[before]);
        Picasso.get().load(photoFiles[next]).memoryPolicy(MemoryPolicy.NO_CACHE).into(photoImages[next]);

        if (next == 0) {
            this.selectedIndex = 0;
            detectFace(photoFiles[next]);
        }
    }

    /**
     * Shared by all six slot buttons. Drag-enter records the hovered slot as the target, and
     * drag-start accepts only plain-text clips. Drag-end reaches every listener that accepted the
     * drag, so the swap runs only in the listener whose tag equals the target slot, which makes it
     * run once per successful drop.
     */
    View.OnDragListener dragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View v, DragEvent event) {
            Logger.logDebug("tag : " + v.getTag().toString());

            int dragEvent = event.getAction();

            switch (dragEvent) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    Logger.logDebug("Enter");
                    dragTargetIndex = Integer.parseInt(v.getTag().toString());
                    break;

                case DragEvent.ACTION_DRAG_EXITED:
                    Logger.logDebug("Exit");
                    break;

                case DragEvent.ACTION_DRAG_STARTED:
                    if (!event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                        return false;
                    } else {
                        Logger.logDebug("Drop OK");
                    }
                    break;

                case DragEvent.ACTION_DROP:
                    ClipData.Item item = event.getClipData().getItemAt(0);
                    Logger.logDebug("text : " + item.getText().toString());

                    break;

                case DragEvent.ACTION_DRAG_ENDED:
                    if (event.getResult()) {
                        Logger.logDebug("Drag & Drop 완료");
                        Logger.logDebug("tag : " + v.getTag().toString());

                        if (dragTargetIndex == Integer.parseInt(v.getTag().toString())) {
                            swapPhotos(dragSourceIndex, dragTargetIndex);
                        }
                    } else {
                        Logger.logDebug("Target");
                    }
                    break;
                default:
                    break;
            }
            // Returning true for every other event, the drop included, reports the drop as
            // handled, which gives the later drag-end event a true result.
            return true;
        }
    };

    /**
     * The next button starts the submit flow; the secret button first checks whether the user owns
     * the secret item.
     */
    @Override
    public void onClick(View buttonView) {
        switch (buttonView.getId()) {
            case R.id.ABtn_next:
                submitPhotos();
                break;
            case R.id.AnyBtn_my_secret:
                checkUserHasItems("my_secret_30_day");
                break;
        }
    }

    /**
     * Picker failure for the selected slot: its remote URL is queued for deletion and its image,
     * file, bitmap and picked URI are cleared. Result code 3001 also shows the size-limit message.
     */
    @Override
    public void onError(int resultCode) {
        if (!TextValidator.isEmpty(UserInfo.answers[selectedIndex]) && !deletedPhotoUrls.contains(UserInfo.answers[selectedIndex])) {
            deletedPhotoUrls.add(UserInfo.answers[selectedIndex]);
        }

        photoImages[selectedIndex].setImageBitmap(null);
        photoFiles[selectedIndex] = null;
        if (photoBitmaps[selectedIndex] != null) {
            photoBitmaps[selectedIndex].recycle();
        }
        photoBitmaps[selectedIndex] = null;

        if (resultCode == 3001) {
            DialogHelper.showConfirmMessage(activity, "사진 수정 용량 제한", "사진 용량 2MB 초과");
        }
        this.photoUrls[this.selectedIndex] = "";
    }

    /**
     * Empties the selected slot. It drops the slot's metrics, photoNoList entry and main marker,
     * shows the empty placeholder, hides the charm label, queues the remote URL for deletion, and
     * frees the bitmap. The slot counts as changed, so leaving asks for confirmation.
     */
    public void clearPhoto() {
        if (mainPhotoIndex == selectedIndex) {
            mainPhotoIndex = -1;
        }
        if (selectedIndex >= 0) {
            photoNoList.remove(selectedIndex + "");
            photoConfidences[selectedIndex] = 0.0;
            photoValue1s[selectedIndex] = 0.0;
            photoValue2s[selectedIndex] = 0.0;
            photoValue3s[selectedIndex] = 0.0;
            photoFaceScores[selectedIndex] = 0.0;
        }
        photoChanged = true;
        Picasso.get().load(R.drawable.bg_photo_empty).into(photoImages[selectedIndex]);
        charmTexts[selectedIndex].setText("");
        charmTexts[selectedIndex].setVisibility(View.GONE);

        if (!TextValidator.isEmpty(UserInfo.answers[selectedIndex]) && !deletedPhotoUrls.contains(UserInfo.answers[selectedIndex])) {
            deletedPhotoUrls.add(UserInfo.answers[selectedIndex]);
        }
        photoFiles[selectedIndex] = null;
        if (photoBitmaps[selectedIndex] != null) {
            photoBitmaps[selectedIndex].recycle();
        }
        photoBitmaps[selectedIndex] = null;
        photoUrls[selectedIndex] = "";
    }

    /**
     * Asks the server for the next user whose photos this user can rate, then opens page 42 with
     * that user's photo URLs and matching photo numbers. Navigation happens only if the fragment
     * is still attached.
     */
    private void requestPhotoCharmTarget() {
        ApiService mApiService = (ApiService) ApiClient.getDefault().create(ApiService.class);
        Call<com.google.gson.JsonObject> callProcessGetPhotos = mApiService.getOwnedItems("getNextPhotoCharmTarget_v2", UserInfo.stepCount);
        showLoading();
        callProcessGetPhotos.enqueue(new ApiCallback(activity, "getNextPhotoCharmTarget_v2") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();
                String user_nos = JsonUtils.getString(jsonObject, "photo");
                int target_user_no = JsonUtils.getInt(jsonObject, "target_user_no");
                JSONArray photo_list = JsonUtils.getJsonArray(jsonObject, "photo_list");

                ArrayList<String> photoPaths = new ArrayList<>();
                ArrayList<String> photoPathNos = new ArrayList<>();
                // Photo numbers come as one comma-separated string and are matched to photo_list
                // entries by position.
                String[] numbers = user_nos.split(",");

                for (int i = 0; i < photo_list.length(); i++) {
                    JSONObject object = JsonUtils.getJsonObject(photo_list, i);
                    String url = JsonUtils.getString(object, "url");
                    // Entries without a URL are skipped together with their photo number, so
                    // photo_paths and photo_paths_no stay in step.
                    if (TextValidator.isEmpty(url)) continue;
                    photoPaths.add(url);
                    // The number is taken from the entry's original position i. Example:
                    // "11,12,13" with an empty second URL gives URLs from entries 0 and 2 and
                    // numbers "11" and "13".
                    if (i < numbers.length) photoPathNos.add(numbers[i]);
                }

                Bundle args = new Bundle();
                args.putInt("from", position);
                args.putInt("user_no", target_user_no);
                args.putString("is_more_alert_yn", "N");
                args.putStringArrayList("photo_paths", photoPaths);
                args.putStringArrayList("photo_paths_no", photoPathNos);

                MainActivity mainActivity = (MainActivity) PhotoModifyFragment.this.getActivity();
                if (mainActivity != null) {
                    mainActivity.navigateToPage(42, args);
                }
            }
        });
    }

    /**
     * Requests charm scores for the user's photos, sending the non-empty photo numbers joined by
     * "|"; ["5", "", "7"] becomes "5|7". Whatever the result, it then loads the page text.
     */
    private void requestPhotoCharm() {
        String photo_nums = "";
        for (String photoNum : (ArrayList<String>) photoNos) {
            if (!TextValidator.isEmpty(photoNum)) {
                photo_nums += photoNum + "|";
            }
        }
        // The trailing "|" is removed only when at least one number was added.
        if (!TextValidator.isEmpty(photo_nums)) {
            photo_nums = photo_nums.substring(0, photo_nums.length() - 1);
        }
        ApiService mApiService = (ApiService) ApiClient.getDefault().create(ApiService.class);
        Call<com.google.gson.JsonObject> deletePhotos = mApiService.deletePhotos("getPhotoCharm", UserInfo.stepCount, photo_nums);
        showLoading();
        deletePhotos.enqueue(new ApiCallback(activity, "getPhotoCharm") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();
                int resultValue = jsonObject.optInt("result_value", -1);

                if (resultValue == 0) {
                    JSONArray list = JsonUtils.getJsonArray(jsonObject, "list");

                    // Each list entry fills the charm label at the same position, and a label is
                    // shown only with a nonzero count and a value other than "" or "0".
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject object = JsonUtils.getJsonObject(list, i);
                        String charmValue = JsonUtils.getString(object, "avg_charm");
                        int counts = JsonUtils.getInt(object, "counts");

                        if (counts != 0 && !charmValue.equals("") && !charmValue.equals("0")) {
                            charmTexts[i].setText(charmValue);
                            charmTexts[i].setVisibility(View.VISIBLE);
                        }
                    }
                }

                requestWordPhoto();
            }
        });
    }

    /**
     * Sets selectedIndex and shows a menu that depends on the slot. A filled main slot gets
     * change, view, delete and cancel; another filled slot gets promote-to-main plus those; an
     * empty slot gets change and cancel. The picker is set up first so its results return to this
     * fragment.
     */
    private void showPhotoOptions(int index) {
        Log.i("PhotoModifyFragment", "onPhotoSelected : " + index);

        SelectPhotoManager mSelectPhotoManager = SelectPhotoManager.getInstance();
        mSelectPhotoManager.init(this, activity);

        this.selectedIndex = index;

        AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
        String changeMainStr = getString(R.string.change_to_representative_picture);
        String changeStr = getString(R.string.photo_option_2);
        String viewStr = getString(R.string.photo_option_4);
        String deleteStr = getString(R.string.photo_option_3);
        String cancelStr = getString(R.string.cancel);
        String[] items;

        if (photoFiles[index] != null) {     // have already photo
            if (index == 0) {
                items = new String[]{changeStr, viewStr, deleteStr, cancelStr};
                menuCase = 0;
            } else {
                items = new String[]{changeMainStr, changeStr, viewStr, deleteStr, cancelStr};
                menuCase = 1;
            }
        } else {
            items = new String[]{changeStr, cancelStr};
            menuCase = 2;
        }

        dlg.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.logDebug("m_nCase : " + menuCase + ", which : " + which);
                // Promote to main: the selected slot's metrics and markers are dropped, and its
                // photo swaps places with slot 0, including photo numbers, files, bitmaps, URLs,
                // images and charm labels. selectedIndex then becomes 0 and the new main photo
                // goes through the face check.
                if (which == 0 && menuCase == 1) {
                    Logger.logError("m_arrPhotoNo.size() : " + photoNos.size());
                    Logger.logError("m_nSelectedPhoto : " + selectedIndex);

                    if (mainPhotoIndex == selectedIndex) {
                        mainPhotoIndex = -1;
                    }
                    if (selectedIndex >= 0) {
                        photoNoList.remove(selectedIndex + "");
                        photoConfidences[selectedIndex] = 0.0;
                        photoValue1s[selectedIndex] = 0.0;
                        photoValue2s[selectedIndex] = 0.0;
                        photoValue3s[selectedIndex] = 0.0;
                        photoFaceScores[selectedIndex] = 0.0;
                    }

                    final Bitmap bTemp = photoBitmaps[0];
                    final File fTemp = photoFiles[0];
                    final String aTemp = UserInfo.answers[0];
                    // Photo numbers are swapped only when the selected slot is inside photoNos.
                    if (photoNos.size() > selectedIndex) {
                        String tempNo = (String) photoNos.get(0);
                        photoNos.set(0, photoNos.get(selectedIndex));
                        photoNos.set(selectedIndex, tempNo);
                    }
                    photoBitmaps[0] = photoBitmaps[selectedIndex];
                    photoFiles[0] = photoFiles[selectedIndex];
                    UserInfo.answers[0] = UserInfo.answers[selectedIndex];

                    Picasso.get().load(photoFiles[0]).memoryPolicy(MemoryPolicy.NO_CACHE).into(photoImages[0]);

                    UserInfo.answers[selectedIndex] = aTemp;
                    photoFiles[selectedIndex] = fTemp;
                    photoBitmaps[selectedIndex] = bTemp;

                    Picasso.get().load(photoFiles[selectedIndex]).memoryPolicy(MemoryPolicy.NO_CACHE).into(photoImages[selectedIndex]);

                    final String tempCharm1 = charmTexts[0].getText().toString();
                    final String tempCharm2 = charmTexts[selectedIndex].getText().toString();
                    // The labels are swapped directly here, since this menu callback already runs
                    // on the UI thread.
                    charmTexts[0].setText(tempCharm2);
                    charmTexts[selectedIndex].setText(tempCharm1);
                    charmTexts[0].setVisibility("".equals(charmTexts[0].getText().toString()) ? View.GONE : View.VISIBLE);
                    charmTexts[selectedIndex].setVisibility("".equals(charmTexts[selectedIndex].getText().toString()) ? View.GONE : View.VISIBLE);

                    selectedIndex = 0;
                    detectFace(photoFiles[0]);

                } else if ((which == 0 && (menuCase == 0 || menuCase == 2)) || (which == 1 && menuCase == 1)) {       // 사진 변경
                    SelectPhotoManager mSelectPhotoManager = SelectPhotoManager.getInstance();
                    mSelectPhotoManager.init(PhotoModifyFragment.this, activity);
                    // The first argument is true only for slot 0; the picker's result reaches
                    // onImageReady or onError for selectedIndex.
                    mSelectPhotoManager.openGallery(index == 0, 2);

                } else if ((which == 1 && menuCase == 0) || (which == 2 && menuCase == 1)) {        // 사진 보기
                    openPhotoView();

                } else if ((which == 2 && menuCase == 0) || (which == 3 && menuCase == 1)) {        // 사진 삭제
                    clearPhoto();
                }
            }
        });
        dlg.show();
    }

    /**
     * Collects the local paths of filled slots in slot order and opens page 42 with them, the
     * selected slot index and the photo numbers.
     */
    private void openPhotoView() {
        ArrayList photoPaths = new ArrayList();
        for (int index = 0; index < photoFiles.length; index++) {
            if (photoFiles[index] != null) {
                photoPaths.add(photoFiles[index].getPath());
            }
        }

        Bundle args = new Bundle();
        args.putInt("index", selectedIndex);
        args.putInt("from", position);
        args.putInt("user_no", UserInfo.stepCount);
        args.putStringArrayList("photo_paths", photoPaths);
        args.putStringArrayList("photo_paths_no", photoNos);
        args.putInt("photo_cnt", photoPaths.size());

        MainActivity mainActivity = (MainActivity) activity;
        mainActivity.navigateToPage(42, args);
    }

    /**
     * Counts filled slots and whether the main slot is filled, and hands both to the server alert
     * check before any upload.
     */
    private void submitPhotos() {
        int numOfPhotos = 0;

        for (File f : photoFiles) {
            if (f != null) {
                numOfPhotos++;
            }
        }

        boolean isFirstPhotoValid = photoFiles[0] != null;
        checkModifyAlert(isFirstPhotoValid ? 1 : 0, numOfPhotos);
    }

    /**
     * The server decides whether to block the change. If "available" is true, its message is shown
     * and nothing is uploaded; otherwise the upload runs with "skip_alert" (default 0) passed as
     * isIndexDeleted.
     */
    private void checkModifyAlert(final int isValidPhoto1, final int numOfPhotos) {
        this.tracker.logActivity("btn", "modifyPhotos checkAlert");
        ApiService mApiSrvice = (ApiService) ApiClient.getDefault().create(ApiService.class);
        Call<com.google.gson.JsonObject> checkAlert = mApiSrvice.getCountStat("alert/check_alert", UserInfo.stepCount, "modify_photo", isValidPhoto1, numOfPhotos);
        checkAlert.enqueue(new ApiCallback(this.activity, "alert/check_alert") {
            @Override
            public void onSuccess(JSONObject object) {
                super.onSuccess(object);
                if (object.optBoolean("available", false)) {
                    PhotoModifyFragment.this.tracker.logActivity("method", "modifyPhotos checkAlert : true");
                    String message = object.optString("msg", "");
                    AppUtils.showAlert(PhotoModifyFragment.this.activity, message);
                } else {
                    PhotoModifyFragment.this.tracker.logActivity("method", "modifyPhotos checkAlert : false");
                    int skipAlert = object.optInt("skip_alert", 0);
                    PhotoModifyFragment.this.uploadPhotos(skipAlert);
                }
            }
        });
    }

    /**
     * Checks whether the purchase screen for the secret item may be shown. If so it opens page 6
     * with the item id; otherwise it shows the server's message.
     */
    private void loadUserDetail(int userNo) {

        ApiService mApiService = (ApiService) ApiClient.getDefault().create(ApiService.class);
        Call<com.google.gson.JsonObject> userDetail = mApiService.getScreenData("user_detail", userNo, 6);
        showLoading();
        userDetail.enqueue(new ApiCallback(activity, "user_detail") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();
                boolean screenAvailable = jsonObject.optBoolean("screen_available", false);

                if (screenAvailable) {
                    Bundle args = new Bundle();
                    args.putInt("from", position);
                    args.putString("sku", "my_secret_30_day");
                    ((MainActivity) activity).navigateToPage(6, args);
                } else {
                    String errMsg = jsonObject.optString("msg");
                    AppUtils.showAlert(activity, errMsg);
                }
            }
        });
    }

    /**
     * If the user owns the item, setSecretPublic is asked to switch the photo visibility from the
     * current checkbox state. A reply with what == 0 flips the checkbox, saves it, and confirms
     * with the message for the new state. Without the item, the user is offered the purchase path
     * through loadUserDetail.
     */
    private void checkUserHasItems(String sku) {
        ApiService mApiService = (ApiService) ApiClient.getDefault().create(ApiService.class);
        Call<com.google.gson.JsonObject> consumeItem = mApiService.consumeItem("checkIfUserHasItems", UserInfo.stepCount, sku);
        showLoading();
        consumeItem.enqueue(new ApiCallback(activity, "checkIfUserHasItems") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();
                boolean available = jsonObject.optBoolean("available", false);
                String msg = jsonObject.optString("message");
                if (available) {
                    app.setSecretPublic(getActivity(), "photo", checkImage.isSelected(), new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            if (msg.what == 0) {

                                checkImage.setSelected(!checkImage.isSelected());
                                UserInfo.flagged = checkImage.isSelected();

                                new AlertDialog.Builder(activity)
                                        .setMessage(checkImage.isSelected() ? R.string.photo_un_public_success : R.string.photo_public_success)
                                        .setPositiveButton(R.string.confirm, null)
                                        .show();
                            }
                        }
                    });
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.please_buy_my_secret_item)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    loadUserDetail(UserInfo.stepCount);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
            }
        });
    }

    /**
     * Fills the page description texts and the heart-reward line from the "getWordPhoto_v2"
     * response. The reward line needs infoJson from text record 61.
     */
    private void requestWordPhoto() {
        ApiService mApiService = (ApiService) ApiClient.getDefault().create(ApiService.class);
        Call<com.google.gson.JsonObject> callGetWordPhoto = mApiService.getFromInfo("getWordPhoto_v2", UserInfo.stepCount, "photoModify");
        showLoading();
        callGetWordPhoto.enqueue(new ApiCallback(activity, "getWordPhoto_v2") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                super.onSuccess(jsonObject);
                resetDismissTimer();
                JSONObject infoObject = JsonUtils.getJsonObject(jsonObject, "info");
                description1Text.setText(JsonUtils.getString(infoObject, "text_01"));
                description3Text.setText(JsonUtils.getString(infoObject, "text_03"));

                // The span lengths 7 and 6 equal the character counts of the two searched phrases,
                // so each span covers exactly its phrase.
                SpannableStringBuilder ssb = new SpannableStringBuilder(JsonUtils.getString(infoObject, "text_04"));
                int begin1 = JsonUtils.getString(infoObject, "text_04").indexOf("승인불가 사진");
                int end1 = begin1 + 7;
                int begin2 = JsonUtils.getString(infoObject, "text_04").indexOf("스티커 효과");
                int end2 = begin2 + 6;
                ssb.setSpan(new StyleSpan(Typeface.BOLD), begin1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1e1d")), begin2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                description4Text.setText(ssb);

                // Every letter "n" in the template and in each bold phrase is replaced with the
                // count; with count "3", "Get n hearts" becomes "Get 3 hearts". An empty count
                // hides the line.
                String heart_cnt_to_get = jsonObject.optString("heart_cnt_to_get", "");
                if (!heart_cnt_to_get.equals("")) {
                    String text = infoJson.optString("text", "").replaceAll("n", heart_cnt_to_get);
                    JSONArray bold_arr = infoJson.optJSONArray("bold_arr");

                    SpannableStringBuilder sb = new SpannableStringBuilder(text);
                    if (bold_arr != null) {
                        for (int i = 0; i < bold_arr.length(); i++) {
                            String bold = bold_arr.optString(i);
                            bold = bold.replaceAll("n", heart_cnt_to_get);
                            AppUtils.setColorSpanByHex(sb, text, bold, "#ff0000");
                        }
                    }

                    giveHeartText.setText(sb);
                } else {
                    giveHeartText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // When genderCode is 2, screenshots of this screen are blocked each time it resumes.
        if (UserInfo.genderCode == 2) {
            WindowFlags.preventScreenshot(activity);
        }
    }

    /**
     * Handles picker and crop results. For request 2 a missing intent or URI shows an error and
     * stops; otherwise the URI string is saved for the duplicate check. Requests 2 and 69 then go
     * to the picker singleton, which is set up again for this fragment first. A non-OK result only
     * logs the crop error message when the intent carries one.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logDebugDefault("requestCode : " + requestCode);
        Logger.logDebugDefault("resultCode : " + resultCode);
        Logger.logDebugDefault("data : " + data);

        if (this.tracker != null) {
            this.tracker.logActivity("photo_manager", "onActivityResult code : " + resultCode);
        }

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                if (data == null) {
                    new CustomDialog.Builder(activity).contentColor(ContextCompat.getColor(activity, R.color.text_black_4)).content("사진을 가져오는 동안 오류가 발생하였습니다. 앱을 재시작 후에 다시 시도해주세요.").positiveText(R.string.confirm).show();
                    return;
                }

                if (data.getData() == null) {
                    new CustomDialog.Builder(activity).contentColor(ContextCompat.getColor(activity, R.color.text_black_4)).content("사진을 가져오는 동안 오류가 발생하였습니다. 앱을 재시작 후에 다시 시도해주세요.").positiveText(R.string.confirm).show();
                    return;
                }

                this.photoUrls[this.selectedIndex] = data.getData().toString();
            }

            if (requestCode == 69 || requestCode == 2) {
                SelectPhotoManager mSelectPhotoManager = SelectPhotoManager.getInstance();
                mSelectPhotoManager.init(this, this.activity);
                mSelectPhotoManager.handleActivityResult(requestCode, resultCode, data);
            }
        } else {
            if (this.tracker != null && data != null) {
                if (data.hasExtra("com.yalantis.ucrop.Error")) {
                    Throwable throwable = (Throwable) data.getSerializableExtra("com.yalantis.ucrop.Error");
                    if (throwable != null) {
                        String throwable_str = throwable.getMessage();
                        this.tracker.logActivity("photo_manager", "photo modify frag throwable_str : " + throwable_str);
                    }
                }
            }
        }
    }

    /**
     * Returns true when leaving is allowed: after the user chose to discard, or when nothing
     * changed. With changes it shows a dialog and returns false. Confirm presses next to submit;
     * cancel sets exitConfirmed and presses back again, which then passes.
     */
    public boolean checkBeforeExit() {
        if (exitConfirmed) {
            return true;
        }

        if (photoChanged) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.you_want_to_apply_to_modify)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            nextButton.performClick();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitConfirmed = true;
                            activity.onBackPressed();
                        }
                    })
                    .show();
        }

        return !photoChanged;
    }

    /**
     * Opens the slot menu for the tapped button, using the index stored in its tag by initViews.
     */
    private class PhotoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            showPhotoOptions(Integer.parseInt(v.getTag().toString()));
        }
    }
}
