/*
 * Maps an inflated salary filter layout into the base class fields and tracks a single dirty flag.
 * The public constructor lets mapBindings fill a 19-slot array from the static id table, and the
 * private constructor casts each slot into its field, ties the binding to root and marks it dirty.
 * With nothing to bind, executeBindings only clears mDirtyFlags, hasPendingBindings reports
 * whether it is nonzero, and invalidateAll sets it and requests a rebind, with each flag access
 * under the instance lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.R;

public class SalaryFilterBinding extends SalaryFilterBaseBinding {

    /**
     * No included layouts, so mapBindings has no child bindings to create.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Each salary group takes three consecutive slots, LinearLayout then label then Cnt, so
        // group n uses slots 3n+1 to 3n+3; group 5 ends at slot 18. Slot 0 is left for the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.LL_salary_0, 1);
        sViewsWithIds.put(R.id.ATV_salary_0, 2);
        sViewsWithIds.put(R.id.ATV_salary_0_cnt, 3);
        sViewsWithIds.put(R.id.LL_salary_1, 4);
        sViewsWithIds.put(R.id.ATV_salary_1, 5);
        sViewsWithIds.put(R.id.ATV_salary_1_cnt, 6);
        sViewsWithIds.put(R.id.LL_salary_2, 7);
        sViewsWithIds.put(R.id.ATV_salary_2, 8);
        sViewsWithIds.put(R.id.ATV_salary_2_cnt, 9);
        sViewsWithIds.put(R.id.LL_salary_3, 10);
        sViewsWithIds.put(R.id.ATV_salary_3, 11);
        sViewsWithIds.put(R.id.ATV_salary_3_cnt, 12);
        sViewsWithIds.put(R.id.LL_salary_4, 13);
        sViewsWithIds.put(R.id.ATV_salary_4, 14);
        sViewsWithIds.put(R.id.ATV_salary_4_cnt, 15);
        sViewsWithIds.put(R.id.LL_salary_5, 16);
        sViewsWithIds.put(R.id.ATV_salary_5, 17);
        sViewsWithIds.put(R.id.ATV_salary_5_cnt, 18);
    }
    /**
     * All bits are set until the constructor's invalidateAll() replaces them with 0x1.
     */
    private long mDirtyFlags = -1L;
    public SalaryFilterBinding(DataBindingComponent bindingComponent, View root) {
        // 19 is the root slot plus 18 id slots; adding a group means three more.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    private SalaryFilterBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index must agree with sViewsWithIds: ATV_salary_5_cnt maps to 18, so bindings[18]
        // becomes ATVSalary5Cnt, and bindings[0] becomes rootLayout. The local field count of 0 is
        // why invalidateAll uses bit 0x1.
        super(bindingComponent, root, 0
            , (com.peldavio.someday.widget.AnyTextView) bindings[2]
            , (com.peldavio.someday.widget.AnyTextView) bindings[3]
            , (com.peldavio.someday.widget.AnyTextView) bindings[5]
            , (com.peldavio.someday.widget.AnyTextView) bindings[6]
            , (com.peldavio.someday.widget.AnyTextView) bindings[8]
            , (com.peldavio.someday.widget.AnyTextView) bindings[9]
            , (com.peldavio.someday.widget.AnyTextView) bindings[11]
            , (com.peldavio.someday.widget.AnyTextView) bindings[12]
            , (com.peldavio.someday.widget.AnyTextView) bindings[14]
            , (com.peldavio.someday.widget.AnyTextView) bindings[15]
            , (com.peldavio.someday.widget.AnyTextView) bindings[17]
            , (com.peldavio.someday.widget.AnyTextView) bindings[18]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.LinearLayout) bindings[0]
            );
        // The root layout's plain tag is cleared before setRootTag ties this binding to root.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Leaves mDirtyFlags at 0x1, so hasPendingBindings() returns true until executeBindings() clears it.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The method has no expressions to apply, so clearing the flag completes the pass.
            mDirtyFlags = 0;
        }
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
    public void invalidateAll() {
        synchronized(this) {
            // 0x1 is 1<<0, the first bit above zero local fields. It is stored under the lock
            // before requestRebind() is called.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

}
