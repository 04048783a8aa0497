/*
 * Numbered description row: it inflates its layout, caches the number and content text views, and
 * setDataBinding copies the JSON "num" and "content" strings into them. findViews must follow
 * inflate, and onInflated is an empty hook that runs after both.
 */
package app.view;

import app.util.JsonUtils;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldavio.someday.R;

import org.json.JSONObject;

public class ReportDescView extends RelativeLayout {
    private TextView numberView = null;
    private TextView contentView = null;

    public ReportDescView(Context context) {
        super(context);
        init();
    }

    protected void findViews() {
        numberView = (TextView) findViewById(R.id.txt_number);
        contentView = (TextView) findViewById(R.id.txt_content);
    }

    protected void init() {
        inflate(getContext(), R.layout.item_desc_report, this);
        findViews();
        onInflated();
    }

    protected void onInflated() {

    }

    /**
     * Both fields are replaced on each call, so one view can be rebound with new data.
     */
    public void setDataBinding(JSONObject jData) {
        numberView.setText(JsonUtils.getString(jData,"num"));
        contentView.setText(JsonUtils.getString(jData,"content"));
    }
}
