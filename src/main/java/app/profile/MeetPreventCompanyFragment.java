/*
 * Lets the user keep up to eight company names for the meet-prevention setting. onCreateView
 * starts loadPreventedCompanies, whose response sets listCount and fills the name fields that
 * initViews binds. Tapping the confirm button runs submitCompanies, which rejects an empty form,
 * flags exact duplicates, and otherwise posts the non-blank names and then shows a confirmation
 * dialog. Each field has its own CompanyNameWatcher that reverts input longer than 20 characters.
 * Submitting is blocked until a load succeeds, because listCount stays -1 until then.
 */
package app.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppUtils;
import app.util.TextValidator;
import app.util.UserInfo;

import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 만남금지 회사명
 */
public class MeetPreventCompanyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Eight input fields, filled by initViews; index i matches server list entry i and form key
     * "company"+(i+1).
     */
    private EditText[] nameFields;

    /**
     * -1 means no load has succeeded yet. optInt gives 0 when "list_count" is missing, so any
     * successful response unblocks submitCompanies.
     */
    private int listCount;

    /**
     * -1 until the user presses confirm in showConfirmDialog, then 1.
     */
    public int confirmed = -1;

    public MeetPreventCompanyFragment() {
        nameFields = new EditText[8];
        this.listCount = -1;
    }

    /**
     * The callback writes list entries into nameFields by index, so initViews must have bound the
     * fields before the response arrives. If "list_data" is missing, the JSONException leaves the
     * fields unchanged, but listCount has already been set by then.
     */
    private void loadPreventedCompanies() {
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .getRecentStatus("getMeetPreventCompanies", UserInfo.stepCount);

        showLoading();
        call.enqueue(new ApiCallback(this.app, "getMeetPreventCompanies") {
            public void onFailure(Call failedCall, Throwable t) {
                super.onFailure(failedCall, t);
                MeetPreventCompanyFragment.this.resetDismissTimer();
            }

            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                MeetPreventCompanyFragment.this.resetDismissTimer();
                MeetPreventCompanyFragment.this.listCount = response.optInt("list_count");
                try {
                    JSONArray list = response.getJSONArray("list_data");
                    for (int i = 0; i < list.length(); i++) {
                        String company = list.getJSONObject(i).optString("company", "");
                        MeetPreventCompanyFragment.this.nameFields[i].setText(company);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the position field inherited from BaseFragment after construction.
     */
    public static MeetPreventCompanyFragment newInstance(int position, Bundle args) {
        MeetPreventCompanyFragment fragment = new MeetPreventCompanyFragment();
        fragment.setArguments(args);
        fragment.position = position;
        return fragment;
    }

    /**
     * Returns silently before a successful load. The outer loop only checks whether any field is
     * non-blank: the work inside runs for the first non-blank field found and then returns. An
     * all-blank form falls through to the toast.
     */
    private void submitCompanies() {
        if (this.listCount == -1)
            return;

        for (int k = 0; k < this.nameFields.length; k++) {
            if (!this.nameFields[k].getText().toString().trim().equals("")) {
                // 중복된 회사명을 모은 후 두 번째 입력부터 빈값으로 처리함
                final ArrayList<String> selectedCompanies = new ArrayList();
                String str;
                for (EditText editText : this.nameFields) {
                    str = editText.getText().toString();
                    if (!str.trim().equals("")) {
                        int cnt = 0;
                        for (EditText temp : this.nameFields) {
                            // The match is exact, case-sensitive and on untrimmed text, so "X" and
                            // "X " count as different. A repeated name is added once for each
                            // occurrence; for example, fields "X","Y","X" give ["X","X"].
                            if (str.equals(temp.getText().toString()))
                                cnt++;
                        }
                        if (cnt > 1)
                            selectedCompanies.add(str);
                    }
                }
                if (selectedCompanies.size() > 0) {
                    (new com.afollestad.materialdialogs.CustomDialog.Builder(this.activity))
                            .contentColor(ContextCompat.getColor(this.activity, R.color.text_black_4))
                            .content("동일한 회사명은 1개만 등록해 주세요.")
                            .positiveText(R.string.confirm)
                            .onPositive(new com.afollestad.materialdialogs.CustomDialog.ButtonListener() {
                                public void onClick(com.afollestad.materialdialogs.CustomDialog dialog, com.afollestad.materialdialogs.DialogAction action) {
                                    // For each name, keeps the first field that holds it and
                                    // clears the later ones; the second entry for the same name
                                    // then finds only one copy left and clears nothing.
                                    for (String str : selectedCompanies) {
                                        int i = 0;
                                        for (EditText editText : MeetPreventCompanyFragment.this.nameFields) {
                                            if (str.equals(editText.getText().toString())) {
                                                i++;
                                                if (i > 1)
                                                    editText.setText("");
                                            }
                                        }
                                    }
                                }
                            }).cancelable(false)
                            .show();
                    // Nothing is sent here; once the duplicates are cleared, the user has to press
                    // the confirm button again.
                    return;
                }
                HashMap<String, String> param = new HashMap<>();

                for (int i = 0; i < this.nameFields.length; i++) {
                    if (!this.nameFields[i].getText().toString().trim().equals(""))
                        param.put("company" + (i + 1), this.nameFields[i].getText().toString());
                }
                Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                        .postFormMap("registerMeetPreventCompany", UserInfo.stepCount, param);

                showLoading();
                call.enqueue(new ApiCallback(this.app, "registerMeetPreventCompany") {
                    public void onFailure(Call failedCall, Throwable t) {
                        super.onFailure(failedCall, t);
                        MeetPreventCompanyFragment.this.resetDismissTimer();
                    }

                    public void onSuccess(JSONObject response) {
                        super.onSuccess(response);
                        MeetPreventCompanyFragment.this.resetDismissTimer();
                        // The confirmation dialog appears only after the server has accepted the
                        // names.
                        MeetPreventCompanyFragment.this.showConfirmDialog();
                    }
                });
                return;
            }
        }
        Toast.makeText(this.app, R.string.please_input_company_name, Toast.LENGTH_SHORT).show();
    }

    private void showConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MeetPreventCompanyFragment.this.getActivity());
        builder.setMessage(R.string.you_want_to_confirm_register_history2);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                MeetPreventCompanyFragment.this.confirmed = 1;
                // Leaves the screen only when the host is MainActivity; with any other host the
                // flag is set and the screen stays open.
                if (MeetPreventCompanyFragment.this.activity instanceof MainActivity)
                    MeetPreventCompanyFragment.this.activity.onBackPressed();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog, and confirmed keeps its current value.
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_company_name_input, container, false);
        super.initFragment(v, inflater, container);
        super.setTitle(getString(R.string.friend_meet_prevent));
        super.setLeftButton(true, R.drawable.ic_left_arrow);

        loadPreventedCompanies();

        // 32 is WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, so the window pans to keep the
        // focused field above the keyboard instead of resizing.
        getActivity().getWindow().setSoftInputMode(32);

        return v;
    }

    public void initViews(View v) {
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);

        String title = tvTitle.getText().toString();
        // The title text must have at least 10 characters. The first 10 stay plain, and the rest
        // is appended through AppUtils.createStyledText with colour #b1b1b1 and a size from 15 dp.
        tvTitle.setText(title.substring(0, 10));
        tvTitle.append(AppUtils.createStyledText(title.substring(10), 0, Color.parseColor("#b1b1b1"), AppUtils.dpToPixels(this.getResources(), 15)));

        nameFields[0] = (EditText) v.findViewById(R.id.et_name1);
        nameFields[1] = (EditText) v.findViewById(R.id.et_name2);
        nameFields[2] = (EditText) v.findViewById(R.id.et_name3);
        nameFields[3] = (EditText) v.findViewById(R.id.et_name4);
        nameFields[4] = (EditText) v.findViewById(R.id.et_name5);
        nameFields[5] = (EditText) v.findViewById(R.id.et_name6);
        nameFields[6] = (EditText) v.findViewById(R.id.et_name7);
        nameFields[7] = (EditText) v.findViewById(R.id.et_name8);

        // Each field gets its own watcher, so previousText is tracked separately for each field.
        for (int i = 0; i < nameFields.length; i++)
            nameFields[i].addTextChangedListener(new CompanyNameWatcher(nameFields[i]));

        v.findViewById(R.id.ib_confirm).setOnClickListener(this);
    }


    private class CompanyNameWatcher implements TextWatcher {
        EditText editText;

        /**
         * The field's text just before the latest edit, recorded by beforeTextChanged and restored
         * by RevertTextListener.
         */
        String previousText;

        CompanyNameWatcher(EditText editText) {
            this.editText = editText;
        }

        public void afterTextChanged(Editable editable) {
            // Typing a 21st character brings back the earlier 20. The dialog can't be dismissed
            // without tapping confirm, so the long text stays only until then. Restoring the text
            // fires the watcher again, but the shorter length shows no new dialog.
            if (editable.length() > 20) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MeetPreventCompanyFragment.this.getActivity());
                builder.setMessage(R.string.you_can_input_max_20_character).setPositiveButton(R.string.confirm, new RevertTextListener(this)).setCancelable(false).show();
            }
        }

        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            this.previousText = text.toString();
        }

        public void onTextChanged(CharSequence text, int start, int before, int count) {
        }

        private class RevertTextListener implements DialogInterface.OnClickListener {
            RevertTextListener(MeetPreventCompanyFragment.CompanyNameWatcher watcher) {
                this.watcher = watcher;
            }

            final MeetPreventCompanyFragment.CompanyNameWatcher watcher;

            public void onClick(DialogInterface dialog, int which) {
                // A previous text of 0 or 1 characters clears the field instead. The cursor goes
                // to the end, e.g. "abc" puts it at 3.
                if (!TextValidator.isEmpty(this.watcher.previousText) && this.watcher.previousText.length() > 1) {
                    this.watcher.editText.setText(this.watcher.previousText);
                    this.watcher.editText.setSelection(this.watcher.previousText.length());
                } else {
                    this.watcher.editText.setText("");
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the confirm button is wired to this listener in initViews.
        if (view.getId() == R.id.ib_confirm)
            submitCompanies();
    }
}
