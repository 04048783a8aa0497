/*
 * Screen for setting a four-digit lock code, entered twice through an on-screen keypad. Keypad
 * clicks fill four single-character TextViews in order, and the back button clears the last filled
 * one. A text watcher on each field moves focus forward. When the fourth field is filled, the
 * first full entry is stored in savedPassword and the fields are cleared. The second entry is
 * compared with it: a match sets passwordMatched and leaves the screen, and a mismatch shows an
 * alert and clears the fields for another try.
 */
package app.profile;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.AppUtils;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;

public class LockSettingFragment extends BaseFragment
		implements View.OnClickListener {
    private TextView tipText, number0, number1, number2, number3, number4, number5, number6, number7, number8, number9;
    private LinearLayout backButton;

    /**
     * The four digit slots, in entry order; readPassword, appendDigit and deleteLastDigit all rely
     * on this index order.
     */
    private TextView[] passwordFields = new TextView[4];

	public boolean passwordMatched = false;
	/**
	 * Empty means no first entry has been made yet; the text watcher uses that to tell the first
	 * entry from the confirmation.
	 */
	public String savedPassword = "";
    private int lastIndex = -1;

	public String getSavedPassword() {
		return savedPassword;
	}

	/**
	 * Joins the four fields in index order, so entering 1, 2, 3, 4 yields "1234"; empty fields add
	 * nothing.
	 */
	private String readPassword() {
		String inputPassword = "";
		for (int i = 0;i < passwordFields.length;i++) {
			inputPassword = inputPassword + passwordFields[i].getText().toString();
		}
		return inputPassword;
	}

	/**
	 * The page number is kept in position so the hosting navigation can identify this page.
	 */
	public static LockSettingFragment newInstance(int pageNo, Bundle args) {
		LockSettingFragment fragment = new LockSettingFragment();
		fragment.setArguments(args);
		fragment.position = pageNo;

		return fragment;
	}

	public void onReset() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_lock_setting, container, false);
		super.initFragment(v, inflater, container);
		super.setTitle(getString(R.string.lock_setting));
		super.setLeftButton(true, R.drawable.ic_left_arrow);
		super.setRightButton(false, 0, false, "");
		super.setTabBarVisible(false);

		return v;
	}

	@Override
	public void initViews(View v) {
        tipText = v.findViewById(R.id.tv_tip);
        number0 = v.findViewById(R.id.number_0);
        number1 = v.findViewById(R.id.number_1);
        number2 = v.findViewById(R.id.number_2);
        number3 = v.findViewById(R.id.number_3);
        number4 = v.findViewById(R.id.number_4);
        number5 = v.findViewById(R.id.number_5);
        number6 = v.findViewById(R.id.number_6);
        number7 = v.findViewById(R.id.number_7);
        number8 = v.findViewById(R.id.number_8);
        number9 = v.findViewById(R.id.number_9);
        backButton = v.findViewById(R.id.backBtn);
		number0.setOnClickListener(this);
		number1.setOnClickListener(this);
		number2.setOnClickListener(this);
		number3.setOnClickListener(this);
		number4.setOnClickListener(this);
		number5.setOnClickListener(this);
		number6.setOnClickListener(this);
		number7.setOnClickListener(this);
		number8.setOnClickListener(this);
		number9.setOnClickListener(this);
		backButton.setOnClickListener(this);

		passwordFields[0] = v.findViewById(R.id.et_password1);
		passwordFields[1] = v.findViewById(R.id.et_password2);
		passwordFields[2] = v.findViewById(R.id.et_password3);
		passwordFields[3] = v.findViewById(R.id.et_password4);

		for (int i = 0;i < passwordFields.length;i++)
			passwordFields[i].setOnClickListener(this);

		// Each field gets its own watcher, which captures that field so it can find its own index
		// in passwordFields.
		for (final TextView passwordField : passwordFields) {
			passwordField.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					// Only a single new digit counts; clearing a field through setText("") gives
					// length 0 and returns here, so the resets below do not re-enter this logic.
					if (s.length() != 1)
						return;
					// nextFocusIndex becomes the field's index plus one, so a digit in field 3
					// gives 4, which is the full-entry case.
					int nextFocusIndex = 0;
					for (int i = 0;i < passwordFields.length;i++) {
						if (passwordField == passwordFields[i]) {
							nextFocusIndex = i + 1;
							break;
						}
					}

					// the first complete entry is stored, the second one has to match it
					if (nextFocusIndex == passwordFields.length) {
						// First full entry: store it as the code to confirm, then clear the fields
						// for the second entry.
						if (savedPassword.equals("")) {
							tipText.setText(R.string.please_input_password_for_confirm);
							savedPassword = readPassword();
							for (int i = 0;i < passwordFields.length;i++)
								passwordFields[i].setText("");
						} else {
							// Second full entry: a match sets passwordMatched before going back,
							// and the return skips the focus change because the screen is leaving.
							if (savedPassword.equals(readPassword())) {
								passwordMatched = true;
								((MainActivity) getActivity()).onBackPressed();
								return;
							} else {
								// On a mismatch savedPassword is kept, so the next four digits are
								// checked against the same first entry.
								tipText.setText(R.string.please_input_password_for_confirm);
								AppUtils.showAlertRes(getActivity(), R.string.no_match_password);
								for (int i = 0;i < passwordFields.length;i++)
									passwordFields[i].setText("");
							}
						}
						// After storing or rejecting an entry, focus goes back to the first field.
						nextFocusIndex = 0;
					}
					passwordFields[nextFocusIndex].requestFocus();
				}

				@Override
				public void afterTextChanged(Editable s) { }
			});

			passwordField.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Returning false leaves every key event to the field's default handling.
					return false;
				}
			});
		}
	}

    /**
     * Writes the digit into the first empty field, checked in order 0 to 3; when all four hold a
     * digit, the press is ignored.
     */
    private void appendDigit(int number) {
        if (!"".equals(passwordFields[0].getText().toString()) && passwordFields[0] != null) {
            if (!"".equals(passwordFields[1].getText().toString()) && passwordFields[1] != null) {
                if (!"".equals(passwordFields[2].getText().toString()) && passwordFields[2] != null) {
                    if (!"".equals(passwordFields[3].getText().toString()) && passwordFields[3] != null) {
                        return;
                    } else {
                        passwordFields[3].setText(String.valueOf(number));
                        return;
                    }
                } else {
                    passwordFields[2].setText(String.valueOf(number));
                    return;
                }
            } else {
                passwordFields[1].setText(String.valueOf(number));
                return;
            }
        }
        passwordFields[0].setText(String.valueOf(number));
    }

    /**
     * Clears the field just before the first empty one at index 1 or above. For example, with
     * fields "1","2","","" the loop stops at index 2 and clears index 1.
     */
    private void deleteLastDigit() {
        for (int i = 0; i < passwordFields.length; i++) {
            if ("".equals(passwordFields[i].getText().toString()) && i != 0) {
                passwordFields[i - 1].setText("");
                return;
            }
        }
    }

    /**
     * Clicks on the four password fields also arrive here, but they match no case, so they do
     * nothing.
     */
    @Override
    public void onClick(View v) {
		int id = v.getId();
        switch (id) {
            case R.id.number_0:
                appendDigit(0);
                break;
            case R.id.number_1:
                appendDigit(1);
                break;
            case R.id.number_2:
                appendDigit(2);
                break;
            case R.id.number_3:
                appendDigit(3);
                break;
            case R.id.number_4:
                appendDigit(4);
                break;
            case R.id.number_5:
                appendDigit(5);
                break;
            case R.id.number_6:
                appendDigit(6);
                break;
            case R.id.number_7:
                appendDigit(7);
                break;
            case R.id.number_8:
                appendDigit(8);
                break;
            case R.id.number_9:
                appendDigit(9);
                break;
            case R.id.backBtn:
                deleteLastDigit();
                break;
        }
    }

	@Override
	public void onFragResume() {
		// Title, buttons and tab bar are set again on resume, as in onCreateView, for when this
		// page comes back into view.
		super.onFragResume();

		super.setTitle(getString(R.string.lock_setting));
		super.setLeftButton(true, R.drawable.ic_left_arrow);
		super.setRightButton(false, 0, false, "");
		super.setTabBarVisible(false);
	}
}
