/*
 * Builds a title-and-two-buttons dialog from a JSON object. onCreate inflates dialog_type1 and
 * calls setupViews, which reads data, buttonWeight and AppState.refreshCount at that moment.
 * Because of that, these values must be set before the dialog is first shown. Both buttons dismiss
 * the dialog and report the caller-set selectedIndex through the listener. The first button sends
 * false and the second sends true.
 */
package app.dialog;

import span.CustomTypefaceSpan;
import app.util.AppState;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class TwoButtonDialog extends Dialog {

    public ButtonClickListener listener;
    private JSONObject data;
    private Context context;
    /**
     * Never changed in this class; it is handed back unchanged to the listener, defaulting to -1.
     */
    public int selectedIndex = -1;
    /**
     * Only values above 1 are applied; 1 or less keeps the weight from the layout file.
     */
    public int buttonWeight = 1;

    public TwoButtonDialog(Context context, JSONObject data) {
        super(context);
        this.context = context;
        this.data = data;
    }

    private void setupViews()
    {
        AnyTextView title = (AnyTextView) findViewById(R.id.ATV_title);
        RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.RL_btn_right);

        if(buttonWeight > 1)
        {
            // Assumes the right button's parent is a LinearLayout. For example, a weight of 2
            // gives it twice the share of a sibling with weight 1.
            LinearLayout.LayoutParams rl2Param = (LinearLayout.LayoutParams)rl2.getLayoutParams();
            rl2Param.weight = buttonWeight;
            rl2.setLayoutParams(rl2Param);
        }

        AnyButton btn1 = (AnyButton) findViewById(R.id.ABtn_1);
        AnyButton btn2 = (AnyButton) findViewById(R.id.ABtn_2);

        String message = data.optString("title");
        int messageSize = data.optInt("title_size", 15);

        String strButton1 = data.optString("button1");
        String strButton2 = data.optString("button2");

        // "_" means the first button's label is picked by the current refresh count
        if(strButton1.equals("_"))
        {
            // Only counts 0 to 4 pick a key, for example count 2 reads button1_2. Any other count
            // leaves the literal "_" as the label, and a missing key gives "".
            if(AppState.refreshCount == 0)
                strButton1 = data.optString("button1_0");
            else if(AppState.refreshCount == 1)
                strButton1 = data.optString("button1_1");
            else if(AppState.refreshCount == 2)
                strButton1 = data.optString("button1_2");
            else if(AppState.refreshCount == 3)
                strButton1 = data.optString("button1_3");
            else if(AppState.refreshCount == 4)
                strButton1 = data.optString("button1_4");
        }

        JSONArray title_bold_arr = data.optJSONArray("title_bold_arr");

        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageSize);

        Typeface myTypeFace = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");

        SpannableStringBuilder ssb = new SpannableStringBuilder(message);

        // Each entry bolds only its first occurrence in the title, located by indexOf, and must
        // appear in the title for the range to be valid.
        for (int i = 0; i < title_bold_arr.length(); i++) {
            String aboldPart = title_bold_arr.optString(i);
            ssb.setSpan(new CustomTypefaceSpan("", myTypeFace), message.indexOf(aboldPart), message.indexOf(aboldPart) + aboldPart.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        title.setText(ssb);

        btn1.setText(strButton1);
        btn2.setText(strButton2);

        // Reports isConfirmed false; the right button below reports true.
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onButtonClick(selectedIndex, false);
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onButtonClick(selectedIndex, true);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_type1);

        setupViews();
    }


    /**
     * Callback for both buttons; clickedIndex carries selectedIndex, and isConfirmed tells which
     * button was pressed.
     */
    public interface ButtonClickListener
    {
        void onButtonClick(int clickedIndex, boolean isConfirmed);
    }
}
