/*
 * A full-screen dimmed dialog where the user toggles the push button's flag, picks contact type 1
 * or 2, and types an ID into kakaoIdInput when type 2 is chosen. It is seeded from the JSONObject
 * given to setInfo, which onCreate reads, so setInfo must be called before the dialog is shown.
 * Every change leaves through ContactListener.submitContact. Toggles and type switches submit at
 * once with both flags false, while the apply button submits with both flags true. Closing by the
 * close button or by back first passes validateInput, and a changed, unapplied ID asks for
 * confirmation.
 */
package app.dialog;

import app.util.ScreenUtils;
import app.util.JsonUtils;
import app.util.Logger;
import app.util.AppUtils;
import app.util.TextValidator;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyEditTextView;

import org.json.JSONObject;

/**
 * Handles clicks on the close and apply buttons itself; the push button and the two type rows get
 * their own inner listeners.
 */
public class ContactDialog extends Dialog implements View.OnClickListener {

    private ImageView closeButton;

    private ImageButton pushButton, type1Button, type2Button;

    private LinearLayout container, contactType1Layout, contactType2Layout, kakaoLayout;

    private Button applyButton;

    /**
     * Taken from info in onCreate and passed as the first argument of every submitContact call.
     */
    private String contactSetId;

    /**
     * Must be set before the user interacts, since every submit and message path calls it without
     * a null check.
     */
    public ContactListener listener;

    /**
     * The ID loaded from info; the current text is compared with it to enable apply and to decide
     * whether closing asks for confirmation.
     */
    private String savedValue;

    /**
     * Computed once in onCreate and reused by applyTopMargin and applyAdjustedMargin when keyboard
     * focus changes.
     */
    private int topMargin = 0;

    private AnyEditTextView kakaoIdInput;

    private JSONObject info;

    /**
     * Optional texts for the empty-ID alert; when null, validateInput switches to type 1 without
     * asking.
     */
    public JSONObject alertInfo;

    private Context context;

    private View.OnClickListener clickListener;

    /**
     * Text longer than this is reverted in the text watcher.
     */
    public int maxLength = 20;


    public ContactDialog(Context context, View.OnClickListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.clickListener = listener;
    }

    @Override
    public void onBackPressed() {
        // Back behaves exactly like tapping the close button, including validation and the confirm
        // prompt.
        if (!validateInput()) return;
        closeButton.callOnClick();
    }

