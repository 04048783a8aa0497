/*
 * Routes touches on a TextView's text to TappableSpan callbacks and hands every event on to
 * LinkMovementMethod afterwards. A down over a span selects that span and records the time; the
 * next up over a span calls onClick if it comes within 1000 ms, or else onLongClick if the finger
 * moved less than 10 px on each axis. An up outside any span with tapListener set reports
 * pendingPosition once and then clears the listener. The single instance from getInstance keeps
 * the last coordinates and tap time between events, so every TextView using it shares that state.
 */
package com.peldavio.someday.custom;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanLinkMovementMethod extends LinkMovementMethod {


    /**
     * Created lazily on first use, so all callers share one touch state.
     */
    private static SpanLinkMovementMethod instance;
    private Long lastTapTime = 0L;
    /**
     * Coordinates of the previous down or up event, which the next event is measured against.
     */
    private int downX = 0, downY = 0;

    /**
     * Value passed to tapListener when the tap lands outside any span; it is set from outside this
     * class.
     */
    public int pendingPosition = -1;

    public static MovementMethod getInstance() {
        if (instance == null)
            instance = new SpanLinkMovementMethod();

        return instance;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // On an up, these give the movement since the preceding down, e.g. a down at x=100 and
            // an up at x=104 give deltaX 4.
            int deltaX = Math.abs(x - downX);
            int deltaY = Math.abs(y - downY);

            downX = (int) x;
            downY = (int) y;

            // Turns view coordinates into layout coordinates: padding is removed and scroll is
            // added, e.g. x=50 with padding 16 and scrollX 0 becomes 34.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // Finds the spans covering the touched character, and only the first one is used.
            TappableSpan[] link = buffer.getSpans(off, off, TappableSpan.class);

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    // Example: a down at t=0 and an up at t=400 call onClick, while an up at
                    // t=1500 calls onLongClick if the finger stayed within 10 px.
                    if(System.currentTimeMillis() - lastTapTime < 1000) {
                        link[0].onClick(widget);
                    } else {
                        if(deltaX < 10 && deltaY < 10)
                            link[0].onLongClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(link[0]),
                            buffer.getSpanEnd(link[0]));

                    lastTapTime = System.currentTimeMillis();
                }
                return true;
            } else if(tapListener != null && action == MotionEvent.ACTION_UP) {
                if(deltaX < 10 && deltaY < 10) {
                    tapListener.onItemTapped(pendingPosition);
                    // Clearing the listener makes each listener fire for one tap only.
                    tapListener = null;
                }
            }
        }

        // Runs for every event, so LinkMovementMethod still handles scrolling and selection.
        return super.onTouchEvent(widget, buffer, event);
    }

    public TapListener tapListener;

    public interface TapListener {
        void onItemTapped(int position);
    }
}
