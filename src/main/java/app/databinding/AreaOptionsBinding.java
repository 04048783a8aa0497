/*
 * Builds the concrete binding for the seventeen-row area panel. A static table maps each view id
 * to a slot number, mapBindings fills a 52-slot array from the inflated tree, and the private
 * constructor casts each slot into the base class fields. The layout has no bound variables, so
 * the only shared state is one dirty flag. invalidateAll sets the flag, hasPendingBindings reads
 * it and executeBindings clears it, all under the instance lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.R;

public class AreaOptionsBinding extends AreaOptionsBaseBinding {
  /**
   * Null because the layout includes no other bound layouts; mapBindings receives it as is.
   */
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Maps a view id to the array slot that mapBindings should put that view in. Fifty-one entries
   * fill slots 1 to 51. No id maps to slot 0, which the constructor reads as the root layout.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Each row takes three consecutive slots: layout first, then text, then count. Row A gets
    // slots 1, 2 and 3.
    sViewsWithIds.put(R.id.LL_area_a, 1);
    sViewsWithIds.put(R.id.ATV_area_a, 2);
    sViewsWithIds.put(R.id.ATV_area_a_cnt, 3);
    sViewsWithIds.put(R.id.LL_area_b, 4);
    sViewsWithIds.put(R.id.ATV_area_b, 5);
    sViewsWithIds.put(R.id.ATV_area_b_cnt, 6);
    sViewsWithIds.put(R.id.LL_area_c, 7);
    sViewsWithIds.put(R.id.ATV_area_c, 8);
    sViewsWithIds.put(R.id.ATV_area_c_cnt, 9);
    // From here the slot numbers leave letter order: P takes 10 to 12, J takes 13 to 15, and so
    // on. Only the id-to-slot pairing matters, because the private constructor reads each field by
    // its slot number.
    sViewsWithIds.put(R.id.LL_area_p, 10);
    sViewsWithIds.put(R.id.ATV_area_p, 11);
    sViewsWithIds.put(R.id.ATV_area_p_cnt, 12);
    sViewsWithIds.put(R.id.LL_area_j, 13);
    sViewsWithIds.put(R.id.ATV_area_j, 14);
    sViewsWithIds.put(R.id.ATV_area_j_cnt, 15);
    sViewsWithIds.put(R.id.LL_area_l, 16);
    sViewsWithIds.put(R.id.ATV_area_l, 17);
    sViewsWithIds.put(R.id.ATV_area_l_cnt, 18);
    sViewsWithIds.put(R.id.LL_area_g, 19);
    sViewsWithIds.put(R.id.ATV_area_g, 20);
    sViewsWithIds.put(R.id.ATV_area_g_cnt, 21);
    sViewsWithIds.put(R.id.LL_area_e, 22);
    sViewsWithIds.put(R.id.ATV_area_e, 23);
    sViewsWithIds.put(R.id.ATV_area_e_cnt, 24);
    sViewsWithIds.put(R.id.LL_area_i, 25);
    sViewsWithIds.put(R.id.ATV_area_i, 26);
    sViewsWithIds.put(R.id.ATV_area_i_cnt, 27);
    sViewsWithIds.put(R.id.LL_area_f, 28);
    sViewsWithIds.put(R.id.ATV_area_f, 29);
    sViewsWithIds.put(R.id.ATV_area_f_cnt, 30);
    sViewsWithIds.put(R.id.LL_area_k, 31);
    sViewsWithIds.put(R.id.ATV_area_k, 32);
    sViewsWithIds.put(R.id.ATV_area_k_cnt, 33);
    sViewsWithIds.put(R.id.LL_area_m, 34);
    sViewsWithIds.put(R.id.ATV_area_m, 35);
    sViewsWithIds.put(R.id.ATV_area_m_cnt, 36);
    sViewsWithIds.put(R.id.LL_area_n, 37);
    sViewsWithIds.put(R.id.ATV_area_n, 38);
    sViewsWithIds.put(R.id.ATV_area_n_cnt, 39);
    sViewsWithIds.put(R.id.LL_area_d, 40);
    sViewsWithIds.put(R.id.ATV_area_d, 41);
    sViewsWithIds.put(R.id.ATV_area_d_cnt, 42);
    sViewsWithIds.put(R.id.LL_area_h, 43);
    sViewsWithIds.put(R.id.ATV_area_h, 44);
    sViewsWithIds.put(R.id.ATV_area_h_cnt, 45);
    sViewsWithIds.put(R.id.LL_area_q, 46);
    sViewsWithIds.put(R.id.ATV_area_q, 47);
    sViewsWithIds.put(R.id.ATV_area_q_cnt, 48);
    sViewsWithIds.put(R.id.LL_area_o, 49);
    sViewsWithIds.put(R.id.ATV_area_o, 50);
    sViewsWithIds.put(R.id.ATV_area_o_cnt, 51);
  }

  /**
   * Starts as -1L, with all bits set, so the binding counts as pending even before the constructor
   * runs invalidateAll. After that only the value 0x1L or 0 is ever stored. Every access is inside
   * synchronized(this).
   */
  private long mDirtyFlags = -1L;

  /**
   * Asks mapBindings for exactly 52 slots: 17 rows times 3 views, plus the root in slot 0. A
   * smaller count would leave no room for slot 51.
   */
  public AreaOptionsBinding(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 52, sIncludes, sViewsWithIds));
  }

  private AreaOptionsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Passes 0 as the local field count because nothing is observed. Each argument reads the slot
    // its id was mapped to. For example, areaDText is bindings[41] because R.id.ATV_area_d maps to
    // 41, and the sixteenth layout, areaPLayout, is bindings[10] from R.id.LL_area_p. The final
    // argument, bindings[0], becomes rootLayout.
    super(bindingComponent, root, 0
        , (com.peldavio.someday.widget.AnyTextView) bindings[2],
        (com.peldavio.someday.widget.AnyTextView) bindings[3],
        (com.peldavio.someday.widget.AnyTextView) bindings[5],
        (com.peldavio.someday.widget.AnyTextView) bindings[6],
        (com.peldavio.someday.widget.AnyTextView) bindings[8],
        (com.peldavio.someday.widget.AnyTextView) bindings[9],
        (com.peldavio.someday.widget.AnyTextView) bindings[41],
        (com.peldavio.someday.widget.AnyTextView) bindings[42],
        (com.peldavio.someday.widget.AnyTextView) bindings[23],
        (com.peldavio.someday.widget.AnyTextView) bindings[24],
        (com.peldavio.someday.widget.AnyTextView) bindings[29],
        (com.peldavio.someday.widget.AnyTextView) bindings[30],
        (com.peldavio.someday.widget.AnyTextView) bindings[20],
        (com.peldavio.someday.widget.AnyTextView) bindings[21],
        (com.peldavio.someday.widget.AnyTextView) bindings[44],
        (com.peldavio.someday.widget.AnyTextView) bindings[45],
        (com.peldavio.someday.widget.AnyTextView) bindings[26],
        (com.peldavio.someday.widget.AnyTextView) bindings[27],
        (com.peldavio.someday.widget.AnyTextView) bindings[14],
        (com.peldavio.someday.widget.AnyTextView) bindings[15],
        (com.peldavio.someday.widget.AnyTextView) bindings[32],
        (com.peldavio.someday.widget.AnyTextView) bindings[33],
        (com.peldavio.someday.widget.AnyTextView) bindings[17],
        (com.peldavio.someday.widget.AnyTextView) bindings[18],
        (com.peldavio.someday.widget.AnyTextView) bindings[35],
        (com.peldavio.someday.widget.AnyTextView) bindings[36],
        (com.peldavio.someday.widget.AnyTextView) bindings[38],
        (com.peldavio.someday.widget.AnyTextView) bindings[39],
        (com.peldavio.someday.widget.AnyTextView) bindings[50],
        (com.peldavio.someday.widget.AnyTextView) bindings[51],
        (com.peldavio.someday.widget.AnyTextView) bindings[11],
        (com.peldavio.someday.widget.AnyTextView) bindings[12],
        (com.peldavio.someday.widget.AnyTextView) bindings[47],
        (com.peldavio.someday.widget.AnyTextView) bindings[48]
        , (android.widget.LinearLayout) bindings[1], (android.widget.LinearLayout) bindings[4],
        (android.widget.LinearLayout) bindings[7], (android.widget.LinearLayout) bindings[40],
        (android.widget.LinearLayout) bindings[22], (android.widget.LinearLayout) bindings[28],
        (android.widget.LinearLayout) bindings[19], (android.widget.LinearLayout) bindings[43],
        (android.widget.LinearLayout) bindings[25], (android.widget.LinearLayout) bindings[13],
        (android.widget.LinearLayout) bindings[31], (android.widget.LinearLayout) bindings[16],
        (android.widget.LinearLayout) bindings[34], (android.widget.LinearLayout) bindings[37],
        (android.widget.LinearLayout) bindings[49], (android.widget.LinearLayout) bindings[10],
        (android.widget.LinearLayout) bindings[46], (android.widget.LinearLayout) bindings[0]);
    // Clears the plain tag on the root layout once mapBindings has already read the tree.
    this.rootLayout.setTag(null);
    // Attaches this binding to root, so DataBindingUtil.getBinding on that view can return it.
    setRootTag(root);
    // Marks the binding dirty and schedules the first rebind, replacing the initial -1L with 0x1L.
    invalidateAll();
  }

  /**
   * The flag is set inside the lock, but requestRebind is called after the lock is released. A
   * rebind run on another thread can therefore clear the flag only after it has been set.
   */
  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  /**
   * Returns true from the first invalidateAll until executeBindings runs; any nonzero flag counts.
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
   * There are no variables to apply, so binding only resets the flag to 0. After that
   * hasPendingBindings returns false until the next invalidateAll.
   */
  @Override
  protected void executeBindings() {
    synchronized(this) {
      mDirtyFlags = 0;
    }
  }
}
