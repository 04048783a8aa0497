/*
 * Shows a popup about one or two store items, built from keyed strings and flags in data. The two
 * booleans decide which item fills the main block and whether the second block appears. When both
 * items are shown, title text is chosen further from the item_N_bonus and item_N_expired flags.
 * onCreate inflates the layout and calls setupContent, which binds every view, records bonus flags
 * through SomeDayPrefs and wires the buttons. Each button asks MainActivity to open page 6 with a
 * sku and then dismisses the dialog.
 */
package app.dialog;

import app.util.SomeDayPrefs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class ItemExpireDialog extends Dialog {

    /**
     * When true the main block shows item 1; when false it shows item 2, whatever showSecondItem
     * is.
     */
    boolean showFirstItem;
    /**
     * Only has effect together with showFirstItem: the second block is shown and filled only when
     * both are true.
     */
    boolean showSecondItem;

    JSONObject data;
    private Context context;
    private ImageButton closeButton;

    /**
     * context must be a MainActivity, because both buttons cast it to navigate.
     */
    public ItemExpireDialog(Context context, JSONObject data, boolean showFirstItem, boolean showSecondItem) {
        super(context);
        this.context = context;
        this.data = data;
        this.showFirstItem = showFirstItem;
        this.showSecondItem = showSecondItem;
    }

    /**
     * Must run after setContentView, as onCreate does, since every view is looked up in
     * popup_item_expire.
     */
    public void setupContent() {
        closeButton = findViewById(R.id.IB_x);
        closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                ItemExpireDialog.this.dismiss();

            }
        });

        View item2Layout = findViewById(R.id.LL_item_2);
        // The second block is hidden unless both flags are true, so (true, false) and (false,
        // true) leave only the main block.
        if (!showFirstItem || !showSecondItem) {
            item2Layout.setVisibility(View.GONE);
        }

        // Views named item_1 form the main block, which may display item 2's data.
        TextView itemTitle1 = findViewById(R.id.ATV_item_1_title_1);
        TextView itemTitle21 = findViewById(R.id.ATV_item_1_title_2_1);
        TextView itemTitle22 = findViewById(R.id.ATV_item_1_title_2_2);
        TextView itemTitle23 = findViewById(R.id.ATV_item_1_title_2_3);

        ImageView itemImage = findViewById(R.id.IV_item_1);
        TextView itemItemName = findViewById(R.id.ATV_item_1_item_name);

        AnyButton item1Button = findViewById(R.id.ABtn_cta_1);
        item1Button.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view){
                Bundle bundle = new Bundle();
                bundle.putInt("from", 2);
                // The main button's sku follows the item in the main block: like_30_day for item
                // 1, otherwise ideal_type_setting_30_day.
                if (showFirstItem) {
                    bundle.putString("sku", "like_30_day");
                } else {
                    bundle.putString("sku", "ideal_type_setting_30_day");
                }
                ((MainActivity) context).navigateToPage(6, bundle);
                ItemExpireDialog.this.dismiss();
            }
        });

        TextView itemInfo11 = findViewById(R.id.ATV_item_1_expire_info_1_1);
        TextView itemInfo12 = findViewById(R.id.ATV_item_1_expire_info_1_2);
        TextView itemInfo21 = findViewById(R.id.ATV_item_1_expire_info_2_1);
        TextView itemInfo22 = findViewById(R.id.ATV_item_1_expire_info_2_2);
        TextView itemInfo23 = findViewById(R.id.ATV_item_1_expire_info_2_3);

        ImageView item2Image = findViewById(R.id.IV_item_2);
        AnyTextView item2Title1 = findViewById(R.id.ATV_item_2_title_1);

        // The second block only shows item 2, so its button always uses item 2's sku.
        AnyButton item2Button = findViewById(R.id.ABtn_cta_2);
        item2Button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                Bundle bundle = new Bundle();
                bundle.putInt("from", 2);
                bundle.putString("sku", "ideal_type_setting_30_day");
                ((MainActivity) context).navigateToPage(6, bundle);
                ItemExpireDialog.this.dismiss();
            }
        });


        View item2TitleLayout = findViewById(R.id.LL_item_2_title_2);
        TextView item2Title21 = findViewById(R.id.ATV_item_2_title_2_1);
        TextView item2Title22 = findViewById(R.id.ATV_item_2_title_2_2);
        TextView item2Title23 = findViewById(R.id.ATV_item_2_title_2_3);

        TextView item2ItemName = findViewById(R.id.ATV_item_2_item_name);
        TextView item2Info11 = findViewById(R.id.ATV_item_2_expire_info_1_1);
        TextView item2Info12 = findViewById(R.id.ATV_item_2_expire_info_1_2);
        TextView item2Info21 = findViewById(R.id.ATV_item_2_expire_info_2_1);
        TextView item2Info22 = findViewById(R.id.ATV_item_2_expire_info_2_2);
        TextView item2Info23 = findViewById(R.id.ATV_item_2_expire_info_2_3);

        // optBoolean returns false for missing keys, so absent flags count as not expired and no
        // bonus.
        boolean item1Expired = data.optBoolean("item_1_expired");
        boolean item2Expired = data.optBoolean("item_2_expired");
        // Each bonus flag that is true leads to a SomeDayPrefs write under its own key every time
        // the content is built.
        if (data.optBoolean("item_1_bonus")) {
            SomeDayPrefs.setCurrentMonthDay(context, "item_exp_popup_bonus_1");
        }
        if (data.optBoolean("item_2_bonus")) {
            SomeDayPrefs.setCurrentMonthDay(context, "item_exp_popup_bonus_2");
        }

        // 제목 2줄에 쓸 아이템 번호
        int showingOption = 2;

        // Fills the main block from the item_1 keys when showFirstItem is true, else from the
        // item_2 keys. The second block is filled from the item_2 keys only when both flags are
        // true.
        if (showFirstItem) {
            itemTitle1.setText(data.optString("item_1_title_1"));
            itemTitle21.setText(data.optString("item_1_title_2_1"));
            itemTitle22.setText(data.optString("item_1_title_2_2"));
            itemTitle23.setText(data.optString("item_1_title_2_3"));

            // Images come from bundled drawables, not from data: item 1 always uses
            // ic_store_item_s2 and item 2 uses ic_store_item_s10.
            Picasso.get()
                    .load(R.drawable.ic_store_item_s2)
                    .into(itemImage);
            itemItemName.setText(data.optString("item_1_item_name"));
            itemInfo11.setText(data.optString("item_1_expire_info_1_1"));
            itemInfo12.setText(data.optString("item_1_expire_info_1_2"));
            itemInfo21.setText(data.optString("item_1_expire_info_2_1"));
            itemInfo22.setText(data.optString("item_1_expire_info_2_2"));
            itemInfo23.setText(data.optString("item_1_expire_info_2_3"));

            if (showSecondItem) {
                Picasso.get()
                        .load(R.drawable.ic_store_item_s10)
                        .into(item2Image);
                item2ItemName.setText(data.optString("item_2_item_name"));
                item2Info11.setText(data.optString("item_2_expire_info_1_1"));
                item2Info12.setText(data.optString("item_2_expire_info_1_2"));
                item2Info21.setText(data.optString("item_2_expire_info_2_1"));
                item2Info22.setText(data.optString("item_2_expire_info_2_2"));
                item2Info23.setText(data.optString("item_2_expire_info_2_3"));
            }
        } else {
            itemTitle1.setText(data.optString("item_2_title_1"));
            itemTitle21.setText(data.optString("item_2_title_2_1"));
            itemTitle22.setText(data.optString("item_2_title_2_2"));
            itemTitle23.setText(data.optString("item_2_title_2_3"));

            Picasso.get()
                    .load(R.drawable.ic_store_item_s10)
                    .into(itemImage);
            itemItemName.setText(data.optString("item_2_item_name"));
            itemInfo11.setText(data.optString("item_2_expire_info_1_1"));
            itemInfo12.setText(data.optString("item_2_expire_info_1_2"));
            itemInfo21.setText(data.optString("item_2_expire_info_2_1"));
            itemInfo22.setText(data.optString("item_2_expire_info_2_2"));
            itemInfo23.setText(data.optString("item_2_expire_info_2_3"));
        }

        // 두 아이템이 모두 있는 경우
        if (showFirstItem && showSecondItem) {
            itemTitle1.setText(data.optString("item_1_title_1"));
            if (data.optBoolean("item_1_bonus") != data.optBoolean("item_2_bonus")
                    && item1Expired == item2Expired) {
                showingOption = data.optBoolean("item_1_bonus") ? 1 : 2;
                itemTitle21.setText(data.optString("item_" + showingOption + "_title_2_1"));
                itemTitle22.setText(data.optString("item_" + showingOption + "_title_2_2"));
                itemTitle23.setText(data.optString("item_" + showingOption + "_title_2_3"));
            }
            // With equal expiry states, one combined title covers both items and the second
            // block's title is hidden. With differing states, the second block shows its own title
            // from the item_2_title keys.
            if (item1Expired == item2Expired) {
                item2Title1.setVisibility(View.GONE);
                item2TitleLayout.setVisibility(View.GONE);
            } else {
                item2Title1.setVisibility(View.VISIBLE);
                item2TitleLayout.setVisibility(View.VISIBLE);
                item2Title1.setText(data.optString("item_2_title_1"));
                item2Title21.setText(data.optString("item_2_title_2_1"));
                item2Title22.setText(data.optString("item_2_title_2_2"));
                item2Title23.setText(data.optString("item_2_title_2_3"));
            }
        }
    }

    /**
     * Content is bound right after inflation, so setupContent always works on the views of
     * popup_item_expire.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_item_expire);
        setupContent();


    }

}
