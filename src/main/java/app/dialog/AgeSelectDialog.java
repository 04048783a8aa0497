/*
 * Shows three checkable age categories in a dimmed full-screen dialog and passes confirm, cancel
 * and other clicks on to the caller's listener. A category's row and its image button both toggle
 * the same check. The selected state is kept on the check ImageViews and is mirrored by three
 * booleans that are flipped at the same time. Confirm is refused with an alert for one combination
 * only. Views are bound in onCreate, so getSelected and toggleCheck work only once the dialog has
 * been shown.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.AppUtils;

import com.peldavio.someday.R;
import com.peldavio.someday.SomeDayApp;

public class AgeSelectDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View.OnClickListener listener;
    /**
     * checkImages, checkButtons and categoryViews are filled in onCreate, index 0 to 2 in display
     * order.
     */
    private ImageView[] checkImages;
    private ImageButton[] checkButtons;
    private TextView[] categoryViews;

    /**
     * These flags mirror the check images, and the confirm rule in onClick reads only the flags.
     */
    private boolean check1Selected;
    private boolean check2Selected;
    private boolean check3Selected;

    public AgeSelectDialog(Context context, View.OnClickListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
        this.listener = listener;
        checkImages = new ImageView[3];
        checkButtons = new ImageButton[3];
        categoryViews = new TextView[3];
        check1Selected = false;
        check2Selected = false;
        check3Selected = false;
    }

    /**
     * Flips one image's selection, then repaints all three from their selected state, so each
     * drawable always matches isSelected.
     */
    private void toggleCheck(int position) {
        checkImages[position].setSelected(!checkImages[position].isSelected());
        for (int i = 0; i < checkImages.length; i++) {
            if (checkImages[i].isSelected()) {
                checkImages[i].setBackgroundResource(R.drawable.ic_check_on);
            } else {
                checkImages[i].setBackgroundResource(R.drawable.ic_check_off);
            }
        }
    }

    /**
     * Builds a new array from the images' selected state; e.g. with only the first checked it
     * returns {true, false, false}.
     */
    public boolean[] getSelected() {
        boolean[] selected = new boolean[3];
        for (int i = 0; i < selected.length; i++) {
            if (checkImages[i].isSelected()) {
                selected[i] = true;
            } else {
                selected[i] = false;
            }
        }
        return selected;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each check button and the row around it (the lly_ ids below) flip the same flag and
            // the same image.
            case R.id.ib_check1:
                check1Selected = !check1Selected;
                toggleCheck(0);
                break;
            case R.id.ib_check2:
                check2Selected = !check2Selected;
                toggleCheck(1);
                break;
            case R.id.ib_check3:
                check3Selected = !check3Selected;
                toggleCheck(2);
                break;
            case R.id.lly_check1:
                check1Selected = !check1Selected;
                toggleCheck(0);
                break;
            case R.id.lly_check2:
                check2Selected = !check2Selected;
                toggleCheck(1);
                break;
            case R.id.lly_check3:
                check3Selected = !check3Selected;
                toggleCheck(2);
                break;
            case R.id.tv_confirm:
                // Confirm is blocked only when the second category is the sole selection. Other
                // combinations, including none selected, dismiss the dialog; e.g. second plus
                // third passes.
                if (!check1Selected && check2Selected && !check3Selected) {
                    AppUtils.showAlertRes(context, R.string.age_check);
                } else {
                    dismiss();
                    // The listener gets the clicked view, so it can tell confirm from cancel by id
                    // and then call getSelected.
                    if (listener != null) listener.onClick(view);
                }
                break;
            // Cancel, and any other view this dialog listens to, closes the dialog without the
            // confirm check.
            default:
                dismiss();
                if (listener != null) listener.onClick(view);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A new LayoutParams replaces the window attributes in order to dim what lies behind the
        // dialog by 0.8.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.dialog_age_select);

        checkButtons[0] = findViewById(R.id.ib_check1);
        checkButtons[1] = findViewById(R.id.ib_check2);
        checkButtons[2] = findViewById(R.id.ib_check3);
        checkImages[0] = findViewById(R.id.iv_check1);
        checkImages[1] = findViewById(R.id.iv_check2);
        checkImages[2] = findViewById(R.id.iv_check3);
        categoryViews[0] = findViewById(R.id.tv_category1);
        categoryViews[1] = findViewById(R.id.tv_category2);
        categoryViews[2] = findViewById(R.id.tv_category3);
        for (int i = 0; i < categoryViews.length; i++) {
            // The labels come from the application object by index 0 to 2, so the application
            // context must be a SomeDayApp.
            categoryViews[i].setText(((SomeDayApp)getContext().getApplicationContext()).getAgeType(i));
        }

        findViewById(R.id.lly_check1).setOnClickListener(this);
        findViewById(R.id.lly_check2).setOnClickListener(this);
        findViewById(R.id.lly_check3).setOnClickListener(this);
        findViewById(R.id.ib_check1).setOnClickListener(this);
        findViewById(R.id.ib_check2).setOnClickListener(this);
        findViewById(R.id.ib_check3).setOnClickListener(this);
        findViewById(R.id.tv_confirm).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }
}
