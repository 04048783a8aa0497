/*
 * Maps an inflated education filter layout into the base class fields and tracks a single dirty
 * flag. The public constructor lets mapBindings fill a 16-slot array using the static id table,
 * and the private constructor casts each slot into its field, ties the binding to root and marks
 * it dirty. With nothing to bind, executeBindings only clears mDirtyFlags, hasPendingBindings
 * reports whether it is nonzero, and invalidateAll sets it and requests a rebind; every flag
 * access holds the instance lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.R;

public class EducationFilterBinding extends EducationFilterBaseBinding {

    /**
     * Null because the layout includes no other layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Maps each view id to its slot in the bindings array; slots start at 1 because slot 0
        // holds the root layout, so a new id needs a new slot and a larger array size in the
        // public constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.LL_education_0, 1);
        sViewsWithIds.put(R.id.ATV_education_0, 2);
        sViewsWithIds.put(R.id.ATV_education_0_cnt, 3);
        sViewsWithIds.put(R.id.LL_education_1, 4);
        sViewsWithIds.put(R.id.ATV_education_1, 5);
        sViewsWithIds.put(R.id.ATV_education_1_cnt, 6);
        sViewsWithIds.put(R.id.LL_education_2, 7);
        sViewsWithIds.put(R.id.ATV_education_2, 8);
        sViewsWithIds.put(R.id.ATV_education_2_cnt, 9);
        sViewsWithIds.put(R.id.LL_education_3, 10);
        sViewsWithIds.put(R.id.ATV_education_3, 11);
        sViewsWithIds.put(R.id.ATV_education_3_cnt, 12);
        sViewsWithIds.put(R.id.LL_education_4, 13);
        sViewsWithIds.put(R.id.ATV_education_4, 14);
        sViewsWithIds.put(R.id.ATV_education_4_cnt, 15);
    }
    /**
     * All bits are set until the constructor's invalidateAll() replaces them with 0x1.
     */
    private long mDirtyFlags = -1L;
    public EducationFilterBinding(DataBindingComponent bindingComponent, View root) {
        // 16 is slot 0 for the root plus the 15 id slots numbered 1 to 15.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private EducationFilterBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each index must agree with sViewsWithIds: R.id.ATV_education_0 maps to 2, so bindings[2]
        // becomes ATVEducation0, and bindings[0] becomes rootLayout. The local field count of 0 is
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
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[13]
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
