/*
 * Shows a limited-time offer dialog whose texts come partly from the caller and partly from a
 * server response, with two countdown timers. onCreate inflates the layout, binds the views
 * through initViews, requests the offer options and builds a main-looper handler. onStart posts
 * the first tick, each tick runs updateCountdown and posts the next one while the dialog shows,
 * and onStop clears the queue. Both deadlines are epoch seconds compared with the device clock.
 * The first deadline greys out the left panel once it passes, and the second closes the dialog
 * when it reaches zero.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.SomeDayApp;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

import org.json.JSONObject;

import app.util.Logger;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.remote.ApiCallback;

public class LimitedTimeOfferDialog extends Dialog
{
    private Context context;
    private AnyButton titleCta;
    private AnyTextView title, timer1, timer2, itemTitle, condition1, condition2, condition3, condition4, leftTitle1, leftTitle2, leftTitle3, leftTitle4, rightTitle1, rightTitle2, rightTitle3, rightTitle4;
    private AnyTextView left1Item, left1Price, left2Item, left2Price, right1Item, right1Price;
    private ImageButton closeButton;
    private ImageView itemImage, plusImage;
    private LinearLayout leftLayout;
    private String offerTitle, sku, leftTitle3Text, rightTitle3Text, left1PriceText, left2PriceText;
    /**
     * offerEndTime and countdownEndTime are epoch seconds; offerEndTime also holds the panel
     * state: above 0 the offer is running, 0 means it just expired and still needs greying out, -1
     * means that styling is done; remainingSeconds, hours, minutes and seconds are rewritten on
     * every tick.
     */
    private int offerEndTime, countdownEndTime, remainingSeconds, hours, minutes, seconds, offerId, offerType, source;
    private Handler handler;
    private int refreshIntervalMs = 1000; // 更新間隔時間（毫秒）

    /**
     * Only stores the arguments, because the views exist only after setContentView in onCreate;
     * the third left and right titles and both prices come from here, the other texts from the
     * server.
     */
    public LimitedTimeOfferDialog(Context context, int offerType, int offerId, String title, String leftTitle3Text, String rightTitle3Text, String left1PriceText, String left2PriceText, int offerEndTime, int countdownEndTime, String sku, int source)
    {
        super(context);
        this.context = context;
        this.offerTitle = title;
        this.sku = sku;
        this.offerEndTime = offerEndTime;
        this.countdownEndTime = countdownEndTime;
        this.leftTitle3Text = leftTitle3Text;
        this.rightTitle3Text = rightTitle3Text;
        this.left1PriceText = left1PriceText;
        this.left2PriceText = left2PriceText;
        this.offerId = offerId;
        this.offerType = offerType;
        this.source = source;
    }

    /**
     * The request runs asynchronously and the callback writes straight into the bound views, so
     * this must run after initViews or those fields would still be null.
     */
    private void loadOfferOptions()
    {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        // 1 while the first offer is still running, 2 once it has expired
        int status = ((offerEndTime - (int) (System.currentTimeMillis() / 1000)) >= 0) ? 1 : 2;
        apiService.getLimitedOfferOptions("getLimitedOfferOptions_v2", this.offerId, status, this.source).enqueue(new ApiCallback(context, "getLimitedOfferOptions_v2")
        {
            @Override
            public void onSuccess(JSONObject jsonObject)
            {
                super.onSuccess(jsonObject);
                boolean available = jsonObject.optBoolean("available");
                String item1Title = jsonObject.optString("item_title_1");
                String item2Title = jsonObject.optString("item_title_2");
                String item2ImgName = jsonObject.optString("item_img");
                String leftTitle1Text = jsonObject.optString("left_title_1");
                String leftTitle2Text = jsonObject.optString("left_title_2");
                String leftTitle4Text = jsonObject.optString("left_title_4");
                String rightTitle1Text = jsonObject.optString("right_title_1");
                String rightTitle2Text = jsonObject.optString("right_title_2");
                String rightTitle4Text = jsonObject.optString("right_title_4");
                String in12HrItem1Text = jsonObject.optString("in_12_hour_1_item");
                String in12HrItem2Text = jsonObject.optString("in_12_hour_2_item");
                String in24HrItemText = jsonObject.optString("in_24_hour_1_item");
                String titleCtaText = jsonObject.optString("title_cta");
                String condition1Text = jsonObject.optString("condition_1");
                String condition2Text = jsonObject.optString("condition_2");
                String condition3Text = jsonObject.optString("condition_3");
                String condition4Text = jsonObject.optString("condition_4");

                // The drawable is looked up by the name in "item_img" among this app package's
                // resources; getIdentifier returns 0 when no drawable has that name.
                int iconResId = itemImage.getContext().getResources().getIdentifier(item2ImgName, "drawable", itemImage.getContext().getPackageName());
                itemImage.setImageResource(iconResId);

                itemTitle.setText(item2Title);
                leftTitle1.setText(leftTitle1Text);
                leftTitle2.setText(leftTitle2Text);
                // These two texts come from the constructor, not the response, so the caller
                // decides them even though the rest of the grid is server-driven.
                leftTitle3.setText(leftTitle3Text);
                leftTitle4.setText(leftTitle4Text);
                rightTitle1.setText(rightTitle1Text);
                rightTitle2.setText(rightTitle2Text);
                rightTitle3.setText(rightTitle3Text);
                rightTitle4.setText(rightTitle4Text);
                left1Item.setText(in12HrItem1Text);
                left1Price.setText(left1PriceText);
                left2Item.setText(in12HrItem2Text);
                left2Price.setText(left2PriceText);
                right1Item.setText(in24HrItemText);
                right1Price.setText(left1PriceText);
                titleCta.setText(titleCtaText);
                condition1.setText(condition1Text);
                condition2.setText(condition2Text);
                condition3.setText(condition3Text);
                condition4.setText(condition4Text);
            }
        });
    }

    /**
     * Called once per handler tick; when countdownEndTime is 0 it returns at once, so neither
     * timer is written and the dialog is never closed by the countdown.
     */
    private void updateCountdown()
    {
        if (this.countdownEndTime == 0)
        {
            return;
        }
        if (offerEndTime > 0)
        {
            // Example: with 3725 seconds left, hours is 3725/3600 = 1, minutes is (3725/60)%60 =
            // 62%60 = 2 and seconds is 3725%60 = 5, shown as "01:02:05".
            remainingSeconds = offerEndTime - (int) (System.currentTimeMillis() / 1000);
            if (remainingSeconds <= 0)
            {
                // Setting 0 here, rather than styling at once, lets the next tick enter the == 0
                // branch, which greys out the panel.
                offerEndTime = 0;
                timer1.setText("00:00:00");
            }
            else
            {
                hours = remainingSeconds / 3600;
                minutes = (remainingSeconds / 60) % 60;
                seconds = remainingSeconds % 60;

                // Hours are not wrapped at 24, so 100000 seconds shows as "27:46:40".
                timer1.setText((hours < 10 ? ("0" + hours) : hours)
                        + ":" + (minutes < 10 ? ("0" + minutes) : minutes)
                        + ":" + (seconds < 10 ? ("0" + seconds) : seconds));
            }
        }
        else if (offerEndTime == 0)
        {
            // Moving to -1 makes later ticks skip both branches, so the grey styling is applied
            // only once and timer1 stays at "00:00:00".
            offerEndTime = -1;
            leftLayout.setBackgroundResource(R.drawable.xml_shape_rectangle_gray_gray);
            plusImage.setImageResource(R.drawable.plus_bg_gray);
            timer1.setTextColor(ContextCompat.getColor(context, R.color.text_black_77));
            timer1.setText("00:00:00");
        }

        // The second timer is recomputed on every tick whatever state the first one is in.
        remainingSeconds = countdownEndTime - (int) (System.currentTimeMillis() / 1000);
        hours = remainingSeconds / 3600;
        minutes = (remainingSeconds / 60) % 60;
        seconds = remainingSeconds % 60;
        String timeStr = (hours < 10 ? ("0" + hours) : hours)
                + ":" + (minutes < 10 ? ("0" + minutes) : minutes)
                + ":" + (seconds < 10 ? ("0" + seconds) : seconds);
        timer2.setText(timeStr);
        // Dismissing triggers onStop, which removes the pending ticks; any
        // IllegalArgumentException from dismiss is ignored so the tick ends quietly.
        if (remainingSeconds <= 0)
        {
            try
            {
                dismiss();
            }
            catch (IllegalArgumentException ignored)
            {
            }
        }
    }

    /**
     * Needs the layout set first, since every findViewById here reads the content view set in
     * onCreate.
     */
    public void initViews()
    {
        this.title = findViewById(R.id.ATV_title);
        this.closeButton = findViewById(R.id.IB_x);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });

        // The dialog title string is a format pattern into which the caller's offer title is
        // substituted.
        String titleText = String.format(context.getString(R.string.dialog_limited_time_offer_title), offerTitle);
        title.setText(titleText);
        plusImage = findViewById(R.id.IV_plus);
        itemImage = findViewById(R.id.IV_item);
        itemTitle = findViewById(R.id.ATV_item);
        leftLayout = findViewById(R.id.LL_left);

        leftTitle1 = findViewById(R.id.ATV_left_title_1);
        leftTitle2 = findViewById(R.id.ATV_left_title_2);
        leftTitle3 = findViewById(R.id.ATV_left_title_3);
        leftTitle4 = findViewById(R.id.ATV_left_title_4);
        rightTitle1 = findViewById(R.id.ATV_right_title_1);
        rightTitle2 = findViewById(R.id.ATV_right_title_2);
        rightTitle3 = findViewById(R.id.ATV_right_title_3);
        rightTitle4 = findViewById(R.id.ATV_right_title_4);
        left1Item = findViewById(R.id.ATV_left_1_item);
        left1Price = findViewById(R.id.ATV_left_1_price);
        left2Item = findViewById(R.id.ATV_left_2_item);
        left2Price = findViewById(R.id.ATV_left_2_price);
        right1Item = findViewById(R.id.ATV_right_1_item);
        right1Price = findViewById(R.id.ATV_right_1_price);

        timer1 = findViewById(R.id.ATV_timer_1);
        timer2 = findViewById(R.id.ATV_timer_2);
        titleCta = findViewById(R.id.AB_title_cta);
        titleCta.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The context must be a MainActivity whose application is a SomeDayApp; any other
                // context makes these casts throw ClassCastException on click.
                SomeDayApp someDayApp = ((SomeDayApp) ((MainActivity) context).getApplication());
                someDayApp.analytics.logEvent("time_offer_click_cta", null);
                Bundle args = new Bundle();
                // The sku from the constructor is passed on to the page opened next, and the
                // dialog closes after navigating.
                args.putInt("from", 2);
                args.putString("sku", sku);
                ((MainActivity) context).navigateToPage(6, args);
                dismiss();
            }
        });
        condition1 = findViewById(R.id.ATV_condition_1);
        condition2 = findViewById(R.id.ATV_condition_2);
        condition3 = findViewById(R.id.ATV_condition_3);
        condition4 = findViewById(R.id.ATV_condition_4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.limited_time_offer_dialog);
        initViews();
        // The order matters: views are bound before the request so its callback finds them, and
        // the handler is built here because onStart, which follows onCreate, posts to it.
        loadOfferOptions();
        // Each message runs one update and then posts the next one while the dialog shows, so
        // the loop continues until onStop clears the queue or the countdown closes the dialog.
        handler = new Handler(Looper.getMainLooper())
        {
            @Override
            public void handleMessage(Message msg)
            {
                updateCountdown();
                // 自動更新計時器，每隔一段時間
                if (isShowing())
                    handler.sendEmptyMessageDelayed(0, refreshIntervalMs);
            }
        };
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The first tick waits one interval, so the timers are first written about a second after
        // the dialog starts, not at once.
        handler.sendEmptyMessageDelayed(0, refreshIntervalMs);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        Logger.logError("Dialog onStop");
        // Removing every queued message stops the tick loop; if the dialog is shown again, onStart
        // posts a fresh first tick.
        handler.removeCallbacksAndMessages(null);
    }
}
