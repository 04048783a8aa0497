/*
 * Collects a user's name, birthdate, gender, nationality, carrier and phone number, asks a remote
 * verification service to send an SMS code, and then confirms that code. The code can be typed by
 * the user or filled in by a broadcast receiver. initViews wires the listeners. Taps then update
 * the shared selection state, mainly carrierIndex and genderChoice. requestCertCode records
 * certRequestId and requestPhoneNumber, and verifyCertCode sends both back, so a code request has
 * to succeed before verification can match anything. A verified result is copied into the public
 * fields and the screen is popped; most other results also leave the screen.
 */
package app.profile;

import app.text.TextRecord;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.AppUtils;
import app.util.DialogHelper;
import app.util.Logger;
import app.util.ScreenUtils;
import app.util.SomeDayPrefs;
import app.util.TextValidator;
import app.util.UserInfo;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.activity.result.IntentSenderRequest;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import com.google.android.gms.auth.api.identity.GetPhoneNumberHintIntentRequest;
import com.google.android.gms.auth.api.identity.Identity;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.CustomDialog;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyButton;
import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PhoneNumberInputFragment extends BaseFragment {
    /**
     * The args become the fragment arguments, while position is written straight onto the
     * inherited position field of the new instance.
     */
    public static PhoneNumberInputFragment newInstance(int position, Bundle args) {
        PhoneNumberInputFragment fragment = new PhoneNumberInputFragment();
        fragment.setArguments(args);
        fragment.position = position;
        return fragment;
    }

    private AnyButton carrier1Button;
    private AnyButton carrier2Button;
    private AnyButton carrier3Button;
    private AnyButton carrier4Button;
    private AnyButton koreanButton;
    private AnyButton foreignerButton;
    private AnyButton maleButton;
    private AnyButton femaleButton;
    private AnyButton request_cert_code_button;

    private LinearLayout cert_code_area;
    private AppCompatEditText et_name;
    private AppCompatEditText et_birthdate;
    private AppCompatEditText et_phone_number;
    private AppCompatEditText et_cert_code;
    private AppCompatTextView tv_timer;

    private AnyButton reset_timer_button;
    private AnyButton next_button;

    private ImageView arrow_button;
    private LinearLayout LL_terms_list;
    private ScrollView scrollView;

    private LinearLayout LL_term_extra;
    private AnyButton term1Button;
    private AnyButton term2Button;
    private AnyButton term3Button;
    private AnyButton term4Button;
    private AnyButton term5Button;

    private AppCompatCheckBox allTermsCheckBox;
    private AppCompatCheckBox termCheckbox1;
    private AppCompatCheckBox termCheckbox2;
    private AppCompatCheckBox termCheckbox3;
    private AppCompatCheckBox termCheckbox4;
    private AppCompatCheckBox termCheckbox5;
    private ImageView IV_security_info;
    private View V_space_on_checkbox;
    private GetPhoneNumberHintIntentRequest phoneHintRequest;

    /**
     * Created lazily by the first successful code request and reused after that. It stays null
     * until then, so the reset button does nothing before a code has been requested.
     */
    private CountDownTimer countDownTimer;
    /**
     * Holds either 0 (terms list hidden) or 180 (terms list shown); ArrowClickListener keeps it in
     * that range with a modulo of 360.
     */
    private int rotationAngle = 0;
    /**
     * Set to false while a verification call is in flight, so that a countdown expiring at that
     * moment does not offer a resend. It is restored to true when the call returns or fails.
     */
    private boolean isCertCodeValid = true;
    /**
     * Counts the responses to code requests, whether they succeeded or not, and is sent along with
     * the next request.
     */
    private int requestCount = 0;
    /**
     * 0 means no carrier chosen yet, 1 to 3 come from the first three buttons, and 5 and above
     * come from the extra carrier list. Values of 6 and up bring in the fifth term everywhere.
     */
    private int carrierIndex = 0;
    /**
     * 0 means unchosen, which validateInputs rejects; 1 is male and 2 is female.
     */
    private int genderChoice = 0;
    /**
     * Captured when a code is requested, so verification sends the number the code went to even if
     * the field is edited afterwards.
     */
    private String requestPhoneNumber = "";
    /**
     * These are default age bounds, replaced by text records 14 (minimum) and 13 (maximum) once
     * those records arrive.
     */
    private int minAge = 20;
    private int maxAge = 51;
    private boolean isKorean = true;
    /**
     * Lets the phone number hint be requested at most once per fragment instance, however often
     * carriers are tapped.
     */
    private boolean hintRequested = false;

    /**
     * Holds the delayed reminder dialog posted by showErrorDialog, so onStop and a new code
     * request can cancel it.
     */
    private Handler popupHandler;
    private BroadcastReceiver smsReceiver = null;
    /**
     * Sent with verification. It is 0 until the SMS receiver fills in a code, and then stays 1 for
     * the rest of this instance.
     */
    private int certType = 0;

    /**
     * Built as "<user or step number>_<current millis>" by requestCertCode. It is null until the
     * first request.
     */
    private String certRequestId;
    /**
     * Short labels indexed in the same order as the items of the extra carrier dialog, so a
     * selected index maps straight to a button label.
     */
    private List carrierExtraList;

    /**
     * These result fields are filled only when verification returns result_code 1. isVerified is
     * reset to false each time the view is created.
     */
    public boolean isVerified;
    public String userName;
    public String phoneNumber;
    public String birthday;
    public String genderCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_phone_change, container, false);
        // initViews has to have run by the time the term checkboxes are set below, because those
        // fields are assigned only there.
        super.initFragment(contentView, inflater, container);
        super.setTitle(getString(R.string.phone_change));
        super.setTabBarVisible(false);
        isVerified = false;

        checkAvailablePopup();

        screenName = "PhoneNumberInputFragment";

        // The age bounds arrive asynchronously through observers tied to the view lifecycle. Until
        // they arrive, isBirthdateValid uses the defaults of 20 and 51.
        viewModel.getTextRecord(13).observe(getViewLifecycleOwner(), (p) -> this.setMaxAge((TextRecord) p));
        viewModel.getTextRecord(14).observe(getViewLifecycleOwner(), (p) -> this.setMinAge((TextRecord) p));

        // Starts the Play services SMS retriever. The receiver that fills in the code is
        // registered separately, in onResume.
        startSmsRetrieverClient();

        // All terms start agreed, including the fifth, which only counts when carrierIndex is 6 or
        // more.
        allTermsCheckBox.setChecked(true);
        termCheckbox1.setChecked(true);
        termCheckbox2.setChecked(true);
        termCheckbox3.setChecked(true);
        termCheckbox4.setChecked(true);
        termCheckbox5.setChecked(true);

        return contentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.logError("onPause phoneCert");
        // Unregistering and nulling the receiver lets onResume register a fresh one. The null
        // check prevents a second unregister.
        if (smsReceiver != null) {
            activity.unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerSmsReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops any pending delayed reminder so it cannot appear after the fragment has stopped.
        if (popupHandler != null) {
            popupHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void initViews(View contentView) {
        et_name = contentView.findViewById(R.id.ET_name);
        et_birthdate = contentView.findViewById(R.id.ET_birthdate);
        scrollView = contentView.findViewById(R.id.scrollView);

        KoreanForeignerClickListener koreanForeignerClickListener = new KoreanForeignerClickListener();
        koreanButton = contentView.findViewById(R.id.Btn_korean);
        foreignerButton = contentView.findViewById(R.id.Btn_foreigner);
        koreanButton.setOnClickListener(koreanForeignerClickListener);
        foreignerButton.setOnClickListener(koreanForeignerClickListener);


        GenderClickListener genderClickListener = new GenderClickListener();
        maleButton = contentView.findViewById(R.id.Btn_male);
        femaleButton = contentView.findViewById(R.id.Btn_female);
        maleButton.setOnClickListener(genderClickListener);
        femaleButton.setOnClickListener(genderClickListener);

        CarrierClickListener carrierClickListener = new CarrierClickListener();
        carrier1Button = contentView.findViewById(R.id.Btn_carrier_1);
        carrier2Button = contentView.findViewById(R.id.Btn_carrier_2);
        carrier3Button = contentView.findViewById(R.id.Btn_carrier_3);
        carrier4Button = contentView.findViewById(R.id.Btn_carrier_4);
        carrier1Button.setOnClickListener(carrierClickListener);
        carrier2Button.setOnClickListener(carrierClickListener);
        carrier3Button.setOnClickListener(carrierClickListener);
        carrier4Button.setOnClickListener(carrierClickListener);

        IV_security_info = contentView.findViewById(R.id.IV_security_info);
        // Keeps the image at a 954:299 aspect ratio across a width that is 40dp narrower than the
        // screen. The multiplication comes before the integer division so that precision is kept.
        // For example, a 360dp screen at density 3 gives 960px, and 960*299/954 truncates to
        // 300px.
        int targetWidth = ScreenUtils.cachedWidthDp - 40;
        IV_security_info.getLayoutParams().height = ScreenUtils.dpToPx(activity, targetWidth) * 299 / 954;

        et_phone_number = contentView.findViewById(R.id.ET_phone_number);
        request_cert_code_button = contentView.findViewById(R.id.Btn_request_cert_code);
        request_cert_code_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing true makes validateInputs send the code request itself, but only when
                // every input passes.
                validateInputs(true);
            }
        });
        reset_timer_button = contentView.findViewById(R.id.Btn_reset_timer);
        reset_timer_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restarts the three-minute countdown from the beginning without sending a new
                // code.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer.start();
                }
            }
        });

        cert_code_area = contentView.findViewById(R.id.LL_cert_code_area);
        et_cert_code = contentView.findViewById(R.id.ET_cert_code);
        tv_timer = contentView.findViewById(R.id.TV_timer);

        arrow_button = contentView.findViewById(R.id.IV_arrow);
        arrow_button.setOnClickListener(new ArrowClickListener());
        LL_terms_list = contentView.findViewById(R.id.LL_terms_list);
        LL_term_extra = contentView.findViewById(R.id.LL_term_extra);
        V_space_on_checkbox = contentView.findViewById(R.id.View_space_on_checkbox);

        TermsCheckListener termsCheckListener = new TermsCheckListener();
        allTermsCheckBox = contentView.findViewById(R.id.checkbox_all);
        termCheckbox1 = contentView.findViewById(R.id.checkbox_1);
        termCheckbox2 = contentView.findViewById(R.id.checkbox_2);
        termCheckbox3 = contentView.findViewById(R.id.checkbox_3);
        termCheckbox4 = contentView.findViewById(R.id.checkbox_4);
        termCheckbox5 = contentView.findViewById(R.id.checkbox_5);
        allTermsCheckBox.setOnClickListener(termsCheckListener);
        termCheckbox1.setOnClickListener(termsCheckListener);
        termCheckbox2.setOnClickListener(termsCheckListener);
        termCheckbox3.setOnClickListener(termsCheckListener);
        termCheckbox4.setOnClickListener(termsCheckListener);
        termCheckbox5.setOnClickListener(termsCheckListener);

        TermDetailClickListener termDetailClickListener = new TermDetailClickListener();
        term1Button = contentView.findViewById(R.id.Btn_term_1);
        term2Button = contentView.findViewById(R.id.Btn_term_2);
        term3Button = contentView.findViewById(R.id.Btn_term_3);
        term4Button = contentView.findViewById(R.id.Btn_term_4);
        term5Button = contentView.findViewById(R.id.Btn_term_5);
        term1Button.setOnClickListener(termDetailClickListener);
        term2Button.setOnClickListener(termDetailClickListener);
        term3Button.setOnClickListener(termDetailClickListener);
        term4Button.setOnClickListener(termDetailClickListener);
        term5Button.setOnClickListener(termDetailClickListener);

        next_button = contentView.findViewById(R.id.Btn_next);
        next_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validates the inputs without requesting a code, then checks the code and the
                // terms before verifying.
                if (validateInputs(false)) {
                    validateTermsAndProceed();
                }
            }
        });

        carrierExtraList = Arrays.asList(getResources().getStringArray(R.array.carrier_extra_shortened));
    }

    /**
     * Tracks nationality; any view other than koreanButton counts as foreigner. Both buttons are
     * reset to the unselected style before the tapped one is highlighted.
     */
    private class KoreanForeignerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view == koreanButton) {
                isKorean = true;
            } else {
                isKorean = false;
            }

            koreanButton.setTextColor(ContextCompat.getColor(activity, R.color.text_black_6));
            koreanButton.setBackgroundResource(R.drawable.xml_shape_rectangle_trans_gray_out);
            foreignerButton.setTextColor(ContextCompat.getColor(activity, R.color.text_black_6));
            foreignerButton.setBackgroundResource(R.drawable.xml_shape_rectangle_trans_gray_out);

            AnyButton button = (AnyButton) view;
            button.setTextColor(ContextCompat.getColor(activity, R.color.white));
            button.setBackgroundResource(R.drawable.xml_shape_rectangle_blue_gray);
        }
    }

    /**
     * Both buttons are restyled as unselected first, so exactly one shows as selected after any
     * tap.
     */
    private class GenderClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            maleButton.setTextColor(ContextCompat.getColor(activity, R.color.text_black_6));
            maleButton.setBackgroundResource(R.drawable.xml_shape_rectangle_trans_gray_out);
            femaleButton.setTextColor(ContextCompat.getColor(activity, R.color.text_black_6));
            femaleButton.setBackgroundResource(R.drawable.xml_shape_rectangle_trans_gray_out);

            AnyButton button = (AnyButton) view;
            button.setTextColor(ContextCompat.getColor(activity, R.color.white));
            button.setBackgroundResource(R.drawable.xml_shape_rectangle_blue_gray);

            if (view == maleButton) {
                genderChoice = 1;
            } else if (view == femaleButton) {
                genderChoice = 2;
            }
        }
    }

    /**
     * The fourth button opens a list of further carriers. The other three set carrierIndex
     * directly and hide the extra term. Both paths then request a phone number hint, which only
     * takes effect the first time.
     */
    private class CarrierClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view == carrier4Button) {
                new CustomDialog.Builder(activity)
                        .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                        .items(R.array.carrier_extra)
                        .itemsCallback(new CustomDialog.ListCallback() {
                            @Override
                            public void onSelection(CustomDialog dialog, View itemView, int which, CharSequence text) {
                                // Runs only when an item is chosen; dismissing the list leaves the
                                // previous carrier and its style as they were.
                                resetCarrierButtons();

                                carrier4Button.setText((String) carrierExtraList.get(which));

                                // view is the fourth button here, captured from the enclosing
                                // onClick.
                                AnyButton button = (AnyButton) view;
                                button.setTextColor(ContextCompat.getColor(activity, R.color.white));
                                button.setBackgroundResource(R.drawable.xml_shape_rectangle_blue_gray);

                                // extra carriers are numbered from 5 on
                                carrierIndex = which + 5;

                                // Item 0 maps to carrierIndex 5 and keeps the extra term hidden.
                                // Item 1 and later map to 6 and above and show it. For example,
                                // which=2 gives carrierIndex 7 with the fifth term visible.
                                if (which >= 1) {
                                    LL_term_extra.setVisibility(View.VISIBLE);
                                } else {
                                    LL_term_extra.setVisibility(View.GONE);
                                }
                                requestPhoneNumberHint();
                            }
                        })
                        .show();
            } else {
                // Choosing a main carrier hides the extra term again, matching carrierIndex values
                // below 6.
                resetCarrierButtons();
                LL_term_extra.setVisibility(View.GONE);

                AnyButton button = (AnyButton) view;
                button.setTextColor(ContextCompat.getColor(activity, R.color.white));
                button.setBackgroundResource(R.drawable.xml_shape_rectangle_blue_gray);

                if (view == carrier1Button) {
                    carrierIndex = 1;
                } else if (view == carrier2Button) {
                    carrierIndex = 2;
                } else if (view == carrier3Button) {
                    carrierIndex = 3;
                }

                requestPhoneNumberHint();
            }
        }
    }

    /**
     * Returns all four carrier buttons to the unselected look; the caller then highlights the
     * chosen one.
     */
    private void resetCarrierButtons() {
        carrier1Button.setTextColor(ContextCompat.getColor(activity, R.color.text_black_6));
        carrier1Button.setBackgroundResource(R.drawable.xml_shape_rectangle_trans_gray_out);
        carrier2Button.setTextColor(ContextCompat.getColor(activity, R.color.text_black_6));
        carrier2Button.setBackgroundResource(R.drawable.xml_shape_rectangle_trans_gray_out);
        carrier3Button.setTextColor(ContextCompat.getColor(activity, R.color.text_black_6));
        carrier3Button.setBackgroundResource(R.drawable.xml_shape_rectangle_trans_gray_out);
        carrier4Button.setTextColor(ContextCompat.getColor(activity, R.color.text_black_6));
        carrier4Button.setBackgroundResource(R.drawable.xml_shape_rectangle_trans_gray_out);
    }

    /**
     * Each tap turns the arrow a further 180 degrees and toggles the terms list. For example, the
     * first tap animates from 0 to 180, stores 180 and shows the list. The next tap animates from
     * 180 to 360, stores 0 and hides it.
     */
    private class ArrowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", rotationAngle, rotationAngle + 180);
            animator.setDuration(250);
            animator.start();
            rotationAngle = rotationAngle + 180;
            rotationAngle = rotationAngle % 360;
            Logger.logError("rotationAngle : " + rotationAngle);

            if (rotationAngle == 180) {
                LL_terms_list.setVisibility(View.VISIBLE);

                // Waits the same 250ms as the animation so the newly visible list has been laid
                // out before scrolling to the bottom.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 250L);
            } else {
                LL_terms_list.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The all-terms box copies its state to all five boxes. Any single box instead recomputes the
     * all-terms box from the terms that count for the current carrier.
     */
    private class TermsCheckListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view == allTermsCheckBox) {
                termCheckbox1.setChecked(allTermsCheckBox.isChecked());
                termCheckbox2.setChecked(allTermsCheckBox.isChecked());
                termCheckbox3.setChecked(allTermsCheckBox.isChecked());
                termCheckbox4.setChecked(allTermsCheckBox.isChecked());
                termCheckbox5.setChecked(allTermsCheckBox.isChecked());
            } else {
                int checkedTerms = 0;
                if (termCheckbox1.isChecked()) {
                    checkedTerms++;
                }
                if (termCheckbox2.isChecked()) {
                    checkedTerms++;
                }
                if (termCheckbox3.isChecked()) {
                    checkedTerms++;
                }
                if (termCheckbox4.isChecked()) {
                    checkedTerms++;
                }

                // The fifth box only counts when carrierIndex is 6 or more. For example, with
                // carrier 2 and boxes 1 to 4 checked, the count of 4 checks the all-terms box
                // whatever the fifth box shows.
                if (carrierIndex >= 6) {
                    if (termCheckbox5.isChecked()) {
                        checkedTerms++;
                    }
                    allTermsCheckBox.setChecked(checkedTerms == 5);
                } else {
                    allTermsCheckBox.setChecked(checkedTerms == 4);
                }
            }
        }
    }

    /**
     * Shows the text of a term in a web view. The page depends on both the carrier and the term,
     * so a carrier has to be chosen first.
     */
    private class TermDetailClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (carrierIndex == 0) {
                new CustomDialog.Builder(activity)
                        .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                        .content(R.string.please_choose_carrier)
                        .cancelable(false)
                        .positiveText(R.string.confirm)
                        .show();

                return;
            }

            // termType runs from 0 to 4 for the five term buttons, in order.
            int termType = 0;
            if (view == term1Button) {
                termType = 0;
            } else if (view == term2Button) {
                termType = 1;
            } else if (view == term3Button) {
                termType = 2;
            } else if (view == term4Button) {
                termType = 3;
            } else if (view == term5Button) {
                termType = 4;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            WebView webView = new WebView(activity);
            // The term page is selected only by query parameters added to the configured server
            // URL.
            String url = activity.getString(R.string.server_url) + "?r=phone_cert_terms&carrier=" + carrierIndex + "&term_type=" + termType;
            Logger.logError("url : " + url);
            webView.loadUrl(url);
            // Loading every link inside the same web view keeps navigation within the dialog
            // instead of handing it to another app.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            builder.setView(webView);
            builder.setNegativeButton("닫기", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Checks fields in a fixed order and reports only the first failure. With
     * requestCodeButtonClicked true and every field valid, it sends the code request. With false
     * and every field valid, it only returns true and shows nothing.
     */
    private boolean validateInputs(boolean requestCodeButtonClicked) {
        boolean shouldNext = false;
        int messageId = 0;

        if (TextValidator.isEmpty(et_name.getText().toString())) {
            messageId = R.string.please_insert_name;
        } else if (et_birthdate.getText().toString().length() != 8 && et_birthdate.getText().toString().length() != 6) {
            messageId = R.string.please_insert_birthday;
        } else if (!isBirthdateValid()) {
            return false;
        } else if (genderChoice == 0) {
            messageId = R.string.please_choose_gender;
        } else if (carrierIndex == 0) {
            messageId = R.string.please_choose_carrier;
        } else if (et_phone_number.getText().toString().length() < 10) {
            messageId = R.string.please_insert_phone;
        } else if (et_phone_number.getText().toString().equals(UserInfo.addressText.replace("-", ""))) {
            messageId = R.string.please_insert_other_phone;
        } else {
            shouldNext = true;
        }

        if (shouldNext && requestCodeButtonClicked) {
            requestCertCode();
        } else if (messageId != 0) {
            int finalMessageId = messageId;
            new CustomDialog.Builder(activity)
                    .cancelable(false)
                    .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                    .content(messageId)
                    .positiveText("확인")
                    .onPositive(new CustomDialog.ButtonListener() {
                        @Override
                        public void onClick(CustomDialog dialog, DialogAction which) {
                            // Only the short phone number case moves focus back to the field and
                            // opens the keyboard.
                            if (finalMessageId == R.string.please_insert_phone) {
                                et_phone_number.requestFocus();
                                AppUtils.showKeyboard(getContext(), et_phone_number);
                            }
                        }
                    })
                    .show();
        }

        return shouldNext;
    }

    /**
     * Expands a 6-digit birthdate to 8 digits in the field itself, then checks the month, the day
     * and the age range. Every failure shows its own dialog and returns false. Because the
     * expanded text is written back, later calls see the 8-digit form.
     */
    private boolean isBirthdateValid() {
        // a six-digit birthdate gets its century prepended
        if (et_birthdate.getText().toString().length() == 6) {
            String year_str = et_birthdate.getText().toString().substring(0, 1);
            try {
                int year_int = Integer.parseInt(year_str);
                // A leading digit from 2 to 9 becomes 19xx, and 0 or 1 becomes 20xx. For example,
                // "950312" becomes "19950312" and "030512" becomes "20030512". A non-digit first
                // character falls into the catch.
                if (2 <= year_int && year_int <= 9) {
                    et_birthdate.setText("19" + et_birthdate.getText().toString());
                } else if (0 <= year_int && year_int <= 1) {
                    et_birthdate.setText("20" + et_birthdate.getText().toString());
                } else {
                    DialogHelper.showSimpleMessage(activity, "생년월일을 확인해주세요.");
                    return false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                DialogHelper.showSimpleMessage(activity, "생년월일을 확인해주세요.");
                return false;
            }
        }

        // Reads the month from characters 4 and 5 of the 8-digit form and accepts 1 to 12.
        String month_str = et_birthdate.getText().toString().substring(4, 6);
        try {
            int month_int = Integer.parseInt(month_str);
            Logger.logError("month_int : " + month_int);
            if (1 <= month_int && month_int <= 12) {

            } else {
                DialogHelper.showSimpleMessage(activity, "태어난 달을 다시 확인해 주세요.\n현재 " + month_int + "인데, 12이하의 숫자로 입력해 주세요.");
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            DialogHelper.showSimpleMessage(activity, "생년월일을 확인해주세요.");
            return false;
        }

        // Reads the day from characters 6 and 7 and checks it only against the range 1 to 31.
        String day_str = et_birthdate.getText().toString().substring(6, 8);
        try {
            int day_int = Integer.parseInt(day_str);
            Logger.logError("day_int : " + day_int);
            if (1 <= day_int && day_int <= 31) {

            } else {
                DialogHelper.showSimpleMessage(activity, "태어난 날짜를 다시 확인해 주세요.\n현재 " + day_int + "인데, 31이하의 숫자로 입력해 주세요.");
                return false;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            DialogHelper.showSimpleMessage(activity, "생년월일을 확인해주세요.");
            return false;
        }

        int year_int = Integer.parseInt(et_birthdate.getText().toString().substring(0, 4));
        int age = app.getAgeFromBirthYear(year_int);
        Logger.logError("age : " + age);

        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);
        // These years only fill in the rejection message. With the default ages, maxYear is the
        // current year minus 50 and minYear is the current year minus 19.
        int maxYear = currentYear - maxAge + 1;
        int minYear = currentYear - minAge + 1;
        // Both bounds are inclusive, so with the defaults the ages 20 and 51 are accepted.
        if (minAge <= age && age <= maxAge) {
            return true;
        } else {
            String message = getResources().getString(R.string.age_not_allowed_phone_change, maxYear, minYear);

            new CustomDialog.Builder(activity)
                    .cancelable(false)
                    .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                    .content(message)
                    .negativeText("1:1 문의/제안")
                    .onNegative(new CustomDialog.ButtonListener() {
                        @Override
                        public void onClick(CustomDialog dialog, DialogAction which) {
                            Bundle args = new Bundle();
                            args.putInt("from", 13);
                            // Inquiry navigation only happens when the host is MainActivity;
                            // otherwise the button just closes the dialog.
                            if (activity instanceof MainActivity) {
                                ((MainActivity) activity).navigateToPage(39, args);
                            }
                        }
                    })
                    .positiveText("확인")
                    .show();

            // Clears the birthdate so the rejected value has to be re-entered before another
            // attempt.
            et_birthdate.setText("");

            app.analytics.logEvent("event_cert_age_not_allowed", null);

            return false;
        }
    }

    /**
     * Registers one receiver at most at a time. The receiver takes the "code" extra from an
     * app-specific broadcast, marks the code as auto-filled, and verifies immediately.
     */
    private void registerSmsReceiver() {
        if (smsReceiver != null) {
            Logger.logError("registerReceiver : not null");
            return;
        }

        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // The view may already be gone when a broadcast arrives; in that case the
                    // broadcast is ignored.
                    if (et_cert_code != null) {
                        String result = intent.getStringExtra("code");
                        et_cert_code.setText(result);
                        certType = 1;

                        // Verifies straight away, without the code-length and terms checks that
                        // the next button runs.
                        verifyCertCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.logException(e);
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.peldavio.someday.sms_retriever");

        // With RECEIVER_NOT_EXPORTED, broadcasts from other apps do not reach this receiver.
        activity.registerReceiver(smsReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Asks the server whether to show a notice on this screen and whether to show the security
     * image. Most request arguments are fixed placeholders, and only the action name and the
     * screen key vary.
     */
    private void checkAvailablePopup() {
        ApiService service = ApiClient.getRetrofit().create(ApiService.class);
        retrofit2.Call<com.google.gson.JsonObject> call = service.completeMatch("check_available_popup_v9", UserInfo.stepCount, 0L, "change_phone", 0, 0, 0, 0L, 0, false, 0, -1, -1);
        call.enqueue(new ApiCallback(activity, "check_available_popup_v9") {
            @Override
            public void onSuccess(JSONObject obj) {
                super.onSuccess(obj);
                try {
                    // getBoolean and getString throw if a key is missing. The catch below then
                    // logs the error and skips the remaining steps.
                    boolean available = obj.getBoolean("available");
                    boolean show_popup = obj.getBoolean("show_popup");

                    if (available) {
                        String title = obj.getString("title");
                        String message = obj.getString("message");
                        boolean cancelable = obj.getBoolean("cancellable");

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // An empty title is left unset, so the dialog shows the message alone.
                        if (title.length() > 0) {
                            builder.setTitle(title);
                        }

                        builder.setMessage(message);
                        builder.setPositiveButton(R.string.confirm, null);
                        builder.setCancelable(cancelable);
                        builder.show();
                    }

                    if (show_popup) {
                        // Displaying the security image also widens the spacer above the
                        // checkboxes to 20dp.
                        V_space_on_checkbox.getLayoutParams().height = ScreenUtils.dpToPx(activity, 20.0f);
                        V_space_on_checkbox.requestLayout();
                        Picasso.get().load(R.drawable.nice_security).into(IV_security_info);
                        IV_security_info.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Logger.logException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends the entered identity details to the verification service and starts the code countdown
     * on success. It also records the request id and the number that verification will need later.
     */
    private void requestCertCode() {
        // A reminder still pending from an earlier request is cancelled before a new one can be
        // scheduled.
        if (popupHandler != null) {
            popupHandler.removeCallbacksAndMessages(null);
        }

        int myStepCount;
        int userNo = SomeDayPrefs.getUserNo(activity);
        // Uses the stored user number when it is positive and falls back to UserInfo.stepCount
        // otherwise. The resulting id looks like "42_<millis>".
        if (userNo <= 0) {
            myStepCount = UserInfo.stepCount;
        } else {
            myStepCount = userNo;
        }

        this.requestPhoneNumber = et_phone_number.getText().toString();
        String requestId = myStepCount + "_" + System.currentTimeMillis();
        this.certRequestId = requestId;

        ApiService service = ApiClient.getRetrofitForUrl("https://verify.service.example/").create(ApiService.class);
        // Nationality goes as 1 for Korean and 0 for foreigner. The constant 2 is sent unchanged
        // on every request.
        retrofit2.Call<com.google.gson.JsonObject> call = service.requestPhoneCert(et_name.getText().toString(), et_birthdate.getText().toString(), genderChoice, requestPhoneNumber, carrierIndex, 2, isKorean ? 1 : 0, certRequestId, requestCount);

        showLoading();
        call.enqueue(new ApiCallback(activity, "request_phone_cert_code_v2") {
            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject obj) {
                super.onSuccess(obj);
                resetDismissTimer();

                // Counted for every response, including rejections.
                requestCount++;

                int resultCode = obj.optInt("result_code");
                String resultMsg = obj.optString("result_msg");
                // On success the security image is hidden, the spacer grows to 40dp, and a
                // reminder is scheduled for 40 seconds later. It only shows if no code has been
                // typed by then.
                if (resultCode == 1) {
                    startCertCodeTimer();

                    IV_security_info.setVisibility(View.GONE);
                    V_space_on_checkbox.getLayoutParams().height = ScreenUtils.dpToPx(activity, 40.0f);
                    V_space_on_checkbox.requestLayout();
                    showErrorDialog(40, "문자로 전송된 인증번호를 입력해 주세요.\n\n혹시 인증번호 문자를 받지 못하셨나요?\n" +
                            "인증 업체의 전화번호(1600-1522)가 차단되었을 수도 있습니다.\n" +
                            "사용하시는 휴대폰의 통신사 사이트에서 차단 내역을 확인해주세요.");
                } else {
                    new CustomDialog.Builder(activity)
                            .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                            .content(resultMsg)
                            .cancelable(false)
                            .positiveText("확인")
                            .show();
                }
            }
        });
    }

    /**
     * Reveals the code area and restarts the countdown. validateTermsAndProceed treats a visible
     * code area as proof that a code was requested.
     */
    private void startCertCodeTimer() {
        request_cert_code_button.setText(R.string.request_cert_code_again);
        cert_code_area.setVisibility(View.VISIBLE);

        et_cert_code.requestFocus();
        AppUtils.showKeyboard(activity, et_cert_code);

        if (countDownTimer == null) {
            // Runs for 180000ms (three minutes) and ticks every second. For example, 125000ms left
            // shows 2 minutes and 125-120=5 seconds, formatted with two digits as "05".
            countDownTimer = new CountDownTimer(180000, 1000) {
                public void onTick(long millisUntilFinished) {
                    tv_timer.setText(String.format("%d분 %02d초",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                    ));
                }

                public void onFinish() {
                    // Offers a resend only when no verification is in flight and the activity is
                    // not finishing. Confirming clears the old code and sends a new request.
                    if (isCertCodeValid) {
                        if (!activity.isFinishing()) {
                            new CustomDialog.Builder(activity)
                                    .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                                    .content(R.string.cert_code_time_over)
                                    .positiveText(R.string.confirm)
                                    .onPositive(new CustomDialog.ButtonListener() {
                                        @Override
                                        public void onClick(CustomDialog dialog, DialogAction which) {
                                            et_cert_code.setText("");
                                            requestCertCode();
                                        }
                                    })
                                    .cancelable(false)
                                    .negativeText(R.string.cancel)
                                    .show();
                        }
                    }
                }
            };
        }

        // Cancelling before starting makes repeated requests restart from the full three minutes
        // instead of stacking timers.
        countDownTimer.cancel();
        countDownTimer.start();
    }

    /**
     * Sends the code along with the id and number recorded by requestCertCode. result_code 1 fills
     * the public result fields. Every code except 11 stops the timer and leaves the screen, and 11
     * keeps the screen and the countdown open for another try.
     */
    private void verifyCertCode() {
        ApiService api = ApiClient.getRetrofitForUrl("https://verify.service.example/").create(ApiService.class);
        retrofit2.Call<com.google.gson.JsonObject> call = api.verifyPhoneCert(et_cert_code.getText().toString(), certRequestId, requestPhoneNumber, certType);

        showLoading();
        // Blocks the timeout dialog while the call is running. Both callbacks restore the flag.
        isCertCodeValid = false;
        call.enqueue(new ApiCallback(activity, "verify_phone_cert_code_v2") {
            @Override
            public void onFailure(retrofit2.Call call, Throwable t) {
                super.onFailure(call, t);
                resetDismissTimer();
                isCertCodeValid = true;
            }

            @Override
            public void onSuccess(JSONObject obj) {
                super.onSuccess(obj);
                resetDismissTimer();

                // result_code 11 leaves the countdown running, so the user can still enter a code
                // in time.
                if (obj.optInt("result_code") != 11) {
                    countDownTimer.cancel();
                }
                isCertCodeValid = true;

                int resultCode = obj.optInt("result_code");
                String resultMsg = obj.optString("result_msg");
                String name = obj.optString("name");
                String phoneNo = obj.optString("phone_no");
                String birthday = obj.optString("birthday");
                int genderInt = obj.optInt("gender");
                if (resultCode == 1) {
                    userName = name;
                    phoneNumber = TextValidator.formatPhoneNumber(phoneNo);
                    // The qualified form is needed because the local variable birthday hides the
                    // field of the same name.
                    PhoneNumberInputFragment.this.birthday = birthday;
                    // genderCode holds the server's integer as text, for example "1".
                    genderCode = genderInt + "";
                    isVerified = true;
                } else {
                    new CustomDialog.Builder(activity)
                            .cancelable(false)
                            .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                            .content(resultMsg)
                            .positiveText("확인")
                            .show();
                }

                // The screen is also left after an error message, except for result_code 11.
                if (resultCode != 11) {
                    activity.onBackPressed();
                }
            }
        });
    }

    /**
     * Fills in the number and then clicks the request button, so a code is requested at once if
     * the other inputs pass validation.
     */
    public void fillPhoneNumber(String phoneNumber) {
        et_phone_number.setText(phoneNumber);
        request_cert_code_button.performClick();
    }

    /**
     * Shows the message after a delay given in seconds, but only if the code field is still empty.
     * The handler is stored so it can be cancelled by onStop or by the next request.
     */
    private void showErrorDialog(int seconds, String message) {
        popupHandler = new Handler(Looper.getMainLooper());
        popupHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CustomDialog.Builder builder = new CustomDialog.Builder(activity)
                        .cancelable(false)
                        .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                        .content(message)
                        .positiveText(R.string.confirm);

                try {
                    if (et_cert_code.getText().toString().length() == 0) {
                        builder.show();
                    }
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                }
            }
        }, seconds * 1000);
    }

    /**
     * Requests the Play services phone number hint on the first carrier selection only, and builds
     * the request object once and reuses it.
     */
    private void requestPhoneNumberHint() {
        if (!hintRequested) {
            hintRequested = true;
            if (phoneHintRequest == null) {
                phoneHintRequest = GetPhoneNumberHintIntentRequest.builder().build();
            }
            Identity.getSignInClient(activity).getPhoneNumberHintIntent(phoneHintRequest)
                    .addOnSuccessListener(result -> launchHintIntent((PendingIntent) result));
        }
    }

    /**
     * Launches the hint picker through MainActivity's launcher, which receives the result. With
     * another host or a null launcher nothing happens, and exceptions are swallowed.
     */
    private void launchHintIntent(PendingIntent result) {
        try {
            if (activity instanceof MainActivity) {
                if (((MainActivity) activity).contactPickerLauncher != null) {
                    ((MainActivity) activity).contactPickerLauncher.launch(new IntentSenderRequest.Builder(result).build());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs after validateInputs has passed. It requires a requested code and a 6-digit entry, then
     * the terms that apply to the carrier, and reports the first problem found. When everything
     * passes, it verifies the code.
     */
    private void validateTermsAndProceed() {
        boolean proceed = false;
        int messageId = 0;

        // A hidden code area means no code request has succeeded yet.
        if (cert_code_area.getVisibility() == View.GONE) {
            messageId = R.string.please_request_cert_code_first;
        } else if (et_cert_code.getText().toString().length() != 6) {
            messageId = R.string.please_insert_cert_code;
        } else if (carrierIndex >= 6 &&
                (!termCheckbox1.isChecked() && !termCheckbox2.isChecked() &&
                        !termCheckbox3.isChecked() && !termCheckbox4.isChecked() &&
                        !termCheckbox5.isChecked())) {
            messageId = R.string.agree_all_terms;
        } else if (!termCheckbox1.isChecked()) {
            messageId = R.string.agree_terms_1;
        } else if (!termCheckbox2.isChecked()) {
            messageId = R.string.agree_terms_2;
        } else if (!termCheckbox3.isChecked()) {
            messageId = R.string.agree_terms_3;
        } else if (!termCheckbox4.isChecked()) {
            messageId = R.string.agree_terms_4;
        } else if (!termCheckbox5.isChecked() && carrierIndex >= 6) {
            messageId = R.string.agree_terms_5;
        } else {
            proceed = true;
        }

        if (proceed) {
            verifyCertCode();
        } else {
            // Confirming checks every box, and checks the fifth only for carriers 6 and up,
            // without verifying; the user then taps next again.
            if (messageId == R.string.agree_all_terms) {
                new CustomDialog.Builder(activity)
                        .cancelable(false)
                        .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                        .content(messageId)
                        .positiveText(R.string.confirm)
                        .onPositive(new CustomDialog.ButtonListener() {
                            @Override
                            public void onClick(CustomDialog dialog, DialogAction which) {
                                allTermsCheckBox.setChecked(true);
                                termCheckbox1.setChecked(true);
                                termCheckbox2.setChecked(true);
                                termCheckbox3.setChecked(true);
                                termCheckbox4.setChecked(true);
                                if (carrierIndex >= 6) {
                                    termCheckbox5.setChecked(true);
                                }
                            }
                        })
                        .negativeText(R.string.cancel)
                        .show();
            } else if (messageId == R.string.please_request_cert_code_first) {
                // Confirming here sends a code request directly, because the caller has already
                // validated the inputs.
                new CustomDialog.Builder(activity)
                        .cancelable(false)
                        .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                        .content(messageId)
                        .positiveText(R.string.confirm)
                        .onPositive(new CustomDialog.ButtonListener() {
                            @Override
                            public void onClick(CustomDialog dialog, DialogAction which) {
                                requestCertCode();
                            }
                        })
                        .show();
            } else {
                new CustomDialog.Builder(activity)
                        .cancelable(false)
                        .contentColor(ContextCompat.getColor(activity, R.color.text_black_4))
                        .content(messageId)
                        .positiveText(R.string.confirm)
                        .show();
            }
        }
    }

    /**
     * Starts the SMS retriever and only logs the outcome. Nothing in this method depends on
     * whether it succeeds.
     */
    private void startSmsRetrieverClient() {
        Task task = SmsRetriever.getClient(activity).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener() {
            // A plain helper that the untyped onSuccess below forwards to after casting.
            public void onRetrieverStarted(Void unused) {
                Logger.logError("SmsRetrieverClient success");
            }

            @Override
            public void onSuccess(Object result) {
                onRetrieverStarted((Void) result);
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Logger.logError("SmsRetrieverClient fail");
                Logger.logError(e.toString());
            }
        });
    }

    /**
     * Sets the minimum age from the record's text. A null record or non-numeric text leaves the
     * current value unchanged.
     */
    private void setMinAge(TextRecord currentRecord) {
        if (currentRecord != null) {
            try {
                minAge = Integer.parseInt(currentRecord.getValueText());
            } catch (NumberFormatException e) {
            }
        }
    }

    /**
     * Sets the maximum age the same way: a null record or non-numeric text keeps the current
     * value.
     */
    private void setMaxAge(TextRecord currentRecord) {
        if (currentRecord != null) {
            try {
                maxAge = Integer.parseInt(currentRecord.getValueText());
            } catch (NumberFormatException e) {
            }
        }
    }
}
