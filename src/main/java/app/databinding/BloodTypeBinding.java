/*
 * Concrete binding for the blood type panel. Twelve ids map to slots 1 to 12 and mapBindings fills
 * a 13-slot array from the inflated tree. The private constructor casts each slot into a field and
 * reads slot 0 as the root. No variables are bound, so invalidateAll, hasPendingBindings and
 * executeBindings share only one dirty flag, guarded by the instance lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.R;

public class BloodTypeBinding extends BloodTypeBaseBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Rows take three slots each in order: layout, text, count. Row 0 uses 1 to 3 and row 3 uses
    // 10 to 12.
    sViewsWithIds.put(R.id.LL_blood_type_0, 1);
    sViewsWithIds.put(R.id.ATV_blood_type_0, 2);
    sViewsWithIds.put(R.id.ATV_blood_type_0_cnt, 3);
    sViewsWithIds.put(R.id.LL_blood_type_1, 4);
    sViewsWithIds.put(R.id.ATV_blood_type_1, 5);
    sViewsWithIds.put(R.id.ATV_blood_type_1_cnt, 6);
    sViewsWithIds.put(R.id.LL_blood_type_2, 7);
    sViewsWithIds.put(R.id.ATV_blood_type_2, 8);
    sViewsWithIds.put(R.id.ATV_blood_type_2_cnt, 9);
    sViewsWithIds.put(R.id.LL_blood_type_3, 10);
    sViewsWithIds.put(R.id.ATV_blood_type_3, 11);
    sViewsWithIds.put(R.id.ATV_blood_type_3_cnt, 12);
  }

  /**
   * Set to -1L, so the binding is pending from creation. invalidateAll then stores 0x1L and
   * executeBindings stores 0.
   */
  private long mDirtyFlags = -1L;

  public BloodTypeBinding(DataBindingComponent bindingComponent, View root) {
    // 13 slots: four rows times three views, plus the root at index 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }

  private BloodTypeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot 11 holds bloodType3Text and slot 10 holds bloodType3Layout, matching the table above.
    super(bindingComponent, root, 0
        , (com.peldavio.someday.widget.AnyTextView) bindings[2],
        (com.peldavio.someday.widget.AnyTextView) bindings[3],
        (com.peldavio.someday.widget.AnyTextView) bindings[5],
        (com.peldavio.someday.widget.AnyTextView) bindings[6],
        (com.peldavio.someday.widget.AnyTextView) bindings[8],
        (com.peldavio.someday.widget.AnyTextView) bindings[9],
        (com.peldavio.someday.widget.AnyTextView) bindings[11],
        (com.peldavio.someday.widget.AnyTextView) bindings[12]
        , (android.widget.LinearLayout) bindings[1], (android.widget.LinearLayout) bindings[4],
        (android.widget.LinearLayout) bindings[7], (android.widget.LinearLayout) bindings[10],
        (android.widget.LinearLayout) bindings[0]);
    // Clears the root layout's plain tag, then attaches this binding to root for
    // DataBindingUtil.getBinding.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // Nothing is bound, so clearing the flag is the whole rebind.
      mDirtyFlags = 0;
    }
  }
}
