/*
 * Binds the power search screen and its included row layouts. mapBindings fills one 91-slot array:
 * slot 0 is the root, slots 1 to 13 are the containers that host the includes, 14 to 26 are the
 * child bindings inflated from them, and 27 to 90 are the views found through sViewsWithIds. The
 * private constructor casts those slots into the base class fields, registers each child with
 * setContainedBinding and marks everything dirty. After that, executeBindings, hasPendingBindings
 * and invalidateAll act on this binding's own flag and then on the children in one fixed order.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.peldavio.someday.R;

/**
 * Binding for the power search screen. Thirteen container layouts each hold one included row
 * layout, and this binding drives those 13 child bindings through executeBindings(), hasPendingBindings() and invalidateAll().
 */
public class PowerSearchBinding extends PsSearchBindingBase {

    /**
     * Describes, for each container slot, which layout is included there and which slot receives
     * its child binding.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Keyed by view id, with the slot index as value; mapBindings reads it to place each found
     * view.
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        // The 91 here is the same slot count given to mapBindings. Each call pairs one container
        // slot with one child slot, so container 1 gets slot 14 and container 13 gets slot 26;
        // slots 1 and 2 both include row_power_search_sub_area1 and so receive two child bindings,
        // in slots 14 and 15, each cast to DistanceOptionsBaseBinding in the constructor.
        sIncludes = new ViewDataBinding.IncludedLayouts(91);
        sIncludes.setIncludes(1, new String[] {"row_power_search_sub_area1"}, new int[] {14}, new int[] {R.layout.row_power_search_sub_area1});
        sIncludes.setIncludes(2, new String[] {"row_power_search_sub_area1"}, new int[] {15}, new int[] {R.layout.row_power_search_sub_area1});
        // Slot 3 is the only container using row_power_search_sub_area_choose; its child in slot
        // 16 is cast to AreaOptionsBaseBinding.
        sIncludes.setIncludes(3, new String[] {"row_power_search_sub_area_choose"}, new int[] {16}, new int[] {R.layout.row_power_search_sub_area_choose});
        sIncludes.setIncludes(4, new String[] {"row_power_search_sub_marriage"}, new int[] {17}, new int[] {R.layout.row_power_search_sub_marriage});
        sIncludes.setIncludes(5, new String[] {"row_power_search_sub_blood_type"}, new int[] {18}, new int[] {R.layout.row_power_search_sub_blood_type});
        sIncludes.setIncludes(6, new String[] {"row_power_search_sub_smoke"}, new int[] {19}, new int[] {R.layout.row_power_search_sub_smoke});
        sIncludes.setIncludes(7, new String[] {"row_power_search_sub_drink_count"}, new int[] {20}, new int[] {R.layout.row_power_search_sub_drink_count});
        sIncludes.setIncludes(8, new String[] {"row_power_search_sub_drink_amount"}, new int[] {21}, new int[] {R.layout.row_power_search_sub_drink_amount});
        // Container slot 9 includes row_power_search_sub_academic_ability into slot 22, which the
        // constructor casts to EducationFilterBaseBinding; if the included layout produced another
        // binding type, that cast would throw ClassCastException.
        sIncludes.setIncludes(9, new String[] {"row_power_search_sub_academic_ability"}, new int[] {22}, new int[] {R.layout.row_power_search_sub_academic_ability});
        sIncludes.setIncludes(10, new String[] {"row_power_search_sub_job"}, new int[] {23}, new int[] {R.layout.row_power_search_sub_job});
        sIncludes.setIncludes(11, new String[] {"row_power_search_sub_annual_income"}, new int[] {24}, new int[] {R.layout.row_power_search_sub_annual_income});
        sIncludes.setIncludes(12, new String[] {"row_power_search_sub_religion"}, new int[] {25}, new int[] {R.layout.row_power_search_sub_religion});
        // The last include: container 13 to child 26, which the constructor casts to
        // AbstractCheckedBinding.
        sIncludes.setIncludes(13, new String[] {"row_power_search_sub_profile_opened"}, new int[] {26}, new int[] {R.layout.row_power_search_sub_profile_opened});
        // Maps each remaining view id to a slot from 27 to 90, 64 entries in all; the root needs
        // no entry here because the constructor reads it from slot 0, and containers and children
        // are placed through sIncludes.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 27);
        sViewsWithIds.put(R.id.ATV_area1_title, 28);
        sViewsWithIds.put(R.id.ATV_area1_distance, 29);
        sViewsWithIds.put(R.id.IV_arrow_area1, 30);
        sViewsWithIds.put(R.id.Btn_category_area_1, 31);
        sViewsWithIds.put(R.id.RL_area2, 32);
        sViewsWithIds.put(R.id.ATV_area2_title, 33);
        sViewsWithIds.put(R.id.ATV_area2_distance, 34);
        sViewsWithIds.put(R.id.IV_arrow_area2, 35);
        sViewsWithIds.put(R.id.Btn_category_area_2, 36);
        // Slot 37 is cast to a plain View and slot 32, RL_area2, to a RelativeLayout.
        sViewsWithIds.put(R.id.View_area2, 37);
        sViewsWithIds.put(R.id.ATV_area_selected, 38);
        sViewsWithIds.put(R.id.IV_arrow_areas, 39);
        sViewsWithIds.put(R.id.Btn_category_area_choose, 40);
        sViewsWithIds.put(R.id.ATV_marriage_selected, 41);
        sViewsWithIds.put(R.id.IV_arrow_marriage, 42);
        sViewsWithIds.put(R.id.Btn_category_marriage, 43);
        sViewsWithIds.put(R.id.ATV_title_age, 44);
        sViewsWithIds.put(R.id.ATV_age_range, 45);
        sViewsWithIds.put(R.id.IV_arrow_age, 46);
        sViewsWithIds.put(R.id.LL_category_age, 47);
        // Slots 48, 53 and 58 are the three seekBar ids, each cast to C_CrystalRangeSeekbar in the
        // constructor.
        sViewsWithIds.put(R.id.seekBar_age, 48);
        sViewsWithIds.put(R.id.Btn_category_age, 49);
        sViewsWithIds.put(R.id.ATV_height_range, 50);
        sViewsWithIds.put(R.id.IV_arrow_height, 51);
        sViewsWithIds.put(R.id.LL_category_height, 52);
        sViewsWithIds.put(R.id.seekBar_height, 53);
        sViewsWithIds.put(R.id.Btn_category_height, 54);
        sViewsWithIds.put(R.id.ATV_weight_range, 55);
        sViewsWithIds.put(R.id.IV_arrow_weight, 56);
        sViewsWithIds.put(R.id.LL_category_weight, 57);
        sViewsWithIds.put(R.id.seekBar_weight, 58);
        sViewsWithIds.put(R.id.Btn_category_weight, 59);
        sViewsWithIds.put(R.id.ATV_blood_type_selected, 60);
        sViewsWithIds.put(R.id.IV_arrow_blood_type, 61);
        sViewsWithIds.put(R.id.Btn_category_blood_type, 62);
        sViewsWithIds.put(R.id.ATV_smoke_selected, 63);
        sViewsWithIds.put(R.id.IV_arrow_smoke, 64);
        sViewsWithIds.put(R.id.Btn_category_smoke, 65);
        sViewsWithIds.put(R.id.ATV_drink_count_selected, 66);
        sViewsWithIds.put(R.id.IV_arrow_drink_count, 67);
        sViewsWithIds.put(R.id.Btn_category_drink_count, 68);
        sViewsWithIds.put(R.id.ATV_drink_amount_selected, 69);
        sViewsWithIds.put(R.id.IV_arrow_drink_amount, 70);
        sViewsWithIds.put(R.id.Btn_category_drink_amount, 71);
        sViewsWithIds.put(R.id.ATV_education_selected, 72);
        sViewsWithIds.put(R.id.IV_arrow_education, 73);
        sViewsWithIds.put(R.id.Btn_category_academic_ability, 74);
        sViewsWithIds.put(R.id.ATV_job_selected, 75);
        sViewsWithIds.put(R.id.IV_arrow_job, 76);
        sViewsWithIds.put(R.id.Btn_category_job, 77);
        sViewsWithIds.put(R.id.ATV_salary_selected, 78);
        sViewsWithIds.put(R.id.IV_arrow_salary, 79);
        sViewsWithIds.put(R.id.Btn_category_annual_income, 80);
        sViewsWithIds.put(R.id.ATV_religion_selected, 81);
        sViewsWithIds.put(R.id.IV_arrow_religion, 82);
        sViewsWithIds.put(R.id.Btn_category_religion, 83);
        sViewsWithIds.put(R.id.ATV_checked_selected, 84);
        sViewsWithIds.put(R.id.IV_arrow_checked, 85);
        sViewsWithIds.put(R.id.Btn_category_profile_opened, 86);
        sViewsWithIds.put(R.id.ATV_bottom_info_title, 87);
        sViewsWithIds.put(R.id.ATV_bottom_info, 88);
        sViewsWithIds.put(R.id.ATV_bottom_info_title_2, 89);
        sViewsWithIds.put(R.id.ATV_bottom_info_2, 90);
    }
    /**
     * The root is kept here rather than in the base class and is set from slot 0 in the
     * constructor.
     */
    private final LinearLayout mRootLayout;
    /**
     * All bits are set until the constructor's invalidateAll() replaces them with 0x2000.
     */
    private long mDirtyFlags = -1L;
    /**
     * mapBindings walks root, filling slots from sIncludes and sViewsWithIds, and the resulting
     * array goes to the private constructor.
     */
    public PowerSearchBinding(DataBindingComponent bindingComponent, View root) {
        // 91 is 1 root slot plus 13 containers, 13 included children and 64 id-mapped views.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 91, sIncludes, sViewsWithIds));
    }
    private PowerSearchBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 13 equals the number of child bindings, and invalidateAll's bit 0x2000 sits just above
        // those 13 local fields. Arguments must follow the base constructor's parameter order
        // exactly; many share a type, so a swap still compiles. For example bindings[45] is
        // ATV_age_range in sViewsWithIds and is passed first, and each container slot is passed
        // just before its child, as bindings[9] then bindings[22]. Slots 47, 52 and 57 are plain
        // LinearLayouts with no include.
        super(bindingComponent, root, 13
            , (com.peldavio.someday.widget.AnyTextView) bindings[45]
            , (com.peldavio.someday.widget.AnyTextView) bindings[29]
            , (com.peldavio.someday.widget.AnyTextView) bindings[28]
            , (com.peldavio.someday.widget.AnyTextView) bindings[34]
            , (com.peldavio.someday.widget.AnyTextView) bindings[33]
            , (com.peldavio.someday.widget.AnyTextView) bindings[38]
            , (com.peldavio.someday.widget.AnyTextView) bindings[60]
            , (com.peldavio.someday.widget.AnyTextView) bindings[88]
            , (com.peldavio.someday.widget.AnyTextView) bindings[90]
            , (com.peldavio.someday.widget.AnyTextView) bindings[87]
            , (com.peldavio.someday.widget.AnyTextView) bindings[89]
            , (com.peldavio.someday.widget.AnyTextView) bindings[84]
            , (com.peldavio.someday.widget.AnyTextView) bindings[69]
            , (com.peldavio.someday.widget.AnyTextView) bindings[66]
            , (com.peldavio.someday.widget.AnyTextView) bindings[72]
            , (com.peldavio.someday.widget.AnyTextView) bindings[50]
            , (com.peldavio.someday.widget.AnyTextView) bindings[75]
            , (com.peldavio.someday.widget.AnyTextView) bindings[41]
            , (com.peldavio.someday.widget.AnyTextView) bindings[81]
            , (com.peldavio.someday.widget.AnyTextView) bindings[78]
            , (com.peldavio.someday.widget.AnyTextView) bindings[63]
            , (com.peldavio.someday.widget.AnyTextView) bindings[44]
            , (com.peldavio.someday.widget.AnyTextView) bindings[55]
            , (android.widget.Button) bindings[74]
            , (android.widget.Button) bindings[49]
            , (android.widget.Button) bindings[80]
            , (android.widget.Button) bindings[31]
            , (android.widget.Button) bindings[36]
            , (android.widget.Button) bindings[40]
            , (android.widget.Button) bindings[62]
            , (android.widget.Button) bindings[71]
            , (android.widget.Button) bindings[68]
            , (android.widget.Button) bindings[54]
            , (android.widget.Button) bindings[77]
            , (android.widget.Button) bindings[43]
            , (android.widget.Button) bindings[86]
            , (android.widget.Button) bindings[83]
            , (android.widget.Button) bindings[65]
            , (android.widget.Button) bindings[59]
            , (android.widget.ImageView) bindings[46]
            , (android.widget.ImageView) bindings[30]
            , (android.widget.ImageView) bindings[35]
            , (android.widget.ImageView) bindings[39]
            , (android.widget.ImageView) bindings[61]
            , (android.widget.ImageView) bindings[85]
            , (android.widget.ImageView) bindings[70]
            , (android.widget.ImageView) bindings[67]
            , (android.widget.ImageView) bindings[73]
            , (android.widget.ImageView) bindings[51]
            , (android.widget.ImageView) bindings[76]
            , (android.widget.ImageView) bindings[42]
            , (android.widget.ImageView) bindings[82]
            , (android.widget.ImageView) bindings[79]
            , (android.widget.ImageView) bindings[64]
            , (android.widget.ImageView) bindings[56]
            , (android.widget.LinearLayout) bindings[9]
            , (EducationFilterBaseBinding) bindings[22]
            , (android.widget.LinearLayout) bindings[47]
            , (android.widget.LinearLayout) bindings[11]
            , (SalaryFilterBaseBinding) bindings[24]
            , (android.widget.LinearLayout) bindings[1]
            , (DistanceOptionsBaseBinding) bindings[14]
            , (android.widget.LinearLayout) bindings[2]
            , (DistanceOptionsBaseBinding) bindings[15]
            , (android.widget.LinearLayout) bindings[3]
            , (AreaOptionsBaseBinding) bindings[16]
            , (android.widget.LinearLayout) bindings[5]
            , (BloodTypeBaseBinding) bindings[18]
            , (android.widget.LinearLayout) bindings[8]
            , (DrinkAmountBaseBinding) bindings[21]
            , (android.widget.LinearLayout) bindings[7]
            , (ExtraDistanceOptionsBaseBinding) bindings[20]
            , (android.widget.LinearLayout) bindings[52]
            , (android.widget.LinearLayout) bindings[10]
            , (AbstractJobBinding) bindings[23]
            , (android.widget.LinearLayout) bindings[4]
            , (AbstractMarriageBinding) bindings[17]
            , (android.widget.LinearLayout) bindings[13]
            , (AbstractCheckedBinding) bindings[26]
            , (android.widget.LinearLayout) bindings[12]
            , (ReligionBindingBase) bindings[25]
            , (android.widget.LinearLayout) bindings[6]
            , (SmokeBindingBase) bindings[19]
            , (android.widget.LinearLayout) bindings[57]
            , (android.widget.RelativeLayout) bindings[32]
            , (android.view.View) bindings[37]
            , (android.widget.ScrollView) bindings[27]
            , (com.peldavio.someday.custom.C_CrystalRangeSeekbar) bindings[48]
            , (com.peldavio.someday.custom.C_CrystalRangeSeekbar) bindings[53]
            , (com.peldavio.someday.custom.C_CrystalRangeSeekbar) bindings[58]
            );
        // Each container's tag is cleared and its child is registered with setContainedBinding,
        // which makes this binding the child's containing binding so the child's rebind requests
        // are routed here.
        this.searchPanel1.setTag(null);
        setContainedBinding(searchHeader);
        this.searchPanel3.setTag(null);
        setContainedBinding(searchFilter);
        this.searchPanel4.setTag(null);
        setContainedBinding(searchSortPrimary);
        this.searchPanel5.setTag(null);
        setContainedBinding(searchSortSecondary);
        this.searchPanel6.setTag(null);
        setContainedBinding(searchRange);
        this.searchPanel7.setTag(null);
        setContainedBinding(searchOption);
        this.searchPanel8.setTag(null);
        setContainedBinding(searchCategory);
        this.searchPanel9.setTag(null);
        setContainedBinding(searchTag);
        this.searchPanel11.setTag(null);
        setContainedBinding(searchPersonality);
        this.searchPanel12.setTag(null);
        setContainedBinding(searchLifestyle);
        this.searchPanel13.setTag(null);
        setContainedBinding(searchInterest);
        this.searchPanel14.setTag(null);
        setContainedBinding(searchReligionPanel);
        this.searchPanel15.setTag(null);
        setContainedBinding(searchSmokePanel);
        // Slot 0 is the root view itself; its plain tag is cleared before setRootTag ties this
        // binding to root.
        this.mRootLayout = (android.widget.LinearLayout) bindings[0];
        this.mRootLayout.setTag(null);
        setRootTag(root);
        // invalidateAll() marks this binding and all 13 children, so the first hasPendingBindings() after construction returns
        // true.
        invalidateAll();
    }

    /**
     * Own flags are cleared under the lock first. Each child's bindings are then executed outside
     * the lock, in the same child order used by hasPendingBindings() and invalidateAll().
     */
    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Because the flag is cleared before the children run, an invalidateAll() arriving
            // while they execute leaves it set for the next pass.
            mDirtyFlags = 0;
        }
        // executeBindingsOn runs a child's pending bindings within this pass; each of the 13
        // registered children appears exactly once here.
        ViewDataBinding.executeBindingsOn(searchSortPrimary);
        ViewDataBinding.executeBindingsOn(searchSortSecondary);
        ViewDataBinding.executeBindingsOn(searchRange);
        ViewDataBinding.executeBindingsOn(searchLifestyle);
        ViewDataBinding.executeBindingsOn(searchOption);
        ViewDataBinding.executeBindingsOn(searchSmokePanel);
        ViewDataBinding.executeBindingsOn(searchTag);
        ViewDataBinding.executeBindingsOn(searchCategory);
        ViewDataBinding.executeBindingsOn(searchHeader);
        ViewDataBinding.executeBindingsOn(searchPersonality);
        ViewDataBinding.executeBindingsOn(searchFilter);
        ViewDataBinding.executeBindingsOn(searchReligionPanel);
        ViewDataBinding.executeBindingsOn(searchInterest);
    }

    @Override
    public boolean hasPendingBindings() {
        // Only the read of this binding's own flag holds the lock; the child checks below run
        // outside it.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The scan short-circuits: the first child reporting true ends it, and later children's
        // hasPendingBindings() is not called.
        if (searchSortPrimary.hasPendingBindings()) {
            return true;
        }
        if (searchSortSecondary.hasPendingBindings()) {
            return true;
        }
        if (searchRange.hasPendingBindings()) {
            return true;
        }
        if (searchLifestyle.hasPendingBindings()) {
            return true;
        }
        if (searchOption.hasPendingBindings()) {
            return true;
        }
        if (searchSmokePanel.hasPendingBindings()) {
            return true;
        }
        if (searchTag.hasPendingBindings()) {
            return true;
        }
        if (searchCategory.hasPendingBindings()) {
            return true;
        }
        if (searchHeader.hasPendingBindings()) {
            return true;
        }
        if (searchPersonality.hasPendingBindings()) {
            return true;
        }
        if (searchFilter.hasPendingBindings()) {
            return true;
        }
        if (searchReligionPanel.hasPendingBindings()) {
            return true;
        }
        if (searchInterest.hasPendingBindings()) {
            return true;
        }
        // False only when the own flag is 0 and none of the 13 children reports pending work.
        return false;
    }

    @Override
    public void invalidateAll() {
        // The lock covers only the write to this binding's own flag; the child calls below run
        // outside it.
        synchronized(this) {
            // 0x2000 is 1<<13, the first bit above the 13 local fields given to the base
            // constructor.
            mDirtyFlags = 0x2000L;
        }
        // Every child's invalidateAll() returns before requestRebind() is called, and requestRebind() runs once for the whole set.
        searchSortPrimary.invalidateAll();
        // Each child sets its own flags here; because of setContainedBinding, their rebind
        // requests go to this binding.
        searchSortSecondary.invalidateAll();
        searchRange.invalidateAll();
        searchLifestyle.invalidateAll();
        searchOption.invalidateAll();
        searchSmokePanel.invalidateAll();
        searchTag.invalidateAll();
        searchCategory.invalidateAll();
        searchHeader.invalidateAll();
        searchPersonality.invalidateAll();
        searchFilter.invalidateAll();
        searchReligionPanel.invalidateAll();
        searchInterest.invalidateAll();
        // A single rebind request for this binding, issued after all children are marked, so the
        // pass it schedules finds every flag set.
        requestRebind();
    }

}