    private void applyTopMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin);
        container.setLayoutParams(params);
    }

    /**
     * Fails only when type 2 is selected and the trimmed ID is empty. It then either switches to
     * type 1 or shows an alert whose buttons switch to type 1 or refocus the input. It never
     * dismisses the dialog, so callers must stop when it returns false.
     */
    private boolean validateInput() {
        if (type2Button.isSelected() && TextValidator.isEmpty(kakaoIdInput.getText().toString().trim())) {

            if (alertInfo == null) {
                // Clicking the row runs ContactTypeListener, which selects type 1, submits it and
                // hides the ID input.
                contactType1Layout.callOnClick();
                return false;
            }

            String title = alertInfo.optString("title");
            String btn1Text = alertInfo.optString("btn1");
            String btn2Text = alertInfo.optString("btn2");

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(title);
            builder.setPositiveButton(btn1Text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    contactType1Layout.callOnClick();
                }
            });

            builder.setNegativeButton(btn2Text, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    kakaoIdInput.requestFocus();
                    AppUtils.requestFocusDelayed(kakaoIdInput, false);
                }
            });
            builder.setCancelable(true);
            builder.show();
            return false;
        }

        return true;
    }

    @Override
    public void onClick(View view) {

        if (view == closeButton) {

            if (!validateInput()) return;

            // Only untrimmed IDs of 4 to 15 characters can trigger the prompt. For example, "abc"
            // (3) or a 16-character ID closes immediately even if it was edited.
            if (type2Button.isSelected() && (4 <= kakaoIdInput.getText().toString().length() && kakaoIdInput.getText().toString().length() <= 15)) {
                // savedValue is non-null here because onCreate assigns it before any click can
                // arrive.
                if (!savedValue.equals(kakaoIdInput.getText().toString())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(R.string.confirm_to_apply_before_close);
                    builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // callOnClick runs the apply listener even while applyButton is marked
                            // not clickable, and this path does not dismiss the dialog.
                            applyButton.callOnClick();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    });
                    builder.setCancelable(true);
                    builder.show();
                } else {
                    dismiss();
                }
            } else {
                dismiss();
            }
        } else if (view == applyButton) {
            // Type is "1" when type1Button is selected, otherwise "2", even if neither is
            // selected; the raw, untrimmed text is sent.
            listener.submitContact(contactSetId, pushButton.isSelected(), (type1Button.isSelected() ? "1" : "2"), kakaoIdInput.getText().toString(), true, true);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Dims whatever is behind the window to 80 percent.
        WindowManager.LayoutParams p = new WindowManager.LayoutParams();
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = (float) 0.80;
        getWindow().setAttributes(p);
        setContentView(R.layout.dialog_name_visibility);

        container = (LinearLayout) findViewById(R.id.LL_container);
        // vertically center the 407dp container in the space below the action bar
        int screenHeight = ScreenUtils.getScreenHeight(context);
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            int actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
            screenHeight -= ScreenUtils.pxToDp(context, actionBarHeight);
        }

        // The arithmetic is in dp. For example, a 640 dp screen minus a 56 dp action bar leaves
        // 584, and 584 minus 407 gives 177, which halves to 88 by integer division before
        // conversion to pixels. Screens shorter than 407 dp give a negative margin.
        int dialogPadding = (screenHeight - 407);
        topMargin = ScreenUtils.dpToPx(context, dialogPadding / 2);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.setMargins(params.leftMargin, topMargin, params.rightMargin, params.bottomMargin);
        container.setLayoutParams(params);

        closeButton = (ImageView) findViewById(R.id.IV_close);
        closeButton.setOnClickListener(this);
        pushButton = (ImageButton) findViewById(R.id.IB_push_1);
        // The push toggle submits immediately, so it needs its own listener rather than this
        // class's onClick.
        pushButton.setOnClickListener(new PushToggleListener());

        ContactTypeListener typeListener = new ContactTypeListener();
        contactType1Layout = (LinearLayout) findViewById(R.id.LL_contact_type_1);
        contactType2Layout = (LinearLayout) findViewById(R.id.LL_contact_type_2);
        contactType1Layout.setOnClickListener(typeListener);
        contactType2Layout.setOnClickListener(typeListener);

        type1Button = (ImageButton) findViewById(R.id.IB_type_1);
        type2Button = (ImageButton) findViewById(R.id.IB_type_2);

        kakaoLayout = (LinearLayout) findViewById(R.id.LL_kakao);
        kakaoIdInput = (AnyEditTextView) findViewById(R.id.ET_kakao_id);

        applyButton = (Button) findViewById(R.id.Btn_apply);
        applyButton.setOnClickListener(this);

        // optInt returns 0 for a missing key, so a missing or unknown contact_type_mine leaves
        // both type buttons unselected and the input hidden.
        pushButton.setSelected(info.optInt("name_public_mine") == 1);
        type1Button.setSelected(info.optInt("contact_type_mine") == 1);
        type2Button.setSelected(info.optInt("contact_type_mine") == 2);

        contactSetId = info.optString("contact_set_id");
        savedValue = "";
        kakaoLayout.setVisibility(View.GONE);
        // Only non-type-2 data collapses the container to 300 dp; type 2 keeps the layout's own
        // height.
        if (info.optInt("contact_type_mine") == 2) {
            kakaoLayout.setVisibility(View.VISIBLE);
        } else {
            setCollapsedHeight();
        }

        savedValue = JsonUtils.getString(info, "contact_value_mine", "");
        // This runs before the watcher is attached, so loading the saved ID does not enable apply.
        if (!TextValidator.isEmpty(savedValue))
            kakaoIdInput.setText(savedValue);

        kakaoIdInput.addTextChangedListener(new TextWatcher() {
            // Captured before every edit so an over-long edit can be rolled back.
            String previousText;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // An empty field can never be applied.
                if (editable.length() == 0) {
                    applyButton.setBackgroundColor(ContextCompat.getColor(context, R.color.btn_inactive_gray));
                    applyButton.setClickable(false);
                } else {
                    if (maxLength < kakaoIdInput.getText().toString().length()) {
                        // setText re-enters this watcher with the previous text. That text fits
                        // maxLength, so the nested call then runs the savedValue comparison.
                        kakaoIdInput.setText(previousText);
                        // After the revert the lengths are equal, so the cursor moves to the end
                        // whenever the previous text was non-empty. For example, pasting to 21
                        // characters with maxLength 20 restores the 20 characters with the cursor
                        // at 20.
                        if (kakaoIdInput.getText().length() > 0 && previousText.length() > 0 && (kakaoIdInput.getText().length() >= previousText.length() - 1)) {
                            kakaoIdInput.setSelection(previousText.length());
                        }
                        String message = maxLength + "자 이하로 입력해 주세요.";
                        listener.showMessage(message);
                    } else {
                        // Text equal to the saved ID leaves apply inactive, so only a real change
                        // can be applied.
                        if (editable.toString().equals(savedValue)) {
                            applyButton.setBackgroundColor(ContextCompat.getColor(context, R.color.btn_inactive_gray));
                            applyButton.setClickable(false);
                        } else {
                            applyButton.setBackgroundColor(ContextCompat.getColor(context, R.color.btn_red_color));
                            applyButton.setClickable(true);
                        }
                    }

                }
            }
        });

        // Apply always starts inactive, whatever text was preloaded.
        applyButton.setBackgroundColor(ContextCompat.getColor(context, R.color.btn_inactive_gray));
        applyButton.setClickable(false);
    }

    private void applyAdjustedMargin() {
        // Lifts the container 40 dp above its centred position so the keyboard covers less of it.
        int adjustedTopMargin = topMargin - ScreenUtils.dpToPx(context, 40.0F);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.setMargins(params.leftMargin, adjustedTopMargin, params.rightMargin, params.bottomMargin);
        container.setLayoutParams(params);
    }

    private void setExpandedHeight() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // Matches the 407 dp used when centring, so the expanded box fits the computed margin.
        params.height = ScreenUtils.dpToPx(context, 407.0F);
        container.setLayoutParams(params);
    }

    private void setCollapsedHeight() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        // topMargin is not recomputed, so the top edge stays where it was and only the bottom
        // moves up.
        params.height = ScreenUtils.dpToPx(context, 300.0F);
        container.setLayoutParams(params);
    }

    /**
     * Meant to be called with the ID field's focus state: true lifts the container, false restores
     * the centred margin.
     */
    public void adjustForKeyboard(boolean hasFocus) {
        if (hasFocus) {
            applyAdjustedMargin();
        } else {
            applyTopMargin();
        }
    }

    private class PushToggleListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Flips first so the submitted flag is the new state.
            v.setSelected(!v.isSelected());

            if (type2Button.isSelected()) {
                // The ID is sent only while type 2 is selected; otherwise an empty value goes out.
                listener.submitContact(contactSetId, pushButton.isSelected(), (type1Button.isSelected() ? "1" : "2"), kakaoIdInput.getText().toString(), false, false);
            } else {
                listener.submitContact(contactSetId, pushButton.isSelected(), (type1Button.isSelected() ? "1" : "2"), "", false, false);

            }
        }
    }

    /**
     * Also driven programmatically by validateInput through contactType1Layout.callOnClick.
     */
    private class ContactTypeListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v == contactType1Layout) {

                Logger.logError("IB_type_1.isSelected() : " + type1Button.isSelected());
                // Re-tapping the current type submits nothing, but the layout below is still
                // reset.
                if (!type1Button.isSelected()) {
                    type1Button.setSelected(true);
                    type2Button.setSelected(false);
                    listener.submitContact(contactSetId, pushButton.isSelected(), (type1Button.isSelected() ? "1" : "2"), "", false, false);

                }

                kakaoLayout.setVisibility(View.GONE);
                setCollapsedHeight();
            } else if (v == contactType2Layout) {

                Logger.logError("IB_type_2.isSelected() : " + type2Button.isSelected());
                Logger.logError("IB_type_2.isSelected() : " + savedValue);

                if (!type2Button.isSelected()) {
                    type1Button.setSelected(false);
                    type2Button.setSelected(true);
                    // Switching to type 2 with an empty field changes only the UI; nothing is
                    // submitted until an ID exists.
                    if (!kakaoIdInput.getText().toString().equals("")) {
                        listener.submitContact(contactSetId, pushButton.isSelected(), (type1Button.isSelected() ? "1" : "2"), kakaoIdInput.getText().toString(), false, false);
                    }
                }
                kakaoLayout.setVisibility(View.VISIBLE);
                setExpandedHeight();
            }
        }
    }

    /**
     * onCreate overwrites this from info, so a value set before the dialog is created is lost.
     */
    public void setContactSetId(String contactSetId) {
        this.contactSetId = contactSetId;
    }

    /**
     * Returns the dialog so it can be chained with construction and show.
     */
    public ContactDialog setInfo(JSONObject info) {
        this.info = info;

        return this;
    }


    public interface ContactListener {
        /**
         * Apply passes true for both flags, and immediate toggle and type changes pass false;
         * contact_type is always "1" or "2".
         */
        void submitContact(String contact_set_id, boolean name_public, String contact_type, String contact_value, boolean ignoreConfirm, boolean errorAlert);

        void showMessage(String message);
    }
}
