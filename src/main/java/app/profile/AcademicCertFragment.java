/*
 * Lets a user complete an academic certification either by an email code or by uploading a photo
 * of a certificate. Tapping the receive button sends the typed mail address to the server, shows
 * the reply message and reveals the code input row; the confirm button then sends the typed code
 * together with that stored address for checking. The photo path opens the gallery through
 * SelectPhotoManager, gets the picked file back in onImageReady, shrinks it in place and uploads
 * it as a multipart request along with the stored mail address. Each request shows a loading
 * indicator before it is enqueued and calls resetDismissTimer in both its success and failure
 * callbacks.
 */
package app.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.CustomDialog;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppState;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.SelectPhotoManager;
import app.util.UserInfo;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import retrofit2.Call;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class AcademicCertFragment extends BaseFragment implements View.OnClickListener, SelectPhotoManager.ResultCallback {
    private AnyTextView descriptionView;
    private EditText mailInput;
    private EditText certNumInput;
    /**
     * Address stored by requestCertCode; checkCertCode and onImageReady send this value rather
     * than re-reading the input field, so it stays empty until a code has been requested.
     */
    private String mailAddress = "";

    public static AcademicCertFragment newInstance(int position, Bundle parameters) {
        AcademicCertFragment fragment = new AcademicCertFragment();
        // The parameters go into the arguments bundle, while the position is assigned straight to
        // the inherited field.
        fragment.setArguments(parameters);
        fragment.position = position;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_academic_certification, container, false);
        super.initFragment(rootView, inflater, container);

        super.setTitle(getString(R.string.academic_certification));
        super.setLeftButton(true, R.drawable.ic_left_arrow);
        screenName = "AcademicCertificationFragment";

        // Pan mode shifts the window instead of resizing it when the keyboard opens, so the
        // focused input stays visible.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return rootView;
    }


    @Override
    public void initViews(View rootView) {
        mailInput = (EditText) rootView.findViewById(R.id.et_mail);
        certNumInput = (EditText) rootView.findViewById(R.id.et_certi_num);

        TextView tvIssue = (TextView) rootView.findViewById(R.id.tv_issue);
        String issueStr = tvIssue.getText().toString();
        // The substring runs from 0 to the full length, so the whole issue text is restyled in
        // blue at the view's current text size; the underline added next makes it read as a link,
        // and tapping it opens the store page.
        SpannableStringBuilder issueSpannableBuilder = AppUtils.createStyledText(issueStr.substring(0, issueStr.length()), 0, 0xff22a8ee, (int) (tvIssue.getTextSize()));
        issueSpannableBuilder.setSpan(new UnderlineSpan(), 0, issueStr.length(), 0);
        tvIssue.setText(issueSpannableBuilder);

        descriptionView = (AnyTextView) rootView.findViewById(R.id.ATV_description);
        String desc = getString(R.string.academic_certification_tip2_2);
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(desc);
        StyleSpan boldSpan = new StyleSpan(android.graphics.Typeface.BOLD);
        // Bolds the first eight characters of the tip; flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so
        // text typed at either edge would not take the bold style.
        spannableBuilder.setSpan(boldSpan, 0, 8, 33);
        descriptionView.setText(spannableBuilder);

        rootView.findViewById(R.id.tv_issue).setOnClickListener(this);
        rootView.findViewById(R.id.ib_publish).setOnClickListener(this);
        rootView.findViewById(R.id.ib_certinum_recv).setOnClickListener(this);
        rootView.findViewById(R.id.ib_confirm).setOnClickListener(this);
    }

    private void requestCertCode() {
        // Saved before the checks, so the field holds the last typed text even when the checks
        // below reject it.
        mailAddress = mailInput.getText().toString();
        // An empty field and a bad format each show an alert and return before any request is
        // built.
        if (mailAddress.equals("")) {
            AppUtils.showAlertRes(getActivity(), R.string.please_input_college_mail_account);
            return;
        }

        if (!AppUtils.isValidEmail(mailAddress)) {
            AppUtils.showAlertRes(getActivity(), R.string.confirm_email_format);
            return;
        }

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = apiService.sendCertEmail("requestCertCode",
                UserInfo.stepCount,
                mailAddress,
                1);

        showLoading();

        call.enqueue(new ApiCallback(activity, "requestCertCode") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                resetDismissTimer();
                String message = json.optString("message");

                new CustomDialog.Builder(activity)
                        .setMessageColor(ContextCompat.getColor(activity, R.color.text_black_4))
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.confirm)
                        .show();

                // Revealing the code row on success is what shows the field that checkCertCode
                // reads.
                rootView.findViewById(R.id.lly_certinum_input).setVisibility(View.VISIBLE);
            }
        });
    }

    private void checkCertCode() {
        String certCode = certNumInput.getText().toString();
        // An empty code only shows a toast; no request is sent.
        if (certCode.equals("")) {
            Toast.makeText(app, R.string.please_input_received_cert_code_from_mail, Toast.LENGTH_SHORT).show();
            return;
        }

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        // The code is checked against mailAddress as stored by the last requestCertCode call, not
        // the current text of the mail field.
        Call<com.google.gson.JsonObject> call = apiService.verifyCertCode("certCodeValidCheck",
                UserInfo.stepCount,
                certCode,
                1,
                mailAddress);

        showLoading();

        call.enqueue(new ApiCallback(app, "certCodeValidCheck") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                resetDismissTimer();

                // The parsed result value picks the dialog: 0 shows completion, 2 shows a code
                // mismatch, and any other value falls through the switch with no dialog here.
                int code = ApiClient.parseResult(json).resultValue;

                switch (code) {
                    case 0:
                        new AlertDialog.Builder(activity)
                                .setMessage(R.string.you_completed_academic_cert)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming completion leaves this screen through a back
                                        // press, then hides the keyboard using the code field's
                                        // window token.
                                        activity.onBackPressed();
                                        hideKeyboard();
                                    }
                                })
                                .setCancelable(false)
                                .show();

                        break;
                    case 2:
                        new AlertDialog.Builder(activity)
                                .setMessage(R.string.no_matched_certi_code)
                                .setPositiveButton(R.string.confirm, null)
                                .setCancelable(false)
                                .show();
                        break;
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_issue:
                openMarket();
                break;
            case R.id.ib_publish:
                showPhotoPicker();
                break;
            case R.id.ib_certinum_recv:
                requestCertCode();
                break;
            case R.id.ib_confirm:
                checkCertCode();
                break;
        }
    }

    private void openMarket() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the store listing given by the market URI through an ACTION_VIEW intent.
        intent.setData(Uri.parse("market://details?id=kr.go.minwon.m"));
        startActivity(intent);
    }

    private void showPhotoPicker() {
        SelectPhotoManager selectPhotoManager = SelectPhotoManager.getInstance();
        // init registers this fragment as the ResultCallback before the gallery opens, so the
        // picked image comes back through onImageReady.
        selectPhotoManager.init(this, activity);
        selectPhotoManager.openGallery(false, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; canceled picks are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // For request code 2 with no data URI an error dialog is shown, yet the result is
            // still passed to the manager below.
            if (requestCode == 2 && data.getData() == null) {
                new CustomDialog.Builder(activity)
                        .setMessageColor(ContextCompat.getColor(activity, R.color.text_black_4))
                        .setMessage("사진을 가져오는 동안 오류가 발생하였습니다. 앱을 재시작 후에 다시 시도해주세요.")
                        .setPositiveButton(R.string.confirm)
                        .setCancelable(false)
                        .show();
            }

            if (requestCode == 69 || requestCode == 2) {
                // Register the listener to get callback on the path of stored photo
                SelectPhotoManager selectPhotoManager = SelectPhotoManager.getInstance();
                selectPhotoManager.init(this, activity);
                // Circle crop is set before the result is handed over, so it applies to this
                // result.
                selectPhotoManager.setCircleCrop(true);
                selectPhotoManager.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onError(int requestFrom) {

    }

    @Override
    public void onImageReady(Bitmap bitmap, File photoFile) {
        // Without an existing file nothing is uploaded and no loading indicator is shown.
        if (photoFile == null || !photoFile.exists()) {
            return;
        }

        // The stored mail address travels as a plain-text part next to the photo.
        RequestBody requestMailFile = RequestBody.create(MediaType.parse("text/plain"), mailAddress);

        // re-encode the photo as a downsampled JPEG in place
        try {
            BitmapFactory.Options options = decodeOptions(photoFile.length());
            Bitmap resizedBitmap = BitmapFactory.decodeFile(photoFile.getAbsolutePath(), options);
            FileOutputStream out = new FileOutputStream(photoFile.getAbsolutePath());
            try {
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (FileNotFoundException e) {
            tracker.logActivity("exception", "academic cert photo file not found");
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Built after the rewrite, so the upload carries the downsampled JPEG.
        RequestBody requestCertFile = RequestBody.create(MediaType.parse("multipart/form-data"), photoFile);

        // The photo is sent under the form field "photo" with the file's own name.
        MultipartBody.Part body1 = MultipartBody.Part.createFormData("photo", photoFile.getName(), requestCertFile);

        ApiService apiService = ApiClient.getClient().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = apiService.publishCertFile(UserInfo.stepCount, 2, requestMailFile, body1);

        showLoading();

        call.enqueue(new ApiCallback(activity, "publishCertFile") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                resetDismissTimer();
                // Shows the server's result_msg, falling back to the local completion text when
                // that key is absent.
                String message = JsonUtils.getString(json, "result_msg", getString(R.string.file_publish_complete_msg));

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setMessage(message);
                // Confirm leaves the screen; cancel only closes the dialog and keeps the user
                // here.
                alertDialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) getActivity()).onBackPressed();
                    }
                });

                alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                alertDialog.setCancelable(false);
                alertDialog.show();
            }
        });
    }

    // Picks a sample size that brings the file close to the target size (at least 200000 bytes)
    private BitmapFactory.Options decodeOptions(long size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 1 decodes at full resolution, which is kept for files at or under the
        // target.
        options.inSampleSize = 1;

        int targetSize = AppState.maxCacheBytes < 200000 ? 200000 : AppState.maxCacheBytes;
        if (size > targetSize) {
            double ratio = (double) size * 1.0d / (double) targetSize;
            // Sampling shrinks each dimension by inSampleSize, so the pixel count drops by its
            // square, hence the square root. The file length stands in for image size: 1,800,000
            // bytes against a 200,000 target gives ratio 9, sqrt 3, so inSampleSize is 3.
            options.inSampleSize = (int) Math.ceil(Math.sqrt(ratio));
        }
        Logger.logError("size, target_size " + size + ", " + targetSize + ", options.inSampleSize :" + options.inSampleSize);
        return options;
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The code field's window token is used, so the keyboard is closed for the window that
        // field belongs to.
        imm.hideSoftInputFromWindow(certNumInput.getWindowToken(), 0);
    }
}
