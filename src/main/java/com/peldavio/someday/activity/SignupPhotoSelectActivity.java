/*
 * Drives the sign-up step where the user fills six photo slots, slot 0 being the representative
 * photo, and then uploads them. Slot taps open an option menu; chosen images come back through
 * SelectPhotoManager into onImageReady, which checks size and duplicates before storing the file
 * in uploadFiles. Each new representative photo may be sent to a face-detection API, whose
 * thresholds come from remote text record 35, and rejected photos are cleared through a dialog.
 * The next button validates the slots, recompresses the files, uploads them with collected device
 * info, and then logs in and moves on to SignupCompleteActivity.
 */
package com.peldavio.someday.activity;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;
import retrofit2.Call;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import span.CustomTypefaceSpan;
import app.text.TextRecord;
import app.util.AppState;
import app.util.AppUtils;
import app.util.DateUtils;
import app.util.DialogHelper;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.MailHelper;
import app.util.PrefsHelper;
import app.util.PurchasePrefs;
import app.util.SelectPhotoManager;
import app.util.SomeDayPrefs;
import app.util.UserInfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;
import com.peldavio.someday.widget.CircleImageView;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import ui.dialog.DialogClickListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignupPhotoSelectActivity extends BaseActivity implements View.OnClickListener, SelectPhotoManager.ResultCallback {
    /**
     * The six-slot arrays are parallel and indexed by slot number; index 0 is the representative
     * photo, and onDestroy sets several of them to null, which is why async callbacks check them
     * before use.
     */
    private CircleImageView[] photoViews = new CircleImageView[6];
    private ImageButton[] photoButtons = new ImageButton[6];
    private TextView[] charmTextViews = new AnyTextView[6];

    private TextView firstDescriptionView, secondDescriptionView, fourthDescriptionView;
    private AnyButton nextButton;
    private Context activityContext;
    /**
     * Local file per slot that will be uploaded; a null entry means the slot is empty, and
     * validatePhotos and uploadPhotos read only this array.
     */
    private File[] uploadFiles = new File[6];
    /**
     * Source URI per slot, compared by checkDuplicatePhoto; an empty string marks a slot whose URI
     * no longer counts.
     */
    private String[] photoUris = new String[6];
    /**
     * Decoded pixel sizes per slot, filled in onImageReady and used by checkDuplicatePhoto to tell
     * whether two photos with the same URI really match.
     */
    private Integer[] photoWidths = new Integer[6];
    private Integer[] photoHeights = new Integer[6];
    /**
     * Tells the menu click handler which item list showPhotoOptions built: 0 for a filled slot 0,
     * 1 for another filled slot, 2 for an empty slot.
     */
    private int dialogOptionMode = 0;

    /**
     * callApiCount and callApiCount_max both start at 0, so analyzeFace skips detection until
     * requestCallApiCount has returned a larger maximum; filterMask -1 means mask detection is not
     * reported.
     */
    private int selectedIndex, callApiCount = 0, callApiCount_max = 0, uploadedCount = 0, filterMask = -1;
    private InstallReferrerClient referrerClient;

    /**
     * Thresholds loaded by applyConfig; the face ratios are fractions of the image width or height
     * reported by the detection API.
     */
    private double confidence, faceWidthRatio, maxFaceWidthRatio, maxFaceHeightRatio, minFaceWidthRatio, minFaceHeightRatio, faceScore;

    /**
     * Once failCount reaches failCountToShowAlert, rejection dialogs may add the extra message and
     * the customer-center button.
     */
    private int failCountToShowAlert = 4;
    private int failCount = 0;

    private AnyTextView csTextView;
    private Boolean extraMsgAvailable = false;
    /**
     * Each time the extra message is shown, extraMsgShownCount grows; when it reaches
     * faceSkipCount, analyzeFace stops calling detectFace.
     */
    private int extraMsgShownCount = 0, faceSkipCount = 3;
    private String extraMessage = "";
    private Boolean showCustomerCenterButton = false;
    private String mailMessage = "";
    private JSONObject deviceInfo;

    /**
     * A picked image must exceed this many pixels in both width and height.
     */
    private int minPhotoWidth = 350;
    /**
     * Starts at 10, so the first upload uses the default client; each timeout retry adds 10 up to
     * 30, switching later attempts to the client built with this value as its timeout.
     */
    private int uploadRetryCount = 10;
    private int downloadCount = 0;

    /**
     * Picks a power-free sample size so the decoded bitmap is roughly within the byte budget;
     * because inSampleSize shrinks each dimension, pixel count drops by its square, hence the
     * square root. Example: a 3,200,000-byte file with an 800,000 budget gives ratio 4, sqrt 2,
     * inSampleSize 2.
     */
    private BitmapFactory.Options buildDecodeOptions(long imageLength) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        int targetSize = AppState.maxCacheBytes;
        // The budget comes from AppState.maxCacheBytes, set by applyResizeConfig; it is floored at
        // 200,000 so a small or missing setting can't force heavy downsampling.
        if (targetSize < 200000)
            targetSize = 200000;

        // Files at or under the budget keep inSampleSize 1 and decode at full size.
        if (imageLength > targetSize) {
            double ratio = (imageLength * 1.0) / targetSize;
            options.inSampleSize = (int) Math.ceil(Math.sqrt(ratio));
        }

        Logger.logError("size, target_size " + imageLength + ", " + targetSize + ", options.inSampleSize :" + options.inSampleSize);

        return options;
    }

    private boolean hasStarted = false;

    /**
     * Each slot button carries its index as a string tag ("0" to "5", set in onStart), so one
     * listener serves all six slots.
     */
    private class PhotoSlotClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int index = Integer.parseInt(v.getTag().toString());
            showPhotoOptions(index);
        }
    }

    /**
     * Fetches how many face-detection calls are allowed; it is only started from loadPhotoGuide's
     * success handler, so the counts stay 0 if the guide request fails.
     */
    private void requestCallApiCount() {
        Call<com.google.gson.JsonObject> call2 = ((ApiService)ApiClient.getDefault().create(ApiService.class)).getVendorInfo("getCallApiCount_v2", UserInfo.stepCount, "2", "signup");

        showProgressDialog();

        // Both callbacks call resetDismissTimer, pairing with the showProgressDialog just above.
        call2.enqueue(new ApiCallback(this, "getCallApiCount_v2") {
            @Override
            public void onFailure(Call apiCall, Throwable error) {
                super.onFailure(apiCall, error);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                resetDismissTimer();

                // Missing keys fall back to 0, which keeps analyzeFace from calling the detector.
                callApiCount = JsonUtils.getInt(result, "counts", 0);
                callApiCount_max = JsonUtils.getInt(result, "max_count", 0);
            }
        });
    }

    /**
     * Loads the guide texts for the three description views and, on success, chains the API-count
     * request.
     */
    private void loadPhotoGuide() {
        Call<com.google.gson.JsonObject> call = ((ApiService)ApiClient.getDefault().create(ApiService.class)).getFromInfo("getWordPhoto_v2", UserInfo.stepCount, "signUpPhoto");
        showProgressDialog();

        call.enqueue(new ApiCallback(this, "getWordPhoto_v2") {

            @Override
            public void onFailure(Call apiCall, Throwable error) {
                super.onFailure(apiCall, error);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                resetDismissTimer();

                requestCallApiCount();

                JSONObject info = JsonUtils.getJsonObject(result, "info");
                firstDescriptionView.setText(JsonUtils.getString(info, "text_01"));
                secondDescriptionView.setText(JsonUtils.getString(info, "text_02"));

                // text_04 gets two fixed phrases highlighted: the first in bold, the second in
                // red, each located by its first occurrence with indexOf.
                SpannableStringBuilder signUpPhotoText = new SpannableStringBuilder(JsonUtils.getString(info, "text_04"));
                int idx_bold = JsonUtils.getString(info, "text_04").indexOf("승인불가 사진");
                int idx_color = JsonUtils.getString(info, "text_04").indexOf("스티커 효과");
                signUpPhotoText.setSpan(new StyleSpan(Typeface.BOLD), idx_bold, idx_bold + "승인불가 사진".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                signUpPhotoText.setSpan(new ForegroundColorSpan(Color.parseColor("#ff1e1d")), idx_color, idx_color + "스티커 효과".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                fourthDescriptionView.setText(signUpPhotoText);
            }
        });
    }

    /**
     * Requires both slot 0 and slot 1 to hold a file, so every upload has a representative photo
     * plus at least one more; each failure shows its own alert and returns false.
     */
    private boolean validatePhotos() {
        int photoCnt = 0;
        for (int i = 0; i < uploadFiles.length; i++) {
            if (uploadFiles[i] != null)
                photoCnt++;
        }

        Logger.logError("photoCnt : " + photoCnt);

        if (uploadFiles[0] == null) {
            Logger.logError("m_uploadBitmap[0] : null");
            AppUtils.showAlertRes(this, R.string.please_choose_representative_photo);
            return false;
        }
        if (uploadFiles[1] == null) {
            Logger.logError("m_uploadBitmap[1] : null");
            AppUtils.showAlertRes(this, R.string.please_upload_2_over_photo);
            return false;
        }

        if (photoCnt < 2) {
            AppUtils.showAlertRes(this, R.string.please_upload_2_over_photo);
            return false;
        }

        return true;
    }

    /**
     * Sends the file to face detection only while calls remain under the server-given maximum and
     * the extra message has been shown fewer than faceSkipCount times; a null file does nothing.
     */
    private void analyzeFace(File file) {

        if (file == null) {
            return;
        }

        if (callApiCount >= callApiCount_max) {
            Logger.logDebug("faceAnalysis : " + callApiCount + ", callApiCount_max : " + callApiCount_max);
        } else {
            Logger.logDebug("faceAnalysis");

            if (extraMsgShownCount<faceSkipCount) {
                detectFace(file);
            }
        }

    }

    /**
     * Reads the advertising ID on a background thread; on any exception the gps_adid key is simply
     * not added to deviceInfo.
     */
    private void fetchAdId() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String gps_adid = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext()).getId();

                    // deviceInfo is written from this worker thread and the referrer callback and
                    // read in uploadPhotos, so every access locks on the object itself.
                    synchronized (deviceInfo) {
                        deviceInfo.put("gps_adid", gps_adid);
                    }
                    Logger.logError("gps_adid" + gps_adid);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });


    }

    /**
     * Stores the install referrer string into deviceInfo; the connection is ended after any setup
     * response, and only the OK code reads the referrer.
     */
    private void fetchInstallReferrer() {
        referrerClient = InstallReferrerClient.newBuilder(this).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerClient.InstallReferrerResponse.OK:
                        try {
                            ReferrerDetails response = referrerClient.getInstallReferrer();
                            if (response == null)
                                break;

                            String installReferrer = response.getInstallReferrer();
                            synchronized (deviceInfo) {
                                deviceInfo.put("referrer", installReferrer);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        break;
                }
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });

    }

    /**
     * Detects that the newly picked photo in selectedIndex has the same URI as another slot and
     * nearly the same size; on a match it clears the URI, shows an alert, and returns true so
     * onImageReady won't store the file.
     */
    private boolean checkDuplicatePhoto() {
        String curtUri =  photoUris[selectedIndex];

        for (int m = 0; m < photoUris.length; m++) {
            if (DateUtils.isEmpty(photoUris[m]))
                continue;

            if (m != selectedIndex && photoUris[m].equals(curtUri)) {

                // Sizes are taken relative to the new photo. Example: widths 1000 and 850 give
                // (1000-850)/1000 = 0.15, within 20%, so if heights are also close the photos
                // count as duplicates; 1000 and 700 give 0.3 and count as different.
                int c_width0 = photoWidths[selectedIndex];
                int c_height0 = photoHeights[selectedIndex];

                // If the other slot's size was never recorded, the photos can't be compared and
                // are treated as different.
                if (photoWidths[m] == null || photoHeights[m] == null) {
                    return false;
                }
                int c_width1 = photoWidths[m];
                int c_height1 = photoHeights[m];

                double w = 1.0;
                double w_lev0 = ((c_width0 - c_width1) * w) / c_width0;
                double w_lev1 = ((c_height0 - c_height1) * w) / c_height0;

                // sizes differing by more than 20% are treated as different photos
                if ((w_lev0 > w * 0.2 || w_lev0 < -w * 0.2) || (w_lev1 > w * 0.2 || w_lev1 < -w * 0.2)) {
                    return false;
                }

                photoUris[selectedIndex] = "";
                DialogHelper dh = new DialogHelper();
                // Closing the alert resets the slot's view to the empty placeholder, undoing the
                // bitmap onImageReady had already shown.
                dh.setCloseListener(new DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        photoViews[selectedIndex].setImageBitmap(null);
                        Picasso.get().load(R.drawable.bg_photo_empty).into(photoViews[selectedIndex]);
                    }
                });
                dh.showAlert(this, "동일한 사진은 1장만 등록해 주세요.");
                return true;

            }
        }

        return false;
    }

    /**
     * Copies face-detection thresholds and dialog options from the JSON in text record 35; a null
     * record or unparsable JSON leaves all current values.
     */
    private void applyConfig(TextRecord textRecord) {
        if (textRecord != null) {
            try {
                JSONObject configObject = new JSONObject(textRecord.getValueText());
                // optDouble yields NaN for a missing key, and every comparison with NaN is false,
                // so a missing ratio disables the face-size check that uses it.
                confidence = configObject.optDouble("confidence");
                faceWidthRatio = configObject.optDouble("value_1");
                maxFaceWidthRatio = configObject.optDouble("value_2_1");
                maxFaceHeightRatio = configObject.optDouble("value_2_2");
                minFaceWidthRatio = configObject.optDouble("value_3_1");
                minFaceHeightRatio = configObject.optDouble("value_3_2");
                faceScore = configObject.optDouble("face_score");
                filterMask = configObject.optInt("filter_mask", -1);
                failCountToShowAlert = configObject.optInt("failCountToShowAlert", 4);
                faceSkipCount = configObject.optInt("cntToSkip", 3);
                extraMsgAvailable = configObject.optBoolean("extraMsgAvailable", false);
                extraMessage = configObject.optString("extraMessageForInvalidPhoto", "\n\n※ 현재 얼굴 인식 AI 시스템이 작동되어 부적합한 사진을 알려드립니다.\n\n일부 사진은 손가락으로 확대/축소, 위치 조정 등을 해보시면 통과될 수도 있습니다.");
                showCustomerCenterButton = configObject.optBoolean("showCustomerCenterButton", false);
                mailMessage = configObject.optString("messageToPreFilled", "* 회원님의 휴대폰 번호 :\n\n* 회원님이 등록하시려는 사진을 첨부해 주세요.");

            } catch (JSONException e) {

            }
        }
    }

    /**
     * Sets the global byte budget read by buildDecodeOptions from text record 66, defaulting to
     * 800,000 when the key is absent; parse errors leave the budget unchanged.
     */
    private static void applyResizeConfig(TextRecord textRecord) {
        if (textRecord != null) {
            try {
                JSONObject configObject = new JSONObject(textRecord.getValueText());
                AppState.maxCacheBytes = configObject.optInt("resize_target_size", 800000);
            } catch (Exception e) {

            }
        }
    }

    private void sendCustomerCenterMail(String mailText, View v) {
        MailHelper.Companion.sendMail(activityContext, "썸데이 - 회원가입시 사진 등록 문의", mailText);
    }

    /**
     * Builds the customer-center hint from text record 71: phrases in bold_arr are bolded, phrases
     * in color_1_arr take color_1, and a fixed phrase is colored and underlined; tapping the view
     * opens a mail draft with mail_body.
     */
    private void showSignupMailText(TextRecord textRecord) {
        if (textRecord != null) {
            try {
                JSONObject conf = new JSONObject(textRecord.getValueText());
                JSONObject mailObject = conf.optJSONObject("signup_photo_mail");
                if (csTextView != null && mailObject != null) {
                    String msg = mailObject.optString("text");
                    String mailBody = mailObject.optString("mail_body");
                    Typeface boldTypeface = AppUtils.getTypeface(this, AppUtils.fontStyleBold);

                    JSONArray array = mailObject.optJSONArray("bold_arr");
                    SpannableStringBuilder sb_4 = new SpannableStringBuilder(msg);
                    // Each phrase is styled at its first occurrence in msg only.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        String text = array.optString(i);
                        sb_4.setSpan(new CustomTypefaceSpan("", boldTypeface), msg.indexOf(text), msg.indexOf(text) + text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }

                    String color_1 = mailObject.optString("color_1", "#c73053");
                    array = mailObject.optJSONArray("color_1_arr");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        String text = array.optString(i);
                        sb_4.setSpan(new ForegroundColorSpan(Color.parseColor(color_1)), msg.indexOf(text), msg.indexOf(text) + text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    }

                    if (msg.contains("고객센터 메일")) {
                        int idx = msg.indexOf("고객센터 메일");
                        sb_4.setSpan(new ForegroundColorSpan(Color.parseColor("#41beff")), idx, idx + "고객센터 메일".length(), 0);
                        sb_4.setSpan(new UnderlineSpan(), idx, idx + "고객센터 메일".length(), 0);
                    }

                    csTextView.setText(sb_4);
                    csTextView.setOnClickListener(v -> sendCustomerCenterMail(mailBody, v));

                }
            } catch (JSONException e) {

            }
        }
    }

    /**
     * Downloads a previously chosen remote image and saves it as index.jpg in the app's files
     * directory, so restored slots have a local file in uploadFiles just like freshly picked ones.
     */
    private void downloadRemotePhoto(String remoteURL, final int index) {
        Logger.logError("makeFileFromRemoteURL : " + index);

        Target gcbt = new Target() {
            @Override
            public void onPrepareLoad(Drawable drawable) {

            }

            @Override
            public void onBitmapFailed(Exception e, Drawable drawable) {
                e.printStackTrace();
                resetDismissTimer();
                Logger.logException(e);
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                // uploadFiles is set to null in onDestroy, so a late download after the activity
                // is gone is ignored.
                if (uploadFiles == null)
                    return;
                Logger.logError("from : " + from);
                File saveDir = (File)SignupPhotoSelectActivity.this.getApplicationContext().getFilesDir();
                File file = new File(saveDir, index + ".jpg");
                try {
                    OutputStream fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.flush();
                    fos.close();
                    // The slot is filled only after the JPEG was written; on a write error it
                    // stays null and validatePhotos will treat it as empty.
                    uploadFiles[index] = file;

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // uploadedCount is compared with downloadCount, which onStart counted up before
                // starting each download, so resetDismissTimer runs once the last successful
                // download finishes.
                uploadedCount++;
                Logger.logError("onBitmapLoaded : " + uploadedCount + " / " + downloadCount);
                if (uploadedCount == downloadCount) {
                    resetDismissTimer();

                }
            }
        };

        // Picasso keeps only a weak reference to a Target, so storing it as the view's tag keeps
        // it from being collected before the bitmap arrives.
        Picasso.get().load(remoteURL).into(gcbt);
        photoViews[index].setTag(gcbt);
    }

    /**
     * Records the tapped slot in selectedIndex and shows a menu whose items depend on whether the
     * slot is filled and whether it is slot 0; dialogOptionMode records which list was built.
     */
    private void showPhotoOptions(int index) {
        SelectPhotoManager.getInstance().init(this, this);
        selectedIndex = index;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        String menuChangeRepresent = getString(R.string.change_to_representative_picture);
        String menuOption2 = getString(R.string.photo_option_2);
        String menuOption3 = getString(R.string.photo_option_3);
        String menuCancel = getString(R.string.cancel);

        String[] items = null;
        if (uploadFiles[index] != null) {
            if (index == 0) {
                items = new String[] { menuOption2, menuOption3, menuCancel};
                dialogOptionMode = 0;
            } else {
                items = new String[] { menuChangeRepresent, menuOption2, menuOption3, menuCancel};
                dialogOptionMode = 1;
            }
        } else {
            items = new String[] { menuOption2, menuCancel};
            dialogOptionMode = 2;
        }
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Menu item positions differ by mode, so each branch checks both: the
                // make-representative item exists only in mode 1, the gallery item is item 0 in
                // modes 0 and 2 but item 1 in mode 1, and the clear item is item 1 in mode 0 or
                // item 2 in mode 1; cancel matches no branch.
                if (item == 0 && dialogOptionMode == 1) {
                    // Swaps the selected slot's file with slot 0, showing each file in the other's
                    // view, then treats slot 0 as selected and re-checks the new representative
                    // face.
                    File tmpFile = uploadFiles[0];

                    Picasso.get().load(uploadFiles[0]).into(photoViews[selectedIndex]);
                    uploadFiles[0] = uploadFiles[selectedIndex];

                    Picasso.get().load(uploadFiles[0]).into(photoViews[0]);
                    uploadFiles[selectedIndex] = tmpFile;

                    selectedIndex = 0;
                    analyzeFace(uploadFiles[0]);

                } else if (item == 0 && (dialogOptionMode == 0 || dialogOptionMode == 2) ||
                    item == 1 && dialogOptionMode == 1) {
                    SelectPhotoManager manager = SelectPhotoManager.getInstance();
                    manager.init(SignupPhotoSelectActivity.this, SignupPhotoSelectActivity.this);
                    manager.openGallery(index == 0, 1);

                } else if (item == 1 && dialogOptionMode == 0 || item == 2 && dialogOptionMode == 1) {
                    clearSelectedPhoto();
                }
            }
        });

        builder.show();

    }

    /**
     * Empties the slot in selectedIndex: placeholder image, no file, and empty URI so the
     * duplicate check ignores it.
     */
    public void clearSelectedPhoto() {
        Picasso.get().load(R.drawable.bg_photo_empty).into(photoViews[selectedIndex]);

        uploadFiles[selectedIndex] = null;
        photoUris[selectedIndex] = "";
    }

    @Override
    public void onImageReady(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            photoViews[selectedIndex].setImageBitmap(null);
            uploadFiles[selectedIndex] = null;
            return;
        }

        BitmapFactory.Options options = AppUtils.getImageBounds(this, Uri.fromFile(file));
        Log.d("SomeDay", "options.outWidth : " + options.outWidth);
        Log.d("SomeDay", "options.outHeight : " + options.outHeight);

        // Sizes are recorded before the minimum-size check so checkDuplicatePhoto can compare
        // them.
        photoWidths[selectedIndex] = options.outWidth;
        photoHeights[selectedIndex] = options.outHeight;

        // Both dimensions must exceed minPhotoWidth; a 400x300 image is rejected because 300 <=
        // 350, and the slot keeps whatever file it had before.
        if (options.outWidth <= minPhotoWidth || options.outHeight <= minPhotoWidth) {
            DialogHelper dh = new DialogHelper();
            dh.showAlert(this, getString(R.string.please_photo_width_01));
            return;
        }

        photoViews[selectedIndex].setImageBitmap(bitmap);

        if (checkDuplicatePhoto()) {
            return;
        }

        // The file is stored only after passing the size and duplicate checks, and only slot 0 is
        // sent for face analysis.
        uploadFiles[selectedIndex] = file;

        if (selectedIndex == 0)
            analyzeFace(file);
    }

    @Override
    public void onError(int resultCode) {
        if (resultCode == 3001) {
            DialogHelper.showConfirmMessage(this, "사진 용량 제한", "사진 용량 2MB 초과");
        }

        photoUris[selectedIndex] = "";
    }

    @Override
    public void onContentReady() {
        super.onContentReady();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.logDebugDefault("requestCode : " + requestCode);
        Logger.logDebugDefault("resultCode : " + resultCode);
        Logger.logDebugDefault("data : " + data);

        if (appHelper != null) {
            appHelper.logActivity("photo_manager", "onActivityResult code : " + resultCode);
        }

        // Cancelled or failed results are ignored, leaving the slot as it was.
        if (resultCode != RESULT_OK)
            return;

        // For request code 2 the returned content URI is saved for the duplicate check before
        // SelectPhotoManager processes the same result.
        if (requestCode == 2) {
            if (data == null) {
                new CustomDialog.Builder(activityContext)
                        .contentColor(ContextCompat.getColor(this, R.color.text_black_4))
                        .content("사진을 가져오는 동안 오류가 발생하였습니다.")
                        .positiveTextRes(R.string.confirm)
                        .show();
                return;
            }
            if (data.getData() == null) {
                new CustomDialog.Builder(activityContext)
                        .contentColor(ContextCompat.getColor(this, R.color.text_black_4))
                        .content("사진을 가져오는 동안 오류가 발생하였습니다.")
                        .positiveTextRes(R.string.confirm)
                        .show();
                return;
            }
            String realPath = data.getData().toString();
            photoUris[selectedIndex] = realPath;
        }

        // Both request codes are handed to SelectPhotoManager, re-initialized with this activity
        // because the singleton may have been reset; it then calls onImageReady or onError.
        if (requestCode == 69 || requestCode == 2) {
            SelectPhotoManager manager = SelectPhotoManager.getInstance();
            manager.init(this, this);
            manager.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        for (int i=0; i<uploadFiles.length; i++) {
            UserInfo.cacheFiles[i] = uploadFiles[i];
        }

        if (AppState.hasPendingSync)
            startActivity(new Intent(this, SignupInterviewActivity.class));
        else
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        app.analytics.logEvent("screen_signup_photo", null);
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton)
            uploadPhotos();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_photo_select);
        activityContext = this;
        // deviceInfo must exist before the two fetches start, since both lock on and write into
        // it.
        deviceInfo = new JSONObject();

        fetchInstallReferrer();
        fetchAdId();
    }

    @Override
    public void onDestroy() {
        // Arrays are nulled before clearing the photo folder so pending network and image
        // callbacks see null and return early.
        SelectPhotoManager manager = SelectPhotoManager.getInstance();
        if (manager != null) {
            try {
                photoViews = null;
                photoUris = null;
                uploadFiles = null;
                manager.clearPhotoFolder();
            }
            catch (Exception e) {
                Logger.logException(e);
                e.printStackTrace();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs on every return to the screen, but the views, listeners, observers and
        // downloads must be set up only once.
        if (hasStarted) {
            return;
        }

        hasStarted = true;
        TextView titleTextView = findViewById(R.id.tv_ab_title);
        titleTextView.setText(R.string.signup);

        View leftButton = findViewById(R.id.ib_ab_left);
        leftButton.setVisibility(View.GONE);
        findViewById(R.id.fly_right_btn).setVisibility(View.GONE);
        findViewById(R.id.ATV_report).setVisibility(View.GONE);

        View photoSlot1 = (View)findViewById(R.id.include_photo_01);
        View photoSlot2 = (View)findViewById(R.id.include_photo_02);
        View photoSlot3 = (View)findViewById(R.id.include_photo_03);
        View photoSlot4 = (View)findViewById(R.id.include_photo_04);
        View photoSlot5 = (View)findViewById(R.id.include_photo_05);
        View photoSlot6 = (View)findViewById(R.id.include_photo_06);

        View repPhotoTagView = (View)photoSlot1.findViewById(R.id.ATV_bottom_tag);
        repPhotoTagView.setVisibility(View.VISIBLE);

        photoViews[0] = (CircleImageView)photoSlot1.findViewById(R.id.iv_photo1);
        photoViews[1] = (CircleImageView)photoSlot2.findViewById(R.id.iv_photo1);
        photoViews[2] = (CircleImageView)photoSlot3.findViewById(R.id.iv_photo1);
        photoViews[3] = (CircleImageView)photoSlot4.findViewById(R.id.iv_photo1);
        photoViews[4] = (CircleImageView)photoSlot5.findViewById(R.id.iv_photo1);
        photoViews[5] = (CircleImageView)photoSlot6.findViewById(R.id.iv_photo1);

        charmTextViews[0] = (TextView)photoSlot1.findViewById(R.id.tv_charm_01);
        charmTextViews[1] = (TextView)photoSlot2.findViewById(R.id.tv_charm_01);
        charmTextViews[2] = (TextView)photoSlot3.findViewById(R.id.tv_charm_01);
        charmTextViews[3] = (TextView)photoSlot4.findViewById(R.id.tv_charm_01);
        charmTextViews[4] = (TextView)photoSlot5.findViewById(R.id.tv_charm_01);
        charmTextViews[5] = (TextView)photoSlot6.findViewById(R.id.tv_charm_01);

        photoButtons[0] = (ImageButton)photoSlot1.findViewById(R.id.ib_photo1);
        photoButtons[1] = (ImageButton)photoSlot2.findViewById(R.id.ib_photo1);
        photoButtons[2] = (ImageButton)photoSlot3.findViewById(R.id.ib_photo1);
        photoButtons[3] = (ImageButton)photoSlot4.findViewById(R.id.ib_photo1);
        photoButtons[4] = (ImageButton)photoSlot5.findViewById(R.id.ib_photo1);
        photoButtons[5] = (ImageButton)photoSlot6.findViewById(R.id.ib_photo1);

        nextButton = (AnyButton)findViewById(R.id.ABtn_next);
        nextButton.setOnClickListener(this);


        firstDescriptionView = (TextView)findViewById(R.id.txtDescription01);
        secondDescriptionView = (TextView)findViewById(R.id.txtDescription02);
        fourthDescriptionView = (TextView)findViewById(R.id.txtDescription04);

        PhotoSlotClickListener listener = new PhotoSlotClickListener();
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

        csTextView = findViewById(R.id.ATV_cs_1);
        // Text record 35 supplies the face-detection settings; the observer reapplies them
        // whenever the record changes.
        viewModel.getTextRecord(35).observe(this, given -> applyConfig((TextRecord)given));

        PrefsHelper preferenceHelper = new PrefsHelper(this);
        String star_link = preferenceHelper.getString("link", "-1");
        // A stored link value of "18" is consumed (reset to "-1") and opens the couple review
        // screen over this one.
        if(star_link.equals("18")){
            preferenceHelper.putString("link","-1");
            startActivity(new Intent(this, CoupleReviewContainer.class));
        }

        app.checkAvailablePopup("signup_photo", 0, false, 0, 0, 0);

        loadPhotoGuide();

        // Restores previously chosen photos: each non-empty answer is shown in its slot and also
        // downloaded to a local file, and downloadCount is increased before each download so
        // onBitmapLoaded can tell when the last one finishes.
        showProgressDialog();
        for (int i = 0; i < UserInfo.answers.length; i++) {
            if (UserInfo.answers[i] != null && UserInfo.answers[i].length() > 0) {
                Picasso.get().load(UserInfo.answers[i]).into(photoViews[i]);
                downloadCount++;
                downloadRemotePhoto(UserInfo.answers[i], i);
            }
        }

        viewModel.getTextRecord(66).observe(this, given -> applyResizeConfig((TextRecord)given));

        viewModel.getTextRecord(71).observe(this, given -> showSignupMailText((TextRecord)given));

    }

    /**
     * Uploads the file as a multipart image to a separate face-detection endpoint and judges the
     * result against the thresholds from applyConfig, showing a rejection dialog that clears the
     * selected slot when any rule fails.
     */
    private void detectFace(File file) {
        if (Logger.debugEnabled)
            Logger.logError("scanFace0 : size : "  + Integer.parseInt(String.valueOf(file.length() / 1024)));

        ApiService apiService = (ApiService)ApiClient.forBaseUrl("https://apis.openapi.sk.com").create(ApiService.class);

        showProgressDialog();

        RequestBody fileBody = RequestBody.create(file, MediaType.parse("image/*"));
        MultipartBody.Part imagePart = MultipartBody.Part.createFormData("image", file.getName(), fileBody);
        Call<com.google.gson.JsonObject> call = apiService.detectFace(imagePart);

        call.enqueue(new ApiCallback(app, "skFaceDetect") {

            @Override
            public void onFailure(Call apiCall, Throwable error) {
                super.onFailure(apiCall, error);
                resetDismissTimer();
            }

            @Override
            public void onEmptyResult() {
                super.onEmptyResult();
                resetDismissTimer();
                if (photoViews == null)
                    return;

                Logger.logError("face not found ! !");
                failCount++;

                String skipText = "";
                skipText += "\n- 얼굴 정면이 온전하게 나온 사진";
                if (!DateUtils.isEmpty(skipText)) {
                    String msgText = "소개팅 앱에서는 프로필 사진이 가장 중요합니다. \n\n대표 사진을 아래와 같은 사진으로 등록해 주세요.\n" + skipText;

                    // From the failCountToShowAlert-th failure on, the extra message is appended
                    // if enabled, and each showing moves analyzeFace closer to its skip limit;
                    // with defaults 4 and 3, failures 4, 5 and 6 show it and later photos are no
                    // longer checked.
                    if (failCount>=failCountToShowAlert && extraMsgAvailable) {
                        msgText += extraMessage;
                        extraMsgShownCount++;
                    }

                    CustomDialog.Builder builder = new CustomDialog.Builder(activityContext)
                            .contentColor(ContextCompat.getColor(activityContext, R.color.text_black_4))
                            .content(msgText)
                            .positiveText("확인")
                            .onPositive(new CustomDialog.ButtonListener() {
                                @Override
                                public void onClick(CustomDialog d, DialogAction which) {
                                    clearSelectedPhoto();
                                }
                            });

                    if (showCustomerCenterButton && failCount>=failCountToShowAlert) {
                        builder.negativeText("고객센터 문의하기")
                                .onNegative(new CustomDialog.ButtonListener() {
                                    @Override
                                    public void onClick(CustomDialog d, DialogAction which) {
                                        clearSelectedPhoto();

                                        String sendMailText = mailMessage;

                                        MailHelper.Companion.sendMail(activityContext, "썸데이 - 회원가입시 사진 등록 문의", sendMailText);
                                    }
                                });
                    }

                    builder.cancelable(false);

                    builder.show();
                }

            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);

                Logger.logError("scanFace0");

                resetDismissTimer();

                // A null result or a destroyed activity (photoViews null) ends handling after the
                // timer reset.
                if (result == null || photoViews == null)
                    return;

                double score = 0, width =0, height =0;
                boolean fail = false;
                String skipText = "";

                double imageWidth = result.optDouble("image_width");
                double imageHeight = result.optDouble("image_height");

                JSONArray facesObject = JsonUtils.getJsonArray(result, "faces");
                // No faces at all marks the photo as failed and adds the full-face guidance line.
                if (facesObject == null || facesObject.length() < 1)  {
                    fail = true;
                    skipText += "\n- 얼굴 정면이 온전하게 나온 사진";
                }

                // With several faces, only faces wider than faceWidthRatio of the image width are
                // counted; two or more such faces add a group-photo line, but this alone does not
                // set fail or raise failCount.
                if (facesObject != null && facesObject.length() > 1) {
                    int wCount = 0;
                    for (int i = 0; i < facesObject.length(); i++) {
                        JSONObject obj = facesObject.optJSONObject(i);
                        JSONObject rect = obj.optJSONObject("face_box");

                        width = rect.optInt("faceWidth");
                        height = rect.optInt("faceHeight");

                        double w = width/imageWidth;

                        Logger.logDebug("width : " + (int) width + ", w : " + w);
                        if (w > faceWidthRatio) {
                            wCount++;
                        }
                    }

                    if (wCount > 1) {
                        skipText += "\n- 여러 명과 함께 찍은 사진 X";
                    }
                }

                JSONObject face = null;
                // The first face in the list is judged by size. Example: in a 1000-pixel-wide
                // image a 600-pixel face gives w = 0.6, failing as too large if maxFaceWidthRatio
                // is 0.5; too small requires both w and h at or under their minimums.
                if (!fail) {
                    face = facesObject.optJSONObject(0);
                    JSONObject faceObject = face.optJSONObject("face_box");
                    score = face.optDouble("face_score");
                    width = faceObject.optInt("faceWidth");
                    height = faceObject.optInt("faceHeight");


                    double w = width/imageWidth;
                    double h = height/imageHeight;
                    if (w >= maxFaceWidthRatio || h >= maxFaceHeightRatio ) {
                        skipText += "\n- 얼굴만 부각 X";
                        fail = true;
                    }

                    w = width/imageWidth;
                    h = height/imageHeight;
                    if (w <= minFaceWidthRatio && h <= minFaceHeightRatio ) {
                        skipText += "\n- 얼굴 정면 위주의 상반신 사진";
                        fail = true;
                    }
                }

                // Attributes are checked only when no other rule produced text, which also
                // guarantees face is set; these lines reject the photo without raising failCount,
                // and a mask is reported only when filterMask is 1.
                if (skipText.equals("")) {
                    String attribute = face.optString("attribute", "");
                    if (attribute.equals("sunglasses")) {
                        skipText += "\n- 선그라스 착용 X";
                    } else if (attribute.equals("mask") && filterMask == 1) {
                        skipText += "\n- 마스크 착용 X";
                    } else if (attribute.equals("occlusion") || attribute.equals("blur") || attribute.equals("not-face")) {
                        skipText += "\n- 얼굴 정면이 온전하게 나온 사진";
                    }
                }

                if (fail)
                    failCount++;

                // A dialog appears whenever any guidance text was collected, not only when fail is
                // set.
                if (!DateUtils.isEmpty(skipText)) {
                    String msgText = "소개팅 앱에서는 프로필 사진이 가장 중요합니다. \n\n대표 사진을 아래와 같은 사진으로 등록해 주세요.\n" + skipText;

                    if (failCount>=failCountToShowAlert && extraMsgAvailable) {
                        msgText += extraMessage;
                        extraMsgShownCount++;
                    }

                    CustomDialog.Builder builder = new CustomDialog.Builder(activityContext)
                            .contentColor(ContextCompat.getColor(activityContext, R.color.text_black_4))
                            .content(msgText)
                            .positiveText("확인")
                            .onPositive(new CustomDialog.ButtonListener() {
                                @Override
                                public void onClick(CustomDialog d, DialogAction which) {
                                    clearSelectedPhoto();
                                }
                            });

                    // The customer-center button appears only after enough failures and when
                    // enabled; it also clears the slot before opening a mail draft prefilled with
                    // mailMessage.
                    if (showCustomerCenterButton && failCount>=failCountToShowAlert) {
                        builder.negativeText("고객센터 문의하기")
                                .onNegative(new CustomDialog.ButtonListener() {
                                    @Override
                                    public void onClick(CustomDialog d, DialogAction which) {
                                        clearSelectedPhoto();

                                        String sendMailText = mailMessage;

                                        MailHelper.Companion.sendMail(activityContext, "썸데이 - 회원가입시 사진 등록 문의", sendMailText);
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
     * Validates the slots, recompresses each file in place, and uploads all of them in one
     * multipart request together with the user number and the device info JSON.
     */
    private void uploadPhotos() {
        if (!validatePhotos()) {
            return;
        }

        UserInfo.flagged = true;


        ArrayList<MultipartBody.Part> files = new ArrayList<>();
        int realCount = 0;
        for (int i = 0; i < uploadFiles.length; i++) {
            File file = uploadFiles[i];
            if (file == null)
                continue;

            try {
                // Each file is decoded with the size-based sample factor and rewritten as JPEG at
                // the same path, so the uploaded file is the shrunken one.
                BitmapFactory.Options options = buildDecodeOptions( file.length());
                Bitmap bitmap = BitmapFactory.decodeFile(uploadFiles[i].getAbsolutePath(), options);

                FileOutputStream fos = new FileOutputStream(uploadFiles[i].getAbsolutePath());
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.flush();
                fos.close();

            } catch (IOException e) {
                appHelper.logActivity("exception", "signup photo file not found");
                e.printStackTrace();
            }

            RequestBody fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), uploadFiles[i]);
            // Parts are numbered by filled slots, not slot index: files in slots 0, 1 and 3 become
            // photo1, photo2 and photo3.
            files.add(MultipartBody.Part.createFormData("photo" + (++realCount), uploadFiles[i].getName(), fileBody));
        }

        ApiService service;
        // After one timeout retry uploadRetryCount is 20, so the second and later attempts use a
        // client built for a fixed URL with that timeout value; the choice of URL follows
        // Logger.debugEnabled.
        if (uploadRetryCount > 10) {
            boolean flag = Logger.debugEnabled;
            String url;
            if (flag)
                url = "https://dev.photo-api.example";
            else
                url = "https://photo-api.example/";

            service = (ApiService)ApiClient.withTimeout(url, uploadRetryCount).create(ApiService.class);
        } else {
            service = (ApiService)ApiClient.getDefault().create(ApiService.class);
        }

        String userNo = "" + SomeDayPrefs.getUserNo(activityContext);
        String deviceInfo2 = "";
        if (deviceInfo != null) {
            // Locked because the ad-ID and referrer callbacks may still be writing into
            // deviceInfo.
            synchronized (deviceInfo) {
                deviceInfo2 = deviceInfo.toString();
            }
        }

        Call<com.google.gson.JsonObject> call = service.uploadPhotos(
                RequestBody.create(MediaType.parse("text/plain"), "signup_step1_v2"),
                RequestBody.create(MediaType.parse("text/plain"), userNo),
                UserInfo.flagged ? 1 : 0,
                files,
                RequestBody.create(MediaType.parse("text/plain"), "" + 6),
                RequestBody.create(MediaType.parse("text/plain"), deviceInfo2)
        );
        showProgressDialog();

        call.enqueue(new ApiCallback(app, "signup_step1_v2") {
            @Override
            public void onFailure(Call apiCall, Throwable error) {
                super.onFailure(apiCall, error);
                resetDismissTimer();

                // Only timeouts offer a retry: closing the alert raises uploadRetryCount by 10
                // (20, then 30, capped there) and calls uploadPhotos again, which recompresses the
                // files once more.
                if (error instanceof SocketTimeoutException) {
                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.setCloseListener(new DialogClickListener() {

                        @Override
                        public void onClick(DialogInterface d, int which) {
                            if (uploadRetryCount<30) {
                                uploadRetryCount += 10;
                            }

                            uploadPhotos();
                        }
                    });
                    dialogHelper.showAlert(activityContext, "다시 시도하기");
                }
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                resetDismissTimer();
                int resultValue = result.optInt("result_value", -1);
                String msg = result.optString("msg", "");
                // result_value 2 stops the flow here, showing the server's message if one was
                // sent.
                if (resultValue == 2) {
                    if (!msg.equals("")) {
                        new DialogHelper().showAlert(activityContext, msg);
                    }
                    return;
                }

                // Any other result logs in with the stored password; SignupMessageHandler receives
                // the outcome.
                PurchasePrefs purchasePreferenceStorage = new PurchasePrefs(SignupPhotoSelectActivity.this);
                SharedPreferences preferences = purchasePreferenceStorage.getPrefs();
                String password = preferences.getString("password", "");
                app.login(UserInfo.nameText, password, true, new SignupMessageHandler(SignupPhotoSelectActivity.this));
            }
        });
    }

    /**
     * Receives the login result; it holds the activity weakly so a pending message does not keep a
     * destroyed activity alive, and does nothing once it is gone.
     */
    private static class SignupMessageHandler extends Handler {
        private final WeakReference activityRef;

        SignupMessageHandler(SignupPhotoSelectActivity act) {
            activityRef = new WeakReference(act);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SignupPhotoSelectActivity act = (SignupPhotoSelectActivity)activityRef.get();
            if (act != null) {
                act.resetDismissTimer();
                // Codes 0 and 6 both open the sign-up completion screen; every other code is only
                // logged and the user stays on this screen.
                switch (msg.what) {
                    case 0:
                    case 6:
                        act.startActivity(new Intent(act, SignupCompleteActivity.class));
                        Log.i("SomeDay", "onComplete()->SignupCompleteActivity.class");
                        return;
                    default:
                        Logger.logCrashlytics("login from SignupPhotoSelectActivity msg is " + msg.what);
                        return;
                }

            }

        }
    }


}
