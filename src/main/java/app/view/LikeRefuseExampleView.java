/*
 * Example button item: the constructor inflates its layout and keeps the context, and a click on
 * the inner button reports the stored code to the public listener, which must be set before any
 * click because onClick calls it directly. setText gives plain text; setTextAndStyle sets a 40dp
 * row height, a light typeface with bold substrings, a 13dp text size and the code, all from one
 * JSON object. Either method also registers the click handler.
 */
package app.view;

import app.util.ScreenUtils;

import span.CustomTypefaceSpan;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyButton;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikeRefuseExampleView extends RelativeLayout  implements View.OnClickListener{

    private Context context;

    /** 액션 타입 */
    private int code = 0;


    public LikeRefuseExampleView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    protected void init() {
        inflate(getContext(), R.layout.item_like_refuse_example, this);
    }

    public View getBackgroundView(){
        return findViewById(R.id.backgroundView);
    }

    public AnyButton getButton(){
        return (AnyButton) findViewById(R.id.ABtn_example);
    }


    @Override
    public void onClick(View view) {
        // Reports whatever setCode or setTextAndStyle last stored, or 0 by default.
        listener.onCodeClick(code);
    }

    /** 코드 클릭 콜백 */
    public interface OnCodeClickListener {
        void onCodeClick(int code);
    }

    /** 클릭 리스너 */
    public OnCodeClickListener listener;

    public void setCode(int code ) {
        this.code =code;
    }

    public void setText(String typeFaceString) {
        ((AnyButton)findViewById(R.id.ABtn_example)).setText(typeFaceString);
        // Click handling is attached here and not in init, so clicks are reported only after
        // setText or setTextAndStyle.
        findViewById(R.id.ABtn_example).setOnClickListener(this);
    }

    /**
     * 거절 예시 메시지 셋팅
     */
    public void setTextAndStyle(JSONObject jData) {

        RelativeLayout layout = (RelativeLayout)findViewById(R.id.RL_root);

        ViewGroup.LayoutParams lp = layout.getLayoutParams();
        // Height is fixed to 40dp, converted to pixels for the current screen.
        lp.height = ScreenUtils.dpToPx(context, 40.0F);
        layout.setLayoutParams(lp);

        findViewById(R.id.ABtn_example).setOnClickListener(this);

        Typeface typefaceBold = Typeface.createFromAsset(this.context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
        Typeface typefaceLight = Typeface.createFromAsset(this.context.getAssets(), "font/NotoSansKR-Light-Hestia.otf");

        AnyButton text = (AnyButton) findViewById(R.id.ABtn_example);
        text.setTypeface(typefaceLight);

        String str = jData.optString("text");

        JSONArray arr = jData.optJSONArray("bold_arr");
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(jData.optString("text"));
        // Each bold_arr entry is found by its first occurrence in the text, so repeats bold the
        // same span; for text "Sorry, not now" and entry "not" the span is 7 to 10. bold_arr must
        // be present and each entry must occur in the text.
        for (int i = 0; i < arr.length(); i++) {
            String boldText = arr.optString(i);
            CustomTypefaceSpan custom = new CustomTypefaceSpan("", typefaceBold);
            spannableStringBuilder.setSpan(custom, str.indexOf(boldText), str.indexOf(boldText) + boldText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        text.setText(spannableStringBuilder);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);

        // Read last from the JSON; optInt gives 0 when "code" is absent.
        code = jData.optInt("code");
    }

    public void setTextSize(int v) {
        ((AnyButton)findViewById(R.id.ABtn_example)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, v);
    }
}
