/*
 * Builds a one-button present dialog from a JSON object. onCreate inflates the layout, then
 * setupViews reads every key from data and fills the views, so later edits to data have no effect
 * once the dialog has been created. The subtitle is a SpannableStringBuilder that gets bold
 * typeface spans, colour spans and possibly one heart ImageSpan. Those spans are applied in that
 * order over the same text. The confirm button dismisses the dialog and reports (0, true) through
 * the public listener field, which has to be assigned before the button is tapped.
 */
package app.dialog;

import span.CustomTypefaceSpan;
import app.util.ScreenUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class PresentDialog extends Dialog {
    /**
     * Called directly from the confirm click handler, with a fixed index of 0 and true.
     */
    public ConfirmListener listener;

    /**
     * Held until onCreate, when setupViews reads it once; missing string keys come back as "" from
     * optString.
     */
    private JSONObject data;
    private Context context;

    public PresentDialog(Context context, JSONObject data) {
        super(context);
        this.context = context;
        this.data = data;
    }

    private void setupViews()
    {
        AnyTextView title = (AnyTextView) findViewById(R.id.ATV_title);
        AnyTextView subTitle = (AnyTextView) findViewById(R.id.ATV_sub_title);

        LinearLayout llPresentPart = (LinearLayout) findViewById(R.id.LL_present_part);
        AnyTextView txtProductHeart = (AnyTextView) findViewById(R.id.txt_product_heart);
        AnyTextView txtProductHeartCnt = (AnyTextView) findViewById(R.id.txt_product_heart_cnt);
        AnyTextView txtProductItem = (AnyTextView) findViewById(R.id.txt_product_item);
        AnyTextView txtProductItemCnt = (AnyTextView) findViewById(R.id.txt_product_item_cnt);
        AnyButton btnConfirm = (AnyButton) findViewById(R.id.ABtn_confirm);

        String messageTitle = data.optString("title");
        int messageTitleSize = data.optInt("title_size", 14);

        String messageSubTitle = data.optString("sub_title");
        int messageSubTitleSize = data.optInt("sub_title_size", 14);

        JSONArray subTitleBoldArr = data.optJSONArray("sub_title_bold_arr");
        JSONArray subTitleColorArr = data.optJSONArray("sub_title_color_arr");

        String presentHeartAmount = data.optString("present_heart_amount");
        String presentHeartHowMany = data.optString("present_heart_howmany");
        String presentItem = data.optString("present_item");
        String presentItemHowMany = data.optString("present_item_howmany");

        String buttonContent = data.optString("button1");

        String addHeartOn = data.optString("add_heart_on");

        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageTitleSize);
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, messageSubTitleSize);

        title.setText(messageTitle);


        // Loaded from the app's assets on each setupViews call and shared by all bold spans below.
        Typeface myTypeFace = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");

        SpannableStringBuilder ssb = new SpannableStringBuilder(messageSubTitle);

        // Each entry styles only its first occurrence in the subtitle, found by indexOf. For
        // example, with subtitle "Get 5 hearts" and entry "5 hearts", the span covers 4 to 12. An
        // entry must occur in the subtitle for its range to be valid.
        for (int i = 0; i < subTitleBoldArr.length(); i++) {
            String aboldPart = subTitleBoldArr.optString(i);
            ssb.setSpan(new CustomTypefaceSpan("", myTypeFace), messageSubTitle.indexOf(aboldPart), messageSubTitle.indexOf(aboldPart) + aboldPart.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        // The colour list is optional, unlike the bold list. Each entry colours only its first
        // occurrence, with one fixed colour.
        if(subTitleColorArr != null)
        {
            for (int i = 0; i < subTitleColorArr.length(); i++) {
                String aboldPart = subTitleColorArr.optString(i);
                ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#c73053")), messageSubTitle.indexOf(aboldPart), messageSubTitle.indexOf(aboldPart) + aboldPart.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        // Heart icon goes over the given text, or over the first character when the subtitle mentions hearts
        if(!addHeartOn.isEmpty())
        {
            // ImageSpan draws the drawable at its bounds, so both branches size it to 20dp square
            // in pixels before attaching it.
            Drawable whiteduck = ContextCompat.getDrawable(context, R.drawable.ic_gain100);

            whiteduck.setBounds(
                    0, 0,
                    ScreenUtils.dpToPx(context,20),
                    ScreenUtils.dpToPx(context, 20)
            );

            // The ImageSpan replaces the matched characters with the icon, so the add_heart_on
            // text itself is not shown.
            ssb.setSpan(new ImageSpan(whiteduck),
                    messageSubTitle.indexOf(addHeartOn),
                    messageSubTitle.indexOf(addHeartOn) + addHeartOn.length(),
                    0);
        }
        else if(messageSubTitle.contains("하트"))
        {
            Drawable whiteduck = ContextCompat.getDrawable(context, R.drawable.ic_gain100);

            whiteduck.setBounds(
                    0, 0,
                    ScreenUtils.dpToPx(context,20),
                    ScreenUtils.dpToPx(context, 20)
            );

            // Covers only index 0, so the subtitle's first character is drawn as the icon instead.
            ssb.setSpan(new ImageSpan(whiteduck),
                    0,
                    1,
                     0);
        }

        subTitle.setText(ssb);

        // An absent present_heart_amount key also yields "", so the whole present block is hidden.
        // In that case the other three present values are ignored.
        if(presentHeartAmount.equals(""))
        {
            llPresentPart.setVisibility(View.GONE);
        }
        else
        {
            txtProductHeart.setText(presentHeartAmount);
            txtProductHeartCnt.setText(presentHeartHowMany);

            txtProductItem.setText(presentItem);
            txtProductItemCnt.setText(presentItemHowMany);
        }

        btnConfirm.setText(buttonContent);

        // Dismisses first, then notifies the listener, so the listener runs with the dialog
        // already closing.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onButtonClick(0, true);
            }
        });
    }


    /**
     * setContentView must run before setupViews, because every findViewById there needs the
     * inflated dialog_type2 layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_type2);

        setupViews();
    }

    /**
     * Callback for the confirm button; this class only ever passes clickedIndex 0 and isConfirmed
     * true.
     */
    public interface ConfirmListener
    {
        void onButtonClick(int clickedIndex, boolean isConfirmed);
    }
}
