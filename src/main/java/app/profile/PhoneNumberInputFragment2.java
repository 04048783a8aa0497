/*
 * Collects a name and phone number and registers them with the server through the
 * registerMeetPreventPhone request. The user can then confirm and leave, or clear the form to
 * enter another. Text watchers cap the name at 8 characters and the phone at 11 by rolling back
 * any edit that exceeds the limit. The public resultCode field changes from -1 to 0 only when the
 * user confirms a successful registration.
 */
package app.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import app.util.AppUtils;
import app.util.UserInfo;

import retrofit2.Call;

import org.json.JSONObject;

public class PhoneNumberInputFragment2 extends BaseFragment implements View.OnClickListener {

    private EditText phoneInput;
    private EditText nameInput;

    /**
     * Stays -1 unless the confirm button in showConfirmDialog is pressed, which sets it to 0.
     */
    public int resultCode = -1;

    public static PhoneNumberInputFragment2 newInstance(int position, Bundle bundle) {
        PhoneNumberInputFragment2 frag = new PhoneNumberInputFragment2();
        frag.setArguments(bundle);
        frag.position = position;

        return frag;
    }

    private void submitRegistration(){
        String name = nameInput.getText().toString();
        String phone = phoneInput.getText().toString();

        // Only emptiness is checked here; length is bounded by the watchers in initViews.
        if(name.equals("")){
            Toast.makeText(app, R.string.please_input_name_nickname, Toast.LENGTH_SHORT).show();
            return;
        }

        if(phone.equals("")){
            Toast.makeText(app, R.string.please_input_phone_number, Toast.LENGTH_SHORT).show();
            return;
        }

        ApiService service = ApiClient.getInstance().create(ApiService.class);
        Call<com.google.gson.JsonObject> call = service.uploadContacts("registerMeetPreventPhone",
                UserInfo.stepCount + "", name, phone, 1);
        showLoading();
        call.enqueue(new ApiCallback(app, "registerMeetPreventPhone"){

            @Override
            public void onFailure(Call call, Throwable e) {
                super.onFailure(call, e);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject obj) {
                super.onSuccess(obj);
                resetDismissTimer();
                // This local variable shadows the resultCode field, so the server reply never
                // changes the field. 0 opens the confirm dialog, 2 shows the limit message and 3
                // shows the duplicate message. Other values show nothing from this method.
                int resultCode = ApiClient.parseResult(obj).resultValue;
                if(resultCode == 0) {
                    showConfirmDialog();

                }else if(resultCode == 2){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.you_can_register_max_50_phone_number)
                            .setPositiveButton(R.string.confirm, null)
                            .show();
                }else if(resultCode == 3){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage("이미 등록된 휴대폰 번호입니다.")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clears both fields and focuses the name so the user can
                                    // start a new entry.
                                    phoneInput.setText("");
                                    nameInput.setText("");
                                    nameInput.requestFocus();
                                }
                            })
                            .show();
                }
            }
        });
    }

    private void showConfirmDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.you_want_to_confirm_register_history);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set before leaving so the value is already 0 when the fragment is popped.
                resultCode = 0;
                // Back navigation happens only when hosted by MainActivity. In any other activity
                // the dialog closes and the screen stays.
                if (activity instanceof MainActivity) {
                    activity.onBackPressed();
                }
                AppUtils.hideKeyboard(getContext(), phoneInput);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel keeps the registration already sent and only clears the form for another
                // entry.
                phoneInput.setText("");
                nameInput.setText("");
                nameInput.requestFocus();
            }
        });
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phone_number_input, container, false);
        super.initFragment(rootView, inflater, container);
        super.setTitle(getString(R.string.friend_meet_prevent));
        super.setLeftButton(true, R.drawable.ic_left_arrow);
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        screenName = "PhoneNumberInputFragment";

        return rootView;
    }

    @Override
    public void initViews(View rootView_) {
        nameInput = (EditText) rootView_.findViewById(R.id.et_name);
        nameInput.addTextChangedListener(new TextWatcher() {
            // Text as it was before each edit, kept so an edit that passes the limit can be
            // undone.
            String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The setText below runs this watcher again, but with the restored text, which is
                // within the limit, so the nested call stops. Example: with abcdefgh typed, a
                // ninth character gives length 9, and the text rolls back to those 8 characters. A
                // paste that makes the text too long is undone in full.
                if (s.length() > 8) {
                    nameInput.setText(previousText);
                    try {
                        // Places the cursor at the end of the restored text.
                        nameInput.setSelection(previousText.length());
                    } catch (IndexOutOfBoundsException ignored) {
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.you_can_input_max_8_character_name)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .show();
                }
            }
        });

        phoneInput = (EditText) rootView_.findViewById(R.id.et_phone_number);
        phoneInput.addTextChangedListener(new TextWatcher() {

            String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rollback for the phone field at 11 characters. Only length is enforced
                // here, not digits.
                if (s.length() > 11) {
                    phoneInput.setText(previousText);
                    try {
                        phoneInput.setSelection(previousText.length());
                    } catch (IndexOutOfBoundsException e) {
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    // The alert uses a fixed literal rather than a string resource.
                    builder.setMessage("11자리 숫자까지 입력하실 수 있어요.")
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .show();
                }
            }
        });
        rootView_.findViewById(R.id.ib_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button is wired to this listener, and it starts the registration
        // request.
        if(v.getId() == R.id.ib_confirm){
            submitRegistration();
        }
    }
}
