// Stand-in for material-dialogs 0.9.x MaterialDialog (com.afollestad.material-dialogs:core; the
// served AAR is built on the old support library, which can't stand beside AndroidX), under the
// name the app gives it: CustomDialog = MaterialDialog, ButtonListener = SingleButtonCallback,
// ListCallback = ListCallback. The Builder has the library's setters (title, content,
// contentColor, positiveText, negativeText, neutralText, onPositive, onNegative, onNeutral, items,
// itemsCallback, customView, cancelable, build, show) and the other names the app calls them by.
// A working dialog: title, message, an item list or a custom view, and up to three buttons; a
// button runs its listener and then closes the dialog, an item runs the list callback and closes it.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class CustomDialog extends Dialog implements View.OnClickListener {

    /** A button's listener (MaterialDialog.SingleButtonCallback). */
    public interface ButtonListener {
        void onClick(CustomDialog dialog, DialogAction which);
    }

    /** The item list's listener (MaterialDialog.ListCallback). */
    public interface ListCallback {
        void onSelection(CustomDialog dialog, View itemView, int position, CharSequence text);
    }

    protected final Builder builder;
    private TextView titleView;
    private TextView contentView;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;

    /**
     * No views are made here, only in onCreate, so the buttons and the title and content views
     * stay null until the dialog is first shown. MaterialDialog inflates and initializes its
     * layout in its constructor, so its buttons exist right after build().
     */
    protected CustomDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.cancelable);
    }

    public final Builder getBuilder() {
        return builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int padding = dp(24);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, dp(8));

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setPadding(0, 0, 0, dp(12));
        if (builder.titleColor != null) {
            titleView.setTextColor(builder.titleColor);
        }
        setText(titleView, builder.title);
        root.addView(titleView);

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        if (builder.contentColor != null) {
            contentView.setTextColor(builder.contentColor);
        }
        setText(contentView, builder.content);
        root.addView(contentView);

        if (builder.customView != null) {
            if (builder.customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) builder.customView.getParent()).removeView(builder.customView);
            }
            if (builder.wrapInScrollView) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(builder.customView);
                root.addView(scroll);
            } else {
                root.addView(builder.customView);
            }
        } else if (builder.items != null && builder.items.length > 0) {
            LinearLayout list = new LinearLayout(context);
            list.setOrientation(LinearLayout.VERTICAL);
            for (int i = 0; i < builder.items.length; i++) {
                final int position = i;
                final TextView item = new TextView(context);
                item.setText(builder.items[i]);
                item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                if (builder.contentColor != null) {
                    item.setTextColor(builder.contentColor);
                }
                item.setPadding(0, dp(12), 0, dp(12));
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectItem(item, position);
                    }
                });
                list.addView(item);
            }
            ScrollView scroll = new ScrollView(context);
            scroll.addView(list);
            root.addView(scroll);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(16), 0, 0);
        neutralButton = addButton(buttons, builder.neutralText, DialogAction.NEUTRAL);
        negativeButton = addButton(buttons, builder.negativeText, DialogAction.NEGATIVE);
        positiveButton = addButton(buttons, builder.positiveText, DialogAction.POSITIVE);
        root.addView(buttons);

        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private Button addButton(LinearLayout parent, CharSequence text, DialogAction action) {
        Button button = new Button(getContext());
        button.setTag(action);
        button.setText(text);
        button.setAllCaps(false);
        button.setBackground(null);
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setOnClickListener(this);
        parent.addView(button);
        return button;
    }

    private void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
    }

    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }

    /** The button of the given action (null before the dialog is shown). */
    public final Button getActionButton(DialogAction which) {
        switch (which) {
            case NEUTRAL:
                return neutralButton;
            case NEGATIVE:
                return negativeButton;
            default:
                return positiveButton;
        }
    }

    @Override
    public void onClick(View v) {
        DialogAction action = (DialogAction) v.getTag();
        ButtonListener listener;
        switch (action) {
            case NEUTRAL:
                listener = builder.onNeutral;
                break;
            case NEGATIVE:
                listener = builder.onNegative;
                break;
            default:
                listener = builder.onPositive;
                break;
        }
        if (listener != null) {
            listener.onClick(this, action);
        }
        if (builder.autoDismiss) {
            dismiss();
        }
    }

    private void selectItem(View itemView, int position) {
        if (builder.itemsCallback != null) {
            builder.itemsCallback.onSelection(this, itemView, position, builder.items[position]);
        }
        if (builder.autoDismiss) {
            dismiss();
        }
    }

    public final void setContent(CharSequence content) {
        builder.content = content;
        if (contentView != null) {
            setText(contentView, content);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        builder.title = title;
        if (titleView != null) {
            setText(titleView, title);
        }
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence title;
        protected Integer titleColor;
        protected CharSequence content;
        protected Integer contentColor;
        protected CharSequence positiveText;
        protected CharSequence negativeText;
        protected CharSequence neutralText;
        protected ButtonListener onPositive;
        protected ButtonListener onNegative;
        protected ButtonListener onNeutral;
        protected CharSequence[] items;
        protected ListCallback itemsCallback;
        protected boolean cancelable = true;
        protected boolean autoDismiss = true;
        protected View customView;
        protected boolean wrapInScrollView;

        public Builder(Context context) {
            this.context = context;
        }

        public final Context getContext() {
            return context;
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder setTitle(CharSequence title) {
            return title(title);
        }

        public Builder setTitle(int titleRes) {
            return title(titleRes);
        }

        public Builder titleColor(int color) {
            this.titleColor = color;
            return this;
        }

        public Builder setTitleColor(int color) {
            return titleColor(color);
        }

        public Builder content(CharSequence content) {
            // Content and a custom view may both be set here, and the message then shows above the
            // custom view; MaterialDialog's Builder throws IllegalStateException when content() is
            // called while a custom view is set.
            this.content = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder contentRes(int contentRes) {
            return content(contentRes);
        }

        public Builder setMessage(CharSequence content) {
            return content(content);
        }

        public Builder setMessage(int contentRes) {
            return content(contentRes);
        }

        public Builder setContent(CharSequence content) {
            return content(content);
        }

        public Builder message(CharSequence content) {
            return content(content);
        }

        public Builder message(int contentRes) {
            return content(contentRes);
        }

        public Builder contentColor(int color) {
            this.contentColor = color;
            return this;
        }

        public Builder setMessageColor(int color) {
            return contentColor(color);
        }

        public Builder setContentColor(int color) {
            return contentColor(color);
        }

        public Builder setTextColor(int color) {
            return contentColor(color);
        }

        public Builder textColor(int color) {
            return contentColor(color);
        }

        public Builder positiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder positiveText(int textRes) {
            return positiveText(context.getText(textRes));
        }

        public Builder positiveTextRes(int textRes) {
            return positiveText(textRes);
        }

        public Builder setPositiveText(CharSequence text) {
            return positiveText(text);
        }

        public Builder setPositiveText(int textRes) {
            return positiveText(textRes);
        }

        public Builder setPositiveButton(CharSequence text) {
            return positiveText(text);
        }

        public Builder setPositiveButton(int textRes) {
            return positiveText(textRes);
        }

        public Builder setButton1Text(CharSequence text) {
            return positiveText(text);
        }

        public Builder setButton1Text(int textRes) {
            return positiveText(textRes);
        }

        public Builder setFirstButtonText(CharSequence text) {
            return positiveText(text);
        }

        public Builder setConfirmText(CharSequence text) {
            return positiveText(text);
        }

        public Builder setConfirmText(int textRes) {
            return positiveText(textRes);
        }

        public Builder negativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder negativeText(int textRes) {
            return negativeText(context.getText(textRes));
        }

        public Builder negativeTextRes(int textRes) {
            return negativeText(textRes);
        }

        public Builder setNegativeText(CharSequence text) {
            return negativeText(text);
        }

        public Builder setNegativeText(int textRes) {
            return negativeText(textRes);
        }

        public Builder setNegativeButton(CharSequence text) {
            return negativeText(text);
        }

        public Builder setNegativeButton(int textRes) {
            return negativeText(textRes);
        }

        public Builder setButton2Text(CharSequence text) {
            return negativeText(text);
        }

        public Builder setButton2Text(int textRes) {
            return negativeText(textRes);
        }

        public Builder setSecondButtonText(CharSequence text) {
            return negativeText(text);
        }

        public Builder setSecondaryText(CharSequence text) {
            return negativeText(text);
        }

        public Builder neutralText(CharSequence text) {
            this.neutralText = text;
            return this;
        }

        public Builder neutralText(int textRes) {
            return neutralText(context.getText(textRes));
        }

        public Builder setButton3Text(CharSequence text) {
            return neutralText(text);
        }

        public Builder setButton3Text(int textRes) {
            return neutralText(textRes);
        }

        public Builder onPositive(ButtonListener callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder setPositiveListener(ButtonListener callback) {
            return onPositive(callback);
        }

        public Builder setButton1Listener(ButtonListener callback) {
            return onPositive(callback);
        }

        public Builder setFirstButtonListener(ButtonListener callback) {
            return onPositive(callback);
        }

        public Builder setCallback(ButtonListener callback) {
            return onPositive(callback);
        }

        public Builder onNegative(ButtonListener callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder setNegativeListener(ButtonListener callback) {
            return onNegative(callback);
        }

        public Builder setButton2Listener(ButtonListener callback) {
            return onNegative(callback);
        }

        public Builder setSecondButtonListener(ButtonListener callback) {
            return onNegative(callback);
        }

        public Builder setOnSecondaryClick(ButtonListener callback) {
            return onNegative(callback);
        }

        public Builder onNeutral(ButtonListener callback) {
            this.onNeutral = callback;
            return this;
        }

        public Builder setButton3Listener(ButtonListener callback) {
            return onNeutral(callback);
        }

        public Builder items(CharSequence... items) {
            // Items set together with a custom view are dropped in onCreate, which then shows only
            // the custom view; MaterialDialog's items() throws IllegalStateException when a custom
            // view is already set.
            this.items = items;
            return this;
        }

        public Builder items(int itemsRes) {
            return items(context.getResources().getTextArray(itemsRes));
        }

        public Builder itemsCallback(ListCallback callback) {
            this.itemsCallback = callback;
            return this;
        }

        /** A view of the caller's in place of the message and the item list. */
        public Builder customView(View view, boolean wrapInScrollView) {
            // No checks here: the library's customView() throws IllegalStateException when content
            // or items are already set, while this one keeps them, showing the content and
            // ignoring the items.
            this.customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder setView(View view, boolean wrapInScrollView) {
            return customView(view, wrapInScrollView);
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            return cancelable(cancelable);
        }

        public Builder autoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public CustomDialog build() {
            return new CustomDialog(this);
        }

        public CustomDialog show() {
            CustomDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
