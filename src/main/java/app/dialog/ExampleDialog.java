/*
 * Shows a dialog that lists example sentences above a styled, tappable inquiry line. onCreate
 * inflates the layout. initViews then adds one LikeRefuseExampleView per entry of examples, with
 * this dialog as its click listener. The text from data then gets bold, colored and underlined
 * spans before it is set on the inquiry view. Tapping an example dismisses the dialog and reports
 * its code through listener, while tapping the inquiry line dismisses it and asks MainActivity to
 * navigate.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.LinearLayout;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import span.CustomTypefaceSpan;
import app.util.Logger;
import app.view.LikeRefuseExampleView;

import org.json.JSONArray;
import org.json.JSONObject;

// 예시 문장 다이얼로그
public class ExampleDialog extends Dialog implements LikeRefuseExampleView.OnCodeClickListener {

    /**
     * Receives the tapped example's code, with isApp always true from this dialog; it must be set
     * before any example is tapped.
     */
    public ExampleListener listener;

    private Context context;
    private JSONArray examples;
    private LinearLayout exampleContainer;// 예시 문장 컨테이너
    private AnyTextView customerServiceText;

    /**
     * Must be assigned before the dialog is shown, since onCreate reads it. bold_arr and
     * color_1_arr must be present because their lengths are read without a null check.
     */
    public JSONObject data;

    public interface ExampleListener {
        void onExampleSelected(int code, boolean isApp);
    }


    public ExampleDialog (Context context, JSONArray examples){
        super(context);
        this.context = context;
        this.examples = examples;
    }


    /**
     * Needs setContentView to have run, because every view is looked up in the inflated layout;
     * rows are added in the order of the examples array.
     */
    private void initViews (){

        findViewById(R.id.IB_x).setOnClickListener(this::onCloseClick);

        exampleContainer = findViewById(R.id.LL_example_container);
        for(int i = 0; i < examples.length(); i++){
            JSONObject example = examples.optJSONObject(i);
            LikeRefuseExampleView view = new LikeRefuseExampleView(context);
            view.listener = this; // 예시 클릭 리스너 설정
            view.setTextAndStyle(example); // JSONObject 데이터를 이용해 뷰 설정
            exampleContainer.addView(view); // 예시 문장 뷰를 LinearLayout에 추가
        }

        // The styled text from data is set on this view in onCreate, and the whole view, not only
        // the inquiry phrase, takes the click.
        customerServiceText = findViewById(R.id.ATV_cs_1); // 문의/제안 텍스트 뷰

    }

    private void onCloseClick(View view) {
        dismiss();
    }

    // 문의/제안 클릭
    private void onCustomerServiceClick(View view) {
        // Dismisses before navigating; the cast requires the dialog's context to be a
        // MainActivity.
        dismiss();
        Bundle bundle = new Bundle();
        bundle.putInt("from", 32);
        ((MainActivity) context).navigateToPage(39, bundle);
    }

    /**
     * Dismisses, logs the code, then forwards it; listener must be non-null by now.
     */
    @Override
    public void onCodeClick(int code) {
        dismiss();
        Logger.logError(code + " examplePressed");
        listener.onExampleSelected(code, true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_type3);

        initViews();
        String title= data.optString("text");
        // 볼드체 적용할 폰트 설정
        Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
        JSONArray boldArr = data.optJSONArray("bold_arr");

        SpannableStringBuilder titleWithBoldFont = new SpannableStringBuilder(title);
        // Each keyword must occur in title, and only its first occurrence is styled, e.g. "today"
        // in "see today, today" gets the bold font on 4..9 only.
        for(int i = 0; i < boldArr.length(); i++){
            String keyword = boldArr.optString(i);
            titleWithBoldFont.setSpan(new CustomTypefaceSpan("", boldFont) , title.indexOf(keyword), title.indexOf(keyword) + keyword.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // 글자색 지정
        String color1 = data.optString("color_1", "#c73053");
        // color_1 falls back to #c73053 when absent; Color.parseColor throws
        // IllegalArgumentException on an unparsable value.
        JSONArray color1Arr = data.optJSONArray("color_1_arr");

        for(int i = 0; i < color1Arr.length(); i++){
            String keyword = color1Arr.optString(i);
            titleWithBoldFont.setSpan(new ForegroundColorSpan(Color.parseColor(color1)), title.indexOf(keyword), title.indexOf(keyword) + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        String csText = "1:1 문의/제안"; // 1:1 문의/제안 텍스트
        // The fixed phrase is found by its first occurrence, so title must contain it for the
        // color and underline spans below.
        int start = title.indexOf(csText);
        int end = start + csText.length();
        int csColor = Color.parseColor("#41beff"); // 1:1 문의/제안 글자색
        // 글자색 적용
        titleWithBoldFont.setSpan(new ForegroundColorSpan(csColor), start, end, 0);
        // underline 적용
        titleWithBoldFont.setSpan(new UnderlineSpan(), start, end, 0);

        customerServiceText.setText(titleWithBoldFont);
        // 1:1 문의/제안 클릭 이벤트
        customerServiceText.setOnClickListener(this::onCustomerServiceClick);

    }
}
