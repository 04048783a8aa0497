/*
 * Keeps typed handles to the views of one layout: for groups 0 and 1 a text view, a Cnt text view
 * and a LinearLayout, plus the root LinearLayout. A subclass finds the views and passes them to
 * the protected constructor, which hands the binding arguments to ViewDataBinding and stores each
 * view in a public final field that callers read directly.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractCheckedBinding extends ViewDataBinding {

	public final com.peldavio.someday.widget.AnyTextView atvChecked0;
	public final com.peldavio.someday.widget.AnyTextView atvChecked0Cnt;
	public final com.peldavio.someday.widget.AnyTextView atvChecked1;
	public final com.peldavio.someday.widget.AnyTextView atvChecked1Cnt;
	public final android.widget.LinearLayout llChecked0;
	public final android.widget.LinearLayout llChecked1;
	public final android.widget.LinearLayout rootLayout;

	/**
	 * Several parameters share a type, so a caller that swaps two of them still compiles but fills
	 * the wrong fields.
	 */
	protected AbstractCheckedBinding(Object _bindingComponent, View _root, int _localFieldCount, com.peldavio.someday.widget.AnyTextView atvChecked0, com.peldavio.someday.widget.AnyTextView atvChecked0Cnt
			, com.peldavio.someday.widget.AnyTextView atvChecked1, com.peldavio.someday.widget.AnyTextView atvChecked1Cnt
			, android.widget.LinearLayout llChecked0, android.widget.LinearLayout llChecked1
			, android.widget.LinearLayout rootLayout
	) {
		super(_bindingComponent, _root, _localFieldCount);
		this.atvChecked0 = atvChecked0;
		this.atvChecked0Cnt = atvChecked0Cnt;
		this.atvChecked1 = atvChecked1;
		this.atvChecked1Cnt = atvChecked1Cnt;
		this.llChecked0 = llChecked0;
		this.llChecked1 = llChecked1;
		this.rootLayout = rootLayout;
	}
}
