/*
 * Edits one profile interview answer: up to five short text answers and up to five photos,
 * prefilled from the fragment arguments, then sent to the server as one multipart request. Tapping
 * confirm runs submitAnswer, then saveAnswers, then checkAlert, which asks the server whether to
 * show an alert; otherwise validateAnswers screens the text and uploadModify sends the answers,
 * the queued photo deletions, the new photo files and the kept photo URLs. Photos live in four
 * slot-aligned arrays (uploadFiles, uploadBitmaps, remotePhotoUrls, photoViews), with photoCount
 * counting the filled slots from slot 0. New picks land at index photoCount, and removePhoto
 * shifts later slots left. checkChanges compares the current state with the arguments, both to
 * skip an empty upload and to prompt before leaving.
 */
package app.profile;

import app.util.AppState;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.SelectPhotoManager;
import app.util.TextValidator;
import app.util.UserInfo;
import app.validation.ValidationResult;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.text.TextRecord;
import com.afollestad.materialdialogs.CustomDialog;
import ui.dialog.DialogChoiceListener;
import ui.dialog.DialogClickListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button on the screen, and as the SelectPhotoManager
 * callback through which picked images arrive in onImageReady or onError.
 */
public class ProfileInterviewAnswerModifyFragment extends BaseFragment implements View.OnClickListener, SelectPhotoManager.ResultCallback {

    /**
     * Slot i holds the field for the "answer"+(i+1) argument. initViews assigns the fields, and
     * every other method that reads them needs them assigned first.
     */
    private EditText[] answerEdits = new EditText[5];
    private ImageButton sampleButton = null;
    private View choiceSampleLayout = null;
    /**
     * Set from the server's "info" object in loadAnswerSample. Only the value "Y" shows the sample
     * picker and lets validateAnswers open the sample dialog after its alert.
     */
    private String canSample = "";
    /**
     * Sample answers from the server's "list" array. They are handed to showInterviewDialog as the
     * choices the user can copy into empty fields.
     */
    private JSONArray sampleList = null;

    /**
     * Decoded bitmaps of newly picked photos, aligned with uploadFiles. A bitmap is recycled
     * before its slot is reused or cleared.
     */
    private Bitmap[] uploadBitmaps = new Bitmap[5];
    /**
     * For a photo already on the server, onCreateView stores a File built from its URL string.
     * Such a file has no local counterpart, so exists() is false, and upload and preview fall back
     * to the remote URL.
     */
    private File[] uploadFiles = new File[5];   // 촬영한 파일

    /**
     * Stays -1 until initViews or loadAnswerSample reads "question_no". The validators use it to
     * build the question code "A" plus padTwoDigits(questionNo).
     */
    private int questionNo = -1;

    /**
     * New picks are stored at this index and then it is incremented. showPhotoPicker and
     * previewPhotos refuse to open the gallery once it reaches 5.
     */
    private int photoCount; //이미지 등록 개수
    private ImageView []photoViews = new ImageView[5];

    /**
     * Server URL for each slot. It stays null where no URL argument was given, and removePhoto
     * sets it to "". uploadModify sends the non-empty ones back as the photos to keep.
     */
    private String[] remotePhotoUrls = { null, null, null, null, null };

    /**
     * URLs of deleted server photos, added by removePhoto. uploadModify sends them in order as the
     * photoDelete parts, and a successful save clears the list.
     */
    public List removedPhotoUrls = new ArrayList(); // 삭제하기 위해
    /**
     * Rebuilt by saveAnswers with the trimmed text of each field whose raw text is not empty.
     */
    public List answerTexts = new ArrayList();

    /**
     * Set by confirmDeletePhoto's confirm handler just before it calls removePhoto, which reads it
     * as the slot to clear.
     */
    private int deletePhotoIndex;

    /**
     * Set to true only after a successful save has parsed the "photo" array. checkChanges declares
     * a local variable with the same name, so its result never touches this field.
     */
    public boolean modified = false;
    /**
     * Once this is true, checkChanges reports no changes. The back press issued from its own
     * cancel button then goes through without prompting again.
     */
    public boolean discardRequested = false; // 수정 취소 확인한 경우 true
    /**
     * Delete button ids by slot. removePhoto, onResume2 and onCreateView index into this array to
     * show or hide a slot's button.
     */
    public int[] photoDeleteButtonIds = new int[] { R.id.rly_photo1_delete, R.id.rly_photo2_delete, R.id.rly_photo3_delete, R.id.rly_photo4_delete, R.id.rly_photo5_delete };
    /**
     * A picked image is accepted only if both its width and its height exceed this value.
     * onCreateView replaces the default with text record 6 once that record arrives.
     */
    private int minPhotoWidth = 350; // 사진 최소 너비값

    /**
     * Picks a decode subsample factor from the file size alone. Sampling by n keeps about 1/n² of
     * the pixels, so the factor is ceil(sqrt(size/target)). Example: a 1,800,000-byte file against
     * a 200,000-byte target gives a ratio of 9, sqrt 3, and inSampleSize 3. BitmapFactory rounds
     * this down to a power of two, so the decode actually uses 2.
     */
    private BitmapFactory.Options getSampleOptions(long fileSize) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        int targetSize = AppState.maxCacheBytes;
        // Sets a floor on the target, so a small or zero AppState.maxCacheBytes cannot push the
        // factor up. Any cache value below 200,000 is treated as 200,000.
        if (targetSize < 200000) {
            targetSize = 200000; // (byte) 200kByte
        }

        // A file at or below the target keeps factor 1 and is decoded at full size.
        if (fileSize > targetSize) {
            options.inSampleSize = (int) Math.ceil(Math.sqrt((fileSize * 1.0) / targetSize));
        }

        Logger.logError("size, target_size " + fileSize + ", " + targetSize + ", options.inSampleSize :" + options.inSampleSize);

