/*
 * Replaces the stock link handling of a TextView with press-and-release handling of ToggleSpan. A
 * down event finds the span under the finger, marks it selected and highlights its text. Moving
 * off that span cancels the press, and lifting on the same span clicks it. findSpan maps a touch
 * point to a character offset through the view's layout, and pressedSpan carries the pressed span
 * from one event of a gesture to the next.
 */
package app.util;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link movement for ToggleSpan: the span under the finger is drawn selected while pressed, and
 * is clicked when the finger lifts on it.
 */
public class SpanTouchMovement extends LinkMovementMethod {

    /**
     * The span pressed in the current gesture; null when the gesture did not start on a span or
     * has left it.
     */
    private ToggleSpan pressedSpan;

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedSpan = findSpan(textView, spannable, event);
            if (pressedSpan != null) {
                pressedSpan.setSelected(true);
                Selection.setSelection(spannable, spannable.getSpanStart(pressedSpan), spannable.getSpanEnd(pressedSpan));
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            ToggleSpan touched = findSpan(textView, spannable, event);
            // Leaving the span cancels the press for the rest of the gesture, and moving back onto
            // it does not press it again, because only ACTION_DOWN sets pressedSpan.
            if (pressedSpan != null && touched != pressedSpan) {
                pressedSpan.setSelected(false);
                pressedSpan = null;
                Selection.removeSelection(spannable);
            }
        } else {
            // UP, CANCEL and any other action end the gesture, but only an UP still over the
            // pressed span clicks it.
            if (pressedSpan != null) {
                pressedSpan.setSelected(false);
                if (action == MotionEvent.ACTION_UP && findSpan(textView, spannable, event) == pressedSpan) {
                    pressedSpan.onClick(textView);
                }
            }
            pressedSpan = null;
            Selection.removeSelection(spannable);
        }
        // Redraws so the span's selected state shows; returning true consumes every event, so the
        // stock link handling never runs.
        textView.invalidate();
        return true;
    }

    private ToggleSpan findSpan(TextView textView, Spannable spannable, MotionEvent event) {
        // Converts view coordinates to layout coordinates by removing padding and adding scroll,
        // e.g. touch x 120 with 16 left padding and no scroll gives 104.
        int x = (int) event.getX() - textView.getTotalPaddingLeft() + textView.getScrollX();
        int y = (int) event.getY() - textView.getTotalPaddingTop() + textView.getScrollY();
        Layout layout = textView.getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        // An empty range at the offset finds the spans covering that character; when spans
        // overlap, the first one returned wins.
        ToggleSpan[] spans = spannable.getSpans(offset, offset, ToggleSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }
}
