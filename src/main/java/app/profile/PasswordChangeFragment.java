/*
 * Lets a user change the password whose SHA-1 hex digest is kept in PurchasePrefs under
 * "password". The confirm button runs changePassword, which checks the entered current password
 * against that digest, validates the new one, and sends the new digest to the changePwd API. Only
 * after the server succeeds and the user confirms a dialog is the new digest stored locally and
 * the app navigates on. The fields bound in initViews must exist before a click arrives, and
 * position, set by newInstance, travels on as "from" in the navigation bundle.
 */
package app.profile;

import app.util.AppUtils;
import app.util.Logger;
import app.util.PurchasePrefs;
import app.util.UserInfo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import retrofit2.Call;

import org.json.JSONObject;

public class PasswordChangeFragment extends app.profile.BaseFragment implements View.OnClickListener {
    /**
     * Bound in initViews and read only when changePassword runs.
     */
    private EditText currentPasswordField;
    private EditText firstNewPasswordField;
    private EditText secondNewPasswordField;

    /**
     * Factory used instead of the constructor: the bundle becomes the fragment arguments, and from
     * is kept in position, which is handed back as "from" when the change completes.
     */
    public static app.profile.PasswordChangeFragment newInstance(int from, Bundle bundle) {
        app.profile.PasswordChangeFragment fragment = new app.profile.PasswordChangeFragment();
        fragment.setArguments(bundle);
        fragment.position = from;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_password_change, container, false);
        super.initFragment(view, inflater, container);

        super.setTitle(getString(R.string.password_change));
        super.setLeftButton(true, R.drawable.ic_left_arrow);

        screenName = "PasswordChangeFragment";

        // Panning the window instead of resizing it keeps the focused password field visible above
        // the soft keyboard.
        activity.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return view;
    }

    @Override
    public void initViews(View view) {
        currentPasswordField = (EditText) view.findViewById(R.id.et_current_password);
        firstNewPasswordField = (EditText) view.findViewById(R.id.et_new_password1);
        secondNewPasswordField = (EditText) view.findViewById(R.id.et_new_password2);

        // Only the confirm button is wired here, and onClick routes it to changePassword.
        view.findViewById(R.id.ib_confirm).setOnClickListener(this);
    }

    /**
     * Runs its checks in a fixed order and stops at the first failure, so each attempt shows one
     * alert; for example, a new password of "abc" fails the length check before any format check
     * is reached.
     */
    private void changePassword() {
        String current = currentPasswordField.getText().toString();
        final String new1 = firstNewPasswordField.getText().toString();
        String new2 = secondNewPasswordField.getText().toString();

        //Validate data here


        if (current.isEmpty()) {
            AppUtils.showAlertRes(getActivity(), R.string.please_input_current_password);
            return;
        }


        // Reading the preferences and hashing can both throw; any exception here is logged and the
        // change stops without an alert.
        try {

            PurchasePrefs pprefs = new PurchasePrefs(getActivity());
            SharedPreferences prefs = pprefs.getPrefs();

            // The entered password is hashed the same way as the stored value, so digests are
            // compared rather than plain text.
            if (prefs.getString("password", "").equals(AppUtils.sha1Hex(current))) {

            }else{
                AppUtils.showAlertRes(getActivity(), R.string.no_match_current_password);
                return;
            }

        } catch (Exception e) {
            Logger.logException(e);
            return;
        }


        // Together with the check for 13 and over below, this accepts lengths 6 to 12: "ab12" is
        // rejected here, and "abcdefgh12345" (13 characters) is rejected later.
        if (new1.length() < 6) {
            AppUtils.showAlertRes(getActivity(), R.string.new_password_length_short);
            return;
        }

        // find() succeeds if any single ASCII letter or digit appears anywhere, so other
        // characters may still appear alongside it.
        boolean isNewPassValid = Pattern.compile("[a-zA-Z0-9]").matcher(new1).find();
        if (!isNewPassValid) {
            AppUtils.showAlertRes(getActivity(), R.string.invalid_format_password);
            return;
        }

        Pattern number = Pattern.compile("[0-9]");
        Pattern alpha = Pattern.compile("[a-zA-Z]");

        Matcher m1 = number.matcher(new1);
        Matcher m2 = alpha.matcher(new1);

        // Requires at least one digit and at least one ASCII letter: "abc123" passes, while
        // "abcdef" and "123456" are rejected.
        if (!m1.find() || !m2.find()) {
            AppUtils.showAlertRes(getActivity(), R.string.invalid_format_new_password);
            return;
        }

        if (new1.length() >= 13) {
            AppUtils.showAlertRes(getActivity(), R.string.new_password_length_long);
            return;
        }

        // An empty confirmation gets its own message before the equality check below.
        if (TextUtils.isEmpty(new2)) {
            AppUtils.showAlertRes(getActivity(), R.string.new_password_empty);
            return;
        }

        if (!new1.equals(new2)) {
            AppUtils.showAlertRes(getActivity(), R.string.no_match_new_confirm_password);
            return;
        }

        // The new password is hashed before any request, so only its digest is sent; a hashing
        // failure stops here with a toast.
        String new_pass_sha1 = "";
        try {
            new_pass_sha1 = AppUtils.sha1Hex(new1);
        } catch (NoSuchAlgorithmException e) {
            Toast.makeText(app, "new password generate error", Toast.LENGTH_SHORT).show();
            return;
        } catch (UnsupportedEncodingException e) {
            Toast.makeText(app, "new password generate error", Toast.LENGTH_SHORT).show();
            return;
        }

        ApiService api = ApiClient.getClient().create(ApiService.class);
        // Only the new digest is sent, together with UserInfo.stepCount; the current password was
        // checked locally above.
        Call<com.google.gson.JsonObject> call = api.changePassword("changePwd", UserInfo.stepCount, new_pass_sha1);
        showLoading();
        call.enqueue(new ApiCallback(app, "changePwd") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                // resetDismissTimer follows both outcomes, pairing with the showLoading call made
                // before enqueue.
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject jsonBody) {
                super.onSuccess(jsonBody);

                resetDismissTimer();

                // The response can arrive after the fragment is detached; without an Activity
                // there is no context for the dialog, so nothing is shown or saved.
                if (getActivity() == null) {
                    return;
                }

                new AlertDialog.Builder(getActivity())
                        .setMessage(R.string.change_password_confirm)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                try {
                                    PurchasePrefs pprefs = new PurchasePrefs(getActivity());
                                    // new1 is final so this listener can capture it. The local
                                    // digest is replaced only here, after server success and the
                                    // user's confirmation, so dismissing the dialog any other way
                                    // keeps the old stored digest.
                                    pprefs.savePref("password", AppUtils.sha1Hex(new1));

                                    Bundle bundle = new Bundle();
                                    // The position given to newInstance is passed to the next page
                                    // as "from".
                                    bundle.putInt("from", position);
                                    ((MainActivity)getActivity()).navigateToPage(32, bundle);
                                } catch (NoSuchAlgorithmException e) {
                                    Toast.makeText(app, "new password generate error", Toast.LENGTH_SHORT).show();
                                } catch (UnsupportedEncodingException e) {
                                    Toast.makeText(app, "new password generate error", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }).show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_confirm:
                changePassword();
                break;
        }
    }
}
