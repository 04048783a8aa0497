/*
 * Binds a religion layout that has no variables. mapBindings fills 16 slots, and the private
 * constructor casts them into ReligionBindingBase's fields, with the root LinearLayout in slot 0.
 * It then tags the root and queues one rebind. The dirty-flag methods only track whether that
 * rebind has run.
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
import com.peldavio.someday.widget.AnyTextView;

public class ReligionBindingImpl extends ReligionBindingBase  { 

  private static final ViewDataBinding.IncludedLayouts includes =
null; 
  private static final SparseIntArray viewsWithIds = new SparseIntArray(); 

  // view id -> index in the bindings array
  static {  
    // Each row uses three consecutive slots for its layout, name and count: row n takes slots 3n+1
    // to 3n+3, so row 4 ends at 15.
    viewsWithIds.put(R.id.LL_religion_0, 1); 
    viewsWithIds.put(R.id.ATV_religion_0, 2);
    viewsWithIds.put(R.id.ATV_religion_0_cnt, 3);
    viewsWithIds.put(R.id.LL_religion_1, 4); 
    viewsWithIds.put(R.id.ATV_religion_1, 5);
    viewsWithIds.put(R.id.ATV_religion_1_cnt, 6);
    viewsWithIds.put(R.id.LL_religion_2, 7); 
    viewsWithIds.put(R.id.ATV_religion_2, 8);
    viewsWithIds.put(R.id.ATV_religion_2_cnt, 9);
    viewsWithIds.put(R.id.LL_religion_3, 10); 
    viewsWithIds.put(R.id.ATV_religion_3, 11);
    viewsWithIds.put(R.id.ATV_religion_3_cnt, 12);
    viewsWithIds.put(R.id.LL_religion_4, 13); 
    viewsWithIds.put(R.id.ATV_religion_4, 14);
    viewsWithIds.put(R.id.ATV_religion_4_cnt, 15);
  } 

  /**
   * -1 makes hasPendingBindings return true until executeBindings writes 0.
   */
  private long dirtyFlags = -1;
  public ReligionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) { 
    // 16 is the highest slot, 15, plus one for the root in slot 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 16, includes, viewsWithIds));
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

  private ReligionBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Row n's name comes from slot 3n+2 and its count from slot 3n+3; for row 2 these are slots 8
    // and 9.
    super(bindingComponent, root, 0 
      , (AnyTextView) bindings[2]  
      , (AnyTextView) bindings[3]  
      , (AnyTextView) bindings[5]  
      , (AnyTextView) bindings[6]  
      , (AnyTextView) bindings[8]  
      , (AnyTextView) bindings[9]  
      , (AnyTextView) bindings[11]  
      , (AnyTextView) bindings[12]  
      , (AnyTextView) bindings[14]  
      , (AnyTextView) bindings[15]  
      , (LinearLayout) bindings[1]  
      , (LinearLayout) bindings[4]  
      , (LinearLayout) bindings[7]  
      , (LinearLayout) bindings[10]  
      , (LinearLayout) bindings[13]  
      , (LinearLayout) bindings[0]
    );
    // Uses the inherited religionRoot, already set by the super call above, instead of a separate
    // root field, and clears its tag after mapping.
    this.religionRoot.setTag(null); 

    setRootTag(root);
    invalidateAll();
  } 

}
