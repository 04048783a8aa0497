/*
 * Shows a rating dialog in which the user picks a star rating that is shown as a whole-number
 * score, with the rating doubled. An optional content string is shown in three styled parts. On
 * confirm, the score text is attached as the clicked view's tag. The dialog then dismisses itself
 * and hands the click to the caller's listener, so the caller reads the score from that tag.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.ColoredRatingBar;

import app.util.AppUtils;

public class RateEvaluateDialog extends Dialog implements View.OnClickListener {
    private String content;

    private View.OnClickListener listener;

    private ColoredRatingBar ratingBar;

    private TextView scoreText;

    private TextView contentText;

    /**
     * @param context  上下文
     * @param listener 点击事件
     */
    public RateEvaluateDialog(Context context, View.OnClickListener listener) {
        // The translucent no-title theme makes the dimming set up in onCreate the only backdrop
        // behind the layout.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.listener = listener;
    }

    /**
     * 设置内容文字
     *
     * @param content 文字内容
     */
    public RateEvaluateDialog setContent(String content) {
        this.content = content;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_confirm) {
            // Confirm carries the score as a String tag, for example "7" for 3.5 stars. Cancel
            // passes the view on with whatever tag it already had.
            v.setTag(scoreText.getText().toString());
        }
        // The dialog is dismissed before the listener runs, so the listener always sees it closed.
        dismiss();
        if (listener != null) {
            listener.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 设置窗口透明度
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // A fresh LayoutParams replaces the window's attributes as a whole, keeping only the
        // dim-behind flag at 0.8 opacity.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.8f;
        getWindow().setAttributes(lp);
        setContentView(R.layout.dialog_rate_evaluate);
        ratingBar = findViewById(R.id.rating_bar);
        contentText = findViewById(R.id.tv_contents);
        // The initial rating is set before the change listener is attached, so no callback fires
        // while scoreText is still null.
        ratingBar.setRating(3.5f);
        ratingBar.setOnRatingBarChangeListener(new ColoredRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(ColoredRatingBar currentRate, float rating, boolean fromUser) {
                // The score is the rating times two, truncated. For example, 3.5 gives 7 and 3.25
                // gives 6.
                scoreText.setText("" + (int) (rating * 2));

            }
        });
        scoreText = findViewById(R.id.tv_score);
        // This matches the doubled initial rating of 3.5.
        scoreText.setText("7");
        // Characters 0–12 and 17 onward are drawn in dark grey, and characters 12–17 in red. A
        // content string shorter than 17 characters makes substring throw
        // StringIndexOutOfBoundsException.
        if (!AppUtils.isBlank(content)) {
            contentText.setText(AppUtils
                    .createStyledText(content.substring(0, 12), 0, Color.parseColor("#393939"), (int) contentText.getTextSize()));
            contentText.append(AppUtils.createStyledText(content.substring(12, 17), 0, Color.parseColor("#fd5249"), (int) contentText.getTextSize()));
            contentText.append(AppUtils
                    .createStyledText(content.substring(17, content.length()), 0, Color.parseColor("#393939"), (int) contentText.getTextSize()));
        }
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }
}
