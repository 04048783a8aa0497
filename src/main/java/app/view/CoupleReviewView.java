/*
 * Review card view that inflates its layout into itself, caches its child views, then calls the
 * onInflated hook, which is empty here. setDataBinding fills the card from a JSON object: a gender
 * icon, the nickname's first character, age, an area name looked up through the app object, and
 * the review text. setMaxLines must be called before setDataBinding, since the limit is only
 * applied while binding.
 */
package app.view;

import app.util.JsonUtils;

import android.content.Context;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.peldavio.someday.R;
import com.peldavio.someday.SomeDayApp;
import com.peldavio.someday.widget.AnyTextView;

import org.json.JSONObject;

public class CoupleReviewView extends RelativeLayout {
    private ImageView photoView = null;
    private AnyTextView nameView = null;
    private AnyTextView titleView = null;
    private AnyTextView descView = null;
    private ImageButton backgroundButton = null;
    private int maxLines = -1;

    public CoupleReviewView(Context context) {
        super(context);
        init();
    }

    /**
     * Must run after inflate; before that these lookups find no children.
     */
    protected void findViews() {
        photoView = (ImageView) findViewById(R.id.iv_photo_empty);
        nameView = (AnyTextView) findViewById(R.id.tv_name);
        titleView = (AnyTextView) findViewById(R.id.tv_title);
        descView = (AnyTextView) findViewById(R.id.tv_desc);
        backgroundButton = (ImageButton) findViewById(R.id.ib_background);
    }

    protected void init() {
        inflate(getContext(), R.layout.item_couple_review, this);
        findViews();
        onInflated();
    }

    protected void onInflated() {

    }

    public void setDataBinding(SomeDayApp App,JSONObject jData){

        String nickName = JsonUtils.getString(jData, "f_nickname");
        String sex =  JsonUtils.getString(jData, "f_sex");
        int    age = jData.optInt("global_age", 0);
        String desc =  JsonUtils.getString(jData, "f_review_msg");
        int addressCode   = JsonUtils.getInt(jData, "f_area_code1",0);

        // Only the nickname's first character is shown, with *** appended in the title; an empty
        // nickname shows none.
        String title = nickName.isEmpty() ? "" : nickName.substring(0,1);

        // Only "1" maps to the male label; any other value, empty included, falls to the female
        // label, and the icon is then chosen from the label.
        String sexTitle = sex.equals("1") ? "남" : "여";

        photoView.setImageResource( sexTitle.equals("남") ? R.drawable.ic_review_man : R.drawable.ic_review_woman );
        nameView.setText(title);
        // With nickname "Kim", sex "1" and age 30 this reads "K*** (남/30세/area)", where area is
        // the name App.findMatchedItem returns for the area code, which is 0 when the key is
        // missing.
        titleView.setText( String.format(java.util.Locale.KOREA,"%s*** (%s/%d세/%s)",title,sexTitle,age,App.findMatchedItem(addressCode).name));
        descView.setText(desc);
        // -1 is the unset default, so the text view's own line limit stays in force.
        if(maxLines>-1){
            descView.setMaxLines(maxLines);
        }
    }

    public void setMaxLines(int l){
        maxLines = l;
    }
}