        return options;
    }

    /**
     * Runs after a successful save when UserInfo.scoreValue is 1, and leaves the screen according
     * to the reply. With no "msg" it simply goes back. With next_page_id
     * "MYINFO_EDIT_INTERVIEW_FOR_MOVE" it navigates at once and passes the message along. Any
     * other reply shows the message in an alert, and the alert's close handler chooses the
     * destination.
     */
    private void checkExamMessage() {
        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = service.getExamResult("check_exam_msg", UserInfo.stepCount, "interview");
        // The loading shown here is paired with resetDismissTimer in both onFailure and onSuccess.
        showLoading();
        call.enqueue(new ApiCallback(activity, "check_exam_msg") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);

                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                resetDismissTimer();

                String msg = JsonUtils.getString(json, "msg");
                final String nextPageId = JsonUtils.getString(json, "next_page_id");
                if (!TextValidator.isEmpty(msg)) {
                    // This case skips the alert entirely. It detaches page 16, opens page 15 and
                    // passes the message in "exam_msg" with from = 11.
                    if("MYINFO_EDIT_INTERVIEW_FOR_MOVE".equals(nextPageId)) {
                        // The navigation is posted to the UI thread through the activity, so
                        // getActivity() must still be non-null when this callback runs.
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run() {
                                Bundle data = new Bundle();
                                data.putInt("from", 11);
                                data.putString("exam_msg", msg);
                                ((MainActivity) getActivity()).detachFragment(16);
                                ((MainActivity) getActivity()).navigateToPage(15, data);
                            }
                        });
                        // The return keeps the alert below from also being shown for this case.
                        return;
                    }

                    DialogHelper dialogHelper = new DialogHelper();
                    dialogHelper.setCloseListener(new DialogClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Bundle data = new Bundle();
                            data.putInt("from", 11);
                            // "ALRIM" and "MYINFO_EDIT_PHOTO" both detach pages 16 and 15 and then
                            // open page 41 or page 14. "MYINFO_EDIT_INTERVIEW" and every other
                            // value just go back.
                            if ("ALRIM".equals(nextPageId)) {
                                ((MainActivity) getActivity()).detachFragment(16);
                                ((MainActivity) getActivity()).detachFragment(15);
                                ((MainActivity) getActivity()).navigateToPage(41, data);
                            } else if ("MYINFO_EDIT_INTERVIEW".equals(nextPageId)) {
                                // Back is pressed only while this fragment is resumed and
                                // attached. A close that happens after the user has already left
                                // does nothing.
                                if (isResumed() && (MainActivity)getActivity() != null) {
                                    ((MainActivity)getActivity()).onBackPressed();
                                }
                            } else if ("MYINFO_EDIT_PHOTO".equals(nextPageId)) {
                                ((MainActivity) getActivity()).detachFragment(16);
                                ((MainActivity) getActivity()).detachFragment(15);
                                ((MainActivity) getActivity()).navigateToPage(14, data);
                            } else {
                                if (isResumed() && (MainActivity)getActivity() != null) {
                                    ((MainActivity)getActivity()).onBackPressed();
                                }
                            }
                        }
                    });
                    dialogHelper.showAlert(getContext(), msg);
                } else {
                    // An empty message means there is nothing to show, so the screen just closes,
                    // under the same resumed guard.
                    if (isResumed() && (MainActivity)getActivity() != null) {
                        ((MainActivity)getActivity()).onBackPressed();
                    }
                }
            }
        });
    }

    /**
     * Fetches the sample answers for this question and decides whether the sample picker is shown.
     * initViews calls it last, once choiceSampleLayout has been bound, because the success
     * callback sets that view's visibility.
     */
    private void loadAnswerSample() {
        Logger.logDebug("m_question_no : " + questionNo);

        // A questionNo below 1 means initViews has not set it yet, so it is read straight from the
        // "question_no" argument.
        if (questionNo < 1) {
            questionNo = getArguments().getInt("question_no");
        }

        Logger.logDebug("m_question_no : " + questionNo);

        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = service.getQuestionAnswer("getInterviewAnswerSample", String.valueOf(UserInfo.stepCount), String.valueOf(questionNo));

        // Loading is shown only while the fragment is resumed, but both callbacks still call
        // resetDismissTimer.
        if (isResumed()) {
            showLoading();
        }

        call.enqueue(new ApiCallback(activity, "getInterviewAnswerSample") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);

                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                resetDismissTimer();

                JSONObject info = JsonUtils.getJsonObject(json, "info");
                sampleList = JsonUtils.getJsonArray(json, "list");

                // A genderCode of 1 reads "f_man_myinfo" and any other value reads
                // "f_woman_myinfo". Example: genderCode 2 reads "f_woman_myinfo".
                String key = UserInfo.genderCode == 1 ? "f_man_myinfo" : "f_woman_myinfo";
                canSample = JsonUtils.getString(info, key);

                // Any value other than exactly "Y", including an empty string from a missing key,
                // hides the picker.
                choiceSampleLayout.setVisibility("Y".equals(canSample) ? View.VISIBLE : View.GONE);

                Logger.logDebug("key : " + key + ", m_can_sample : " + canSample);
            }
        });
    }

    /**
     * Asks the server whether a "modify_interview" alert applies, sending only how many of the
     * first two fields are non-empty. Example: fields "a", "", "c" send a count of 1. When the
     * reply has "available" true, its message is shown and the save stops there. Otherwise the
     * answers are validated and uploaded with the reply's "skip_alert", which defaults to 0.
     * onFailure is not overridden, so a failed check neither validates nor uploads anything.
     */
    private void checkAlert() {

        int answerCount = 0;
        // The comparison is against the raw text, so a field holding only spaces still counts as
        // answered here.
        if (!answerEdits[0].getText().toString().equals("")) answerCount++;
        if (!answerEdits[1].getText().toString().equals("")) answerCount++;

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = apiService.getCountStat(
                "alert/check_alert",
                UserInfo.stepCount,
                "modify_interview",
                answerCount,
                0
        );

        call.enqueue(new ApiCallback(activity, "alert/check_alert") {

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);

                // The alert path ends the flow. The user stays on the screen and has to tap
                // confirm again to retry.
                if (json.optBoolean("available", false)) {
                    // 알럿 노출
                    String alertMsg = json.optString("msg", "");
                    AppUtils.showAlert(activity, alertMsg);
                } else {
                    // 다음 플로우 진행
                    if (validateAnswers()) {
                        // "skip_alert" is read from this reply and forwarded unchanged into the
                        // upload request.
                        int skipAlert = json.optInt("skip_alert", 0);
                        uploadModify(skipAlert);
                    }
                }
            }
        });
    }

    /**
     * Runs three text checks over the trimmed, non-empty answers and gathers one message per
     * failing check. The messages are separated by blank lines, and each names the offending text
     * after "※ 삭제 문구". Returns true only when no check fails. Otherwise it shows the messages and
     * returns false, and closing that alert cleans the fields through cleanAnswers and, when
     * canSample is "Y", opens the sample dialog.
     */
    private boolean validateAnswers() {
        DialogHelper dialogHelper = new DialogHelper();
        // The close listener is registered before any check runs, but it only fires if the alert
        // at the end is actually shown.
        dialogHelper.setCloseListener(new DialogClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cleanAnswers();

                if ("Y".equals(canSample)) {
                    showSampleDialog();
                }
			}
		});

        // Blank fields are dropped, so the answers handed to the validators are packed with no
        // gaps. Example: fields " x ", "", "y" become ["x", "y"].
        List answers = new ArrayList();
        for(int i = 0; i < answerEdits.length; i++) {
            String str = answerEdits[i].getText().toString().trim();
            if (str.length() > 0) {
                answers.add(str);
            }
        }

        // The same question code construction appears in cleanAnswers, so both methods check
        // against the same code.
        String questionCode = "A" + TextValidator.padTwoDigits(questionNo);

        String messages = "";

        // step1. 금칙어1(불성실)
        ValidationResult result1 = TextValidator.findAllBannedWords(activity, questionCode, answers);
        if (!result1.valid) {
            Logger.logDebug("checkValidate, step1(불성실), " + result1.toString());

            // The separator is added only when an earlier message exists, so a lone message starts
            // with no leading newlines.
            messages = messages + (TextValidator.isEmpty(messages) ? "" : "\n\n\n");
            messages = messages + String.format("%s\n\n※ 삭제 문구 : %s", getString(R.string.please_input_interview_detail), result1.word);
        }

        // step2. 금칙어2(건전)
        ValidationResult result2 = TextValidator.findBannedWordsType2(activity, questionCode, answers);
        if (!result2.valid) {
            Logger.logDebug("checkValidate, step2(건전), " + result2.word);

            // When there are exactly two answers and they are identical, earlier messages are
            // discarded, so only this step's message is shown. Example: ["hi", "hi"] failing both
            // step 1 and step 2 shows only the step 2 text.
            messages = answers.size() == 2 && answers.get(0).equals(answers.get(1)) ? "" : messages;
            messages = messages + (TextValidator.isEmpty(messages) ? "" : "\n\n\n");
            messages = messages + String.format("%s\n\n※ 삭제 문구 : %s", getString(R.string.please_input_interview_detail_adult), result2.word);
        }

        // step3. 연락처/주소
        HashMap<String, Object> result3 = AppUtils.extractContactsFromList(activity, questionCode, answers, UserInfo.nameText, UserInfo.addressText);
        boolean isContact = (boolean) result3.get("isContact");
        String contact = (String) result3.get("contact");
        String content = (String) result3.get("content");
        // Step 3 applies the same two-identical-answers reset, so in that case a contact hit
        // replaces whatever steps 1 and 2 produced.
        if (isContact) {
            Logger.logDebug("checkValidate, step3(연락처), " + contact);
            messages = answers.size() == 2 && answers.get(0).equals(answers.get(1)) ? "" : messages;
            messages = messages + (TextValidator.isEmpty(messages) ? "" : "\n\n\n");
            messages = messages + String.format("%s\n\n※ 삭제 문구 : %s", getString(R.string.please_input_interview_detail_2), contact);
        }

        // Any text gathered by the three steps blocks the upload. The user must edit the fields,
        // or accept the cleaning, and then confirm again.
        if (!TextValidator.isEmpty(messages)) {
            dialogHelper.showAlert(getActivity(), messages);
            return false;
        }

        return true;
    }

    /**
     * When the word filter list (AppState.matchList) is not loaded yet, this starts loading it,
     * passing this fragment and 2, and does not call saveAnswers on that path. When the list is
     * already present, the save starts right away.
     */
    private void submitAnswer() {

        if (AppState.matchList == null) {
            showLoading();
            TextValidator.loadWordFilter(this.app, null, this, 2);
        } else {
            saveAnswers();
        }
    }

    /**
     * A null record or a value that does not parse as an integer leaves minPhotoWidth unchanged.
     * Example: "500" sets it to 500, while "abc" keeps 350.
     */
    private void loadPhotoMinWidth(TextRecord result) {
        if (result != null ) {
            try {
                minPhotoWidth = Integer.parseInt(result.getValueText());
            } catch (NumberFormatException ex) {}
        }
    }

    /**
     * Stores the arguments every other method reads (answers, photo URLs, question fields, flags)
     * and records pageId in the inherited position field.
     */
    public static ProfileInterviewAnswerModifyFragment newInstance(int pageId, Bundle args) {
        ProfileInterviewAnswerModifyFragment fragment = new ProfileInterviewAnswerModifyFragment();
        fragment.setArguments(args);
        fragment.position = pageId;

        return fragment;
    }
    
    /**
     * Sends the whole edit as one multipart request, with five slots each for answers, photo
     * deletions, new photo files and kept photo URLs. When checkChanges(false) finds nothing
     * changed, it goes back without any request.
     */
    private void uploadModify(int skipAlert) {
        // Passing false compares the state without showing the apply-changes dialog.
        if (!checkChanges(false)) {
            ((MainActivity)getActivity()).onBackPressed();
            return;
        }

        MultipartBody.Part[] body = new MultipartBody.Part[] {null, null, null, null, null};
        RequestBody[] photoDelete = new RequestBody[]{null, null, null, null, null};
        RequestBody[] answers = new RequestBody[]{null, null, null, null, null};

        RequestBody[] arrRemotePhotoUrls = new RequestBody[]{null, null, null, null, null};

        // Non-empty answers are packed from index 0 with empty fields skipped. Example: fields
        // "a", "", "b" fill answers[0] = "a" and answers[1] = "b", leaving the rest null.
        int cnt = 0;
        for(int i = 0; i < answerEdits.length; i++) {
            String answer = answerEdits[i].getText().toString().trim();
            if (answer.length() != 0) {
                answers[cnt] = RequestBody.create(MediaType.parse("text/plain"), answer);
                cnt++;
            }
        }

        // Each queued deletion URL fills the next photoDelete part in list order.
        for (int i = 0; i < removedPhotoUrls.size(); i++) {
            photoDelete[i] = RequestBody.create(MediaType.parse("text/plain"), (String)removedPhotoUrls.get(i));
        }

        BitmapFactory.Options options;
        // Slots below photoCount fall into three cases. A null file sends nothing. A file that
        // exists locally is a new pick: it is re-encoded and uploaded as "photo"+(i+1). Anything
        // else is a server photo, whose non-empty URL is sent in the same slot to keep it.
        for (int i = 0; i < photoCount; i++) {

            if (uploadFiles[i] == null) {
                // none
            } else if (uploadFiles[i].exists()) {

                Log.i("SomeDay", "m_uploadImageFile[" + i + "] = " + uploadFiles[i].toString());
                try {
                    // Decodes the pick downsampled by getSampleOptions and writes it back over the
                    // same file as a quality-100 JPEG. The multipart body built afterwards
                    // therefore reads the smaller file.
                    options = getSampleOptions(uploadFiles[i].length());
                    Bitmap resizeBitmap1 = BitmapFactory.decodeFile(uploadFiles[i].getAbsolutePath(), options);

                    FileOutputStream stream = new FileOutputStream(uploadFiles[i].getAbsolutePath());

                    resizeBitmap1.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    stream.close();
                } catch (FileNotFoundException e) {
                    // If the file cannot be reopened, the tracker records it and the part is still
                    // built from the file as it stands.
                    tracker.logActivity("exception", "interview modify photo file not found");
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The part name carries the slot number, so slot 0 uploads as "photo1" and slot 4
                // as "photo5".
                body[i] = MultipartBody.Part.createFormData("photo"+ (i + 1), uploadFiles[i].getName()
                        , RequestBody.create(MediaType.parse("multipart/form-data"), uploadFiles[i]));

                Log.i("SomeDay", "photo1 = " + (i + 1) + "picture.jpg");
            } else {
                if (remotePhotoUrls[i] != null && remotePhotoUrls[i].length() > 0) {
                    arrRemotePhotoUrls[i] = RequestBody.create(MediaType.parse("text/plain"), remotePhotoUrls[i]);
                    Log.i("SomeDay", "photo2 = " + (i + 1) + "m_arrRemotePhotoUrl[" + i + "]");
                }
            }
        }

        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        // The arguments go in the order deletions, answers, files, kept URLs, five of each, with
        // null for any empty slot. The question number here comes from the "question_no" argument,
        // not from questionNo.
        Call<com.google.gson.JsonObject> call = apiService.modifyInterview(
                UserInfo.stepCount
                ,  getArguments().getInt("question_no")
                , skipAlert
                , photoDelete[0], photoDelete[1], photoDelete[2], photoDelete[3], photoDelete[4]
                , answers[0], answers[1], answers[2], answers[3], answers[4]
                , body[0], body[1], body[2], body[3], body[4]
                , arrRemotePhotoUrls[0], arrRemotePhotoUrls[1], arrRemotePhotoUrls[2], arrRemotePhotoUrls[3], arrRemotePhotoUrls[4]
        );
        showLoading();

        call.enqueue(new ApiCallback(activity, "modifyInterview") {

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);

                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                resetDismissTimer();

                // The cached profile JSON is cleared on every successful save, before the reply is
                // parsed.
                AppState.profileJson = null;
                try {
                    // "heart_cnt" is optional. When it is present it overwrites
                    // UserInfo.progressStep.
                    if (json.has("heart_cnt")) {
                        UserInfo.progressStep = json.getInt("heart_cnt");
                    }
                    // After a successful save, the delete queue is emptied and the kept photos are
                    // the server's "photo" array. If "photo" is missing, the JSONException leaves
                    // the modified flag false, but navigation below still runs.
                    removedPhotoUrls.clear();
                    // The returned URLs overwrite slots 0 onward. Slots past the array's length
                    // keep their earlier values.
                    JSONArray photos = json.getJSONArray("photo");
                    for (int i = 0; i < photos.length(); i++) {
                        remotePhotoUrls[i] = photos.getString(i);
                    }

                    modified = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Logger.logError("joinState : " + UserInfo.scoreValue);
                // With scoreValue 1, checkExamMessage takes over navigation. With any other value,
                // the screen goes back only if it is still resumed and attached.
                if (UserInfo.scoreValue == 1) {

                    checkExamMessage();

                } else {
                    Logger.logError("1");
                    if (isResumed() && (MainActivity)getActivity() != null) {
                        Logger.logError("2");
                        ((MainActivity)getActivity()).onBackPressed();
                    }
                }
            }
        });
    }

    /**
     * Asks for confirmation, then records the slot and clears it through removePhoto. A slot with
     * no File does nothing and shows no dialog. Server photos get a File in onCreateView, so they
     * can be deleted here as well as new picks.
     */
    private void confirmDeletePhoto(final int index) {
        if (uploadFiles[index] == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.you_want_to_delete_this_photo);

        builder.setPositiveButton(R.string.confirm
                , new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        deletePhotoIndex = index;

                        removePhoto();
                    }
                });
        builder.setNegativeButton(R.string.cancel, null);

        builder.show();
    }

    /**
     * Chooses between opening the gallery and showing the photo strip. With no photos it opens the
     * gallery directly. With photos but a hidden strip, the first tap only reveals the strip. With
     * the strip visible it opens the gallery, unless five photos are already present, in which
     * case it explains the five-photo limit. Picked images come back through onActivityResult to
     * SelectPhotoManager and then to onImageReady or onError.
     */
    private void showPhotoPicker() {

        if (photoCount != 0) {
            if (rootView.findViewById(R.id.lly_photos).getVisibility() == View.VISIBLE) {
                if (photoCount == 5) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.you_can_register_max_5_photo);

                    builder.setPositiveButton(R.string.confirm
                            , new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });

                    builder.show();
                    return;
                } else {
                    SelectPhotoManager photoManager = SelectPhotoManager.getInstance();
                    // init hands this fragment to the shared manager as the result callback before
                    // each gallery launch.
                    photoManager.init(this, activity);
                    photoManager.openGallery(false, 0);
                }
            } else {
                rootView.findViewById(R.id.lly_photos).setVisibility(View.VISIBLE);
            }
        } else {
            SelectPhotoManager photoManager = SelectPhotoManager.getInstance();
            photoManager.init(this, activity);
            photoManager.openGallery(false, 0);
        }
    }

    /**
     * Treats a slot as empty when its File is null, or when the file is absent locally and there
     * is no server URL; an empty slot behaves exactly like showPhotoPicker. A filled slot opens
     * the photo viewer (page 42) with every photo and the tapped index.
     */
    private void previewPhotos(int index) {
        if (uploadFiles[index]==null||(!uploadFiles[index].exists()&&(remotePhotoUrls[index]==null||remotePhotoUrls[index].length()<=0))) {
            if (photoCount != 0) {
                if (rootView.findViewById(R.id.lly_photos).getVisibility() == View.VISIBLE) {
                    if (photoCount == 5) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.you_can_register_max_5_photo);

                        builder.setPositiveButton(R.string.confirm
                                , new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                        builder.show();
                        return;
                    } else {
                        SelectPhotoManager photoManager = SelectPhotoManager.getInstance();
                        photoManager.init(this, activity);
                        photoManager.openGallery(false, 0);
                    }
                } else {
                    rootView.findViewById(R.id.lly_photos).setVisibility(View.VISIBLE);
                }
            } else {
                SelectPhotoManager photoManager = SelectPhotoManager.getInstance();
                photoManager.init(this, activity);
                photoManager.openGallery(false, 0);
            }
        }else {

            ArrayList photoPaths = new ArrayList();// 보여주기 위해
            Log.i("SomeDay", "m_nPhotoCnt = " + photoCount);

            // Builds one path per slot below photoCount, using the local path for a new pick and
            // the server URL otherwise. This relies on every one of those slots holding a non-null
            // File.
            for (int i = 0; i < photoCount; i++) {
                if (uploadFiles[i].exists()) { // 사진 방금 찍은 거
                    photoPaths.add(uploadFiles[i].getPath());
                    Log.i("SomeDay", "photoPaths1 = " + photoPaths);
                } else { // 예전에 올린 사진이면
                    photoPaths.add(remotePhotoUrls[i]);
                }
                Log.i("SomeDay", "photoPaths2 = " + photoPaths);
            }

            Bundle data = new Bundle();
            data.putInt("from", 16);
            data.putStringArrayList("photo_paths", photoPaths);
            data.putInt("index", index);
            // The viewer is opened with "is_can_charm" set to "N" and from = 16, which identifies
            // this screen to the viewer.
            data.putString("is_can_charm", "N");

            ((MainActivity)getActivity()).navigateToPage(42, data);
        }
    }

    /**
     * Shows the sample dialog with the current non-empty answers and sampleList. When the result
     * has which == 1 and a non-empty list, the chosen samples fill the empty fields in order.
     * Example: fields "a", "", "", "", "" with samples ["s1", "s2"] become "a", "s1", "s2", "",
     * "".
     */
    private void showSampleDialog() {
        DialogHelper dialogHelper = new DialogHelper();
        dialogHelper.setResultListener(new DialogChoiceListener() {
            @Override
            public void onResult(DialogInterface dialog, int which, Object extra) {
                // The dialog is dismissed before its result is applied, whichever button produced
                // the result.
                if (dialog != null) dialog.dismiss();

                if (which == 1) {

                    ArrayList<String> list = (ArrayList<String>) extra;

                    if (list != null && list.size() > 0) {
                        ArrayList blanks = new ArrayList();
                        for (int i = 0; i < answerEdits.length; i++) {
                            if (TextValidator.isEmpty(answerEdits[i].getText().toString())) {
                                blanks.add(answerEdits[i]);

                                // Samples are taken from the front of the list and removed from
                                // it. The passed list is therefore consumed, and extra samples
                                // beyond the empty fields are ignored.
                                if (list.size() > 0) {
                                    String answer = list.get(0);
                                    list.remove(0);

                                    answerEdits[i].setText(answer);
                                }
                            }
                        }
                    }
                }
            }
        });

        ArrayList<String> answers = new ArrayList<String>();
        for(int i = 0; i < answerEdits.length; i++) {
            String answer = answerEdits[i].getText().toString();
            if (!TextValidator.isEmpty(answer)) answers.add(answer);
        }

        dialogHelper.showInterviewDialog(getContext(), answers, sampleList);
    }

    /**
     * Cleans the fields in three passes after a failed validation. First it blanks meaningless
     * text. Then it collapses identical answers into field 0. Finally it strips banned words or
     * contact details field by field.
     */
    private void cleanAnswers() {
        for(int i = 0; i < answerEdits.length; i++) {
            String answer = answerEdits[i].getText().toString();
            if (answer.trim().length() != 0) {
                // A field is blanked when it is only symbols, only digits, only consonants, only
                // vowels or only jamo, or when it is English-only and at most two characters long.
                // Example: "ok" is cleared, while "okay" stays.
                if (TextValidator.isSymbolOnly(answer)
                        || TextValidator.isDigitsOnly(answer)
                        || TextValidator.isConsonantOnly(answer)
                        || TextValidator.isVowelOnly(answer)
                        || TextValidator.isKoreanJamoOnly(answer)
                        || (TextValidator.isEnglishOnly(answer) && answer.length() <= 2)
                ) {
                    // 무의미한 내용
                    answerEdits[i].setText("");
                }
            }
        }

        // 체크할 것 - 유의미한 내용이 2개 이상인데 동일한 텍스트만 인 경우
        boolean isSame = true;
        // isSame stays true when all non-empty trimmed answers are equal, and also when there are
        // zero or one of them. In that case every field is cleared and the one value goes into
        // field 0. Example: "", "hi", "" becomes "hi", "", "".
        String preAnswer = "";
        for(int i = 0; i < answerEdits.length; i++) {
            String answer = answerEdits[i].getText().toString().trim();
            if (!"".equals(answer)) {
                if ("".equals(preAnswer)) {
                    preAnswer = answer;
                } else {
                    if(!preAnswer.equals(answer)) {
                        preAnswer = answer;
                        isSame = false;
                    }
                }
            }
        }
        if (isSame) {
            for(int i = 0; i < answerEdits.length; i++) {
                answerEdits[i].setText("");
            }

            answerEdits[0].setText(preAnswer);
        }

        String questionCode = "A" + TextValidator.padTwoDigits(questionNo);

        for(int i = 0; i < answerEdits.length; i++) {
            // Each field is checked in trimmed, lowercase form. When a check fires, the field
            // receives that lowercase text, and fields with no hit keep their original text.
            String answer = answerEdits[i].getText().toString().trim().toLowerCase();

            // 금지어1 탐지 - 발견시 삭제
            ValidationResult result1 = TextValidator.findBannedWordType1(activity, questionCode, answer);

            // Only the first check that fires is applied to a field, because each branch continues
            // to the next field. replace removes every occurrence. Example: "nice bad bad" with
            // the banned word "bad" becomes "nice".
            if (!result1.valid) {
                answerEdits[i].setText(answer.replace(result1.word.toLowerCase(), "").trim());
                continue;
            }

            // 연락처 금지 발견되면 삭제
            HashMap<String, Object> result3 = AppUtils.extractContactInfo(activity, questionCode, answer, UserInfo.nameText, UserInfo.addressText);

            boolean isContact = (boolean) result3.get("isContact");
            String contact = (String) result3.get("contact");
            String content = (String) result3.get("content");

            // For a contact hit, the field is replaced by the "content" returned by
            // extractContactInfo, trimmed.
            if (isContact) {
                answerEdits[i].setText(content.trim());
                Logger.logDebug("contact : " + contact);
                Logger.logDebug("content : " + content);
                continue;
            }

            // 금지어2 탐지 - 발견시 삭제
            ValidationResult result2 = TextValidator.findBannedWordType2(activity, questionCode, answer);

            if (!result2.valid) {
                answerEdits[i].setText(answer.toLowerCase().replace(result2.word.toLowerCase(), "").trim());
                continue;
            }
        }
    }

    /**
     * Fills the customer-service block from AppState.settingsJson. Words listed in
     * "text_cs1_bold_arr" are made bold and colored with "text_cs1_bold_color", and words in
     * "text_cs2_bold_arr" are only made bold. Tapping the block opens page 39 with from = 16, and
     * only when the activity is a MainActivity. When settingsJson is null, the view is hidden.
     */
    private void bindCustomerServiceView (View customerServiceView) {
        JSONObject json = AppState.settingsJson;
        if (json != null) {
            String cs1Text = json.optString("text_cs1");
            String cs2Text = json.optString("text_cs2");
            String csButton = json.optString("cs_btn_title");
            String cs1TextBoldColor = json.optString("text_cs1_bold_color");
            JSONArray array1 = json.optJSONArray("text_cs1_bold_arr");
            JSONArray array2 = json.optJSONArray("text_cs2_bold_arr");

            // The spans are applied to a builder over the same text that setFontSpan receives as
            // its source string.
            SpannableStringBuilder ssb = new SpannableStringBuilder(cs1Text);
            if (array1 != null) {
                String word;
                for (int i = 0; i < array1.length(); i++) {
                    word = array1.optString(i);
                    AppUtils.setFontSpan(activity, ssb, cs1Text, word, AppUtils.fontStyleBold);
                    AppUtils.setColorSpanByHex(ssb, cs1Text, word, cs1TextBoldColor);
                }
            }

            AnyTextView textViewText1 = (AnyTextView) customerServiceView.findViewById(R.id.ATV_cs_1);
            AnyTextView textViewText2 = (AnyTextView) customerServiceView.findViewById(R.id.ATV_cs_2);
            AnyTextView textViewBtn = (AnyTextView) customerServiceView.findViewById(R.id.ATV_cs_btn);
            RelativeLayout relativeLayoutBottomCs = (RelativeLayout) customerServiceView.findViewById(R.id.RL_bottom_cs);
            
            textViewText1.setText(ssb);

            ssb = new SpannableStringBuilder(cs2Text);
            if (array2 != null) {
                String word;
                for (int i = 0; i < array2.length(); i++) {
                    word = array2.optString(i);
                    AppUtils.setFontSpan(activity, ssb, cs2Text, word, AppUtils.fontStyleBold);
                }
            }

            textViewText2.setText(ssb);
            textViewBtn.setText(csButton);

            relativeLayoutBottomCs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle data = new Bundle();
                    data.putInt("from", 16);

                    if (activity instanceof MainActivity) {
                        ((MainActivity) activity).navigateToPage(39, data);
                    }
                }
            });

            customerServiceView.setVisibility(View.VISIBLE);
        } else {
            if (customerServiceView != null) {
                customerServiceView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Handles only RESULT_OK results. For request code 2 with no data URI, it first shows an error
     * dialog. Request codes 2 and 69 are both forwarded to SelectPhotoManager, which then reports
     * to onImageReady or onError.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2) {
                if (data.getData() == null) {
                    new CustomDialog.Builder(activity)
                    .setMessageColor(ContextCompat.getColor(activity, R.color.text_black_4))
                    .setMessage("사진을 가져오는 동안 오류가 발생하였습니다. 앱을 재시작 후에 다시 시도해주세요.")
                    .setConfirmText(R.string.confirm)
                    .show();
                }
            }

            if (requestCode == 69 || requestCode == 2) {
                SelectPhotoManager photoManager = SelectPhotoManager.getInstance();
                photoManager.init(this, activity);
                photoManager.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Builds the screen and loads the starting state. The answer fields are filled from "answer1"
     * to "answer5", and when "is_need_photo" is true, each non-empty "photo_urlN" becomes a filled
     * slot shown through Picasso. The local rootView here shadows the field that the other methods
     * use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile_interview_answer_modify, container, false);
        super.initFragment(rootView, inflater, container);
        super.setTitle(getString(R.string.interview_answer));

        super.setTabBarVisible(false);
        super.setLeftButton(true, R.drawable.ic_left_arrow);

        // The minimum-width record arrives asynchronously, so picks made before it arrives are
        // checked against the default 350.
        viewModel.getTextRecord(6)
                .observe(getViewLifecycleOwner(), (result -> loadPhotoMinWidth(result)));

        // The answerEdits must already be bound by initViews at this point, or these setText calls
        // have no fields to write to.
        for (int i = 0; i < answerEdits.length; ++i) {
            answerEdits[i].setText(getArguments().getString("answer" + (i + 1)));
        }

        boolean isPhotoNeeded = getArguments().getBoolean("is_need_photo");
        if(isPhotoNeeded) {
            rootView.findViewById(R.id.ib_photo_register).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ib_photo_register).setOnClickListener(this);

            for(int i = 0; i < photoViews.length; ++i) {
                String url = getArguments().getString("photo_url" + (i+1));
                remotePhotoUrls[i] = url;

                // A server photo gets a File made from its URL. The slot then counts as filled for
                // deletion and preview, while exists() being false routes it back to the URL at
                // upload. Each one increments photoCount.
                if (url != null && url.length() > 0) {
                    uploadFiles[i] = new File(url);

                    Picasso.get()
                            .load(url).into(photoViews[i]);

                    ++photoCount;
                } else {
                    // A slot with no server photo has its delete button hidden from the start.
                    rootView.findViewById(photoDeleteButtonIds[i]).setVisibility(View.GONE);
                }
            }
        }

        screenName = "ProfileInterviewAnswerModifyFragment";

        // The customer-service block is filled only when the argument "show_cs_view_in_edit_mode"
        // is exactly 1, with a default of 0.
        int showCsView = getArguments().getInt("show_cs_view_in_edit_mode", 0);
        if (showCsView == 1) {
            LinearLayout customerServiceView = (LinearLayout) rootView.findViewById(R.id.include_cs_below);
            bindCustomerServiceView(customerServiceView);
        }

        return rootView;
    }

    /**
     * Same as checkChanges(true): when something changed, it also shows the apply-or-discard
     * dialog and returns true.
     */
    public boolean hasUnsavedChanges() {
        return checkChanges(true);
    }

    //여기서 변경 여부 체크  하고
    public boolean checkChanges(boolean runAlert) {
        // 취소 요청없이 변경 있는지 체크
        if (discardRequested) return false;

        boolean modified = false;
        // 텍스트 변화 체크
        for (int i = 0; i < answerEdits.length; ++i) {
            // Each "answerN" argument must be present, since trim is called on it directly. Both
            // sides are trimmed, so added or removed surrounding spaces do not count as a change.
            String base = getArguments().getString("answer" + (i + 1)).trim();
            String now = answerEdits[i].getText().toString().trim();

            if (!base.equals(now)) {
                modified = true;
                break;
            }
        }

        // 텍스트 변경 없으면 사진 변경 체크
        if (!modified && getArguments().getBoolean("is_need_photo")) {
            int oldPhotoCount = 0;

            for(int i = 0; i < photoViews.length; ++i) {
                String url = getArguments().getString("photo_url" + (i+1));
                if (url == null ? remotePhotoUrls[i] != null : !url.equals(remotePhotoUrls[i])) {
                    modified = true;
                    break;
                }

                if (url != null && url.length() > 0) {
                    ++oldPhotoCount;
                }
            }

            if (!modified) {
                // This catches photos added to slots that had no URL to begin with. Example: only
                // "photo_url1" set and one new pick gives an oldPhotoCount of 1 against a
                // photoCount of 2, so the edit counts as modified.
                modified = (oldPhotoCount != photoCount);
            }
        }

        // 변경 여부 확인
        if(!modified || !runAlert) {
            return modified;
        }

        // 변경 되었고 필요시 알럿 출력
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.you_want_to_apply_to_modify);

        // Confirm runs the normal save path through submitAnswer.
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                submitAnswer();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel sets discardRequested before going back. checkChanges then returns false
                // on that back press, so leaving does not trigger the dialog again.
                discardRequested = true;
                activity.onBackPressed();
            }
        });

        builder.show();

        // true here means the dialog is now on screen and the caller must wait for the user's
        // choice.
        return true;
    }

    //수정 하기 버튼 눌러 저장하고
    public void saveAnswers() {
        // Starts the save chain. It collects the answers into answerTexts and then hands over to
        // checkAlert.
        resetDismissTimer();
        answerTexts.clear();
        for(int i = 0; i < answerEdits.length; i++) {
            if (answerEdits[i].getText().length()!=0) {
                answerTexts.add(answerEdits[i].getText().toString().trim());
            }
        }
        checkAlert();
    }

    /**
     * Clears the slot at deletePhotoIndex and closes the gap by moving each later slot down by
     * one, then sets the delete buttons for the new count. A deleted server URL is queued in
     * removedPhotoUrls so the upload can ask for its removal. Example: with photoCount 3 and index
     * 0, slot 1 moves to 0 and slot 2 moves to 1; slot 2 is emptied, photoCount becomes 2, and
     * buttons 0 and 1 show.
     */
    public void removePhoto() {
        if (remotePhotoUrls[deletePhotoIndex] != null && remotePhotoUrls[deletePhotoIndex].length() > 0) {
            removedPhotoUrls.add(remotePhotoUrls[deletePhotoIndex]);
            Log.i("SomeDay", "onDeleteImage() 3.m_arrRemotePhotoUrl[m_nDeletePhotoIndex] = " + remotePhotoUrls[deletePhotoIndex]);
            Log.i("SomeDay", "onDeleteImage() 3.m_arrRemotePhotoUrl[m_nDeletePhotoIndex] = " + deletePhotoIndex);
        }


        // The URL becomes "" rather than null. checkChanges then sees a difference from a non-null
        // argument URL.
        remotePhotoUrls[deletePhotoIndex] = "";
        photoViews[deletePhotoIndex].setImageBitmap(null);
        uploadFiles[deletePhotoIndex] = null;
        if (uploadBitmaps[deletePhotoIndex] != null) uploadBitmaps[deletePhotoIndex].recycle();
        uploadBitmaps[deletePhotoIndex] = null;

        // 등록된 사진 다시 끌어서 배치
        for (int i = deletePhotoIndex; i < photoCount; i++) {
            // The move stops before the last filled slot, because index i+1 is read. Deleting the
            // last photo moves nothing.
            if (i == (photoCount - 1)) break;

            remotePhotoUrls[i] = remotePhotoUrls[i+1];
            uploadFiles[i] = uploadFiles[i+1];
            uploadBitmaps[i] = uploadBitmaps[i+1];

            // The source slot is emptied after each move, so when the loop ends, the old last slot
            // is left blank.
            remotePhotoUrls[i+1] = "";
            uploadFiles[i+1] = null;
            uploadBitmaps[i+1] = null;

            photoViews[i+1].setImageBitmap(null);

            // A moved server photo is reloaded from its URL, while a moved new pick is shown from
            // its stored bitmap.
            if (remotePhotoUrls[i] != null && remotePhotoUrls[i].length() > 0) {
                Picasso.get()
                        .load(remotePhotoUrls[i]).into(photoViews[i]);

                Log.i("SomeDay", "onDeleteImage() 4.m_arrRemotePhotoUrl[i] = " + remotePhotoUrls[i]);

                rootView.findViewById(photoDeleteButtonIds[i]).setVisibility(View.VISIBLE);
            } else {
                photoViews[i].setImageBitmap(uploadBitmaps[i]);
                Log.i("SomeDay", "onDeleteImage() 5.m_uploadBitmap[i] = " + i);

                rootView.findViewById(photoDeleteButtonIds[i]).setVisibility(View.VISIBLE);
            }
        }

        photoCount--;

        // The strip is hidden once the last photo is gone.
        if (photoCount > 0) {
            rootView.findViewById(R.id.lly_photos).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.lly_photos).setVisibility(View.GONE);
        }

        // The first photoCount delete buttons are shown and the rest hidden. With a count of 0, no
        // button is changed here and only a log line is written.
        if (photoCount == 1) {
            rootView.findViewById(photoDeleteButtonIds[0]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoDeleteButtonIds[1]).setVisibility(View.GONE);
            rootView.findViewById(photoDeleteButtonIds[2]).setVisibility(View.GONE);
            rootView.findViewById(photoDeleteButtonIds[3]).setVisibility(View.GONE);
            rootView.findViewById(photoDeleteButtonIds[4]).setVisibility(View.GONE);
        } else if (photoCount == 2) {
            rootView.findViewById(photoDeleteButtonIds[0]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoDeleteButtonIds[1]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoDeleteButtonIds[2]).setVisibility(View.GONE);
            rootView.findViewById(photoDeleteButtonIds[3]).setVisibility(View.GONE);
            rootView.findViewById(photoDeleteButtonIds[4]).setVisibility(View.GONE);
        } else if (photoCount == 3) {
            rootView.findViewById(photoDeleteButtonIds[0]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoDeleteButtonIds[1]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoDeleteButtonIds[2]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoDeleteButtonIds[3]).setVisibility(View.GONE);
            rootView.findViewById(photoDeleteButtonIds[4]).setVisibility(View.GONE);
        } else if (photoCount == 4) {
            rootView.findViewById(photoDeleteButtonIds[0]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoDeleteButtonIds[1]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoDeleteButtonIds[2]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoDeleteButtonIds[3]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoDeleteButtonIds[4]).setVisibility(View.GONE);
        } else if (photoCount == 5) {
            rootView.findViewById(photoDeleteButtonIds[0]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoDeleteButtonIds[1]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoDeleteButtonIds[2]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoDeleteButtonIds[3]).setVisibility(View.VISIBLE);
            rootView.findViewById(photoDeleteButtonIds[4]).setVisibility(View.VISIBLE);
        } else {
            Log.i("SomeDay", "onDeleteImage() 6.m_nPhotoCnt = " + photoCount);
        }
    }

    /**
     * Receives a picked image from SelectPhotoManager and stores it in the next free slot,
     * photoCount, which is then incremented. It is accepted only when both dimensions strictly
     * exceed minPhotoWidth. Example: with 350, a 350x800 image is rejected, while 351x351 is
     * accepted. A null bitmap or file clears that slot instead. Delete buttons and strip
     * visibility are not updated here; onResume2 does that.
     */
    @Override
    public void onImageReady(Bitmap bi, File file) {
        if (bi != null && file != null) {
            Uri input = Uri.fromFile(file);
            // The bounds come from the file's URI, not from the bitmap, so the check uses the
            // file's stored dimensions.
            BitmapFactory.Options options = AppUtils.getImageBounds(getContext(), input);
            Log.d("SomeDay", "options.outWidth : " + options.outWidth);
            Log.d("SomeDay", "options.outHeight : " + options.outHeight);


            if (options.outWidth > minPhotoWidth && options.outHeight > minPhotoWidth) {
                photoViews[photoCount].setImageBitmap(bi);
                uploadFiles[photoCount] = file;
                // Any bitmap left in the target slot is recycled before being replaced.
                if (uploadBitmaps[photoCount] != null) uploadBitmaps[photoCount].recycle();
                uploadBitmaps[photoCount++] = bi;
            } else {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.showAlert(getContext(), getString(R.string.please_photo_width_02));
            }
        } else {
            photoViews[photoCount].setImageBitmap(null);
            uploadFiles[photoCount] = null;
            if (uploadBitmaps[photoCount] != null) uploadBitmaps[photoCount].recycle();
            uploadBitmaps[photoCount] = null;
        }
    }

    @Override
    public void onError(int resultCode) {
        // A failed pick leaves the next free slot empty, like a null result; 3001 is the size limit.
        onImageReady(null, null);
        if (resultCode == 3001) {
            DialogHelper.showConfirmMessage(activity, "사진 수정 용량 제한", "사진 용량 2MB 초과");
        }
    }

    /**
     * Recomputes the photo strip and the delete buttons from the current state. A slot's button
     * shows exactly when its File is non-null, which covers both server photos and new picks.
     */
    @Override
    public void onResume2() {
        super.onResume2();

        if (photoCount > 0) {
            rootView.findViewById(R.id.lly_photos).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.lly_photos).setVisibility(View.GONE);
        }

        for (int i = 0; i < 5; i++) {
            if (uploadFiles[i] == null) {
                Log.i("SomeDay", "onResume() 1.m_arrRemotePhotoUrl[i] = " + uploadFiles[i]);
                rootView.findViewById(photoDeleteButtonIds[i]).setVisibility(View.GONE);
            } else {
                Log.i("SomeDay", "onResume() 2.m_arrRemotePhotoUrl[i] = " + uploadFiles[i]);
                rootView.findViewById(photoDeleteButtonIds[i]).setVisibility(View.VISIBLE);
            }
        }
    }

    public void onPageSelected(int position) {

    }

    /**
     * Reads "question_no", fills the question texts and binds all views and click listeners. It
     * ends by calling loadAnswerSample, which needs choiceSampleLayout to be bound by then.
     */
    @Override
    public void initViews(View view) {
        questionNo = getArguments().getInt("question_no");

        ((TextView)view.findViewById(R.id.tv_question)).setText("Q. " + getArguments().getString("question"));
        ((TextView)view.findViewById(R.id.tv_question_detail)).setText(getArguments().getString("question_detail"));
        ((TextView)view.findViewById(R.id.tv_answer_example)).setText(getArguments().getString("answer_sample"));

        answerEdits[0] = (EditText)view.findViewById(R.id.et_answer1);
        answerEdits[1] = (EditText)view.findViewById(R.id.et_answer2);
        answerEdits[2] = (EditText)view.findViewById(R.id.et_answer3);
        answerEdits[3] = (EditText)view.findViewById(R.id.et_answer4);
        answerEdits[4] = (EditText)view.findViewById(R.id.et_answer5);

        for (int i = 0; i < answerEdits.length; ++i) {
            final EditText editText = answerEdits[i];
            // setFilters replaces any filters the layout declared with the emoji filter alone.
            // That is why length is limited in the watcher below.
            editText.setFilters(new InputFilter[]{emojiFilter});
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Input longer than 40 characters is cut to its first 40, with the cursor at
                    // the end, and an alert is shown. The setText call re-enters this watcher at
                    // exactly 40 characters, which passes the check.
                    if (editable.length() > 40) {
                        editText.setText(editable.toString().substring(0, 40));
                        editText.setSelection(40);
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(R.string.you_can_input_max_40_character);

                        builder.setPositiveButton(R.string.confirm
                                , new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });

                        builder.show();
                        return;
                    }
                }
            });
        }

        // The strip height is the screen width minus 40dp, divided by 5. Example: a 1080px-wide
        // screen where 40dp is 120px gives (1080-120)/5 = 192px.
        view.findViewById(R.id.lly_photos).getLayoutParams().height = (AppUtils.getScreenSize(getActivity()).x - AppUtils.dpToPx(getResources(),40)) / 5;// photo size

        photoViews[0] = (ImageView)view.findViewById(R.id.iv_photo1);
        photoViews[1] = (ImageView)view.findViewById(R.id.iv_photo2);
        photoViews[2] = (ImageView)view.findViewById(R.id.iv_photo3);
        photoViews[3] = (ImageView)view.findViewById(R.id.iv_photo4);
        photoViews[4] = (ImageView)view.findViewById(R.id.iv_photo5);

        sampleButton = view.findViewById(R.id.ib_choice_sample);
        choiceSampleLayout = view.findViewById(R.id.base_choice_sample);

        // onCreateView sets the same listener on this button again when photos are needed, so both
        // calls lead to the same onClick.
        view.findViewById(R.id.ib_photo_register).setOnClickListener(this);

        view.findViewById(R.id.ib_photo1).setOnClickListener(this);
        view.findViewById(R.id.ib_photo2).setOnClickListener(this);
        view.findViewById(R.id.ib_photo3).setOnClickListener(this);
        view.findViewById(R.id.ib_photo4).setOnClickListener(this);
        view.findViewById(R.id.ib_photo5).setOnClickListener(this);

        view.findViewById(R.id.rly_photo1_delete).setOnClickListener(this);
        view.findViewById(R.id.rly_photo2_delete).setOnClickListener(this);
        view.findViewById(R.id.rly_photo3_delete).setOnClickListener(this);
        view.findViewById(R.id.rly_photo4_delete).setOnClickListener(this);
        view.findViewById(R.id.rly_photo5_delete).setOnClickListener(this);

        view.findViewById(R.id.ib_confirm_modify).setOnClickListener(this);

        sampleButton.setOnClickListener(this);

        loadAnswerSample();
    }

    @Override
    public void onClick(View view) {
        // Photo and delete buttons map to slot index = button number - 1. Confirm starts the save
        // chain, and the sample button opens the sample dialog directly.
        switch (view.getId()) {
            case R.id.ib_confirm_modify:
                submitAnswer();
                break;

            case R.id.ib_photo_register:
                showPhotoPicker();
                break;

            case R.id.ib_photo1:
                previewPhotos(0);
                break;

            case R.id.ib_photo2:
                previewPhotos(1);
                break;

            case R.id.ib_photo3:
                previewPhotos(2);
                break;

            case R.id.ib_photo4:
                previewPhotos(3);
                break;

            case R.id.ib_photo5:
                previewPhotos(4);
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

            case R.id.ib_choice_sample:
                showSampleDialog();
                break;
        }
    }
}
