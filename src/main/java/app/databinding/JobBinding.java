/*
 * Binds the six-group layout to AbstractJobBinding without any data variables. The public
 * constructor has ViewDataBinding.mapBindings walk the view tree from root and fill a 19-slot
 * array using the id-to-slot table. The private constructor casts those slots into the superclass
 * fields, drops the root tag, stores this binding on root and marks itself dirty. invalidateAll
 * sets the dirty flag, hasPendingBindings reports it and executeBindings clears it, all under the
 * instance lock.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.R;

public class JobBinding extends AbstractJobBinding {

	private static final ViewDataBinding.IncludedLayouts sIncludes;
	private static final SparseIntArray sViewsWithIds;

	static {
		sIncludes = null;
		sViewsWithIds = new SparseIntArray();
		// Each group fills three consecutive slots, layout, text view, Cnt view, so group n uses
		// 3n+1 to 3n+3; group 5 gives 16, 17, 18.
		sViewsWithIds.put(R.id.LL_job_0, 1);
		sViewsWithIds.put(R.id.ATV_job_0, 2);
		sViewsWithIds.put(R.id.ATV_job_0_cnt, 3);
		sViewsWithIds.put(R.id.LL_job_1, 4);
		sViewsWithIds.put(R.id.ATV_job_1, 5);
		sViewsWithIds.put(R.id.ATV_job_1_cnt, 6);
		sViewsWithIds.put(R.id.LL_job_2, 7);
		sViewsWithIds.put(R.id.ATV_job_2, 8);
		sViewsWithIds.put(R.id.ATV_job_2_cnt, 9);
		sViewsWithIds.put(R.id.LL_job_3, 10);
		sViewsWithIds.put(R.id.ATV_job_3, 11);
		sViewsWithIds.put(R.id.ATV_job_3_cnt, 12);
		sViewsWithIds.put(R.id.LL_job_4, 13);
		sViewsWithIds.put(R.id.ATV_job_4, 14);
		sViewsWithIds.put(R.id.ATV_job_4_cnt, 15);
		sViewsWithIds.put(R.id.LL_job_5, 16);
		sViewsWithIds.put(R.id.ATV_job_5, 17);
		sViewsWithIds.put(R.id.ATV_job_5_cnt, 18);
	}

	/**
	 * Every bit set at first, so a pending rebind is reported until executeBindings has run.
	 */
	private long mDirtyFlags = -1L;

	public JobBinding(DataBindingComponent bindingComponent, View root) {
		// 19 slots: the root at 0 plus six groups times three views.
		this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
	}

	private JobBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
		// The twelve text views come first in pairs per group, then the six layouts at 1, 4, 7,
		// 10, 13, 16, and the root from slot 0 last, matching the superclass parameter order.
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
		this.rootLayout.setTag(null);
		setRootTag(root);
		// The field initializer has already run at this point, so this overriding call lowers the
		// flag from all bits to 1 and schedules a rebind.
		invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 0x1L;
		}
		// The flag is written under the lock, but requestRebind is called after leaving it, so the
		// lock is not held while scheduling.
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
			// No expressions are bound, so clearing the flag is the whole rebind and the views are
			// left unchanged.
			mDirtyFlags = 0;
		}
	}
}
