/*
 * Binds the ps_main layout, which declares no variables. mapBindings fills a 13-slot array, and
 * the private constructor casts the slots into the base class's fields and the root LinearLayout.
 * It then registers this binding on the root and queues one rebind. executeBindings only clears
 * dirtyFlags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.R;
import com.peldavio.someday.custom.NonSwipeViewPager;
import com.peldavio.someday.widget.AnyTextView;

public class PsMainBindingImpl extends PsMainBindingBase  { 

  private static final ViewDataBinding.IncludedLayouts includes =
null; 
  private static final SparseIntArray viewsWithIds = new SparseIntArray(); 

  // view id -> index in the bindings array
  static {  
    // Slot 0 is the root; these ids map to slots 1 through 12, with NSViewPager last at 12.
    viewsWithIds.put(R.id.LL_tab_1, 1); 
    viewsWithIds.put(R.id.ATV_tab_search, 2);
    viewsWithIds.put(R.id.LL_tab_2, 3); 
    viewsWithIds.put(R.id.ATV_tab_dibs, 4);
    viewsWithIds.put(R.id.LL_tab_3, 5); 
    viewsWithIds.put(R.id.ATV_tab_likes, 6);
    viewsWithIds.put(R.id.LL_sort, 7); 
    viewsWithIds.put(R.id.ATV_sort, 8);
    viewsWithIds.put(R.id.view_indicator_0, 9);
    viewsWithIds.put(R.id.view_indicator_1, 10);
    viewsWithIds.put(R.id.view_indicator_2, 11);
    viewsWithIds.put(R.id.NSViewPager, 12);
  } 
  // views
  @NonNull
  private final LinearLayout mboundView0; 

  /**
   * -1 sets every bit, so a new binding reports pending work until executeBindings sets the flags
   * to 0.
   */
  private long dirtyFlags = -1;
  public PsMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) { 
    // 13 is the highest slot, 12, plus one, so the array covers the root and every mapped id.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, includes, viewsWithIds));
  } 

  @Override
  protected void executeBindings() { 
    synchronized(this) { 
      this.dirtyFlags = 0L;
    } 
  } 

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) { 
      return dirtyFlags != 0;
    } 
  } 

  @Override
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 0x1L;
    } 
    requestRebind();
  } 

  private PsMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Example of the positional mapping: ATV_sort is slot 8 and becomes sortText, while LL_tab_1
    // is slot 1 and becomes searchTabLayout.
    super(bindingComponent, root, 0 
      , (AnyTextView) bindings[8]  
      , (AnyTextView) bindings[4]  
      , (AnyTextView) bindings[6]  
      , (AnyTextView) bindings[2]  
      , (LinearLayout) bindings[7]  
      , (LinearLayout) bindings[1]  
      , (LinearLayout) bindings[3]  
      , (LinearLayout) bindings[5]  
      , (NonSwipeViewPager) bindings[12]  
      , (View) bindings[9]  
      , (View) bindings[10]  
      , (View) bindings[11]
    );
    this.mboundView0 = (LinearLayout) bindings[0]; 
    // Clears the root's plain tag after mapping. setRootTag below stores this binding under its
    // own key, so DataBindingUtil.getBinding(root) still returns it.
    this.mboundView0.setTag(null); 

    setRootTag(root);
    invalidateAll();
  } 

}
