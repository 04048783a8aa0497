/*
 * Binds a smoke layout that has no variables, using the same scheme as ReligionBindingImpl but
 * with seven slots. mapBindings fills them, and the private constructor passes them to
 * SmokeBindingBase, tags the root and queues one rebind.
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

public class SmokeBindingImpl extends SmokeBindingBase  { 

  private static final ViewDataBinding.IncludedLayouts includes =
null; 
  private static final SparseIntArray viewsWithIds = new SparseIntArray(); 

  // view id -> index in the bindings array
  static {  
    // Row n takes slots 3n+1 to 3n+3 for its layout, name and count, so row 1 uses slots 4, 5 and
    // 6.
    viewsWithIds.put(R.id.LL_smoke_0, 1); 
    viewsWithIds.put(R.id.ATV_smoke_0, 2);
    viewsWithIds.put(R.id.ATV_smoke_0_cnt, 3);
    viewsWithIds.put(R.id.LL_smoke_1, 4); 
    viewsWithIds.put(R.id.ATV_smoke_1, 5);
    viewsWithIds.put(R.id.ATV_smoke_1_cnt, 6);
  } 

  private long dirtyFlags = -1;
  public SmokeBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) { 
    // 7 is the highest slot, 6, plus one for the root in slot 0.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, includes, viewsWithIds));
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

  private SmokeBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0 
      , (AnyTextView) bindings[2]  
      , (AnyTextView) bindings[3]  
      , (AnyTextView) bindings[5]  
      , (AnyTextView) bindings[6]  
      , (LinearLayout) bindings[1]  
      , (LinearLayout) bindings[4]  
      , (LinearLayout) bindings[0]
    );
    // smokeRoot is the inherited field, set from bindings[0] during the super call; its tag is
    // cleared before setRootTag records this binding on the root.
    this.smokeRoot.setTag(null); 

    setRootTag(root);
    invalidateAll();
  } 

}
