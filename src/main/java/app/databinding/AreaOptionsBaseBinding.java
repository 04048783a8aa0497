/*
 * Keeps fixed references to the views of a panel of seventeen option rows, lettered A to Q. Each
 * row has a LinearLayout, a text view and a count view, and one more LinearLayout serves as the
 * root. The class is abstract and only stores what its constructor receives. AreaOptionsBinding
 * finds the views in an inflated tree and passes them in. Callers then reach any row through the
 * public final fields instead of searching by id, and no reference changes after construction.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.widget.AnyTextView;

/**
 * Extends ViewDataBinding so dirty tracking, rebind scheduling and executeBindings come from the
 * subclass and the library. This layer adds only the view fields.
 */
public abstract class AreaOptionsBaseBinding extends ViewDataBinding {
  @NonNull
  public final AnyTextView areaAText;

  /**
   * Paired with areaAText. Every letter has the same Text-then-Count pair, declared in letter
   * order.
   */
  @NonNull
  public final AnyTextView areaACount;

  @NonNull
  public final AnyTextView areaBText;

  @NonNull
  public final AnyTextView areaBCount;

  @NonNull
  public final AnyTextView areaCText;

  @NonNull
  public final AnyTextView areaCCount;

  @NonNull
  public final AnyTextView areaDText;

  @NonNull
  public final AnyTextView areaDCount;

  @NonNull
  public final AnyTextView areaEText;

  @NonNull
  public final AnyTextView areaECount;

  @NonNull
  public final AnyTextView areaFText;

  @NonNull
  public final AnyTextView areaFCount;

  @NonNull
  public final AnyTextView areaGText;

  @NonNull
  public final AnyTextView areaGCount;

  @NonNull
  public final AnyTextView areaHText;

  @NonNull
  public final AnyTextView areaHCount;

  @NonNull
  public final AnyTextView areaIText;

  @NonNull
  public final AnyTextView areaICount;

  @NonNull
  public final AnyTextView areaJText;

  @NonNull
  public final AnyTextView areaJCount;

  @NonNull
  public final AnyTextView areaKText;

  @NonNull
  public final AnyTextView areaKCount;

  @NonNull
  public final AnyTextView areaLText;

  @NonNull
  public final AnyTextView areaLCount;

  @NonNull
  public final AnyTextView areaMText;

  @NonNull
  public final AnyTextView areaMCount;

  @NonNull
  public final AnyTextView areaNText;

  @NonNull
  public final AnyTextView areaNCount;

  @NonNull
  public final AnyTextView areaOText;

  @NonNull
  public final AnyTextView areaOCount;

  @NonNull
  public final AnyTextView areaPText;

  @NonNull
  public final AnyTextView areaPCount;

  @NonNull
  public final AnyTextView areaQText;

  @NonNull
  public final AnyTextView areaQCount;

  /**
   * Row layouts follow all thirty-four text and count views, in the same A to Q order that the
   * constructor parameters use.
   */
  @NonNull
  public final LinearLayout areaALayout;

  @NonNull
  public final LinearLayout areaBLayout;

  @NonNull
  public final LinearLayout areaCLayout;

  @NonNull
  public final LinearLayout areaDLayout;

  @NonNull
  public final LinearLayout areaELayout;

  @NonNull
  public final LinearLayout areaFLayout;

  @NonNull
  public final LinearLayout areaGLayout;

  @NonNull
  public final LinearLayout areaHLayout;

  @NonNull
  public final LinearLayout areaILayout;

  @NonNull
  public final LinearLayout areaJLayout;

  @NonNull
  public final LinearLayout areaKLayout;

  @NonNull
  public final LinearLayout areaLLayout;

  @NonNull
  public final LinearLayout areaMLayout;

  @NonNull
  public final LinearLayout areaNLayout;

  @NonNull
  public final LinearLayout areaOLayout;

  @NonNull
  public final LinearLayout areaPLayout;

  @NonNull
  public final LinearLayout areaQLayout;

  /**
   * The 34 AnyTextView fields, 17 row layouts and this root make 52 view references, which matches
   * the slot count AreaOptionsBinding asks mapBindings for.
   */
  @NonNull
  public final LinearLayout rootLayout;

