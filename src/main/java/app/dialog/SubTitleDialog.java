/*
 * Shows a one-button notice whose text comes from data and is styled before display. bindContent
 * normally uses sub_title, but for type 11 or 12 it uses login_msg with its own bold list and a
 * fixed button label. With socialLogin, a login-method phrase chosen by AppState.refreshCount
 * replaces '_' and is bolded. Otherwise listed keywords are bolded and one phrase may be drawn as
 * a heart image. The confirm button dismisses the dialog and then calls listener.onConfirm with
 * the dialog's type and true.
 */
package app.dialog;

import span.CustomTypefaceSpan;
import app.util.AppState;
import app.util.AppUtils;
import app.util.ScreenUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import org.json.JSONArray;
import org.json.JSONObject;

// 부제목 안내 다이얼로그
public class SubTitleDialog extends Dialog {

    public interface ConfirmListener {
        void onConfirm(int type, boolean bool);
    }

    private Context context;
    private JSONObject data;
    private int type;
    private boolean socialLogin;

    /**
     * Must be set before the confirm button is tapped; it receives this dialog's type.
     */
    public ConfirmListener listener;

    public SubTitleDialog(Context context, JSONObject data, int type, boolean socialLogin) {
        super(context);
        this.context = context;
        this.data = data;
        this.type = type;
        this.socialLogin = socialLogin;

    }

    private void bindContent() {

        AnyTextView subTitle_tv = findViewById(R.id.ATV_sub_title);
        AnyButton confirmBtn  = findViewById(R.id.ABtn_confirm);

        String content = data.optString("sub_title"); // 내용
        // Applied in dip units below, defaulting to 15 when the key is absent.
        int contentSize = data.optInt("sub_title_size", 15); // 내용 글자 크기
        JSONArray bolds = data.optJSONArray("sub_title_bold_arr");

        String buttonText = data.optString("button1"); // 확인 버튼
        // optString gives "" when the key is missing, which skips the heart image below.
        String addHeartOn = data.optString("add_heart_on"); // 하트 그림으로 표시할 문구

        // For type 11 or 12, the login text and bold list replace the sub-title ones, but the text
        // size still comes from sub_title_size.
        if(type == 11 || type == 12){
            content = data.optString("login_msg");
            bolds = data.optJSONArray("login_bold_arr");
            buttonText = "확인";
        }

        String keyword = "";
        subTitle_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, contentSize);
        Typeface nanumGothicBold = AppUtils.getTypeface(context, AppUtils.fontStyleBold);

        // 로그인 클릭시
        if( socialLogin){
            // Counts 1 to 4 and 0 each pick a phrase. Any other value leaves keyword empty, so
            // every '_' is removed and the bold span is empty at index 0.
            switch (AppState.refreshCount){
                case 1:
                    keyword = "네이버로 시작하기!";
                    break;
                case 2:
                    keyword = "카카오톡으로 시작하기!";
                    break;
                case 3:
                    keyword = "페이스북으로 시작하기!";
                    break;
                case 4:
                    keyword = "구글 G메일로 시작하기!";
                    break;
                case 0:
                    keyword = "이메일로 가입하기!";
                    break;
            }

            // Every '_' is replaced, but only the first occurrence of the phrase is bolded; the
            // bold list and heart image are not used in this branch.
            content = content.replace("_", keyword); // '_' 자리에 로그인 방식 문구를 넣고 그 부분만 글자체 적용
            SpannableStringBuilder contentSSB = new SpannableStringBuilder(content);
            contentSSB.setSpan(new CustomTypefaceSpan("", nanumGothicBold) , content.indexOf(keyword), content.indexOf(keyword) + keyword.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

            subTitle_tv.setText(contentSSB);

        }else{
            // 특정 단어 글자체 변경
            SpannableStringBuilder contentSSB = new SpannableStringBuilder(content);
            // The null check lets the bold list be absent. Each listed word must occur in content,
            // and only its first occurrence is bolded.
            for(int i = 0; bolds != null && i < bolds.length(); i++){
                keyword = bolds.optString(i);
                contentSSB.setSpan(new CustomTypefaceSpan("", nanumGothicBold) , content.indexOf(keyword), content.indexOf(keyword) + keyword.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }

            // add_heart_on 문구 자리에 하트 그림 추가
            if(!addHeartOn.isEmpty()){
                // The heart is sized 20 dp square and covers the first occurrence of the
                // add_heart_on phrase, so that text is drawn as the image instead.
                Drawable heart = ContextCompat.getDrawable(context, R.drawable.ic_gain100);
                heart.setBounds(0, 0, ScreenUtils.dpToPx(context, 20.0F), ScreenUtils.dpToPx(context, 20.0F));
                contentSSB.setSpan(new ImageSpan(heart), content.indexOf(addHeartOn), content.indexOf(addHeartOn) + addHeartOn.length(), 0);
            }


            subTitle_tv.setText(contentSSB);
        }

        confirmBtn.setText(buttonText);
        // Dismisses first, then reports; this button always passes true as bool.
        confirmBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                SubTitleDialog.this.dismiss();
                listener.onConfirm(type, true);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_type4);
        bindContent();
    }
}
