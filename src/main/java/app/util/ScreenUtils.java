package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.CoupleReviewContainer;
import com.peldavio.someday.activity.EventHawaiiActivity;
import com.peldavio.someday.activity.MainActivity;

import ui.dialog.DialogClickListener;

import org.json.JSONObject;

/**
 * A utility class containing helper methods for UI measurements and navigation.
 * It contains various helper methods, such as converting units for screen measurements
 * and handling navigation logic for different parts of the app.
 */
public abstract class ScreenUtils {

    /**
     * A global cache for the screen width in display-independent pixels (dp).
     */
    public static int cachedWidthDp;

    /**
     * A global cache for the screen height in display-independent pixels (dp).
     */
    public static int cachedHeightDp;

    /**
     * A global cache for the screen height in device-specific pixels (px).
     */
    public static int cachedHeightPixels;


    /**
     * Converts a value from display-independent pixels (dp) to device-specific pixels (px).
     *
     * @param context The application context.
     * @param dp The value in dp to be converted.
     * @return The value converted to pixels.
     */
    public static int dpToPx(Context context, float dp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;
        // DENSITY_DEFAULT is 160 dpi, so 10 dp at 480 dpi is 10 * 3 = 30 px. The int cast
        // truncates toward zero.
        int result = (int)(dp * (dpi / (float)DisplayMetrics.DENSITY_DEFAULT));
        return result;
    }

    /**
     * Converts a value from device-specific pixels (px) to display-independent pixels (dp).
     *
     * @param context The application context.
     * @param px The value in pixels to be converted.
     * @return The value converted to dp.
     */
    public static int pxToDp(Context context, float px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;
        // Inverse of dpToPx: 30 px at 480 dpi gives 10 dp, with any fraction dropped.
        int result = (int)(px / (dpi / (float)DisplayMetrics.DENSITY_DEFAULT));
        return result;
    }

    /**
     * Retrieves the screen height in dp.
     * Caches the screen width and height on first use.
     *
     * @param context The application context.
     * @return The screen height in dp.
     */
    public static int getScreenHeight(Context context) {
        // A null context returns 0 and leaves the caches untouched.
        if(null == context)
        {
            return 0;
        }
        else {
            DisplayMetrics metrics = new DisplayMetrics();
            // From API 30 the context's own display is measured with getRealMetrics, so the
            // context must be tied to a display, such as an Activity. Older versions use
            // getMetrics on the default display.
            if (Build.VERSION.SDK_INT >= 30) {
                context.getDisplay().getRealMetrics(metrics);
            } else {
                WindowManager wm =
                        (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);
            }

            // 1080 px at density 3.0 gives 360 dp; Math.round rounds to the nearest dp.
            int result = (int) (Math.round(metrics.widthPixels / (float) (metrics.density)));

            // Filled only while 0, so later calls keep returning the first measured height even
            // after the orientation or window size changes.
            if (cachedHeightDp == 0) {
                cachedHeightDp = (int) (Math.round(metrics.heightPixels / (float) (metrics.density)));
                cachedHeightPixels = (int) (metrics.heightPixels);
            }

            if (cachedWidthDp == 0)
                cachedWidthDp = result;
        }
        Logger.logError("getScreenHeight : " + cachedWidthDp + " " + cachedHeightDp);

        return cachedHeightDp;
    }

