/*
 * Keeps typed handles to the views of one layout: for each group 0 to 5 a text view and a Cnt text
 * view, one LinearLayout per group, and the root LinearLayout, nineteen views in all. A subclass
 * looks the views up and passes them to the protected constructor, which first hands the binding
 * arguments to ViewDataBinding and then stores each view in a public final field. Each field is
 * set once there and read directly by callers.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractJobBinding extends ViewDataBinding {

	/**
	 * Fields are grouped by the digit in their names, 0 to 5; each digit has a text view, a Cnt
	 * text view and an ll layout.
	 */
	public final com.peldavio.someday.widget.AnyTextView atvJob0;
	public final com.peldavio.someday.widget.AnyTextView atvJob0Cnt;
	public final com.peldavio.someday.widget.AnyTextView atvJob1;
	public final com.peldavio.someday.widget.AnyTextView atvJob1Cnt;
	public final com.peldavio.someday.widget.AnyTextView atvJob2;
	public final com.peldavio.someday.widget.AnyTextView atvJob2Cnt;
	public final com.peldavio.someday.widget.AnyTextView atvJob3;
	public final com.peldavio.someday.widget.AnyTextView atvJob3Cnt;
	public final com.peldavio.someday.widget.AnyTextView atvJob4;
	public final com.peldavio.someday.widget.AnyTextView atvJob4Cnt;
	public final com.peldavio.someday.widget.AnyTextView atvJob5;
	public final com.peldavio.someday.widget.AnyTextView atvJob5Cnt;
	public final android.widget.LinearLayout llJob0;
	public final android.widget.LinearLayout llJob1;
	public final android.widget.LinearLayout llJob2;
	public final android.widget.LinearLayout llJob3;
	public final android.widget.LinearLayout llJob4;
	public final android.widget.LinearLayout llJob5;
	public final android.widget.LinearLayout rootLayout;

	/**
	 * All text views come first, in pairs per group, then the six LinearLayouts in group order,
	 * then rootLayout. Many parameters share a type, so two swapped arguments still compile but
	 * end up in the wrong fields without any error.
	 */
	protected AbstractJobBinding(Object _bindingComponent, View _root, int _localFieldCount, com.peldavio.someday.widget.AnyTextView atvJob0, com.peldavio.someday.widget.AnyTextView atvJob0Cnt
			, com.peldavio.someday.widget.AnyTextView atvJob1, com.peldavio.someday.widget.AnyTextView atvJob1Cnt
			, com.peldavio.someday.widget.AnyTextView atvJob2, com.peldavio.someday.widget.AnyTextView atvJob2Cnt
			, com.peldavio.someday.widget.AnyTextView atvJob3, com.peldavio.someday.widget.AnyTextView atvJob3Cnt
			, com.peldavio.someday.widget.AnyTextView atvJob4, com.peldavio.someday.widget.AnyTextView atvJob4Cnt
			, com.peldavio.someday.widget.AnyTextView atvJob5, com.peldavio.someday.widget.AnyTextView atvJob5Cnt
			, android.widget.LinearLayout llJob0, android.widget.LinearLayout llJob1
			, android.widget.LinearLayout llJob2, android.widget.LinearLayout llJob3
			, android.widget.LinearLayout llJob4, android.widget.LinearLayout llJob5
			, android.widget.LinearLayout rootLayout
	) {
		// _localFieldCount sizes the observable sources ViewDataBinding tracks; JobBinding passes
		// 0, so nothing is observed.
		super(_bindingComponent, _root, _localFieldCount);
		this.atvJob0 = atvJob0;
		this.atvJob0Cnt = atvJob0Cnt;
		this.atvJob1 = atvJob1;
		this.atvJob1Cnt = atvJob1Cnt;
		this.atvJob2 = atvJob2;
		this.atvJob2Cnt = atvJob2Cnt;
		this.atvJob3 = atvJob3;
		this.atvJob3Cnt = atvJob3Cnt;
		this.atvJob4 = atvJob4;
		this.atvJob4Cnt = atvJob4Cnt;
		this.atvJob5 = atvJob5;
		this.atvJob5Cnt = atvJob5Cnt;
		this.llJob0 = llJob0;
		this.llJob1 = llJob1;
		this.llJob2 = llJob2;
		this.llJob3 = llJob3;
		this.llJob4 = llJob4;
		this.llJob5 = llJob5;
		this.rootLayout = rootLayout;
	}
}
