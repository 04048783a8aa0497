/*
 * Shows a certification screen with three buttons whose completion badges come from a profile
 * request, plus a styled bottom message built from server-supplied JSON. onCreateView observes two
 * text records: one is parsed into messageInfo and rendered at once by applyBottomMessage, and the
 * other supplies notAllowedHighschoolCert for the academic dialog. initViews binds the badges,
 * starts requestCertStatus and wires the buttons to onClick, which dispatches to one dialog method
 * per button. The three UserInfo flags written by requestCertStatus are the same ones the dialog
 * methods read to choose between an already-completed message and navigating through MainActivity.
 */
package app.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import com.google.gson.JsonObject;

import app.text.TextRecord;
import retrofit2.Call;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import span.CustomTypefaceSpan;
import app.util.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertificationFragment extends BaseFragment implements View.OnClickListener {
    private AnyTextView bottomMessageView;
    /**
     * Slots 0, 1 and 2 hold the badges for is_single_cert, is_job_cert and is_academic_cert in
     * that order; they stay null until initViews fills them.
     */
    private TextView[] completeViews = new TextView[3];
    /**
     * Holds the keys text, text_size, bold_arr, color_1 and color_1_arr that applyBottomMessage
     * reads.
     */
    private JSONObject messageInfo;
    /**
     * Stays null when the record never arrives or lacks the key, and showAcademicCertDialog then
     * skips its block check.
     */
    private JSONObject notAllowedHighschoolCert;

    /**
     * A null record is ignored. Malformed JSON throws before the assignment, so the previous
     * messageInfo and the bottom view stay as they were.
     */
    private void parseMessageInfo(TextRecord txt) {
        try {
            if (txt != null) {
                messageInfo = new JSONObject(txt.getValueText());
                applyBottomMessage();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * optJSONObject yields null when the key is missing or is not an object, which clears any
     * earlier value.
     */
    private void parseNotAllowedCert(TextRecord txt) {
        try {
            if (txt != null) {
                JSONObject object = new JSONObject(txt.getValueText());
                notAllowedHighschoolCert = object.optJSONObject("not_allowed_highschool_certificate");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static CertificationFragment newInstance(int pos, Bundle bundle) {
        CertificationFragment fragment = new CertificationFragment();
        fragment.setArguments(bundle);
        fragment.position = pos;
        return fragment;
    }

    /**
     * Checks run in a fixed order. hasWeight shows the completed message. Next, if lastTypeChosen
     * is 0 and the server object has "available" 1, only its "text" is shown and the method
     * returns. Next, an empty titleText offers to open destination 15 first. Otherwise it
     * navigates straight to destination 22.
     */
    private void showAcademicCertDialog() {
        if (UserInfo.hasWeight) {
            new AlertDialog.Builder(getActivity()).setMessage(R.string.you_already_completed_academic_certify).setPositiveButton(R.string.confirm, null).setCancelable(false).show();
        } else {
            if (UserInfo.lastTypeChosen == 0 && notAllowedHighschoolCert != null) {
                // Missing "available" defaults to 0, which means not blocked. Missing "text" gives
                // an empty message.
                boolean showDialog = notAllowedHighschoolCert.optInt("available", 0) == 1;
                String alertText = notAllowedHighschoolCert.optString("text");
                if (showDialog) {
                    new AlertDialog.Builder(getActivity()).setMessage(alertText).setPositiveButton(R.string.confirm, null).setCancelable(false).show();
                    return;
                }
            }

            // null and zero-length both count as not entered.
            if (UserInfo.titleText == null || UserInfo.titleText.length() == 0) {
                new AlertDialog.Builder(getActivity()).setMessage(R.string.you_want_to_input_school_name).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The job dialog builds an identical bundle, so destination 15 opens with
                        // the same arguments from either path.
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", 19);
                        bundle.putInt("selected_tab", 2);
                        ((MainActivity) getActivity()).navigateToPage(15, bundle);
                    }
                }).setNegativeButton(R.string.cancel, null).setCancelable(false).show();
            } else ((MainActivity) activity).navigateToPage(22, null);
        }
    }

    /**
     * Mirrors the academic flow, keyed on hasHeight and companyName, with no block check and
     * destination 21.
     */
    private void showJobCertDialog() {
        if (UserInfo.hasHeight) {
            new AlertDialog.Builder(getActivity()).setMessage(R.string.you_already_completed_job_certify).setPositiveButton(R.string.confirm, null).setCancelable(false).show();
        } else {
            if (UserInfo.companyName == null || UserInfo.companyName.length() == 0) {
                new AlertDialog.Builder(getActivity()).setMessage(R.string.you_want_to_input_company_name).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("from", 19);
                        bundle.putInt("selected_tab", 2);
                        ((MainActivity) getActivity()).navigateToPage(15, bundle);
                    }
                }).setNegativeButton(R.string.cancel, null).setCancelable(false).show();
            } else ((MainActivity) getActivity()).navigateToPage(21, null);
        }
    }

    /**
     * Has only the completion check on showHint and no prerequisite field; otherwise it navigates
     * to destination 20.
     */
    private void showSingleCertDialog() {
        if (UserInfo.showHint) {
            new AlertDialog.Builder(getActivity()).setMessage(R.string.you_already_completed_single_certify).setPositiveButton(R.string.confirm, null).setCancelable(false).show();
        } else {
            ((MainActivity) getActivity()).navigateToPage(20, null);
        }
    }

    /**
     * A missing or empty "text" hides the view. Otherwise the size in dp comes from "text_size"
     * (default 14), and each entry of bold_arr and color_1_arr is styled at its first occurrence
     * only; entries not found are skipped. Example: text "Verify your job now" with bold_arr
     * ["job"] gives indexOf 12, so the bold span covers 12 to 15.
     */
    private void applyBottomMessage() {
        String fullText = messageInfo.optString("text");
        if (fullText.equals("")) bottomMessageView.setVisibility(View.GONE);
        else {
            bottomMessageView.setVisibility(View.VISIBLE);

            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
            int fontSize = messageInfo.optInt("text_size", 14);
            bottomMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSize);

            SpannableStringBuilder spanString = new SpannableStringBuilder(fullText);

            JSONArray boldArr = messageInfo.optJSONArray("bold_arr");
            for (int i = 0 ; boldArr != null && i < boldArr.length(); i ++) {
                String targetString = boldArr.optString(i);
                if (fullText.indexOf(targetString) < 0) continue;
                spanString.setSpan(new CustomTypefaceSpan("", typeface), fullText.indexOf(targetString), fullText.indexOf(targetString) + targetString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // Every highlighted entry shares this single color, which defaults to "#c20049" when
            // color_1 is absent.
            String colorCode = messageInfo.optString("color_1", "#c20049");
            JSONArray colorArr = messageInfo.optJSONArray("color_1_arr");
            for (int i = 0; colorArr != null && i < colorArr.length(); i++) {
                String targetString = colorArr.optString(i);
                if (fullText.indexOf(targetString) < 0) continue;
                spanString.setSpan(new ForegroundColorSpan(Color.parseColor(colorCode)), fullText.indexOf(targetString), fullText.indexOf(targetString) + targetString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            // The builder keeps the original characters, so only styling differs from fullText.
            bottomMessageView.setText(spanString);
        }
    }

    /**
     * Sends UserInfo.stepCount as both arguments. resetDismissTimer runs on success and on
     * failure, after showLoading was called before enqueue.
     */
    public void requestCertStatus() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> apiCall = apiService.getOtherProfile("getMyProfile_Cert", UserInfo.stepCount, UserInfo.stepCount);

        showLoading();
        apiCall.enqueue(new ApiCallback(activity, "getMyProfile_Cert") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                resetDismissTimer();

                // getBoolean throws on a missing or non-boolean key, and the catch then stops the
                // rest. Example: without is_job_cert, showHint is already updated, but hasHeight,
                // hasWeight and all three badges keep their previous state.
                try {
                    UserInfo.showHint = result.getBoolean("is_single_cert");
                    UserInfo.hasHeight = result.getBoolean("is_job_cert");
                    UserInfo.hasWeight = result.getBoolean("is_academic_cert");

                    // Each badge is visible only when its flag is true and GONE otherwise, so the
                    // layout collapses around missing badges.
                    if (UserInfo.showHint) {
                        completeViews[0].setVisibility(View.VISIBLE);
                    } else {
                        completeViews[0].setVisibility(View.GONE);
                    }

                    if (UserInfo.hasHeight) {
                        completeViews[1].setVisibility(View.VISIBLE);
                    } else {
                        completeViews[1].setVisibility(View.GONE);
                    }

                    if (UserInfo.hasWeight) {
                        completeViews[2].setVisibility(View.VISIBLE);
                    } else {
                        completeViews[2].setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_certification, container, false);
        super.initFragment(view, inflater, container);
        super.setTitle(getString(R.string.certification));
        super.setLeftButton(true, R.drawable.ic_left_arrow);

        // Observers are bound to the view lifecycle. When a new view is created they deliver the
        // current value again, which re-parses the record and re-renders the message.
        viewModel.getTextRecord(31).observe(getViewLifecycleOwner(), data -> parseMessageInfo((TextRecord) data));
        viewModel.getTextRecord(70).observe(getViewLifecycleOwner(), data -> parseNotAllowedCert((TextRecord) data));

        return view;
    }

    @Override
    public void initViews(View view) {
        // The badges must be bound before requestCertStatus, because its success callback writes
        // to them.
        completeViews[0] = view.findViewById(R.id.tv_cert_complete1);
        completeViews[1] = view.findViewById(R.id.tv_cert_complete2);
        completeViews[2] = view.findViewById(R.id.tv_cert_complete3);

        requestCertStatus();

        View btnUnmarriedCert = view.findViewById(R.id.ib_unmarried_cert);
        btnUnmarriedCert.setOnClickListener(this);

        View btnJobCert = view.findViewById(R.id.ib_job_cert);
        btnJobCert.setOnClickListener(this);

        View btnAcademicCert = view.findViewById(R.id.ib_academic_cert);
        btnAcademicCert.setOnClickListener(this);

        // The message view is assigned last, after the request has started.
        bottomMessageView = view.findViewById(R.id.ATV_bottom_message);
    }

    /**
     * Clicks from views with any other id are ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_unmarried_cert:
                showSingleCertDialog();
                break;

            case R.id.ib_job_cert:
                showJobCertDialog();
                break;

            case R.id.ib_academic_cert:
                showAcademicCertDialog();
                break;
        }
    }

    @Override
    public void onFragResume() {
        super.onFragResume();

        // onCreateView is the only other place the title is set, so it is set again each time the
        // fragment resumes.
        super.setTitle(getString(R.string.certification));
    }
}
