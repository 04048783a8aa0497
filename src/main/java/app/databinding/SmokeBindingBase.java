/*
 * Holds the views of a two-row smoke list. Rows 0 and 1 each have a LinearLayout plus name and
 * count AnyTextView fields, and the root LinearLayout is smokeRoot. The protected constructor
 * copies each argument into the public final field of the same name. PsSearchBindingBase keeps an
 * instance as searchSmokePanel.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.widget.AnyTextView;

public abstract class SmokeBindingBase extends ViewDataBinding { 
  /**
   * The text views come first, then the two row layouts, then the root.
   */
  protected SmokeBindingBase(Object bindingComponent, View root, int localFieldCount
      , AnyTextView smoke0Name, AnyTextView smoke0Count
      , AnyTextView smoke1Name, AnyTextView smoke1Count
      , LinearLayout smoke0Layout, LinearLayout smoke1Layout, LinearLayout smokeRoot) {
    super(bindingComponent, root, localFieldCount);
    this.smoke0Name = smoke0Name;
    this.smoke0Count = smoke0Count;
    this.smoke1Name = smoke1Name;
    this.smoke1Count = smoke1Count;
    this.smoke0Layout = smoke0Layout;
    this.smoke1Layout = smoke1Layout;
    this.smokeRoot = smokeRoot;
  }  

  public final AnyTextView smoke0Name;
  public final AnyTextView smoke0Count;
  public final AnyTextView smoke1Name;
  public final AnyTextView smoke1Count;
  public final LinearLayout smoke0Layout;
  public final LinearLayout smoke1Layout;
  public final LinearLayout smokeRoot;
}
