/*
 * Shows eight rows of star-level benefits fetched from the "star/star_benefit" endpoint. onCreate
 * inflates the layout, bindViews caches the 32 row views and wires the close and link buttons,
 * then loadStarBenefit starts an asynchronous request. The success callback fills rows 1 to 8 from
 * array indices 0 to 7 of the response. The link button casts the context to MainActivity, so the
 * dialog has to be created with that activity as its context for the link to work.
 */
package app.dialog;

import app.remote.ApiCallback;
import app.remote.ApiClient;
import app.remote.ApiService;
import app.util.Logger;
import app.util.UserSession;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import java.text.NumberFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class StarLevelDialog extends Dialog {

    private Context context;
    /**
     * Not used for display; only forwarded to the linked page under the "from" key.
     */
    private int from;

    /**
     * Eight rows, each with a name, an amount, a worth and a couple count; row N matches array
     * index N-1.
     */
    private AnyTextView itemName1, itemName2, itemName3, itemName4;
    private AnyTextView itemName5, itemName6, itemName7, itemName8;
    private AnyTextView itemAmount1, itemAmount2, itemAmount3, itemAmount4;
    private AnyTextView itemAmount5, itemAmount6, itemAmount7, itemAmount8;
    private AnyTextView itemWorth1, itemWorth2, itemWorth3, itemWorth4;
    private AnyTextView itemWorth5, itemWorth6, itemWorth7, itemWorth8;
    
    private AnyTextView coupleCount1, coupleCount2, coupleCount3, coupleCount4;
    private AnyTextView coupleCount5, coupleCount6, coupleCount7, coupleCount8;


    public StarLevelDialog(Context context, int from) {
        super(context);
        this.context = context;
        this.from = from;
    }


    private void onCloseClicked(View v)
    {
        this.dismiss();
    }

    /**
     * Dismisses before navigating. The target page gets the caller's from value plus the fixed
     * id_need_to_open value in a Bundle.
     */
    private void onLinkClicked(View v)
    {
        this.dismiss();

        Bundle data = new Bundle();
        data.putInt("from", from);
        data.putInt("id_need_to_open", 83);

        ((MainActivity) context).navigateToPage(37, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_star_level);

        // The views must be bound before the request is sent, because the callback writes straight
        // into these fields.
        bindViews();
        loadStarBenefit();
    }

    private void loadStarBenefit()
    {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        // Builds the service from the shared ApiClient instance and sends UserSession.stepCount
        // with the endpoint path. The callback is tied to the dialog's context.
        apiService.getUserInfoSimple("star/star_benefit", UserSession.stepCount).enqueue(new ApiCallback(context, "star/star_benefit") {
            @Override
            public void onSuccess(JSONObject obj) {
                // Runs ApiCallback's own success handling before this override fills the views.
                super.onSuccess(obj);

                // optInt yields 0 when the key is missing, which makes every worth value 0.
                int item_price = obj.optInt("item_price");
                JSONArray benefit = obj.optJSONArray("benefit");
                JSONArray coupleCountArr = obj.optJSONArray("couple_count");

                // optInt returns 0 for any missing index, so an array shorter than eight shows 0
                // in the remaining rows. When the array is null, the dialog is dismissed but
                // execution continues, because this branch has no return.
                if(coupleCountArr != null)
                {
                    coupleCount1.setText(String.format(context.getString(R.string.star_couple_count), coupleCountArr.optInt(0)));
                    coupleCount2.setText(String.format(context.getString(R.string.star_couple_count), coupleCountArr.optInt(1)));
                    coupleCount3.setText(String.format(context.getString(R.string.star_couple_count), coupleCountArr.optInt(2)));
                    coupleCount4.setText(String.format(context.getString(R.string.star_couple_count), coupleCountArr.optInt(3)));
                    coupleCount5.setText(String.format(context.getString(R.string.star_couple_count), coupleCountArr.optInt(4)));
                    coupleCount6.setText(String.format(context.getString(R.string.star_couple_count), coupleCountArr.optInt(5)));
                    coupleCount7.setText(String.format(context.getString(R.string.star_couple_count), coupleCountArr.optInt(6)));
                    coupleCount8.setText(String.format(context.getString(R.string.star_couple_count), coupleCountArr.optInt(7)));
                }
                else
                {
                    dismiss();
                }

                // Every row gets the same fixed label; nothing here comes from the response.
                itemName1.setText("오늘의 썸 + (" + "5명" + ")");
                itemName2.setText("오늘의 썸 + (" + "5명" + ")");
                itemName3.setText("오늘의 썸 + (" + "5명" + ")");
                itemName4.setText("오늘의 썸 + (" + "5명" + ")");
                itemName5.setText("오늘의 썸 + (" + "5명" + ")");
                itemName6.setText("오늘의 썸 + (" + "5명" + ")");
                itemName7.setText("오늘의 썸 + (" + "5명" + ")");
                itemName8.setText("오늘의 썸 + (" + "5명" + ")");

                
                // A null benefit array dismisses and returns, so neither the amount rows nor the
                // worth rows are filled.
                if(benefit == null)
    			{
    				dismiss();
    				return;
    			}
    			else
    			{
                    itemAmount1.setText(String.format(context.getString(R.string.star_benefit_amount), benefit.optInt(0)));
                    itemAmount2.setText(String.format(context.getString(R.string.star_benefit_amount), benefit.optInt(1)));
                    itemAmount3.setText(String.format(context.getString(R.string.star_benefit_amount), benefit.optInt(2)));
                    itemAmount4.setText(String.format(context.getString(R.string.star_benefit_amount), benefit.optInt(3)));
                    itemAmount5.setText(String.format(context.getString(R.string.star_benefit_amount), benefit.optInt(4)));
                    itemAmount6.setText(String.format(context.getString(R.string.star_benefit_amount), benefit.optInt(5)));
                    itemAmount7.setText(String.format(context.getString(R.string.star_benefit_amount), benefit.optInt(6)));
                    itemAmount8.setText(String.format(context.getString(R.string.star_benefit_amount), benefit.optInt(7)));
    			}

                // Worth is the row's benefit count times item_price in int arithmetic, grouped by
                // the default-locale NumberFormat. For example, with benefit 3 and price 1500, the
                // product is 4500, shown as "4,500" where the locale groups with commas.
                itemWorth1.setText(String.format(context.getString(R.string.star_benefit_worth), NumberFormat.getInstance().format(benefit.optInt(0) * item_price)));
                itemWorth2.setText(String.format(context.getString(R.string.star_benefit_worth), NumberFormat.getInstance().format(benefit.optInt(1) * item_price)));
                itemWorth3.setText(String.format(context.getString(R.string.star_benefit_worth), NumberFormat.getInstance().format(benefit.optInt(2) * item_price)));
                itemWorth4.setText(String.format(context.getString(R.string.star_benefit_worth), NumberFormat.getInstance().format(benefit.optInt(3) * item_price)));
                itemWorth5.setText(String.format(context.getString(R.string.star_benefit_worth), NumberFormat.getInstance().format(benefit.optInt(4) * item_price)));
                itemWorth6.setText(String.format(context.getString(R.string.star_benefit_worth), NumberFormat.getInstance().format(benefit.optInt(5) * item_price)));
                itemWorth7.setText(String.format(context.getString(R.string.star_benefit_worth), NumberFormat.getInstance().format(benefit.optInt(6) * item_price)));
                itemWorth8.setText(String.format(context.getString(R.string.star_benefit_worth), NumberFormat.getInstance().format(benefit.optInt(7) * item_price)));

            }
        });
    }

    /**
     * Must run after setContentView; it binds all 32 row views and attaches the close and link
     * handlers.
     */
    public void bindViews()
    {
        itemName1 = (AnyTextView) findViewById(R.id.ATV_item_name_1);
        itemName2 = (AnyTextView) findViewById(R.id.ATV_item_name_2);
        itemName3 = (AnyTextView) findViewById(R.id.ATV_item_name_3);
        itemName4 = (AnyTextView) findViewById(R.id.ATV_item_name_4);
        itemName5 = (AnyTextView) findViewById(R.id.ATV_item_name_5);
        itemName6 = (AnyTextView) findViewById(R.id.ATV_item_name_6);
        itemName7 = (AnyTextView) findViewById(R.id.ATV_item_name_7);
        itemName8 = (AnyTextView) findViewById(R.id.ATV_item_name_8);

        itemAmount1 = (AnyTextView) findViewById(R.id.ATV_item_amount_1);
        itemAmount2 = (AnyTextView) findViewById(R.id.ATV_item_amount_2);
        itemAmount3 = (AnyTextView) findViewById(R.id.ATV_item_amount_3);
        itemAmount4 = (AnyTextView) findViewById(R.id.ATV_item_amount_4);
        itemAmount5 = (AnyTextView) findViewById(R.id.ATV_item_amount_5);
        itemAmount6 = (AnyTextView) findViewById(R.id.ATV_item_amount_6);
        itemAmount7 = (AnyTextView) findViewById(R.id.ATV_item_amount_7);
        itemAmount8 = (AnyTextView) findViewById(R.id.ATV_item_amount_8);

        itemWorth1 = (AnyTextView) findViewById(R.id.ATV_item_worth_1);
        itemWorth2 = (AnyTextView) findViewById(R.id.ATV_item_worth_2);
        itemWorth3 = (AnyTextView) findViewById(R.id.ATV_item_worth_3);
        itemWorth4 = (AnyTextView) findViewById(R.id.ATV_item_worth_4);
        itemWorth5 = (AnyTextView) findViewById(R.id.ATV_item_worth_5);
        itemWorth6 = (AnyTextView) findViewById(R.id.ATV_item_worth_6);
        itemWorth7 = (AnyTextView) findViewById(R.id.ATV_item_worth_7);
        itemWorth8 = (AnyTextView) findViewById(R.id.ATV_item_worth_8);
        
        
        coupleCount1 = (AnyTextView) findViewById(R.id.ATV_couple_count_1);
        coupleCount2 = (AnyTextView) findViewById(R.id.ATV_couple_count_2);
        coupleCount3 = (AnyTextView) findViewById(R.id.ATV_couple_count_3);
        coupleCount4 = (AnyTextView) findViewById(R.id.ATV_couple_count_4);
        coupleCount5 = (AnyTextView) findViewById(R.id.ATV_couple_count_5);
        coupleCount6 = (AnyTextView) findViewById(R.id.ATV_couple_count_6);
        coupleCount7 = (AnyTextView) findViewById(R.id.ATV_couple_count_7);
        coupleCount8 = (AnyTextView) findViewById(R.id.ATV_couple_count_8);


        findViewById(R.id.IB_x).setOnClickListener(v -> onCloseClicked(v));
        findViewById(R.id.ATV_link).setOnClickListener(v -> onLinkClicked(v));
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Logs at error level each time the dialog stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Logger.logError("Dialog onStop");
    }

}
