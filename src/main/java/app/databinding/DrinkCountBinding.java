/*
 * Binds a layout of five groups, 0 to 4, each with a LinearLayout, a text view and a Cnt text
 * view, to the fields of ExtraDistanceOptionsBaseBinding, with no data variables. The public
 * constructor has ViewDataBinding.mapBindings gather the views into a 16-slot array. The private
 * one casts the slots into superclass constructor arguments, clears the root tag and marks the
 * binding dirty. The dirty flag is the only state: invalidateAll sets it, hasPendingBindings reads
 * it and executeBindings clears it.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.R;

public class DrinkCountBinding extends ExtraDistanceOptionsBaseBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// Each group takes three consecutive slots, layout then text view then Cnt view, so group
		// n uses 3n+1 to 3n+3; for group 4 that gives 13, 14, 15.
		sViewsWithIds.put(R.id.LL_drink_count_0, 1);
		sViewsWithIds.put(R.id.ATV_drink_count_0, 2);
		sViewsWithIds.put(R.id.ATV_drink_count_0_cnt, 3);
		sViewsWithIds.put(R.id.LL_drink_count_1, 4);
		sViewsWithIds.put(R.id.ATV_drink_count_1, 5);
		sViewsWithIds.put(R.id.ATV_drink_count_1_cnt, 6);
		sViewsWithIds.put(R.id.LL_drink_count_2, 7);
		sViewsWithIds.put(R.id.ATV_drink_count_2, 8);
		sViewsWithIds.put(R.id.ATV_drink_count_2_cnt, 9);
		sViewsWithIds.put(R.id.LL_drink_count_3, 10);
		sViewsWithIds.put(R.id.ATV_drink_count_3, 11);
		sViewsWithIds.put(R.id.ATV_drink_count_3_cnt, 12);
		sViewsWithIds.put(R.id.LL_drink_count_4, 13);
		sViewsWithIds.put(R.id.ATV_drink_count_4, 14);
		sViewsWithIds.put(R.id.ATV_drink_count_4_cnt, 15);
	}

	/**
	 * All bits set until the constructor's invalidateAll lowers it to 1.
	 */
	private long mDirtyFlags = -1L;

	public DrinkCountBinding(DataBindingComponent bindingComponent, View root) {
		// 16 slots: the root at 0 plus five groups of three views.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
	}

	private DrinkCountBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// Text views go first in pairs (2,3 then 5,6 up to 14,15), then the layouts at 1, 4, 7,
		// 10, 13, and the root from slot 0 last. Casts only check the type, so this order must
		// match the superclass parameter list.
		super(bindingComponent, root, 0, (com.peldavio.someday.widget.AnyTextView) bindings[2]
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
		this.rootLayout.setTag(null);
		setRootTag(root);
		// Marks the binding dirty and requests a rebind so executeBindings runs once for the new
		// views.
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
		// True from construction until executeBindings runs, and again after each invalidateAll.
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
			mDirtyFlags = 0;
		}
	}
}
