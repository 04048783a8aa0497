/*
 * Lets the user pick one or two refusal reasons from a server-supplied list, add a message, and
 * submit them to the like/refuseToLike endpoint. onCreate loads the fonts, creates the lists and
 * calls loadExamples, so examples, data, count, birthday, skipBirthday and likeCount must be set
 * before the dialog is shown. Each visible example puts its code string, button and background at
 * the same index in three parallel lists, and onCodeClick uses that index to restyle a row.
 * Confirm requires at least one reason and a second confirmation. submitRefuse then sends the
 * request behind a loading dialog and reports the codes to listener on success.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.util.Logger;
import app.util.UserSession;
import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;
import app.view.LikeRefuseExampleView;
import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyEditTextView;
import com.peldavio.someday.widget.AnyTextView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit2.Call;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikeRefuseResponseDialog extends Dialog implements View.OnClickListener, LikeRefuseExampleView.OnCodeClickListener {
    private Context context;
    public OnRefuseSubmitListener listener;

    private Typeface boldTypeface;
    private Typeface regularTypeface;

    public interface OnRefuseSubmitListener {
        void onSubmitted(int firstCode, int secondCode, String message);
    }

    /**
     * Server data that supplies guide_text and at_least. It may be null, in which case the guide
     * stays unset and the at_least prompt is empty.
     */
    public JSONObject data;
    private LoadingDialog loadingDialog;
    private JSONArray examples = null;
    private AnyTextView guideView;
    private LinearLayout exampleContainer;
    private AnyEditTextView messageEdit;
    /**
     * Codes of the chosen reasons as decimal strings, in the order tapped, never more than two.
     */
    private ArrayList selectedCodes;
    /**
     * codes, codeButtons and codeBackgrounds are parallel: index i in each belongs to the i-th
     * visible example row.
     */
    private ArrayList codes;
    private ArrayList codeButtons;
    private ArrayList codeBackgrounds;
    /**
     * Codes that are sent to the server; -1 marks an absent reason.
     */
    private int firstSelected = -1;
    private int secondSelected = -1;
    /**
     * Only submitRefuse reads targetId. count, skipBirthday, birthday and likeCount decide which
     * reasons loadExamples hides.
     */
    public int targetId = 0;
    public int count = 0;
    public boolean skipBirthday = false;
    public String birthday = "";
    public int likeCount = 0;

    public LikeRefuseResponseDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Copies the selected codes into the fields, sends them with the message text, and keeps a
     * loading dialog up until the callback runs.
     */
    private void submitRefuse() {
        ApiService api = ApiClient.getRetrofit().create(ApiService.class);
        // Reached only after onClick has checked that at least one code is selected, so one of
        // these branches always applies; with one code, -1 is sent as the second.
        if (selectedCodes.size() == 1) {
            this.firstSelected = Integer.parseInt((String)selectedCodes.get(0));
            this.secondSelected = -1;
        } else if (selectedCodes.size() == 2) {
            this.firstSelected = Integer.parseInt((String)selectedCodes.get(0));
            this.secondSelected = Integer.parseInt((String)selectedCodes.get(1));
        }
        String message = messageEdit.getText().toString();
        Call<JsonObject> call = api.reportPartner("like/refuseToLike", UserSession.stepCount, targetId, this.firstSelected, this.secondSelected, message);

        loadingDialog = new LoadingDialog(context);
        loadingDialog.show();

        // The same endpoint path is given to ApiCallback, whose own handlers run first through the
        // super calls.
        call.enqueue(new ApiCallback(context, "like/refuseToLike") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                // On failure only the loader closes, and this dialog stays open with the user's
                // selection intact.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // The dialog is dismissed only when a listener is set. The message is read again
                // from the field rather than reused from the request.
                if (listener != null) {
                    listener.onSubmitted(firstSelected, secondSelected, messageEdit.getText().toString());
                    dismiss();
                }
            }
        });
    }

    @Override
    public void onCodeClick(int code) {
        // Codes are compared as strings, so this must match the "" + code form stored in codes and
        // selectedCodes.
        if (selectedCodes.contains("" + code)) {
            selectedCodes.remove("" + code);

            // indexOf finds the row in the parallel lists; e.g. with codes ["1","3","5"], code 3
            // gives index 1.
            int index = codes.indexOf("" + code);
            ((View) codeBackgrounds.get(index)).setBackgroundColor(ContextCompat.getColor(context, R.color.color_transparent));
            ((AnyButton) codeButtons.get(index)).setTextColor(ContextCompat.getColor(context, R.color.text_black_5));
            ((AnyButton) codeButtons.get(index)).setTypeface(regularTypeface);
            // The remaining reason gets the full outline back, undoing any thinner edge it had as
            // part of an adjacent pair.
            if (selectedCodes.size() == 1) {
                int firstSelected = Integer.parseInt((String)selectedCodes.get(0));
                int firstIndex = codes.indexOf("" + firstSelected);
                ((View) codeBackgrounds.get(firstIndex)).setBackgroundResource(R.drawable.xml_shape_rectangle_white_blue_out);
            }
        } else {
            // Two reasons are already chosen, so the new one is refused and nothing changes.
            if (selectedCodes.size() == 2) {
                new CustomDialog.Builder(context)
                        .setMessageColor(ContextCompat.getColor(context, R.color.text_black_4))
                        .setMessage(R.string.dialog_like_refuse_alert_1)
                        .setPositiveButton(R.string.confirm)
                        .setCancelable(false)
                        .show();
            } else if (selectedCodes.size() < 2) {
                selectedCodes.add("" + code);

                int index = codes.indexOf("" + code);
                ((View) codeBackgrounds.get(index)).setBackgroundResource(R.drawable.xml_shape_rectangle_white_blue_out);
                ((AnyButton) codeButtons.get(index)).setTextColor(ContextCompat.getColor(context, R.color.someday_blue));
                ((AnyButton) codeButtons.get(index)).setTypeface(boldTypeface);
                // When the two picks sit next to each other, the upper row gets a thinner bottom
                // edge and the lower row a thinner top edge, so the shared border is not drawn
                // twice. E.g. indexes 2 and 3 match in either tap order; indexes 1 and 3 keep full
                // outlines.
                if (selectedCodes.size() == 2) {
                    int firstSelected = Integer.parseInt((String)selectedCodes.get(0));
                    int secondSelected = Integer.parseInt((String)selectedCodes.get(1));
                    int firstIndex = codes.indexOf("" + firstSelected);
                    int secondIndex = codes.indexOf("" + secondSelected);
                    if (firstIndex > secondIndex) {
                        if (firstIndex - secondIndex == 1) {
                            ((View) codeBackgrounds.get(secondIndex)).setBackgroundResource(R.drawable.xml_shape_rectangle_white_blue_out_thinner_bottom);
                            ((View) codeBackgrounds.get(firstIndex)).setBackgroundResource(R.drawable.xml_shape_rectangle_white_blue_out_thinner_top);
                        }
                    } else {
                        if (secondIndex - firstIndex == 1) {
                            ((View) codeBackgrounds.get(firstIndex)).setBackgroundResource(R.drawable.xml_shape_rectangle_white_blue_out_thinner_bottom);
                            ((View) codeBackgrounds.get(secondIndex)).setBackgroundResource(R.drawable.xml_shape_rectangle_white_blue_out_thinner_top);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the guide text, builds one row per example except those with show 0 or those hidden by
     * partner data, then wires the close and confirm buttons and the message field.
     */
    public void loadExamples() {
        guideView = (AnyTextView) findViewById(R.id.ATV_guide);
        if (data != null) {
            guideView.setText(data.optString("guide_text"));
        }

        exampleContainer = (LinearLayout) findViewById(R.id.LL_example_container);
        // With no examples nothing below runs, so the close and confirm buttons get no listeners
        // and messageEdit stays unset.
        if (examples == null) {
            return;
        }
        for (int i = 0; i < examples.length(); i++) {
            JSONObject example = examples.optJSONObject(i);
            LikeRefuseExampleView exampleView = new LikeRefuseExampleView(context);
            exampleView.listener = this;
            exampleView.setText(example.optString("text"));
            int code = example.optInt("code");
            exampleView.setCode(code);
            int show = example.optInt("show");
            // Some reasons are hidden depending on the partner's data
            boolean isHidden = false;
            // Reason 1 is hidden once count exceeds 3.
            if (code == 1) {
                isHidden = count > 3;
            } else if (code == 8) {
                // Both ages come from the first four characters of UserSession.statusText and
                // birthday, so each must start with a four-digit year or parseInt throws.
                if (birthday != null) {
                    // The +1 cancels out in the difference; e.g. years 1990 and 1995 give a gap of
                    // 5, which is below 7, so reason 8 is hidden.
                    int currentYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
                    int mAge = currentYear - Integer.parseInt(UserSession.statusText.substring(0, 4));
                    int pAge = currentYear - Integer.parseInt(birthday.substring(0, 4));
                    int diff = 0;
                    if (mAge >= pAge) {
                        diff = mAge - pAge;
                    } else {
                        diff = pAge - mAge;
                    }
                    isHidden = diff < 7;
                    // skipBirthday hides reason 8 whatever the age gap.
                    if (skipBirthday) {
                        isHidden = true;
                    }
                } else {
                    // A null birthday is logged with UserSession.stepCount and the reason stays
                    // visible.
                    Logger.logCrashlytics("partner_birthday null : " + UserSession.stepCount);
                    isHidden = false;
                }
            } else if (code == 9) {
                // Reason 9 is hidden once likeCount exceeds 10.
                isHidden = likeCount > 10;
            }
            if (show == 0 || isHidden) {
                continue;
            }
            // The three lists are appended together, so one index addresses the same row in each.
            codeBackgrounds.add(exampleView.getBackgroundView());
            codeButtons.add(exampleView.getButton());
            exampleContainer.addView(exampleView);
            codes.add("" + example.optInt("code"));
        }

        findViewById(R.id.IB_x).setOnClickListener(this);;
        findViewById(R.id.ABtn_confirm).setOnClickListener(this);;

        messageEdit = (AnyEditTextView) findViewById(R.id.ET_message);
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The text grows to 15dp once anything is typed and returns to 12dp when the field
                // is empty.
                if (charSequence.toString().length() >= 1) {
                    messageEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) 15.0f);
                } else {
                    messageEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) 12.0f);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    /**
     * Must be called before the dialog is first shown, because only onCreate reads it, through
     * loadExamples.
     */
    public void setExamples(JSONArray examples) {
        this.examples = examples;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ABtn_confirm) {
            // The prompt text comes from the server data; without data the alert shows an empty
            // message.
            String at_least = data != null ? data.optString("at_least") : "";
            if (selectedCodes.size() == 0) {
                new CustomDialog.Builder(context)
                        .setMessageColor(ContextCompat.getColor(context, R.color.text_black_4))
                        .setMessage(at_least)
                        .setPositiveButton(R.string.confirm)
                        .setCancelable(false)
                        .show();
            } else {
                // Only the positive button of this second confirmation submits; cancel leaves the
                // selection as it is.
                new CustomDialog.Builder(context)
                        .setMessageColor(ContextCompat.getColor(context, R.color.text_black_4))
                        .setMessage(R.string.dialog_like_refuse_alert_3)
                        .setPositiveButton(R.string.confirm)
                        .setNegativeButton(R.string.cancel)
                        .setPositiveListener(new CustomDialog.ButtonListener() {
                            @Override
                            public void onClick(CustomDialog dialog, DialogAction action) {
                                submitRefuse();
                            }
                        }).setCancelable(false)
                        .show();
            }
        } else if (v.getId() == R.id.IB_x) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fonts are loaded from assets before the layout, since onCodeClick uses them to
        // restyle rows.
        boldTypeface = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
        regularTypeface = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Regular-Hestia.otf");
        setContentView(R.layout.dialog_like_refuse_response);
        // The lists must exist before loadExamples fills them.
        selectedCodes = new ArrayList();
        codes = new ArrayList();
        codeButtons = new ArrayList();
        codeBackgrounds = new ArrayList();
        loadExamples();
    }
}
