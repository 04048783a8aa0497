/*
 * Sets up the title bar for a like screen and watches global layout passes on the view to detect
 * when the soft keyboard opens or closes. Each change is passed to onKeyboardVisibilityChanged,
 * which only logs it.
 */
package app.profile;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.peldavio.someday.R;
import app.util.Logger;

public class LikeUserFragment extends BaseFragment {

    public boolean keypadOpen = false;
    private boolean keypadShown = false;
    /**
     * Last reported keyboard state. onGlobalLayout fires on every layout pass, and this flag
     * limits reporting to actual transitions.
     */
    private boolean keypadVisible = false;
    private int lastKeypadHeight = 0;

    public static LikeUserFragment newInstance(int position, Bundle bundle) {
        LikeUserFragment frag = new LikeUserFragment();
        frag.setArguments(bundle);
        frag.position = position;

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.setTitle(getString(R.string.like));
        super.setLeftButton(true, R.drawable.ic_left_arrow);
        super.setRightButton(false,0, false, "");
        super.setTabBarVisible(false);

        screenName = "LikeUserFrag";

        return null;
    }


    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is not removed anywhere, so it runs for as long as the view tree exists.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        view.getWindowVisibleDisplayFrame(r);

                        int screenHeight = view.getRootView().getHeight();

                        // r.bottom is the position above soft keypad or device button.
                        // if keypad is shown, the r.bottom is smaller than that before.
                        int keypadHeight = screenHeight - r.bottom;

                        Log.d("SomeDay", "keypadHeight = " + keypadHeight);

                        // Example: a root height of 2000 and a visible bottom of 1200 give 800.
                        // That is above the 300 threshold, so the keyboard counts as open.
                        if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                            // keyboard is opened
                            if (!keypadVisible) {
                                keypadVisible = true;
                                onKeyboardVisibilityChanged(true);
                            }
                        }
                        else {
                            // keyboard is closed
                            if (keypadVisible) {
                                keypadVisible = false;
                                onKeyboardVisibilityChanged(false);
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void initViews(View rootView_) {
    }

    /**
     * Only logs the new state; nothing else reacts to it.
     */
    private void onKeyboardVisibilityChanged(boolean opened) {
        Logger.logError("onKeyboardVisibilityChanged : " + opened);
    }


    @Override
    public void onFragResume() {
        super.onFragResume();
    }

}
