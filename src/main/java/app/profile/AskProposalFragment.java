/*
 * Runs a screen where the user writes an inquiry or a proposal, attaches up to five photos and
 * sends them in one multipart request. initViews wires the views, then loads the FAQ quick list;
 * only after that call succeeds does it load the couple reviews. The photo slots are four parallel
 * five-element arrays, filled contiguously from index 0 to m_nCountSelectedImage - 1. onImageReady
 * appends to the slots, removePhoto compacts them and submitProposal uploads them. After a
 * successful send, the form resets to inquiry mode with empty slots and moves to another page.
 */
package app.profile;

import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.JsonUtils;
import app.util.Logger;
import app.remote.ApiClient;
import app.util.ScreenUtils;
import app.util.SelectPhotoManager;
import app.util.SpanTouchMovement;
import app.util.TextValidator;
import app.util.ToggleSpan;
import app.util.UserInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.CoupleReviewContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import app.remote.ApiCallback;
import app.remote.ApiService;
import app.view.CoupleReviewView;

import com.afollestad.materialdialogs.CustomDialog;
import span.CustomTypefaceSpan;
import ui.dialog.DialogClickListener;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class AskProposalFragment extends BaseFragment implements View.OnClickListener, SelectPhotoManager.ResultCallback {

    private LinearLayout quickLayout = null;
    private LinearLayout quickBodyLayout = null;
    private LinearLayout contentsLayout = null;
    private TextView askButton;
    private TextView proposalButton;
    private EditText contentEditText;
    private ScrollView scrollView;

    //사진
    private int m_nCountSelectedImage = 0;
    /**
     * Slot i of these four arrays describes the same photo; mImage and mRlyDelete hold the
     * matching view ids for each slot.
     */
    private ImageView[] m_imagePhoto = new ImageView[5];
    private View[] m_rlyDeletePhoto = new View[5];
    private Bitmap[] m_bitmapImageFile = new Bitmap[5];
    private File[] m_uploadImageFile = new File[5];

    //couple review
    private LinearLayout coupleReviewLayout;
    private TextView reviewTitleView,messageView;
    private ImageButton moreReviewButton;

    /**
     * Slot index handed from confirmDeletePhoto to removePhoto, which reads it instead of taking a
     * parameter; it must be set before each removePhoto call.
     */
    private int m_nNeedToDeletePhoto = 0;
    private int mImage[] = {R.id.iv_photo1, R.id.iv_photo2, R.id.iv_photo3, R.id.iv_photo4, R.id.iv_photo5};
    private int mRlyDelete[] = {R.id.rly_photo1_delete, R.id.rly_photo2_delete, R.id.rly_photo3_delete, R.id.rly_photo4_delete, R.id.rly_photo5_delete};


    /**
     * 업로드할 사진의 디코딩 샘플링 옵션 생성
     *
     * @param size    원본 사진 사이즈
     * @return inSampleSize가 지정된 디코딩 옵션
     */
    private BitmapFactory.Options getSampleSize(long size) {
        // Builds decode options whose inSampleSize shrinks each side by about the square root of
        // the size ratio, so the pixel count falls by about that ratio. For example, a
        // 1,800,000-byte file with a 200,000-byte target gives sqrt(9) = 3; files at or below the
        // target keep 1.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        int target_size = AppState.maxCacheBytes;

        // Sets a floor of 200,000 bytes on the target, so a small or zero cache setting cannot
        // force heavy downsampling.
        if(target_size<200*1000){
            target_size=200*1000;
        }
        if (size > target_size) {
            options.inSampleSize = (int)Math.ceil(Math.sqrt(size*1.0/target_size));
        }
        Logger.logError("size, target_size "+size+", "+target_size+", options.inSampleSize :"+options.inSampleSize);

        return options;
    }

    private void loadCoupleReviews(){
        // Skips the request when the layout is missing or already holds review views, so repeated
        // calls do not add duplicate entries.
        if(coupleReviewLayout==null || coupleReviewLayout.getChildCount()>0){
            return;
        }

        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = service.getPhotoPage("getCoupleReview", UserInfo.stepCount, "Y", 0, 0);
        call.enqueue(new ApiCallback(app, "getCoupleReview"){
            @Override
            public void onSuccess(JSONObject rawObject) {
                super.onSuccess(rawObject);

                // Checked again because the response arrives asynchronously; each entry in "list"
                // becomes one CoupleReviewView appended in server order.
                if(coupleReviewLayout == null){
                    return;
                }

                JSONArray jArrayCoupleReviews = JsonUtils.getJsonArray(rawObject, "list");

                for(int i = 0 ; i < jArrayCoupleReviews.length() ; i++){
                    JSONObject coupleReviewJObj = JsonUtils.getJsonObject(jArrayCoupleReviews, i);
                    CoupleReviewView view = new CoupleReviewView(getContext());
                    view.setDataBinding(app, coupleReviewJObj);
                    coupleReviewLayout.addView(view);
                }
            }

        });

    }

    private void loadFaqQuickList(){
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = service.getAccountSummary("getFaqQuickList", UserInfo.stepCount);

        // The loading indicator is cleared through resetDismissTimer in both the success and the
        // failure callbacks.
        showLoading();

        call.enqueue(new ApiCallback(app, "getFaqQuickList") {
            @Override
            public void onSuccess(JSONObject rawObject) {
                super.onSuccess(rawObject);

                resetDismissTimer();

                JSONArray faqArray = JsonUtils.getJsonArray(rawObject, "list_datas");
                if (faqArray != null) {
                    if (faqArray.length() > 0) {
                        // The quick section starts hidden in initViews and is shown only when the
                        // server returns at least one entry; a null or empty list leaves it
                        // hidden.
                        quickLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i < faqArray.length(); i++) {

                            JSONObject faqInfo = JsonUtils.getJsonObject(faqArray, i);

                            // Captured as final so the click listener below can pass this entry's
                            // number to the opened page.
                            final int id = JsonUtils.getInt(faqInfo, "no");

                            String titleColor = JsonUtils.getString(faqInfo, "title_color_01", "");

                            AnyTextView quickTextView = new AnyTextView(getContext());
                            quickTextView.setText("· " + JsonUtils.getString(faqInfo, "title"));
                            // Adds bottom spacing of 60 to every item except the last, so no gap
                            // trails the list.
                            if (i < faqArray.length() - 1)
                                quickTextView.setPadding(0, 0, 0, 60);

                            // An empty color field falls back to the default dark grey; otherwise
                            // the server value goes straight to Color.parseColor.
                            if (TextValidator.isEmpty(titleColor)) {
                                quickTextView.setTextColor(Color.parseColor("#3d3d3d"));
                            } else {
                                quickTextView.setTextColor(Color.parseColor(titleColor));
                            }

                            quickTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
                            quickTextView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/NotoSansKR-Regular-Hestia.otf"));

                            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                            quickTextView.setLayoutParams(lllp);

                            quickTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("from", position);
                                    bundle.putInt("id_need_to_open", id);
                                    ((MainActivity) getActivity()).navigateToPage(38, bundle);
                                }
                            });

                            quickBodyLayout.addView(quickTextView);
                        }

                    }
                }

                // Couple reviews load only after a successful FAQ response; the failure path below
                // does not call this.
                loadCoupleReviews();
            }

            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                resetDismissTimer();
            }
        });

    }

    private void uploadLogOnly(DialogInterface dialog, int which){
        try {
            // The cast is inside the try, so a host that is not a MainActivity only prints the
            // exception and the upload is skipped.
            MainActivity activity=(MainActivity)this.activity;
            activity.startLogUpload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void confirmAndSubmit(DialogInterface dialog, int which){
        try {
            MainActivity activity=(MainActivity)this.activity;
            activity.startLogUpload();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even if starting the log upload threw, so the submission does not depend on the log
        // upload.
        submitProposal();
    }


    public static AskProposalFragment newInstance(int pos, Bundle args) {
        AskProposalFragment f = new AskProposalFragment();
        f.setArguments(args);
        // Stores the position on the fragment; the navigation bundles in this class send it back
        // under "from".
        f.position = pos;

        return f;
    }

    private void selectAsk() {
        // Returns early when already selected, so tapping the active tab again does not clear the
        // typed text.
        if (askButton.isSelected())
            return;

        askButton.setSelected(true);
        askButton.setBackgroundColor(Color.parseColor("#41beff"));
        askButton.setTextColor(Color.WHITE);

        proposalButton.setSelected(false);
        proposalButton.setBackgroundResource(R.drawable.bg_green_border);
        proposalButton.setTextColor(Color.parseColor("#41beff"));

        // Switching between inquiry and proposal always clears the text field.
        contentEditText.setText("");
    }

    private void pickPhoto() {
        // Refuses a sixth photo, because onImageReady writes at index m_nCountSelectedImage and
        // the slot arrays hold only five.
        if (rootView.findViewById(R.id.lly_photos).getVisibility() == View.VISIBLE && m_nCountSelectedImage == 5) {
            new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(R.string.you_can_register_max_5_photo2).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            }).show();
        } else {
            SelectPhotoManager spm = SelectPhotoManager.getInstance();
            spm.init(this, activity);
            spm.openGallery(false, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored entirely.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                // With no data URI, an error dialog appears, yet the result is still forwarded to
                // the photo manager below.
                if (data.getData() == null) {
                    new CustomDialog.Builder(activity)
                            .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                            .content("사진을 가져오는 동안 오류가 발생하였습니다. 앱을 재시작 후에 다시 시도해주세요.")
                            .positiveText(R.string.confirm)
                            .show();
                }
            }

            if (requestCode == 69 ||
                    requestCode == 2) {
                // Passes this fragment, which implements SelectPhotoManager.ResultCallback, before
                // forwarding the result with circle crop turned on.
                SelectPhotoManager photoManager = SelectPhotoManager.getInstance();
                photoManager.init(this, activity);
                photoManager.setCircleCrop(true);

                photoManager.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenName = "AskProposalFrag";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_ask_proposal, container, false);

        super.initFragment(root, inflater, container);

        super.setTitle(getString(R.string.ask_proposal));
        super.setLeftButton(true, R.drawable.ic_left_arrow);
        super.setTabBarVisible(true);

        // ADJUST_PAN pans the window instead of resizing it when the keyboard opens; onFragResume
        // applies it again.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Adds 50dp of bottom padding to the root layout when AppState.isPaused is set.
        if(AppState.isPaused) {
            root.findViewById(R.id.LL_root).setPadding(0, 0, 0, ScreenUtils.dpToPx(activity,50));
        }
        return root;
    }


    @Override
    public void onImageReady(Bitmap bitmap, File srcFile) {
        // Appends to the next free slot, stores both the bitmap and its source file, and recycles
        // any bitmap still held there before replacing it.
        if (bitmap != null && srcFile != null) {
            rootView.findViewById(R.id.lly_photos).setVisibility(View.VISIBLE);
            m_imagePhoto[m_nCountSelectedImage].setImageBitmap(bitmap);
            m_uploadImageFile[m_nCountSelectedImage] = srcFile;

            if (m_bitmapImageFile[m_nCountSelectedImage] != null) {
                m_bitmapImageFile[m_nCountSelectedImage].recycle();
            }
            m_bitmapImageFile[m_nCountSelectedImage] = bitmap;

            m_rlyDeletePhoto[m_nCountSelectedImage].setVisibility(View.VISIBLE);
            // The count grows only on success, which keeps the filled slots contiguous.
            m_nCountSelectedImage++;
        } else {
            // With a missing bitmap or file, the slot at the current count is cleared and its
            // delete button hidden, while the count stays the same.
            m_imagePhoto[m_nCountSelectedImage].setImageBitmap(null);
            m_uploadImageFile[m_nCountSelectedImage] = null;
            if (m_bitmapImageFile[m_nCountSelectedImage] != null) {
                m_bitmapImageFile[m_nCountSelectedImage].recycle();
            }
            m_bitmapImageFile[m_nCountSelectedImage] = null;
            m_rlyDeletePhoto[m_nCountSelectedImage].setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(int event) {

    }

    @Override
    public void initViews(View root) {
        TextView tvTip = (TextView) root.findViewById(R.id.tv_tip);
        // SpanTouchMovement lets the clickable span inside the tip text receive taps.
        tvTip.setMovementMethod(new SpanTouchMovement());
        ToggleSpan tipSpan = new ToggleSpan(0xFFC20049, 0xFFC20049, 0xFFC20049) {
            @Override
            public void onClick(View widget) {
                Bundle bundle = new Bundle();
                bundle.putInt("from", position);
                ((MainActivity) getActivity()).navigateToPage(38, bundle);

            }
        };

        String tipStr = getString(R.string.ask_proposal_tip);

        SpannableStringBuilder tipBuilder = new SpannableStringBuilder(tipStr);

        // The tip string resource must contain this phrase; if it does not, indexOf returns -1 and
        // setSpan throws.
        int fromIndex1 = tipStr.indexOf("자주 묻는 질문");
        int toIndex1 = tipStr.indexOf("자주 묻는 질문") + "자주 묻는 질문".length();
        tipBuilder.setSpan(tipSpan, fromIndex1, toIndex1, 0);

        Typeface bold = Typeface.createFromAsset(activity.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");

        // Applies the bold font to the same range that carries the clickable span.
        tipBuilder.setSpan(new CustomTypefaceSpan("", bold), tipStr.indexOf("자주 묻는 질문"), tipStr.indexOf("자주 묻는 질문") + "자주 묻는 질문".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        tvTip.setText(tipBuilder);

        root.findViewById(R.id.txt_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putInt("from", position);
                ((MainActivity) getActivity()).navigateToPage(38, bundle);
            }
        });



        scrollView = (ScrollView) root.findViewById(R.id.scrollView);
        quickLayout = (LinearLayout) root.findViewById(R.id.base_quick);
        quickBodyLayout = (LinearLayout) root.findViewById(R.id.base_quick_body);
        contentsLayout = (LinearLayout) root.findViewById(R.id.base_contents);
        askButton = (TextView) root.findViewById(R.id.tv_ask);
        proposalButton = (TextView) root.findViewById(R.id.tv_proposal);
        messageView = (TextView) root.findViewById(R.id.tv_message);
        LinearLayout LL_cs_root = (LinearLayout)root.findViewById(R.id.LL_cs_root);
        // The customer-service block is always hidden on this screen.
        LL_cs_root.setVisibility(View.GONE);

        coupleReviewLayout = (LinearLayout) root.findViewById(R.id.base_couple_review_body);
        reviewTitleView = (TextView) root.findViewById(R.id.ib_review_title);
        moreReviewButton = (ImageButton) root.findViewById(R.id.ib_more_couple_review);

        reviewTitleView.setText(Html.fromHtml("<b>현재 썸데이에서 <font color='#ff1d1c'>많은 커플이 잘 연결</font>되고 있습니다!</b>"));
        moreReviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CoupleReviewContainer.class);
                startActivity(intent);
            }
        });
        // Colors the reply-time phrase and makes the notification-list phrase bold, underlined and
        // colored; this string must also contain both phrases.
        String str = getString(R.string.ask_proposal_tip3);
        SpannableStringBuilder builder=new SpannableStringBuilder(str);
        AppUtils.setColorSpanByHex(builder,str,"24시간 내 답변", "#FF1E1D");
        builder.setSpan(new CustomTypefaceSpan("", bold), str.indexOf("알림 리스트"), str.indexOf("알림 리스트") + "알림 리스트".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new UnderlineSpan(), str.indexOf("알림 리스트"), str.indexOf("알림 리스트") + "알림 리스트".length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        AppUtils.setColorSpanByHex(builder,str,"알림 리스트", "#c20049");
        messageView.setText(builder);

        // Binds each photo slot to its view and delete button; the delete buttons start hidden and
        // appear only once a photo fills the slot.
        for (int i = 0; i < mImage.length; i++) {
            m_imagePhoto[i] = (ImageView) root.findViewById(mImage[i]);
            m_rlyDeletePhoto[i] = root.findViewById(mRlyDelete[i]);
            m_rlyDeletePhoto[i].setOnClickListener(this);
            m_rlyDeletePhoto[i].setVisibility(View.GONE);
        }
        contentEditText = (EditText) root.findViewById(R.id.et_content);

        contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFoucs) {
                Logger.logDebug("m_etContent, hasFocus : " + hasFoucs);
                if (hasFoucs) {
                    // Scrolls to a fixed 314dp offset whenever the text field gains focus.
                    scrollView.scrollTo(0, ScreenUtils.dpToPx(activity, 314));
                }
            }
        });
        contentEditText.addTextChangedListener(new TextWatcher() {
            String previousString;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Keeps the text from before each edit so an edit that goes over the limit can be
                // undone.
                previousString = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // 800자를 넘으면 이전 내용으로 되돌림
                if (s.length() > 800) {
                    // Restores the earlier text. For example, pasting 50 characters into 790 gives
                    // 840, which is reverted to the 790-character text. The setText call fires the
                    // watcher again, but the restored text is within the limit, so nothing
                    // repeats.
                    contentEditText.setText(previousString);
                    try {
                        // The cursor moves to the end of the restored text; an out-of-range
                        // selection is ignored.
                        contentEditText.setSelection(previousString.length());
                    } catch (IndexOutOfBoundsException e) {
                    }
                    new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(R.string.you_can_input_max_800_character_content).setPositiveButton(R.string.confirm, null).show();
                }
            }
        });

        root.findViewById(R.id.ib_ask).setOnClickListener(this);
        root.findViewById(R.id.ib_proposal).setOnClickListener(this);
        root.findViewById(R.id.ib_attach).setOnClickListener(this);
        root.findViewById(R.id.ib_photo1).setOnClickListener(this);
        root.findViewById(R.id.ib_photo2).setOnClickListener(this);
        root.findViewById(R.id.ib_photo3).setOnClickListener(this);
        root.findViewById(R.id.ib_photo4).setOnClickListener(this);
        root.findViewById(R.id.ib_photo5).setOnClickListener(this);
        root.findViewById(R.id.ib_confirm).setOnClickListener(this);

        messageView.setOnClickListener(this);

        // Hidden until loadFaqQuickList finds entries; that call also starts the couple-review
        // load on success.
        quickLayout.setVisibility(View.GONE);
        loadFaqQuickList();
    }

    @Override
    public void onClick(View v) {
        // Each photo button opens the editor at its own slot index, and each delete button asks
        // before removing that slot.
        switch (v.getId()) {
            case R.id.ib_ask:
                selectAsk();
                break;
            case R.id.ib_proposal:
                selectProposal();
                break;
            case R.id.tv_message:
                openCoupleTab();
                break;
            case R.id.ib_photo1:
                openPhotoEditor(0);
                break;
            case R.id.ib_photo2:
                openPhotoEditor(1);
                break;
            case R.id.ib_photo3:
                openPhotoEditor(2);
                break;
            case R.id.ib_photo4:
                openPhotoEditor(3);
                break;
            case R.id.ib_photo5:
                openPhotoEditor(4);
                break;
            case R.id.ib_attach:
                pickPhoto();
                break;
            case R.id.ib_confirm:
                confirmContent();
                break;
            case R.id.rly_photo1_delete:
                confirmDeletePhoto(0);
                break;
            case R.id.rly_photo2_delete:
                confirmDeletePhoto(1);
                break;
            case R.id.rly_photo3_delete:
                confirmDeletePhoto(2);
                break;
            case R.id.rly_photo4_delete:
                confirmDeletePhoto(3);
                break;
            case R.id.rly_photo5_delete:
                confirmDeletePhoto(4);
                break;
        }
    }

    private void confirmContent() {
        // Works on trimmed text, so leading and trailing spaces count neither toward the length
        // check nor toward the submission.
        final String content = contentEditText.getText().toString().trim();


        // Emoji block submission. When the alert closes, the field is replaced with the
        // emoji-stripped text, and the user must confirm again.
        if(TextValidator.containsEmoji(content)){
            DialogHelper dialogHelper = new DialogHelper();
            dialogHelper.setCloseListener(new DialogClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String re_content = TextValidator.removeEmoji(content);
                    Log.i("SomeDay","re_content : "+re_content);

                    contentEditText.setText(re_content);
                }
            });
            dialogHelper.showAlert(getContext(), getString(R.string.please_input_no_emoticon));
            return;
        }


        // Requires at least 3 characters after trimming; for example, "  ab " trims to "ab" and is
        // rejected.
        if (content.length() <= 2) {
            AppUtils.showAlertRes(getActivity(), R.string.please_input_3_over_character_content);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.you_want_to_accept_with_inputed_content);
        // The extra button that only uploads logs appears only when Logger.debugEnabled is set.
        if(Logger.debugEnabled){
            builder.setNeutralButton("upload log only",(dialog,which)->uploadLogOnly(dialog,which));
        }

        builder.setPositiveButton(R.string.confirm,(dialog, which)-> confirmAndSubmit(dialog,which))
                .setNegativeButton(R.string.cancel, null).setCancelable(false).create();

        builder.show();

    }

    private void confirmDeletePhoto(final int index) {
        // Returns silently for an empty slot or a file that no longer exists on disk.
        if (m_uploadImageFile[index] == null)
            return;
        if (!m_uploadImageFile[index].exists())
            return;
        new AlertDialog.Builder(getActivity()).setCancelable(false).setMessage(R.string.you_want_to_delete_this_photo).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Sets the slot before removePhoto reads it, and hides the photo strip once the
                // last photo is gone.
                m_nNeedToDeletePhoto = index;
                removePhoto();
                if (m_nCountSelectedImage == 0) {
                    rootView.findViewById(R.id.lly_photos).setVisibility(View.GONE);
                }
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }

    private void openPhotoEditor(int index) {

        File photoFile = m_uploadImageFile[index];
        // With no usable file in the slot, the gallery opens; the editor is opened below only when
        // the slot's file has content.
        if (photoFile == null || !photoFile.exists())
            pickPhoto();

        Log.i("SomeDay","m_uploadImageFile.length = "+m_uploadImageFile.length);
        if (m_uploadImageFile[index] != null && m_uploadImageFile[index].length() > 0) {
            ArrayList<String> image_path_list = new ArrayList<>();
            // Collects the paths of all filled slots in order, and passes the tapped index so the
            // editor can start on that photo.
            for (int i = 0; i < m_nCountSelectedImage; i++) {
                if (!TextUtils.isEmpty(m_uploadImageFile[i].getPath())) {
                    image_path_list.add(m_uploadImageFile[i].getPath());

                    Log.i("SomeDay","m_uploadImageFile["+i+"].getPath()"+m_uploadImageFile[i].getPath());
                }
            }
            Bundle bundle = new Bundle();
            bundle.putInt("from", 39);
            bundle.putString("is_can_charm", "N");
            bundle.putStringArrayList("photo_paths", image_path_list);
            bundle.putInt("index", index);


            MainActivity activity = (MainActivity) getActivity();
            activity.navigateToPage(42, bundle);
        }
    }

    private void selectProposal() {
        if (proposalButton.isSelected())
            return;

        // Mirror of selectAsk: returns early when already selected, swaps the highlight and clears
        // the text.
        askButton.setSelected(false);
        askButton.setBackgroundResource(R.drawable.bg_green_border);
        askButton.setTextColor(Color.parseColor("#41beff"));

        proposalButton.setSelected(true);
        proposalButton.setBackgroundColor(Color.parseColor("#41beff"));
        proposalButton.setTextColor(Color.WHITE);

        contentEditText.setText("");
    }

    private void submitProposal() {
        final String content = contentEditText.getText().toString().trim();

        MultipartBody.Part[] body_image = {null, null, null, null, null};
        // Handles slots in order and stops at the first empty or missing file, so only the leading
        // filled slots are uploaded; unused parts stay null.
        for (int i = 0; i < m_nCountSelectedImage; i++) {
            if (m_uploadImageFile[i] == null || !m_uploadImageFile[i].exists()) {
                break;
            }
            try {
                // 업로드 전에 사진을 줄여 원본 파일에 다시 저장
                android.graphics.BitmapFactory.Options options=getSampleSize(m_uploadImageFile[i].length());


                // Decodes the photo with the computed sample size and writes it back over the same
                // file as quality-100 JPEG. The upload therefore sends the downsampled image, and
                // the user's file is changed in place.
                Bitmap bm = BitmapFactory.decodeFile(m_uploadImageFile[i].getAbsolutePath(),options);
                try (FileOutputStream fos = new FileOutputStream(m_uploadImageFile[i].getAbsolutePath())) {
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                }
            } catch (FileNotFoundException e) {
                // On a file error, the exception is logged and the part below is still built from
                // the file as it stands.
                tracker.logActivity("exception", "job cert photo file not found");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            RequestBody reqBody = RequestBody.create(MediaType.parse("multipart/form-data"), m_uploadImageFile[i]);
            // Parts are named photo1 to photo5 after their slot, and each keeps its file's name.
            body_image[i] = MultipartBody.Part.createFormData("photo" + (i + 1), m_uploadImageFile[i].getName(), reqBody);
        }

        ApiService service = ApiClient.getInstance().create(ApiService.class);
        // Sends 0 when the inquiry tab is selected and 1 for a proposal, then the trimmed text,
        // the five photo parts and a constant "N" text part.
        Call<JsonObject> call = service.askProposal(UserInfo.stepCount, askButton.isSelected() ? 0 : 1,
                RequestBody.create(MediaType.parse("text/plain"), content),
                body_image[0], body_image[1], body_image[2], body_image[3], body_image[4], RequestBody.create(MediaType.parse("text/plain"), "N"));
        showLoading();

        call.enqueue(new ApiCallback(activity, "askProposal") {

            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject rawObject) {
                super.onSuccess(rawObject);

                resetDismissTimer();

                String need_message;
                // The server's result_msg is shown as is; if it cannot be read, an empty message
                // is shown instead.
                ApiClient.ApiResult result = ApiClient.parseResult(rawObject);
                try {
                    need_message = result.resultJson.getString("result_msg");
                } catch (Exception e) {
                    e.printStackTrace();
                    need_message = "";
                }

                new AlertDialog.Builder(getActivity()).setMessage(need_message).setCancelable(false).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Once the dialog is confirmed, the form returns to its start state:
                        // inquiry selected, text cleared, every slot emptied with its bitmap
                        // recycled, the count at zero and the strip hidden.
                        proposalButton.setSelected(false);
                        proposalButton.setBackgroundResource(R.drawable.bg_green_border);
                        proposalButton.setTextColor(Color.parseColor("#41beff"));

                        askButton.setSelected(true);
                        askButton.setBackgroundColor(Color.parseColor("#41beff"));
                        askButton.setTextColor(Color.WHITE);

                        contentEditText.setText("");
                        for (int i2 = 0; i2 < 5; i2++) {
                            // The slot views are looked up again from rootView before clearing
                            // them.
                            m_imagePhoto[i2] = (ImageView) rootView.findViewById(mImage[i2]);
                            m_rlyDeletePhoto[i2] = rootView.findViewById(mRlyDelete[i2]);

                            m_imagePhoto[i2].setImageBitmap(null);
                            m_uploadImageFile[i2] = null;
                            if (m_bitmapImageFile[i2] != null) {
                                m_bitmapImageFile[i2].recycle();
                            }
                            m_bitmapImageFile[i2] = null;
                            m_rlyDeletePhoto[i2].setVisibility(View.GONE);
                        }
                        m_nCountSelectedImage = 0;
                        rootView.findViewById(R.id.lly_photos).setVisibility(View.GONE);
                        // Leaves this screen after a successful send by opening the target page
                        // with tab 1.
                        openCoupleTab();

                    }
                }).show();
            }
        });
    }

    private void openCoupleTab() {
        Bundle bundle = new Bundle();
        bundle.putInt("from", position);
        bundle.putInt("tab", 1);
        ((MainActivity) getActivity()).navigateToPage(41, bundle);
    }

    public void removePhoto() {
        // Clears and recycles the slot at m_nNeedToDeletePhoto, then shifts each later photo one
        // slot forward.
        m_imagePhoto[m_nNeedToDeletePhoto].setImageBitmap(null);
        m_uploadImageFile[m_nNeedToDeletePhoto] = null;
        if (m_bitmapImageFile[m_nNeedToDeletePhoto] != null) {
            m_bitmapImageFile[m_nNeedToDeletePhoto].recycle();
        }
        m_bitmapImageFile[m_nNeedToDeletePhoto] = null;

        // 삭제한 자리 뒤의 사진들을 한 칸씩 앞으로 당김
        for (int i = m_nNeedToDeletePhoto; i < m_nCountSelectedImage; i++) {
            if (i == m_nCountSelectedImage - 1) {
                break;
            }
            m_uploadImageFile[i] = m_uploadImageFile[i + 1];
            m_bitmapImageFile[i] = m_bitmapImageFile[i + 1];
            m_uploadImageFile[i + 1] = null;
            m_bitmapImageFile[i + 1] = null;
            m_imagePhoto[i + 1].setImageBitmap(null);
            m_imagePhoto[i].setImageBitmap(m_bitmapImageFile[i]);
        }
        // Only the last delete button is hidden, because the filled slots stay contiguous and
        // their buttons stay visible.
        m_rlyDeletePhoto[m_nCountSelectedImage - 1].setVisibility(View.GONE);
        m_nCountSelectedImage--;
    }
    @Override
    public void onFragResume(){
        super.onFragResume();
        // The title and soft input mode are set only when the activity is present; the left button
        // and the tab bar are set regardless.
        if(activity!=null) {
            super.setTitle(activity.getString(R.string.ask_proposal));
        }
        super.setLeftButton(true, R.drawable.ic_left_arrow);
        super.setTabBarVisible(true);
        if(activity!=null) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

}
