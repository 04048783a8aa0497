/*
 * Concrete binding for the drink amount panel. Eighteen ids map to slots 1 to 18 and mapBindings
 * fills 19 slots from the inflated tree. The private constructor casts each slot into a base class
 * field and reads slot 0 as the root. The layout binds no variables, so one lock-guarded dirty
 * flag, set by invalidateAll and cleared by executeBindings, is the binding's only state.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.R;

public class DrinkAmountBinding extends DrinkAmountBaseBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Three slots per row: layout, text, count. Row 0 uses 1 to 3 and row 5 uses 16 to 18.
    sViewsWithIds.put(R.id.LL_drink_amount_0, 1);
    sViewsWithIds.put(R.id.ATV_drink_amount_0, 2);
    sViewsWithIds.put(R.id.ATV_drink_amount_0_cnt, 3);
    sViewsWithIds.put(R.id.LL_drink_amount_1, 4);
    sViewsWithIds.put(R.id.ATV_drink_amount_1, 5);
    sViewsWithIds.put(R.id.ATV_drink_amount_1_cnt, 6);
    sViewsWithIds.put(R.id.LL_drink_amount_2, 7);
    sViewsWithIds.put(R.id.ATV_drink_amount_2, 8);
    sViewsWithIds.put(R.id.ATV_drink_amount_2_cnt, 9);
    sViewsWithIds.put(R.id.LL_drink_amount_3, 10);
    sViewsWithIds.put(R.id.ATV_drink_amount_3, 11);
    sViewsWithIds.put(R.id.ATV_drink_amount_3_cnt, 12);
    sViewsWithIds.put(R.id.LL_drink_amount_4, 13);
    sViewsWithIds.put(R.id.ATV_drink_amount_4, 14);
    sViewsWithIds.put(R.id.ATV_drink_amount_4_cnt, 15);
    sViewsWithIds.put(R.id.LL_drink_amount_5, 16);
    sViewsWithIds.put(R.id.ATV_drink_amount_5, 17);
    sViewsWithIds.put(R.id.ATV_drink_amount_5_cnt, 18);
  }

  /**
   * Starts at -1L, so hasPendingBindings is true before any rebind. Later only 0x1L or 0 is
   * stored.
   */
  private long mDirtyFlags = -1L;

  public DrinkAmountBinding(DataBindingComponent bindingComponent, View root) {
    // 19 slots: six rows times three views, plus the root at index 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
  }

  private DrinkAmountBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // 0 local fields, since nothing is observed. For example, drinkAmount4Text reads bindings[14]
    // because R.id.ATV_drink_amount_4 maps to 14, drinkAmount5Layout reads bindings[16], and
    // bindings[0] is the root.
    super(bindingComponent, root, 0
        , (com.peldavio.someday.widget.AnyTextView) bindings[2],
        (com.peldavio.someday.widget.AnyTextView) bindings[3],
        (com.peldavio.someday.widget.AnyTextView) bindings[5],
        (com.peldavio.someday.widget.AnyTextView) bindings[6],
        (com.peldavio.someday.widget.AnyTextView) bindings[8],
        (com.peldavio.someday.widget.AnyTextView) bindings[9],
        (com.peldavio.someday.widget.AnyTextView) bindings[11],
        (com.peldavio.someday.widget.AnyTextView) bindings[12],
        (com.peldavio.someday.widget.AnyTextView) bindings[14],
        (com.peldavio.someday.widget.AnyTextView) bindings[15],
        (com.peldavio.someday.widget.AnyTextView) bindings[17],
        (com.peldavio.someday.widget.AnyTextView) bindings[18]
        , (android.widget.LinearLayout) bindings[1], (android.widget.LinearLayout) bindings[4],
        (android.widget.LinearLayout) bindings[7], (android.widget.LinearLayout) bindings[10],
        (android.widget.LinearLayout) bindings[13], (android.widget.LinearLayout) bindings[16],
        (android.widget.LinearLayout) bindings[0]);
    // Clears the root layout's plain tag, then registers this binding on root for
    // DataBindingUtil.getBinding.
    this.rootLayout.setTag(null);
    setRootTag(root);
    // Sets the flag to 0x1L and schedules the first rebind.
    invalidateAll();
  }

  /**
   * Changes the flag under the lock, then calls requestRebind outside it.
   */
  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  /**
   * Any nonzero flag means pending, including the initial -1L.
   */
  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  /**
   * Nothing is bound, so the rebind only resets the flag to 0.
   */
  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
