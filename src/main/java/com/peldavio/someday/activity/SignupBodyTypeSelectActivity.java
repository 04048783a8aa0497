/*
 * Lets the user pick one of five body types and any of three extra traits, then hands the result
 * back to the calling screen. onCreate reads the starting choice from the "body_type" int extra
 * and the "body_type2" boolean array. It keeps separate copies of both for a later change check
 * and paints the matching checkmarks. Taps route through selectBodyType or the three toggle
 * handlers, which keep each view's selected state in step with the fields. onConfirm and the
 * confirm button of the exit dialog return the same two extras with RESULT_OK, while back and the
 * top-left arrow ask first only when something changed.
 */
package com.peldavio.someday.activity;

import app.util.UserSession;
import app.util.AppUtils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.peldavio.someday.R;

public class SignupBodyTypeSelectActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Single-choice checkmarks at index 0 to 4, bound in onContentReady in the order slim,
	 * slender, normal, a bit chubby, chubby; the index of the checked one is the value sent back
	 * as "body_type".
	 */
	private ImageView[] m_cbBodyType = new ImageView[5];
	/**
	 * Independent toggles whose index i lines up with m_bSelection2[i] and with position i of the
	 * "body_type2" array.
	 */
	private ImageView[] m_cbOption = new ImageView[3];
	private TextView[] m_tvBodyType = new TextView[5];
	private TextView[] m_tvOption = new TextView[3];
	
	/**
	 * Currently chosen body type, 0 to 4; -1 means none chosen, which onConfirm and
	 * returnSelection refuse with an alert.
	 */
	private int m_nCompulsoryItem1 = -1;
	/**
	 * Body type received on entry, compared with m_nCompulsoryItem1 to decide whether leaving
	 * needs confirmation.
	 */
	private int m_nPrevCompulsoryItem = -1;
	/**
	 * Current trait flags; onCreate replaces this with the array from the intent, so that array
	 * must hold at least three entries.
	 */
	private boolean[] m_bSelection2 = { false, false, false };
	/**
	 * Trait flags as received on entry, one per toggle, held as plain booleans so later toggles
	 * don't change them.
	 */
	private boolean m_bSameSelectionState1 = false;
	private boolean m_bSameSelectionState2 = false;
	private boolean m_bSameSelectionState3 = false;
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_bodytype_select);
        
        // Body type labels come from app without regard to gender, while the three trait labels
        // below depend on UserSession.genderCode.
        for (int i = 0; i < m_cbBodyType.length; i++)
        	m_tvBodyType[i].setText(app.getBodyTypeCompulsoryItem(i));
        
        for (int i = 0; i < m_tvOption.length; i++) {
        	m_tvOption[i].setText(app.getBodyTypeItem(UserSession.genderCode, i));
        }
        
        // Both fields start from the same extra, defaulting to 0 when it is absent, so a freshly
        // opened screen counts as unchanged.
        m_nPrevCompulsoryItem = getIntent().getIntExtra("body_type", 0);
        m_nCompulsoryItem1 = getIntent().getIntExtra("body_type", 0);
        
        // Only values 0 to 4 get a checkmark; anything else, such as -1, is just logged and leaves
        // all five unchecked.
        if (m_nPrevCompulsoryItem == 0){
        	m_cbBodyType[0].setSelected(true);
			m_cbBodyType[0].setBackgroundResource(R.drawable.ic_check2_on);
        } else
        if (m_nPrevCompulsoryItem == 1){
        	m_cbBodyType[1].setSelected(true);
			m_cbBodyType[1].setBackgroundResource(R.drawable.ic_check2_on);
        } else
        if (m_nPrevCompulsoryItem == 2) {
        	m_cbBodyType[2].setSelected(true);
			m_cbBodyType[2].setBackgroundResource(R.drawable.ic_check2_on);
        } else
        if (m_nPrevCompulsoryItem == 3){
        	m_cbBodyType[3].setSelected(true);
			m_cbBodyType[3].setBackgroundResource(R.drawable.ic_check2_on);
        } else 
        if (m_nPrevCompulsoryItem == 4){
        	m_cbBodyType[4].setSelected(true);
			m_cbBodyType[4].setBackgroundResource(R.drawable.ic_check2_on);
        } else 
        	Log.i("SomeDay", "pre_nCompulsoryItem = " + m_nPrevCompulsoryItem);
        
        // A missing "body_type2" extra makes these reads fail, so callers must always pass a
        // three-element array.
        m_bSelection2 = getIntent().getBooleanArrayExtra("body_type2");
        m_bSameSelectionState1 = getIntent().getBooleanArrayExtra("body_type2")[0];
        m_bSameSelectionState2 = getIntent().getBooleanArrayExtra("body_type2")[1];
        m_bSameSelectionState3 = getIntent().getBooleanArrayExtra("body_type2")[2];
        
        // This sets the selected state and the matching background drawable.
        for (int i = 0; i < m_bSelection2.length; i++) {
        	if (m_bSelection2[i]) {
        		m_cbOption[i].setSelected(true);
        		m_cbOption[i].setBackgroundResource(R.drawable.ic_check_on);
        	}
        }
    }

	@Override
	public void onContentReady() {
		super.onContentReady();

		((TextView) findViewById(R.id.tv_ab_title)).setText(R.string.body_type_choice);
		ImageButton ibLeft = (ImageButton) findViewById(R.id.ib_ab_left);
		ibLeft.setImageResource(R.drawable.ic_left_arrow);
		ibLeft.setOnClickListener(this);

		m_cbBodyType[0] = (ImageView) findViewById(R.id.iv_slim);
		m_cbBodyType[1] = (ImageView) findViewById(R.id.iv_slender);
		m_cbBodyType[2] = (ImageView) findViewById(R.id.iv_normal);
		m_cbBodyType[3] = (ImageView) findViewById(R.id.iv_a_bit_chubby);
		m_cbBodyType[4] = (ImageView) findViewById(R.id.iv_chubby);

		m_tvBodyType[0] = (TextView) findViewById(R.id.tv_slim);
		m_tvBodyType[1] = (TextView) findViewById(R.id.tv_slender);
		m_tvBodyType[2] = (TextView) findViewById(R.id.tv_normal);
		m_tvBodyType[3] = (TextView) findViewById(R.id.tv_a_bit_chubby);
		m_tvBodyType[4] = (TextView) findViewById(R.id.tv_chubby);

		m_cbOption[0] = (ImageView) findViewById(R.id.iv_muscularity);
		m_cbOption[1] = (ImageView) findViewById(R.id.iv_elastic_good);
		m_cbOption[2] = (ImageView) findViewById(R.id.iv_ratio_good);

		m_tvOption[0] = (TextView) findViewById(R.id.tv_muscularity);
		m_tvOption[1] = (TextView) findViewById(R.id.tv_elastic_good);
		m_tvOption[2] = (TextView) findViewById(R.id.tv_ratio_good);
	}

    /**
     * Confirm returns the current edits; cancel finishes with no result set, so the edits are
     * dropped. The dialog is not cancelable, so the user must press one of the two buttons.
     */
    public void showExitConfirmDialog() {
    	AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setMessage(R.string.choice_item_select);
		adb.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { returnSelection(); }
		});
		adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { finish(); }
		});
		adb.setCancelable(false);
		adb.show();
	}
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i("SomeDay", "m_nCompulsoryItem2 = " + m_nCompulsoryItem1);
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
        	// Back asks only when the body type or any trait differs from what arrived. For
        	// example, entering with 2 and tapping onSlim gives 0 != 2 and shows the dialog, while
        	// tapping onNormal leaves everything equal and finishes at once.
        	if (m_nPrevCompulsoryItem != m_nCompulsoryItem1 || m_bSameSelectionState1 != m_bSelection2[0] || m_bSameSelectionState2 != m_bSelection2[1] || m_bSameSelectionState3 != m_bSelection2[2]) {
    			showExitConfirmDialog();
            	return true;
            } else
            	finish();
        }   
        return true;
    }
	@Override
	public void onClick(View v) {
		Log.i("SomeDay", "m_nCompulsoryItem1 = " + m_nCompulsoryItem1);
		// Same change check as the back key, run when the top-left arrow is tapped.
		if (m_nPrevCompulsoryItem != m_nCompulsoryItem1 || m_bSameSelectionState1 != m_bSelection2[0] || m_bSameSelectionState2 != m_bSelection2[1] || m_bSameSelectionState3 != m_bSelection2[2]) {
			showExitConfirmDialog();
		} else
			finish();
	}
	/**
	 * Copies the toggle views' state into m_bSelection2 before sending it, so the returned array
	 * matches what is on screen.
	 */
	public void onConfirm(View v) {
        if (m_nCompulsoryItem1 == -1) {
            AppUtils.showAlertRes(this, R.string.please_select_compulsory_item);
            return;
        }
        for (int i = 0; i < m_bSelection2.length; i++) {
        	m_bSelection2[i] = m_cbOption[i].isSelected();
        }

        Intent i = new Intent();
        i.putExtra("body_type", m_nCompulsoryItem1);
        i.putExtra("body_type2", m_bSelection2);
        setResult(RESULT_OK, i);
        finish();
    }
    /**
     * Checks only the tapped item and unchecks the other four, so at most one body type is ever
     * selected; the tapped index becomes m_nCompulsoryItem1.
     */
    private void selectBodyType(int iItem) {
        for (int i = 0; i < m_cbBodyType.length; i++) {
        	if (i == iItem){
               	m_cbBodyType[i].setSelected(true);
				m_cbBodyType[i].setBackgroundResource(R.drawable.ic_check2_on);
               } else {
               	m_cbBodyType[i].setSelected(false);
				m_cbBodyType[i].setBackgroundResource(R.drawable.ic_check2_off);
               }
          m_nCompulsoryItem1 = iItem;
        }
    }
    
    /**
     * Each handler passes a fixed index that matches the order of m_cbBodyType.
     */
    public void onSlim(View v) { selectBodyType(0); }
    public void onSlender(View v) { selectBodyType(1); }
    public void onNormal(View v) { selectBodyType(2); }
    public void onABitChubby(View v) { selectBodyType(3); }
    public void onChubby(View v) { selectBodyType(4); }
    
    /**
     * Flips the view's selected state, then derives both the drawable and m_bSelection2[0] from
     * the new state so they never disagree; onElasticGood and onRatioGood do the same for indices
     * 1 and 2.
     */
    public void onMuscularity(View v) {
		m_cbOption[0].setSelected(!m_cbOption[0].isSelected());
		if (m_cbOption[0].isSelected()) {
			m_cbOption[0].setBackgroundResource(R.drawable.ic_check_on);
            m_bSelection2[0] = true;
		} else {
			m_cbOption[0].setBackgroundResource(R.drawable.ic_check_off);
			m_bSelection2[0] = false;
		}
    }
    public void onElasticGood(View v) {
    	m_cbOption[1].setSelected(!m_cbOption[1].isSelected());
    	if (m_cbOption[1].isSelected()) {
    		m_cbOption[1].setBackgroundResource(R.drawable.ic_check_on);
            m_bSelection2[1] = true;
    	} else {
    		m_cbOption[1].setBackgroundResource(R.drawable.ic_check_off);
			m_bSelection2[1] = false;
    	}
    }
    public void onRatioGood(View v){
    	m_cbOption[2].setSelected(!m_cbOption[2].isSelected());
    	if (m_cbOption[2].isSelected()) {
    		m_cbOption[2].setBackgroundResource(R.drawable.ic_check_on);
            m_bSelection2[2] = true;
    	} else {
    		m_cbOption[2].setBackgroundResource(R.drawable.ic_check_off);
			m_bSelection2[2] = false;
    	}
    }
    
    // Returns the current choices without touching the stored selection state
    private void returnSelection() {
        if (m_nCompulsoryItem1 == -1) {
            AppUtils.showAlertRes(this, R.string.please_select_compulsory_item);
            return;
        }
        // The result is filled from the three toggle views, so it reflects what is shown on
        // screen.
        boolean[] selection = { false, false, false };
        for (int i = 0; i < 3; i++) {
        	selection[i] = m_cbOption[i].isSelected();
        }

        Intent i = new Intent();
        i.putExtra("body_type", m_nCompulsoryItem1);
        i.putExtra("body_type2", selection);
        setResult(RESULT_OK, i);
        finish();
    }
}
