/*
 * Binds the two-group layout to AbstractMarriageBinding with no data variables.
 * ViewDataBinding.mapBindings fills a 7-slot array from the root using the id table, and the
 * private constructor casts each slot into the superclass fields. Only the dirty flag is tracked:
 * invalidateAll sets it, hasPendingBindings reports it and executeBindings clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.R;

public class MarriageBinding extends AbstractMarriageBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// Root takes slot 0, so group n fills slots 3n+1 to 3n+3: layout, text view, Cnt view;
		// group 1 gives 4, 5, 6.
		sViewsWithIds.put(R.id.LL_marriage_0, 1);
		sViewsWithIds.put(R.id.ATV_marriage_0, 2);
		sViewsWithIds.put(R.id.ATV_marriage_0_cnt, 3);
		sViewsWithIds.put(R.id.LL_marriage_1, 4);
		sViewsWithIds.put(R.id.ATV_marriage_1, 5);
		sViewsWithIds.put(R.id.ATV_marriage_1_cnt, 6);
	}

	/**
	 * All bits set until the constructor's invalidateAll sets 1.
	 */
	private long mDirtyFlags = -1L;

	public MarriageBinding(DataBindingComponent bindingComponent, View root) {
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
	}

	private MarriageBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Slots 2, 3, 5, 6 are the text views, 1 and 4 the group layouts and 0 the root, in the
		// order the superclass parameters expect.
		super(bindingComponent, root, 0, (com.peldavio.someday.widget.AnyTextView) bindings[2]
				, (com.peldavio.someday.widget.AnyTextView) bindings[3]
				, (com.peldavio.someday.widget.AnyTextView) bindings[5]
				, (com.peldavio.someday.widget.AnyTextView) bindings[6]
				, (android.widget.LinearLayout) bindings[1]
				, (android.widget.LinearLayout) bindings[4]
				, (android.widget.LinearLayout) bindings[0]
		);
		// Drops the layout tag from the root view, then stores this binding on root so it can be
		// looked up from the view.
		this.rootLayout.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 0x1L;
		}
		requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			if (mDirtyFlags != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		synchronized (this) {
			// Nothing is bound, so a rebind only marks the work done and hasPendingBindings then
			// returns false.
			mDirtyFlags = 0;
		}
	}
}