  /**
   * Takes every view by position. All 34 text parameters share one type and all 18 layout
   * parameters share another, so swapping two arguments still compiles but wires the wrong view to
   * a field. Callers must keep the exact A to Q, Text-before-Count, layouts-then-root order.
   */
  protected AreaOptionsBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AnyTextView areaAText, AnyTextView areaACount, AnyTextView areaBText,
      AnyTextView areaBCount, AnyTextView areaCText, AnyTextView areaCCount,
      AnyTextView areaDText, AnyTextView areaDCount, AnyTextView areaEText,
      AnyTextView areaECount, AnyTextView areaFText, AnyTextView areaFCount,
      AnyTextView areaGText, AnyTextView areaGCount, AnyTextView areaHText,
      AnyTextView areaHCount, AnyTextView areaIText, AnyTextView areaICount,
      AnyTextView areaJText, AnyTextView areaJCount, AnyTextView areaKText,
      AnyTextView areaKCount, AnyTextView areaLText, AnyTextView areaLCount,
      AnyTextView areaMText, AnyTextView areaMCount, AnyTextView areaNText,
      AnyTextView areaNCount, AnyTextView areaOText, AnyTextView areaOCount,
      AnyTextView areaPText, AnyTextView areaPCount, AnyTextView areaQText,
      AnyTextView areaQCount, LinearLayout areaALayout, LinearLayout areaBLayout,
      LinearLayout areaCLayout, LinearLayout areaDLayout, LinearLayout areaELayout,
      LinearLayout areaFLayout, LinearLayout areaGLayout, LinearLayout areaHLayout,
      LinearLayout areaILayout, LinearLayout areaJLayout, LinearLayout areaKLayout,
      LinearLayout areaLLayout, LinearLayout areaMLayout, LinearLayout areaNLayout,
      LinearLayout areaOLayout, LinearLayout areaPLayout, LinearLayout areaQLayout,
      LinearLayout rootLayout) {
    // The superclass receives the component, the root view and the number of locally observed
    // fields before any view field is assigned. Each final field is then set exactly once.
    super(_bindingComponent, _root, _localFieldCount);
    this.areaAText = areaAText;
    this.areaACount = areaACount;
    this.areaBText = areaBText;
    this.areaBCount = areaBCount;
    this.areaCText = areaCText;
    this.areaCCount = areaCCount;
    this.areaDText = areaDText;
    this.areaDCount = areaDCount;
    this.areaEText = areaEText;
    this.areaECount = areaECount;
    this.areaFText = areaFText;
    this.areaFCount = areaFCount;
    this.areaGText = areaGText;
    this.areaGCount = areaGCount;
    this.areaHText = areaHText;
    this.areaHCount = areaHCount;
    this.areaIText = areaIText;
    this.areaICount = areaICount;
    this.areaJText = areaJText;
    this.areaJCount = areaJCount;
    this.areaKText = areaKText;
    this.areaKCount = areaKCount;
    this.areaLText = areaLText;
    this.areaLCount = areaLCount;
    this.areaMText = areaMText;
    this.areaMCount = areaMCount;
    this.areaNText = areaNText;
    this.areaNCount = areaNCount;
    this.areaOText = areaOText;
    this.areaOCount = areaOCount;
    this.areaPText = areaPText;
    this.areaPCount = areaPCount;
    this.areaQText = areaQText;
    this.areaQCount = areaQCount;
    this.areaALayout = areaALayout;
    this.areaBLayout = areaBLayout;
    this.areaCLayout = areaCLayout;
    this.areaDLayout = areaDLayout;
    this.areaELayout = areaELayout;
    this.areaFLayout = areaFLayout;
    this.areaGLayout = areaGLayout;
    this.areaHLayout = areaHLayout;
    this.areaILayout = areaILayout;
    this.areaJLayout = areaJLayout;
    this.areaKLayout = areaKLayout;
    this.areaLLayout = areaLLayout;
    this.areaMLayout = areaMLayout;
    this.areaNLayout = areaNLayout;
    this.areaOLayout = areaOLayout;
    this.areaPLayout = areaPLayout;
    this.areaQLayout = areaQLayout;
    this.rootLayout = rootLayout;
  }
}
