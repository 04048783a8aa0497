/*
 * Keeps fixed references to a four-row blood type panel. Each row, numbered 0 to 3, has a
 * LinearLayout, a text view and a count view, and a LinearLayout serves as the root.
 * BloodTypeBinding looks these up in the inflated tree and passes them to the constructor, which
 * only stores them.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.widget.AnyTextView;

public abstract class BloodTypeBaseBinding extends ViewDataBinding {
  @NonNull
  public final AnyTextView bloodType0Text;

  @NonNull
  public final AnyTextView bloodType0Count;

  @NonNull
  public final AnyTextView bloodType1Text;

  @NonNull
  public final AnyTextView bloodType1Count;

  @NonNull
  public final AnyTextView bloodType2Text;

  @NonNull
  public final AnyTextView bloodType2Count;

  @NonNull
  public final AnyTextView bloodType3Text;

  @NonNull
  public final AnyTextView bloodType3Count;

  @NonNull
  public final LinearLayout bloodType0Layout;

  @NonNull
  public final LinearLayout bloodType1Layout;

  @NonNull
  public final LinearLayout bloodType2Layout;

  @NonNull
  public final LinearLayout bloodType3Layout;

  /**
   * Root of the panel. With 8 text views and 4 row layouts it makes the 13 references that
   * BloodTypeBinding asks mapBindings for.
   */
  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Parameters are positional and share types, so an out-of-order argument compiles but binds the
   * wrong view. Keep the text and count pairs for rows 0 to 3 first, then the row layouts, then
   * the root.
   */
  protected BloodTypeBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AnyTextView bloodType0Text, AnyTextView bloodType0Count, AnyTextView bloodType1Text,
      AnyTextView bloodType1Count, AnyTextView bloodType2Text, AnyTextView bloodType2Count,
      AnyTextView bloodType3Text, AnyTextView bloodType3Count, LinearLayout bloodType0Layout,
      LinearLayout bloodType1Layout, LinearLayout bloodType2Layout, LinearLayout bloodType3Layout,
      LinearLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bloodType0Text = bloodType0Text;
    this.bloodType0Count = bloodType0Count;
    this.bloodType1Text = bloodType1Text;
    this.bloodType1Count = bloodType1Count;
    this.bloodType2Text = bloodType2Text;
    this.bloodType2Count = bloodType2Count;
    this.bloodType3Text = bloodType3Text;
    this.bloodType3Count = bloodType3Count;
    this.bloodType0Layout = bloodType0Layout;
    this.bloodType1Layout = bloodType1Layout;
    this.bloodType2Layout = bloodType2Layout;
    this.bloodType3Layout = bloodType3Layout;
    this.rootLayout = rootLayout;
  }
}
