/*
 * Keeps typed handles to the views of one layout: for groups 0 and 1 a text view, a Cnt text view
 * and a LinearLayout, plus the root LinearLayout. A subclass collects the views and passes them to
 * the protected constructor, which forwards the binding arguments to ViewDataBinding and stores
 * each view in a public final field.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractMarriageBinding extends ViewDataBinding {

	public final com.peldavio.someday.widget.AnyTextView atvMarriage0;
	public final com.peldavio.someday.widget.AnyTextView atvMarriage0Cnt;
	public final com.peldavio.someday.widget.AnyTextView atvMarriage1;
	public final com.peldavio.someday.widget.AnyTextView atvMarriage1Cnt;
	public final android.widget.LinearLayout llMarriage0;
	public final android.widget.LinearLayout llMarriage1;
	public final android.widget.LinearLayout rootLayout;

	/**
	 * Text views come first in pairs, then the two group layouts, then the root; same-typed
	 * arguments in the wrong order compile but fill the wrong fields.
	 */
	protected AbstractMarriageBinding(Object _bindingComponent, View _root, int _localFieldCount, com.peldavio.someday.widget.AnyTextView atvMarriage0, com.peldavio.someday.widget.AnyTextView atvMarriage0Cnt
			, com.peldavio.someday.widget.AnyTextView atvMarriage1, com.peldavio.someday.widget.AnyTextView atvMarriage1Cnt
			, android.widget.LinearLayout llMarriage0, android.widget.LinearLayout llMarriage1
			, android.widget.LinearLayout rootLayout
	) {
		super(_bindingComponent, _root, _localFieldCount);
		this.atvMarriage0 = atvMarriage0;
		this.atvMarriage0Cnt = atvMarriage0Cnt;
		this.atvMarriage1 = atvMarriage1;
		this.atvMarriage1Cnt = atvMarriage1Cnt;
		this.llMarriage0 = llMarriage0;
		this.llMarriage1 = llMarriage1;
		this.rootLayout = rootLayout;
	}
}
