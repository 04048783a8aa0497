/*
 * Two-option comparison card: it inflates its layout, caches five text views and binds a headline
 * plus a title and description for each option from the JSON keys "once" and "30_day" and their
 * "_desc" partners. A description that TextValidator judges empty is set to GONE, so the card
 * collapses around it, and a later bind can make it visible again. onInflated is an empty hook
 * that runs after the views are found.
 */
package app.view;

import app.util.JsonUtils;
import app.util.TextValidator;

import android.content.Context;
import android.widget.RelativeLayout;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyTextView;

import org.json.JSONObject;

public class PurchaseCompareView extends RelativeLayout {
    private AnyTextView titleView = null;
    private AnyTextView title1View = null;
    private AnyTextView title2View = null;
    private AnyTextView desc1View = null;
    private AnyTextView desc2View = null;

    public PurchaseCompareView(Context context) {
        super(context);
        init();
    }

    /**
     * Must follow inflate so the lookups find the inflated children.
     */
    protected void findViews() {
        titleView = (AnyTextView) findViewById(R.id.txt_title);
        title1View = (AnyTextView) findViewById(R.id.txt_title_01);
        title2View = (AnyTextView) findViewById(R.id.txt_title_02);
        desc1View = (AnyTextView) findViewById(R.id.txt_desc_01);
        desc2View = (AnyTextView) findViewById(R.id.txt_desc_02);
    }

    protected void init() {
        inflate(getContext(), R.layout.item_purchase_compare, this);
        findViews();
        onInflated();
    }

    protected void onInflated() {

    }

    public void setDataBinding(JSONObject jMessages){

        String title0 = JsonUtils.getString(jMessages, "title");
        String title1 = JsonUtils.getString(jMessages, "once");
        String desc1 = JsonUtils.getString(jMessages, "once_desc");
        String title2 = JsonUtils.getString(jMessages, "30_day");
        String desc2 = JsonUtils.getString(jMessages, "30_day_desc");

        titleView.setText(title0);

        title1View.setText(title1);
        desc1View.setText(desc1);

        title2View.setText(title2);
        desc2View.setText(desc2);

        // GONE rather than INVISIBLE, so an empty description takes no space; each visibility is
        // set on every bind.
        desc1View.setVisibility(TextValidator.isEmpty(desc1) ? GONE : VISIBLE);
        desc2View.setVisibility(TextValidator.isEmpty(desc2) ? GONE : VISIBLE);
    }
}
