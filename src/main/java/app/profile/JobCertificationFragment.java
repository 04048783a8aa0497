/*
 * Runs a job certification screen with two routes. In the first, the user enters an email,
 * requestCertCode sends it to the server and reveals the code input row, and verifyCertCode sends
 * the typed code with the stored email. In the second, the user picks a photo that comes back
 * through onActivityResult and onImageReady, where the file is shrunk and uploaded with that same
 * email. The mail field is the only state the routes share, and only requestCertCode sets it, so a
 * photo uploaded before any code request sends an empty string. Each request shows the loading
 * indicator first and calls resetDismissTimer in both its failure and success callbacks.
 */
package app.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppState;
import app.util.AppUtils;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.SelectPhotoManager;
import app.util.UserInfo;
import com.afollestad.materialdialogs.CustomDialog;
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

public class JobCertificationFragment extends BaseFragment implements View.OnClickListener, SelectPhotoManager.ResultCallback {

    private EditText mailEditText;
    private EditText certNumEditText;
    private AnyTextView descriptionView;

    /**
     * Email last accepted by requestCertCode. verifyCertCode and onImageReady read this value
     * rather than the live text field, so edits made after the request are not sent.
     */
    private String mail = "";

    /**
     * Picks a decode sample size that brings the decoded image near the byte target. Sampling by n
     * divides each side by n and the pixel count by n squared, hence the square root: a
     * 1,800,000-byte file with a 200,000 target gives sqrt(9) = 3. Files at or under the target
     * keep a sample size of 1.
     */
    private BitmapFactory.Options createDecodeOptions(long fileSize){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inSampleSize = 1;
        // The target is AppState.maxCacheBytes, raised to 200000 when it is smaller.
        int target_size = AppState.maxCacheBytes < 200000 ? 200000 : AppState.maxCacheBytes;
        if(fileSize > target_size) {
            opt.inSampleSize = (int) Math.ceil(Math.sqrt((double) fileSize * 1. / target_size));
        }
        Logger.logError("size, target_size " + fileSize + ", " + target_size + ", options.inSampleSize :" + opt.inSampleSize);
        return opt;
    }

    public static JobCertificationFragment newInstance(int position, Bundle bundle) {
        JobCertificationFragment frag = new JobCertificationFragment();
        frag.setArguments(bundle);
        frag.position = position;

        return frag;
    }

