/*
 * Checks two of the app's dialogs on a bare AppCompatActivity. A CustomDialog's positive button
 * reports POSITIVE to its listener and closes the dialog. A LoadingDialog stays up after back and
 * holds a ProgressBar as the first child of its content's first child.
 */
package com.peldavio.someday.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.LoadingDialog;

import com.afollestad.materialdialogs.CustomDialog;
import com.afollestad.materialdialogs.DialogAction;
import com.peldavio.someday.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogFamilyTest {
    @Test
    public void positiveButtonReachesItsCallbackAndCloses() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        final List<DialogAction> clicks = new ArrayList<>();
        // Built the way the app's callers build it (setMessage / setPositiveButton(res) / listener).
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setMessage("message")
                .setPositiveButton(R.string.app_name)
                .setNegativeText("cancel")
                .setPositiveListener((d, which) -> clicks.add(which))
                .setCancelable(false)
                .show();

        // The label comes from the app_name string resource, which must read SomeDay.
        assertEquals("SomeDay", dialog.getActionButton(DialogAction.POSITIVE).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        // The one-element list also proves the listener ran exactly once.
        assertEquals(List.of(DialogAction.POSITIVE), clicks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loadingDialogShowsASpinnerThatBackDoesNotClose() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        LoadingDialog loading = new LoadingDialog(activity);
        loading.show();
        // onBackPressed is called directly rather than through a key event.
        loading.onBackPressed();

        assertTrue(loading.isShowing());
        ViewGroup content = loading.findViewById(android.R.id.content);
        // The spinner's place is fixed: first child of the first child under android.R.id.content.
        // Any other nesting fails either the cast or the check.
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof ProgressBar);
    }
}
