/*
 * Keeps fixed references to a six-row drink amount panel. Rows are numbered 0 to 5, and each has a
 * LinearLayout, a text view and a count view, with a LinearLayout at the root. The abstract class
 * stores exactly what its constructor receives. DrinkAmountBinding looks the views up in the
 * inflated tree and passes them in, after which callers use the public final fields for every row.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.widget.AnyTextView;

public abstract class DrinkAmountBaseBinding extends ViewDataBinding {
  /**
   * Text of amount row 0. A count view follows, and the Text-then-Count pair repeats through row
   * 5.
   */
  @NonNull
  public final AnyTextView drinkAmount0Text;

  @NonNull
  public final AnyTextView drinkAmount0Count;

  @NonNull
  public final AnyTextView drinkAmount1Text;

  @NonNull
  public final AnyTextView drinkAmount1Count;

  @NonNull
  public final AnyTextView drinkAmount2Text;

  @NonNull
  public final AnyTextView drinkAmount2Count;

  @NonNull
  public final AnyTextView drinkAmount3Text;

  @NonNull
  public final AnyTextView drinkAmount3Count;

  @NonNull
  public final AnyTextView drinkAmount4Text;

  @NonNull
  public final AnyTextView drinkAmount4Count;

  @NonNull
  public final AnyTextView drinkAmount5Text;

  @NonNull
  public final AnyTextView drinkAmount5Count;

  /**
   * Row layouts come after all twelve text views, in row order 0 to 5.
   */
  @NonNull
  public final LinearLayout drinkAmount0Layout;

  @NonNull
  public final LinearLayout drinkAmount1Layout;

  @NonNull
  public final LinearLayout drinkAmount2Layout;

  @NonNull
  public final LinearLayout drinkAmount3Layout;

  @NonNull
  public final LinearLayout drinkAmount4Layout;

  @NonNull
  public final LinearLayout drinkAmount5Layout;

  /**
   * The root brings the total to 19 references: 12 text views, 6 row layouts and this one. That
   * matches the slot count DrinkAmountBinding requests.
   */
  @NonNull
  public final LinearLayout rootLayout;

  /**
   * All view parameters are matched by position only. Twelve share AnyTextView and seven share
   * LinearLayout, so an argument in the wrong place compiles but sends a row's text to another
   * row.
   */
  protected DrinkAmountBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AnyTextView drinkAmount0Text, AnyTextView drinkAmount0Count, AnyTextView drinkAmount1Text,
      AnyTextView drinkAmount1Count, AnyTextView drinkAmount2Text, AnyTextView drinkAmount2Count,
      AnyTextView drinkAmount3Text, AnyTextView drinkAmount3Count, AnyTextView drinkAmount4Text,
      AnyTextView drinkAmount4Count, AnyTextView drinkAmount5Text, AnyTextView drinkAmount5Count,
      LinearLayout drinkAmount0Layout, LinearLayout drinkAmount1Layout,
      LinearLayout drinkAmount2Layout, LinearLayout drinkAmount3Layout,
      LinearLayout drinkAmount4Layout, LinearLayout drinkAmount5Layout, LinearLayout rootLayout) {
    // The superclass is set up before any field assignment, and each final field receives its
    // value once.
    super(_bindingComponent, _root, _localFieldCount);
    this.drinkAmount0Text = drinkAmount0Text;
    this.drinkAmount0Count = drinkAmount0Count;
    this.drinkAmount1Text = drinkAmount1Text;
    this.drinkAmount1Count = drinkAmount1Count;
    this.drinkAmount2Text = drinkAmount2Text;
    this.drinkAmount2Count = drinkAmount2Count;
    this.drinkAmount3Text = drinkAmount3Text;
    this.drinkAmount3Count = drinkAmount3Count;
    this.drinkAmount4Text = drinkAmount4Text;
    this.drinkAmount4Count = drinkAmount4Count;
    this.drinkAmount5Text = drinkAmount5Text;
    this.drinkAmount5Count = drinkAmount5Count;
    this.drinkAmount0Layout = drinkAmount0Layout;
    this.drinkAmount1Layout = drinkAmount1Layout;
    this.drinkAmount2Layout = drinkAmount2Layout;
    this.drinkAmount3Layout = drinkAmount3Layout;
    this.drinkAmount4Layout = drinkAmount4Layout;
    this.drinkAmount5Layout = drinkAmount5Layout;
    this.rootLayout = rootLayout;
  }
}
