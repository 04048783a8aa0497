/*
 * Holds the views of a religion list, with rows indexed 0 to 4. Each row has a LinearLayout, a
 * name AnyTextView and a count AnyTextView, and the root LinearLayout is religionRoot.
 * ReligionBindingImpl passes the views to the protected constructor, which copies each into the
 * public final field of the same name. PsSearchBindingBase keeps an instance as
 * searchReligionPanel, so the same fields can be reached through that parent binding.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.widget.AnyTextView;

public abstract class ReligionBindingBase extends ViewDataBinding { 
  /**
   * All ten text views come first, as name then count for each row from 0 to 4; the five row
   * layouts follow, and the root comes last.
   */
  protected ReligionBindingBase(Object bindingComponent, View root, int localFieldCount
      , AnyTextView religion0Name, AnyTextView religion0Count
      , AnyTextView religion1Name, AnyTextView religion1Count
      , AnyTextView religion2Name, AnyTextView religion2Count
      , AnyTextView religion3Name, AnyTextView religion3Count
      , AnyTextView religion4Name, AnyTextView religion4Count
      , LinearLayout religion0Layout, LinearLayout religion1Layout, LinearLayout religion2Layout
      , LinearLayout religion3Layout, LinearLayout religion4Layout, LinearLayout religionRoot) {
    // localFieldCount passes unchanged to ViewDataBinding.
    super(bindingComponent, root, localFieldCount);
    this.religion0Name = religion0Name;
    this.religion0Count = religion0Count;
    this.religion1Name = religion1Name;
    this.religion1Count = religion1Count;
    this.religion2Name = religion2Name;
    this.religion2Count = religion2Count;
    this.religion3Name = religion3Name;
    this.religion3Count = religion3Count;
    this.religion4Name = religion4Name;
    this.religion4Count = religion4Count;
    this.religion0Layout = religion0Layout;
    this.religion1Layout = religion1Layout;
    this.religion2Layout = religion2Layout;
    this.religion3Layout = religion3Layout;
    this.religion4Layout = religion4Layout;
    this.religionRoot = religionRoot;
  }  

  public final AnyTextView religion0Name;
  public final AnyTextView religion0Count;
  public final AnyTextView religion1Name;
  public final AnyTextView religion1Count;
  public final AnyTextView religion2Name;
  public final AnyTextView religion2Count;
  public final AnyTextView religion3Name;
  public final AnyTextView religion3Count;
  public final AnyTextView religion4Name;
  public final AnyTextView religion4Count;
  public final LinearLayout religion0Layout;
  public final LinearLayout religion1Layout;
  public final LinearLayout religion2Layout;
  public final LinearLayout religion3Layout;
  public final LinearLayout religion4Layout;
  /**
   * Also the binding's root view: ReligionBindingImpl passes bindings[0] here and then clears its
   * tag.
   */
  public final LinearLayout religionRoot;
}
