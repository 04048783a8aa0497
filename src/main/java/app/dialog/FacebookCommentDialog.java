/*
 * Shows a text for the user to copy, a tip built around a comment count, and two buttons that both
 * put the text on the clipboard. After the copy, a non-cancelable alert appears; its confirm
 * closes this dialog and passes the stored link to copyListener. setData must be called before the
 * dialog is shown, because onCreate reads the count and the text. The back key takes the same path
 * as the close icon.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import app.util.AppUtils;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

public class FacebookCommentDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private AnyTextView titleView;
    private AnyTextView reviewView;
    private AnyButton pasteButton;
    private AnyButton linkButton;
    private ImageView closeView;

    /**
     * copyText is what gets copied and shown, commentCount is formatted into the tip, and linkText
     * is handed to copyListener after the copy.
     */
    private String copyText;
    private int commentCount;
    private String linkText;

    /**
     * Called without a null check in onConfirm, so it must be set before the user confirms the
     * copy.
     */
    public OnCopyListener copyListener;

    public interface OnCopyListener {
        void onCopied(String linkText);
    }

    public FacebookCommentDialog(Context context, View.OnClickListener listener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.context = context;
    }

    /**
     * Returns this so it can be chained between construction and show().
     */
    public FacebookCommentDialog setData(String copyText, int commentCount, String linkText) {
        this.copyText = copyText;
        this.commentCount = commentCount;
        this.linkText = linkText;
        return this;
    }

    @Override
    public void onBackPressed() {
        // Back is routed through the close icon's click, so it dismisses the dialog the same way;
        // closeView exists only after onCreate.
        closeView.callOnClick();
    }

    @Override
    public void onClick(View v) {
        if (v == closeView) {
            dismiss();
        } else if (v == pasteButton || v == linkButton) {
            ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipData = ClipData.newPlainText("", copyText);
            // getSystemService can return null; in that case the copy is skipped but the
            // completion alert still appears.
            if (clipboard != null) {
                clipboard.setPrimaryClip(clipData);
            }
            new AlertDialog.Builder(context)
                    .setMessage(R.string.dialog_facebook_paste_complete)
                    .setPositiveButton(R.string.confirm, (DialogInterface dialog, int which) -> onConfirm(dialog, which))
                    .setCancelable(false)
                    .show();
        }
    }

    private void onConfirm(DialogInterface dialog, int which) {
        // Closes this dialog. The alert closes itself when its positive button is pressed.
        dismiss();
        copyListener.onCopied(linkText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);
        setContentView(R.layout.dialog_facebook_comment);

        titleView = findViewById(R.id.TV_title);
        reviewView = findViewById(R.id.TV_review);
        pasteButton = findViewById(R.id.Btn_paste);
        pasteButton.setOnClickListener(this);
        linkButton = findViewById(R.id.Btn_link);
        linkButton.setOnClickListener(this);
        closeView = findViewById(R.id.IV_close);
        closeView.setOnClickListener(this);

        // The tip text is colored in fixed segments, alternating gray and blue
        String message = context.getResources().getString(R.string.dialog_facebook_comment_tip_1, commentCount);
        // The cuts at 17, 29, 36 and 42 are fixed character offsets into the formatted message, so
        // it must be at least 42 characters long or substring throws
        // StringIndexOutOfBoundsException. Each segment is normal weight at 13dp converted to
        // pixels.
        titleView.setText(AppUtils.createStyledText(message.substring(0,17), Typeface.NORMAL, Color.parseColor("#393939"), AppUtils.dpToPixels(context.getResources(), 13)));
        titleView.append(AppUtils.createStyledText(message.substring(17, 29), Typeface.NORMAL, Color.parseColor("#3A579D"), AppUtils.dpToPixels(context.getResources(), 13)));
        titleView.append(AppUtils.createStyledText(message.substring(29,36), Typeface.NORMAL, Color.parseColor("#393939"), AppUtils.dpToPixels(context.getResources(), 13)));
        titleView.append(AppUtils.createStyledText(message.substring(36,42), Typeface.NORMAL, Color.parseColor("#3A579D"), AppUtils.dpToPixels(context.getResources(), 13)));
        titleView.append(AppUtils.createStyledText(message.substring(42,message.length()), Typeface.NORMAL, Color.parseColor("#393939"), AppUtils.dpToPixels(context.getResources(), 13)));
        // The review box shows exactly the text the buttons copy.
        reviewView.setText(copyText);
    }
}
