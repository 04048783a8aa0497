/*
 * Shows a description of the refusal setting with some phrases in bold, and a switch that stores
 * its state in AppConfig.isMatchSaved and reports each change to listener. Once refuseCount
 * reaches 3, tapping the switch shows an alert instead of changing it. initViews runs from
 * onCreate, while refuseCount and listener are read only when the switch is tapped.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;

import app.util.AppConfig;
import span.CustomTypefaceSpan;
import com.afollestad.materialdialogs.CustomDialog;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyTextView;

public class LikeRefuseSettingDialog extends Dialog {
    private Context context;

    private ImageButton switchButton;
    private AnyTextView description3View;
    private AnyTextView description4View;

    /**
     * Compared against 3 each time the switch is tapped, so it may be changed while the dialog is
     * open.
     */
    public int refuseCount = 0;

    public interface OnSwitchChangeListener {
        void onSwitched(boolean on);
    }

    public OnSwitchChangeListener listener;

    public LikeRefuseSettingDialog(Context context) {
        super(context);
        this.context = context;
    }

    public void initViews() {
        description3View = (AnyTextView) findViewById(R.id.ATV_description_3);
        description4View = (AnyTextView) findViewById(R.id.ATV_description_4);

        Typeface boldTypeface = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");

        String description3String = context.getString(R.string.dialog_like_refuse_description_3);

        SpannableStringBuilder description = new SpannableStringBuilder(description3String);
        // The bold span starts at the phrase and covers its 11 characters; 18 is
        // SPAN_INCLUSIVE_INCLUSIVE. The phrase must be present in the resource, because indexOf
        // returns -1 otherwise and setSpan throws on a negative start.
        description.setSpan(new CustomTypefaceSpan("", boldTypeface), description3String.indexOf("상대마다 다르게 설정"), description3String.indexOf("상대마다 다르게 설정") + 11, 18);
        description3View.setText(description);

        String description4String = context.getString(R.string.dialog_like_refuse_description_6);

        SpannableStringBuilder description4 = new SpannableStringBuilder(description4String);
        // Two phrases are bolded, each span as long as its phrase (10 and 6 characters); the same
        // rule about the phrase being present applies.
        description4.setSpan(new CustomTypefaceSpan("", boldTypeface), description4String.indexOf("거절 사유는 객관식"), description4String.indexOf("거절 사유는 객관식") + 10, 18);
        description4.setSpan(new CustomTypefaceSpan("", boldTypeface), description4String.indexOf("상대가 선택"), description4String.indexOf("상대가 선택") + 6, 18);
        description4View.setText(description4);

        switchButton = (ImageButton) findViewById(R.id.IB_switch);
        // The switch starts from the shared flag, so reopening the dialog shows the last choice.
        switchButton.setSelected(AppConfig.isMatchSaved);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At three or more refusals the setting is locked, and the alert text is written
                // directly in the code.
                if (refuseCount >= 3) {
                    new CustomDialog.Builder(context)
                            .setMessageColor(ContextCompat.getColor(context, R.color.text_black_4))
                            .setMessage("상대가 좋아요! 메시지를 확인한 후에는 설정을 변경하실 수 없습니다.")
                            .setPositiveButton(R.string.confirm)
                            .setCancelable(false)
                            .show();
                } else {
                    // The button is flipped first, then the flag is stored and reported, so
                    // AppConfig and listener always see the state the button now shows.
                    v.setSelected(!v.isSelected());
                    AppConfig.isMatchSaved = v.isSelected();
                    if (listener != null) {
                        listener.onSwitched(v.isSelected());
                    }
                }
            }
        });

        findViewById(R.id.IB_x).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_like_refuse_setting);
        initViews();
    }
}
