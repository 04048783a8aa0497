/*
 * Concrete binding for the distance option panel. Fifteen ids map to slots 1 to 15 and mapBindings
 * fills 16 slots from the inflated tree. The private constructor casts each slot to its field,
 * with slot 0 as the root. One dirty flag, read and written under the instance lock, makes up the
 * whole rebind cycle of invalidateAll, hasPendingBindings and executeBindings.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.R;

public class DistanceOptionsBinding extends DistanceOptionsBaseBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Each option uses three consecutive slots: layout, text, count. Option 1 uses 1 to 3 and
    // option 5 uses 13 to 15.
    sViewsWithIds.put(R.id.LL_distance_option_1, 1);
    sViewsWithIds.put(R.id.ATV_distance_option_1, 2);
    sViewsWithIds.put(R.id.ATV_distance_option_1_cnt, 3);
    sViewsWithIds.put(R.id.LL_distance_option_2, 4);
    sViewsWithIds.put(R.id.ATV_distance_option_2, 5);
    sViewsWithIds.put(R.id.ATV_distance_option_2_cnt, 6);
    sViewsWithIds.put(R.id.LL_distance_option_3, 7);
    sViewsWithIds.put(R.id.ATV_distance_option_3, 8);
    sViewsWithIds.put(R.id.ATV_distance_option_3_cnt, 9);
    sViewsWithIds.put(R.id.LL_distance_option_4, 10);
    sViewsWithIds.put(R.id.ATV_distance_option_4, 11);
    sViewsWithIds.put(R.id.ATV_distance_option_4_cnt, 12);
    sViewsWithIds.put(R.id.LL_distance_option_5, 13);
    sViewsWithIds.put(R.id.ATV_distance_option_5, 14);
    sViewsWithIds.put(R.id.ATV_distance_option_5_cnt, 15);
  }

  /**
   * -1L marks the binding as pending until the first executeBindings. Only 0x1L or 0 is stored
   * afterwards.
   */
  private long mDirtyFlags = -1L;

  public DistanceOptionsBinding(DataBindingComponent bindingComponent, View root) {
    // 16 slots: five options times three views, plus the root at 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
  }

  private DistanceOptionsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slot numbers come from the table above. For example, distanceOption3Count reads bindings[9]
    // because R.id.ATV_distance_option_3_cnt maps to 9, and bindings[0] becomes rootLayout.
    super(bindingComponent, root, 0 ,(com.peldavio.someday.widget.AnyTextView) bindings[2], (com.peldavio.someday.widget.AnyTextView) bindings[3], (com.peldavio.someday.widget.AnyTextView) bindings[5], (com.peldavio.someday.widget.AnyTextView) bindings[6], (com.peldavio.someday.widget.AnyTextView) bindings[8], (com.peldavio.someday.widget.AnyTextView) bindings[9], (com.peldavio.someday.widget.AnyTextView) bindings[11], (com.peldavio.someday.widget.AnyTextView) bindings[12], (com.peldavio.someday.widget.AnyTextView) bindings[14], (com.peldavio.someday.widget.AnyTextView) bindings[15], (android.widget.LinearLayout) bindings[1], (android.widget.LinearLayout) bindings[4], (android.widget.LinearLayout) bindings[7], (android.widget.LinearLayout) bindings[10], (android.widget.LinearLayout) bindings[13], (android.widget.LinearLayout) bindings[0]);
    // Clears the root layout's plain tag, then ties this binding to root so
    // DataBindingUtil.getBinding can return it.
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Schedules the first rebind.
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
      mDirtyFlags = 0;
    }
  }
}