    /**
     * Retrieves the current screen width in dp.
     * Caches the screen width and height on first use, as getScreenHeight does.
     *
     * @param context The application context.
     * @return The screen width in dp.
     */
    public static int getScreenWidth(Context context) {
        int result;
        if(null == context)
        {
            return 0;
        }
        else {
            DisplayMetrics metrics = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= 30) {
                context.getDisplay().getRealMetrics(metrics);
            } else {
                WindowManager wm =
                        (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);
            }

            // Unlike the height method, the returned width is measured on every call; only the
            // caches keep their first values.
            result = (int) (Math.round(metrics.widthPixels / (float) (metrics.density)));

            if (cachedHeightDp == 0)
            {
                cachedHeightDp = (int) (Math.round(metrics.heightPixels / (float) (metrics.density)));
                cachedHeightPixels = (int) (metrics.heightPixels);
            }

            if (cachedWidthDp == 0)
                cachedWidthDp = result;
        }
        Logger.logError("getScreenWidth : " + cachedWidthDp + " " + cachedHeightDp);
        return result;
    }

    /**
     * A callback passed to `navigateByRedirect`, invoked for a specific redirect target.
     */
    public interface Callback {
        /**
         * Called when the redirect asks for the callback's action.
         */
        void run2();
    }


    /**
     * Navigates according to the "redirect_to" and "redirect_to_detail" values of the given JSON.
     */
    public static void navigateByRedirect(Activity activity, int from, JSONObject jObj, int gender, Callback callback) {
        // optInt gives 0 when "redirect_to" is missing. The 80 branch may replace this value with
        // a page index before the final navigation.
        final int[] index = {jObj.optInt("redirect_to")};
        Bundle bundle = new Bundle();
        bundle.putInt("from", from);
        // 37 and 38 pass a numeric detail id, and 6 passes a string SKU.
        if ( index[0] == 37 || index[0] == 38 )
        {
            int detailIndex =  jObj.optInt("redirect_to_detail");
            bundle.putInt("id_need_to_open", detailIndex);
        }
        else if ( index[0] == 6 ) {
            String sku =  jObj.optString("redirect_to_detail");
            bundle.putString("sku", sku);
        }
        //이벤트 페이지로 이동해야 하는 경우, 새창으로 띄운다.
        else if ( index[0] == 70) {
            // Any detail value other than 51 or 60 does nothing. Code 70 never reaches
            // navigateToPage at the end.
            int detailIndex =  jObj.optInt("redirect_to_detail");
            if (detailIndex == 51) {
                Intent intent = new Intent(activity, EventHawaiiActivity.class);
                activity.startActivity(intent);
            }
            else
            if (detailIndex == 60) {
                DialogHelper dialogHelper = new DialogHelper();
                dialogHelper.setCloseListener(new DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.logDebug("which : " + which);

                        if (from != 5) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("from", 2);
                        }

                        // The clicked button picks the page: 1 goes to 24, 2 to 6 with SKU
                        // "like_90_day", 3 to 7 on tab 1, and 4 to 39. The outer bundle, holding
                        // the caller's "from", is passed along. activity must be a MainActivity
                        // here, or the cast throws ClassCastException.
                        if (which == 1) {
                            ((MainActivity)activity).navigateToPage(24, bundle);

                        }
                        else if (which == 2) {
                            bundle.putString("sku", "like_90_day");
                            ((MainActivity)activity).navigateToPage(6, bundle);

                        }
                        else if (which == 3) {
                            bundle.putInt("tab", 1);
                            ((MainActivity)activity).navigateToPage(7, bundle);

                        }
                        else if (which == 4) {
                            ((MainActivity)activity).navigateToPage(39, bundle);
                        }
                        // Screenshots are allowed while the dialog is open and blocked again once
                        // a button is clicked.
                        WindowFlags.preventScreenshot(activity);
                    }
                });
                dialogHelper.showAgeEventDialog2(activity);
                // Runs right after the dialog is shown, before any click.
                WindowFlags.allowScreenshot(activity);
            }
        }
        else if ( index[0] == 80 ) {
            int detailIndex =  jObj.optInt("redirect_to_detail");
            if (detailIndex == 52) {
                activity.startActivity(new Intent(activity, CoupleReviewContainer.class));
            }
            else if(detailIndex == 55) {
                Intent intent = new Intent(activity, CoupleReviewContainer.class);
                intent.putExtra("sort_latest", true);
                activity.startActivity(intent);
            }
            else if (detailIndex == 53) {
                // Detail 53 hands control to the caller's callback and does nothing when the
                // callback is null.
                if (callback != null)
                    callback.run2();
            }
            else if (detailIndex == 48) {
                // Only gender 2 opens the filter, by simulating a click on R.id.LL_filter.
                if (gender == 2) {
                    activity.findViewById(R.id.LL_filter).performClick();
                }
            }
            else if (detailIndex == 56) {
                // Details 56 to 59 and 202 are remapped to a page index plus a tab or next
                // fragment; the navigation itself runs at the end.
                index[0] = 5;
                bundle.putInt("tab", 1);
            }
            else if (detailIndex == 57) {
                index[0] = 7;
                bundle.putInt("tab", 0);
            }
            else if (detailIndex == 58) {
                index[0] = 7;
                bundle.putInt("tab",1);
            }
            else if (detailIndex == 59) {
                index[0] = 7;
                bundle.putInt("tab",2);
            }
            else if ( detailIndex == 202) {
                index[0] = 2;
                bundle.putInt("next_frg_id", 202);
            }
            else {
                // Any other detail becomes the page index itself, so a detail of 100 opens the
                // store page below. Details handled above leave the index at 80, so no navigation
                // follows.
                index[0] = detailIndex;
            }
        }

        // 100 opens an external store page instead of an in-app page and returns before
        // navigateToPage.
        if (index[0] == 100) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // Logger.verbose selects which store URI is opened.
            if (Logger.verbose == true) {
                String m_appName = "com.peldavio.someday";
                intent.setData(Uri.parse("market://details?id=" + m_appName));
            }
            else
            {
                intent.setData(Uri.parse("onestore://common/product/0000758760"));
            }
            activity.startActivity(intent);
            return;
        }

        //특정 액티비티로 이동해야 하는 경우가 아니면, 리다이렉트를 테이블에 맞춰서 감.
        if (index[0] != 70 && index[0] != 80) {
            // A direct cast: activity must be a MainActivity or this throws ClassCastException;
            // the null check only covers a null activity.
            MainActivity mainActivity = (MainActivity) activity;
            if (mainActivity != null) {
                mainActivity.navigateToPage(index[0], bundle);
                // Reaching page 5 sets AppState.isRated.
                if (index[0] == 5) AppState.isRated = true;
            }
        }
        return;
    }
}
