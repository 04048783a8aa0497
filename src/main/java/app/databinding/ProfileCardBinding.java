/*
 * Maps an inflated profile card layout into ProfileBindingBase fields and tracks one dirty flag.
 * The public constructor lets mapBindings fill a 17-slot array from the static id table; the
 * private constructor casts slots 1 to 16 into the base class, keeps slot 0 as the root
 * ConstraintLayout in its own field, ties the binding to root and marks it dirty. executeBindings
 * only clears the flag, hasPendingBindings reports whether it is nonzero, and invalidateAll sets
 * it to 0x1 and requests a rebind, with each flag access under the instance lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.R;

public class ProfileCardBinding extends ProfileBindingBase {

    /**
     * Null: no included layouts, so every slot comes from the root or sViewsWithIds.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slots start at 1 because slot 0 is taken by the root; a new id needs a new slot and a
        // larger count in the public constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.CIV_photo, 1);
        sViewsWithIds.put(R.id.ib_photo, 2);
        sViewsWithIds.put(R.id.CL_profile, 3);
        sViewsWithIds.put(R.id.ATV_nickname, 4);
        sViewsWithIds.put(R.id.ATV_age_area, 5);
        sViewsWithIds.put(R.id.ATV_distance, 6);
        sViewsWithIds.put(R.id.ATV_interview_1, 7);
        sViewsWithIds.put(R.id.ATV_interview_2, 8);
        sViewsWithIds.put(R.id.LL_appeal_tag, 9);
        sViewsWithIds.put(R.id.ATV_appeal_tag_1, 10);
        sViewsWithIds.put(R.id.ATV_appeal_tag_2, 11);
        sViewsWithIds.put(R.id.ATV_appeal_tag_3, 12);
        sViewsWithIds.put(R.id.View_end, 13);
        sViewsWithIds.put(R.id.IB_dibs, 14);
        sViewsWithIds.put(R.id.IV_dibs, 15);
        sViewsWithIds.put(R.id.ATV_views, 16);
    }
    private final ConstraintLayout mRootLayout;
    /**
     * All bits are set until the constructor's invalidateAll() replaces them with 0x1.
     */
    private long mDirtyFlags = -1L;
    public ProfileCardBinding(DataBindingComponent bindingComponent, View root) {
        // 17 is the root slot plus the 16 ids in sViewsWithIds.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private ProfileCardBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Argument order follows ProfileBindingBase's parameters, not slot order: bindings[5],
        // ATV_age_area, comes first and bindings[4], ATV_nickname, eighth. Slot 0 is not passed
        // here.
        super(bindingComponent, root, 0
            , (com.peldavio.someday.widget.AnyTextView) bindings[5]
            , (com.peldavio.someday.widget.AnyTextView) bindings[10]
            , (com.peldavio.someday.widget.AnyTextView) bindings[11]
            , (com.peldavio.someday.widget.AnyTextView) bindings[12]
            , (com.peldavio.someday.widget.AnyTextView) bindings[6]
            , (com.peldavio.someday.widget.AnyTextView) bindings[7]
            , (com.peldavio.someday.widget.AnyTextView) bindings[8]
            , (com.peldavio.someday.widget.AnyTextView) bindings[4]
            , (com.peldavio.someday.widget.AnyTextView) bindings[16]
            , (com.peldavio.someday.widget.CircleImageView) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[3]
            , (android.widget.ImageButton) bindings[14]
            , (android.widget.ImageView) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[9]
            , (android.view.View) bindings[13]
            , (android.widget.ImageButton) bindings[2]
            );
        // The root is read from slot 0 and kept here; its plain tag is cleared before setRootTag
        // ties this binding to root.
        this.mRootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        setRootTag(root);
        // The constructor ends with invalidateAll(), so a fresh binding makes hasPendingBindings() return true.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // The method has no expressions to apply, so resetting the flag to 0 is the whole
            // pass.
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
            // 0x1 is 1<<0, the first bit above the zero local fields. It is stored under the lock
            // before requestRebind() is called.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

}