    private void requestCertCode(){

        // Stored before validation, so an empty or rejected address still replaces the earlier
        // value that the other requests will send.
        mail = mailEditText.getText().toString();
        if(mail.equals("")){
            AppUtils.showAlertRes(getContext(), R.string.please_input_company_mail_account);
            return;
        }else if(!AppUtils.isValidEmail(mail)){
            AppUtils.showAlertRes(getContext(), R.string.confirm_email_format);
            return;
        }

        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = service.sendCertEmail("requestCertCode", UserInfo.stepCount, mail, 0);

        showLoading();

        call.enqueue(new ApiCallback(activity, "requestCertCode"){

            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                resetDismissTimer();
                String resultMsg =  json.optString("message");
                CustomDialog.Builder db = new CustomDialog.Builder(activity);
                db.setMessageColor(androidx.core.content.ContextCompat.getColor(activity, R.color.text_black_4)).
                        setMessage(resultMsg).setCancelable(false).setPositiveButton(R.string.confirm).show();
                // Reveals the code input row once the request succeeds. No result value is checked
                // before showing it, so it appears with whatever message the server returned.
                rootView.findViewById(R.id.lly_certinum_input).setVisibility(View.VISIBLE);
            }
        });

    }

    private void verifyCertCode(){
        String certNum = certNumEditText.getText().toString();
        // Only emptiness is checked; the code's format is left to the server.
        if(certNum.equals("")){
            Toast.makeText(app, R.string.please_input_received_cert_code_from_mail, Toast.LENGTH_SHORT).show();
            return;
        }

        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> call =
                service.verifyCertCode("certCodeValidCheck", UserInfo.stepCount, certNum, 0, this.mail);
        showLoading();

        call.enqueue(new ApiCallback(app, "certCodeValidCheck"){

            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                resetDismissTimer();
                // 0 means the code matched, and confirming the dialog leaves the screen. 2 means
                // no match. Any other value gets no dialog from this method.
                int resultCode = ApiClient.parseResult(json).resultValue;
                if(resultCode == 0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.you_completed_job_cert)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    activity.onBackPressed();
                                }
                            }).show();
                }else if(resultCode == 2){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.no_matched_certi_code)
                            .setPositiveButton(R.string.confirm, null).show();
                }

            }
        });
    }

    private void pickPhoto(){
        SelectPhotoManager manager = SelectPhotoManager.getInstance();
        // Binds the shared singleton manager to this fragment and its activity before opening the
        // gallery.
        manager.init(this, activity);
        manager.openGallery(false, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if(resultCode == Activity.RESULT_OK)
        {
            // A result for request 2 without a URI shows a fixed error message, and the result is
            // still passed to the manager below.
            if(requestCode == 2 && data.getData() == null)
            {
                CustomDialog.Builder db = new CustomDialog.Builder(getContext());
                db.setMessageColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.text_black_4)).
                        setMessage("사진을 가져오는 동안 오류가 발생하였습니다. 앱을 재시작 후에 다시 시도해주세요.").setPositiveButton(R.string.confirm).show();
            }

            // Only request codes 69 and 2 are forwarded. The singleton is re-bound to this
            // fragment and switched to circle crop before it handles the result.
            if(requestCode == 69 || requestCode == 2){

                SelectPhotoManager manager = SelectPhotoManager.getInstance();
                manager.init(this, activity);
                manager.setCircleCrop(true);
                manager.handleActivityResult(requestCode, resultCode, data);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_job_certification, container, false);
        super.initFragment(rootView, inflater, container);
        super.setTitle(getString(R.string.job_certification));
        super.setLeftButton(true, R.drawable.ic_left_arrow);

        // ADJUST_PAN makes the window pan to keep the focused field visible instead of resizing
        // the layout.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        screenName = "JobCertificationFragment";

        return rootView;
    }

    @Override
    public void onImageReady(Bitmap bitmap, File file) {
        // Nothing is sent when the file is null or no longer exists.
        if(file != null && file.exists()) {
            RequestBody mailBody = RequestBody.create(MediaType.parse("text/plain"), mail);
            try {
                // The file is decoded at reduced size and overwritten in place as JPEG at quality
                // 100, so the upload below reads the smaller image. Try-with-resources closes the
                // stream before the file is read for the request body.
                BitmapFactory.Options options = createDecodeOptions(file.length());
                Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                try (FileOutputStream stream = new FileOutputStream(file.getAbsolutePath())) {
                    bm.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                }
            }catch (FileNotFoundException e) {
                // Exceptions here are only logged, and execution continues to the upload with
                // whatever the file holds.
                tracker.logActivity("exception", "job cert photo file not found");
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }
            RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // The image goes up as the multipart part named photo, keeping the file's own name.
            MultipartBody.Part photoPart = MultipartBody.Part.createFormData("photo", file.getName(), reqFile);

            ApiService service = ApiClient.getInstance().create(ApiService.class);
            Call<com.google.gson.JsonObject> call = service.publishCertFile(UserInfo.stepCount, 1, mailBody, photoPart);
            showLoading();
            call.enqueue(new ApiCallback(activity, "publishCertFile") {

                @Override
                public void onFailure(Call call, Throwable e) {
                    super.onFailure(call, e);
                    resetDismissTimer();
                }

                @Override
                public void onSuccess(JSONObject json) {
                    super.onSuccess(json);
                    resetDismissTimer();
                    // Falls back to a local completion message when result_msg is absent.
                    String resultMsg = JsonUtils.getString(json, "result_msg", getString(R.string.file_publish_complete_msg));
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(resultMsg);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((MainActivity) activity).onBackPressed();
                        }
                    });
                    builder.show();
                }
            });
        }
    }

    @Override
    public void onError(int error) {

    }

    @Override
    public void initViews(View rootView_) {
        mailEditText = (EditText)rootView_.findViewById(R.id.et_mail);
        certNumEditText = (EditText) rootView_.findViewById(R.id.et_certi_num);
        rootView_.findViewById(R.id.ib_certinum_recv).setOnClickListener(this);
        rootView_.findViewById(R.id.ib_confirm).setOnClickListener(this);
        rootView_.findViewById(R.id.ib_publish).setOnClickListener(this);
        descriptionView = (AnyTextView) rootView_.findViewById(R.id.ATV_description);
        SpannableStringBuilder description = new SpannableStringBuilder(getString(R.string.job_certification_tip2_2));
        // Bolds characters 0 to 7 of the tip. The string must have at least 8 characters, or
        // setSpan throws.
        description.setSpan(new StyleSpan(Typeface.BOLD),0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        descriptionView.setText(description);
    }

    @Override
    public void onClick(View v) {
        // Routes the three buttons to the code request, the code check and the photo upload.
        int id = v.getId();
        if(id == R.id.ib_certinum_recv){
            requestCertCode();
        }else if(id == R.id.ib_confirm){
            verifyCertCode();
        }else if(id == R.id.ib_publish){
            pickPhoto();
        }
    }

}
