/*
 * Binds the modal_bottom_sheet layout, which has no variables. The constructor maps the layout's
 * views into an 18-slot array, hands the right slots to the base class and queues one rebind.
 * executeBindings has nothing to apply except clearing dirtyFlags, which keeps hasPendingBindings
 * and invalidateAll consistent with the library's rebind cycle.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;

public class ModalBottomSheetBindingImpl extends ModalBottomSheetBindingBase  { 

  private static final ViewDataBinding.IncludedLayouts includes =
null; 
  /**
   * Keys are view ids and values are slots in the array mapBindings fills; slot 0 holds the root
   * ConstraintLayout, so the ids start at 1.
   */
  private static final SparseIntArray viewsWithIds = new SparseIntArray(); 

  // view id -> index in the bindings array
  static {  
    viewsWithIds.put(R.id.checkbox_all, 1);
    viewsWithIds.put(R.id.ATV_all, 2);
    viewsWithIds.put(R.id.view_divider, 3);
    viewsWithIds.put(R.id.checkbox_1, 4);
    viewsWithIds.put(R.id.ATV_1, 5);
    viewsWithIds.put(R.id.IB_1, 6);
    viewsWithIds.put(R.id.checkbox_2, 7);
    viewsWithIds.put(R.id.ATV_2, 8);
    viewsWithIds.put(R.id.IB_2, 9);
    viewsWithIds.put(R.id.checkbox_3, 10);
    viewsWithIds.put(R.id.ATV_3, 11);
    viewsWithIds.put(R.id.IB_3, 12);
    viewsWithIds.put(R.id.checkbox_4, 13);
    viewsWithIds.put(R.id.ATV_4, 14);
    viewsWithIds.put(R.id.checkbox_5, 15);
    viewsWithIds.put(R.id.ATV_5, 16);
    viewsWithIds.put(R.id.ABtn_next, 17);
  } 
  // views
  @NonNull
  private final ConstraintLayout mboundView0; 

  /**
   * Starts at -1, with all bits set, so hasPendingBindings reports true until the first
   * executeBindings writes 0.
   */
  private long dirtyFlags = -1;
  public ModalBottomSheetBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) { 
    // 18 is the highest slot, 17 for ABtn_next, plus one, so every index in viewsWithIds fits the
    // array.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, includes, viewsWithIds));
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
      // The write is guarded by the same lock that executeBindings and hasPendingBindings use;
      // requestRebind then asks the library to run the pending bindings.
      dirtyFlags = 0x1L;
    } 
    requestRebind();
  } 

  private ModalBottomSheetBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Slots go to parameters by position: for example, ATV_5 is mapped to slot 16, passed as
    // itemText5, and stored by the base as textOptional.
    super(bindingComponent, root, 0 
      , (AnyButton) bindings[17]  
      , (AnyTextView) bindings[5]  
      , (AnyTextView) bindings[8]  
      , (AnyTextView) bindings[11]  
      , (AnyTextView) bindings[14]  
      , (AnyTextView) bindings[16]  
      , (AnyTextView) bindings[2]  
      , (ImageButton) bindings[6]  
      , (ImageButton) bindings[9]  
      , (ImageButton) bindings[12]  
      , (CheckBox) bindings[4]  
      , (CheckBox) bindings[7]  
      , (CheckBox) bindings[10]  
      , (CheckBox) bindings[13]  
      , (CheckBox) bindings[15]  
      , (CheckBox) bindings[1]  
      , (View) bindings[3]
    );
    this.mboundView0 = (ConstraintLayout) bindings[0]; 
    // Clears the plain tag on the root ConstraintLayout once mapping has finished with the view
    // tree.
    this.mboundView0.setTag(null); 

    // Records this binding on the root so that DataBindingUtil.getBinding(root) returns it;
    // invalidateAll then leaves dirtyFlags at 1 with one rebind queued.
    setRootTag(root);
    invalidateAll();
  } 

}
