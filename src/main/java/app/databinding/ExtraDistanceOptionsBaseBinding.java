/*
 * Keeps fixed references to a five-row distance panel. Rows are numbered 1 to 5, and each has a
 * LinearLayout, a text view and a count view, with a LinearLayout at the root. Its fields and
 * constructor have the same names, types and order as DistanceOptionsBaseBinding. The constructor
 * only stores the views it is given, and callers then reach each option through the public final
 * fields.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.widget.AnyTextView;

/**
 * Abstract over ViewDataBinding, which supplies the binding lifecycle. This class adds only the
 * view fields.
 */
public abstract class ExtraDistanceOptionsBaseBinding extends ViewDataBinding {
  /**
   * Text of option 1. Its count view follows, and the pair repeats for options 2 to 5.
   */
  @NonNull
  public final AnyTextView distanceOption1Text;

  @NonNull
  public final AnyTextView distanceOption1Count;

  @NonNull
  public final AnyTextView distanceOption2Text;

  @NonNull
  public final AnyTextView distanceOption2Count;

  @NonNull
  public final AnyTextView distanceOption3Text;

  @NonNull
  public final AnyTextView distanceOption3Count;

  @NonNull
  public final AnyTextView distanceOption4Text;

  @NonNull
  public final AnyTextView distanceOption4Count;

  @NonNull
  public final AnyTextView distanceOption5Text;

  @NonNull
  public final AnyTextView distanceOption5Count;

  /**
   * Row layouts follow the ten text views in option order, ending with the root: 16 references in
   * all.
   */
  @NonNull
  public final LinearLayout distanceOption1Layout;

  @NonNull
  public final LinearLayout distanceOption2Layout;

  @NonNull
  public final LinearLayout distanceOption3Layout;

  @NonNull
  public final LinearLayout distanceOption4Layout;

  @NonNull
  public final LinearLayout distanceOption5Layout;

  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Every view is matched to its field by position. Ten parameters share AnyTextView and six share
   * LinearLayout, so a misplaced argument compiles but wires the wrong view.
   */
  protected ExtraDistanceOptionsBaseBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AnyTextView distanceOption1Text, AnyTextView distanceOption1Count,
      AnyTextView distanceOption2Text, AnyTextView distanceOption2Count,
      AnyTextView distanceOption3Text, AnyTextView distanceOption3Count,
      AnyTextView distanceOption4Text, AnyTextView distanceOption4Count,
      AnyTextView distanceOption5Text, AnyTextView distanceOption5Count,
      LinearLayout distanceOption1Layout, LinearLayout distanceOption2Layout,
      LinearLayout distanceOption3Layout, LinearLayout distanceOption4Layout,
      LinearLayout distanceOption5Layout, LinearLayout rootLayout) {
    // The superclass is initialised first, then each final field is assigned exactly once.
    super(_bindingComponent, _root, _localFieldCount);
    this.distanceOption1Text = distanceOption1Text;
    this.distanceOption1Count = distanceOption1Count;
    this.distanceOption2Text = distanceOption2Text;
    this.distanceOption2Count = distanceOption2Count;
    this.distanceOption3Text = distanceOption3Text;
    this.distanceOption3Count = distanceOption3Count;
    this.distanceOption4Text = distanceOption4Text;
    this.distanceOption4Count = distanceOption4Count;
    this.distanceOption5Text = distanceOption5Text;
    this.distanceOption5Count = distanceOption5Count;
    this.distanceOption1Layout = distanceOption1Layout;
    this.distanceOption2Layout = distanceOption2Layout;
    this.distanceOption3Layout = distanceOption3Layout;
    this.distanceOption4Layout = distanceOption4Layout;
    this.distanceOption5Layout = distanceOption5Layout;
    this.rootLayout = rootLayout;
  }
}
