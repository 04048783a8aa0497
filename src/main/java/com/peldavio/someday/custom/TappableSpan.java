/*
 * ClickableSpan with an extra long-click callback that SpanLinkMovementMethod invokes.
 */
package com.peldavio.someday.custom;

import android.text.style.ClickableSpan;
import android.view.View;

public abstract class TappableSpan extends ClickableSpan {
	public abstract void onLongClick(View v);
}
