/*
 * Maps Android layout resource ids to generated data-binding classes for sixteen layouts. A static
 * SparseIntArray turns each R.layout id into a small local constant. getDataBinder(View) switches
 * on that constant, checks the root view's tag against the single expected string for that layout,
 * and constructs the matching binding. Layouts missing from the table yield null, and
 * collectDependencies supplies the library's base adapters mapper as the only dependency. The
 * array overload only validates the tag and returns null on every path.
 */
package com.peldavio.someday;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.AreaOptionsBinding;
import app.databinding.BloodTypeBinding;
import app.databinding.CheckedBinding;
import app.databinding.DistanceOptionsBinding;
import app.databinding.DrinkAmountBinding;
import app.databinding.DrinkCountBinding;
import app.databinding.EducationFilterBinding;
import app.databinding.JobBinding;
import app.databinding.MarriageBinding;
import app.databinding.ModalBottomSheetBindingImpl;
import app.databinding.PowerSearchBinding;
import app.databinding.ProfileCardBinding;
import app.databinding.PsMainBindingImpl;
import app.databinding.ReligionBindingImpl;
import app.databinding.SalaryFilterBinding;
import app.databinding.SmokeBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local ids run from 1 to 16 with no gaps. They start at 1 because SparseIntArray.get returns
     * 0 for a missing key, and 0 must mean "not handled here".
     */
    private static final int LAYOUT_MODALBOTTOMSHEET = 1;

    private static final int LAYOUT_PSMAIN = 2;

    private static final int LAYOUT_PSSEARCH = 3;

    private static final int LAYOUT_ROWPOWERSEARCHSUBACADEMICABILITY = 4;

    private static final int LAYOUT_ROWPOWERSEARCHSUBANNUALINCOME = 5;

    private static final int LAYOUT_ROWPOWERSEARCHSUBAREA1 = 6;

    private static final int LAYOUT_ROWPOWERSEARCHSUBAREACHOOSE = 7;

    private static final int LAYOUT_ROWPOWERSEARCHSUBBLOODTYPE = 8;

    private static final int LAYOUT_ROWPOWERSEARCHSUBDRINKAMOUNT = 9;

    private static final int LAYOUT_ROWPOWERSEARCHSUBDRINKCOUNT = 10;

    private static final int LAYOUT_ROWPOWERSEARCHSUBJOB = 11;

    private static final int LAYOUT_ROWPOWERSEARCHSUBMARRIAGE = 12;

    private static final int LAYOUT_ROWPOWERSEARCHSUBPROFILEOPENED = 13;

    private static final int LAYOUT_ROWPOWERSEARCHSUBRELIGION = 14;

    private static final int LAYOUT_ROWPOWERSEARCHSUBSMOKE = 15;

    private static final int LAYOUT_ROWPSPROFILEWITHTAG = 16;

    /**
     * The initial capacity of 16 equals the number of entries put in the static block.
     */
    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(16);

    static {
        // Each put pairs one layout resource with one LAYOUT_ constant. Adding a layout needs a
        // new constant, a put here and a case in getDataBinder; a layout with no put falls through
        // to null.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.modal_bottom_sheet, LAYOUT_MODALBOTTOMSHEET);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ps_main, LAYOUT_PSMAIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ps_search, LAYOUT_PSSEARCH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_power_search_sub_academic_ability, LAYOUT_ROWPOWERSEARCHSUBACADEMICABILITY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_power_search_sub_annual_income, LAYOUT_ROWPOWERSEARCHSUBANNUALINCOME);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_power_search_sub_area1, LAYOUT_ROWPOWERSEARCHSUBAREA1);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_power_search_sub_area_choose, LAYOUT_ROWPOWERSEARCHSUBAREACHOOSE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_power_search_sub_blood_type, LAYOUT_ROWPOWERSEARCHSUBBLOODTYPE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_power_search_sub_drink_amount, LAYOUT_ROWPOWERSEARCHSUBDRINKAMOUNT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_power_search_sub_drink_count, LAYOUT_ROWPOWERSEARCHSUBDRINKCOUNT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_power_search_sub_job, LAYOUT_ROWPOWERSEARCHSUBJOB);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_power_search_sub_marriage, LAYOUT_ROWPOWERSEARCHSUBMARRIAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_power_search_sub_profile_opened, LAYOUT_ROWPOWERSEARCHSUBPROFILEOPENED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_power_search_sub_religion, LAYOUT_ROWPOWERSEARCHSUBRELIGION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_power_search_sub_smoke, LAYOUT_ROWPOWERSEARCHSUBSMOKE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_ps_profile_with_tag, LAYOUT_ROWPSPROFILEWITHTAG);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // Capacity 1 matches the single dependency added below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        // An unmapped layoutId gets 0 from the lookup, skips the whole block and returns null at
        // the end.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // The root view's tag identifies which layout variant was inflated. Without a tag no
            // binding can be chosen, so a missing tag throws a RuntimeException instead of
            // returning null.
            final Object tag = view.getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // The lookup only produces 1 to 16, and each value has a case that either returns or
            // throws, so control never leaves this switch normally and no default branch is
            // needed.
            switch(localizedLayoutId) {
                // Every case follows the same rule: the tag must equal "layout/<layout name>_0"
                // exactly, otherwise an IllegalArgumentException quotes the received tag. For
                // example, a ps_search view tagged "layout/ps_search_0" becomes a
                // PowerSearchBinding, while "layout/ps_search_1" throws.
                case  LAYOUT_MODALBOTTOMSHEET: {
                    if ("layout/modal_bottom_sheet_0".equals(tag)) {
                        return new ModalBottomSheetBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for modal_bottom_sheet is invalid. Received: " + tag);
                }
                // ps_main, modal_bottom_sheet, religion and smoke construct BindingImpl-suffixed
                // classes directly, while the other layouts construct classes without that suffix.
                case  LAYOUT_PSMAIN: {
                    if ("layout/ps_main_0".equals(tag)) {
                        return new PsMainBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ps_main is invalid. Received: " + tag);
                }
                // From here on, binding class names are not derived from layout names: ps_search
                // builds PowerSearchBinding, academic_ability builds EducationFilterBinding,
                // annual_income builds SalaryFilterBinding, area1 builds DistanceOptionsBinding
                // and area_choose builds AreaOptionsBinding.
                case  LAYOUT_PSSEARCH: {
                    if ("layout/ps_search_0".equals(tag)) {
                        return new PowerSearchBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for ps_search is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWPOWERSEARCHSUBACADEMICABILITY: {
                    if ("layout/row_power_search_sub_academic_ability_0".equals(tag)) {
                        return new EducationFilterBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for row_power_search_sub_academic_ability is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWPOWERSEARCHSUBANNUALINCOME: {
                    if ("layout/row_power_search_sub_annual_income_0".equals(tag)) {
                        return new SalaryFilterBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for row_power_search_sub_annual_income is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWPOWERSEARCHSUBAREA1: {
                    if ("layout/row_power_search_sub_area1_0".equals(tag)) {
                        return new DistanceOptionsBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for row_power_search_sub_area1 is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWPOWERSEARCHSUBAREACHOOSE: {
                    if ("layout/row_power_search_sub_area_choose_0".equals(tag)) {
                        return new AreaOptionsBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for row_power_search_sub_area_choose is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWPOWERSEARCHSUBBLOODTYPE: {
                    if ("layout/row_power_search_sub_blood_type_0".equals(tag)) {
                        return new BloodTypeBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for row_power_search_sub_blood_type is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWPOWERSEARCHSUBDRINKAMOUNT: {
                    if ("layout/row_power_search_sub_drink_amount_0".equals(tag)) {
                        return new DrinkAmountBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for row_power_search_sub_drink_amount is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWPOWERSEARCHSUBDRINKCOUNT: {
                    if ("layout/row_power_search_sub_drink_count_0".equals(tag)) {
                        return new DrinkCountBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for row_power_search_sub_drink_count is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWPOWERSEARCHSUBJOB: {
                    if ("layout/row_power_search_sub_job_0".equals(tag)) {
                        return new JobBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for row_power_search_sub_job is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWPOWERSEARCHSUBMARRIAGE: {
                    if ("layout/row_power_search_sub_marriage_0".equals(tag)) {
                        return new MarriageBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for row_power_search_sub_marriage is invalid. Received: " + tag);
                }
                // profile_opened maps to CheckedBinding, and row_ps_profile_with_tag below maps to
                // ProfileCardBinding; search for the class name rather than the layout name when
                // tracing these.
                case  LAYOUT_ROWPOWERSEARCHSUBPROFILEOPENED: {
                    if ("layout/row_power_search_sub_profile_opened_0".equals(tag)) {
                        return new CheckedBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for row_power_search_sub_profile_opened is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWPOWERSEARCHSUBRELIGION: {
                    if ("layout/row_power_search_sub_religion_0".equals(tag)) {
                        return new ReligionBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for row_power_search_sub_religion is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWPOWERSEARCHSUBSMOKE: {
                    if ("layout/row_power_search_sub_smoke_0".equals(tag)) {
                        return new SmokeBindingImpl(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for row_power_search_sub_smoke is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWPSPROFILEWITHTAG: {
                    if ("layout/row_ps_profile_with_tag_0".equals(tag)) {
                        return new ProfileCardBinding(bindingComponent, view);
                    }
                    throw new IllegalArgumentException("The tag for row_ps_profile_with_tag is invalid. Received: " + tag);
                }
            }
        }
        // Reached only for layout ids that are not in INTERNAL_LAYOUT_ID_LOOKUP.
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        // A null or empty array yields null before any lookup.
        if(views == null || views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is checked. For a mapped layout, a missing tag throws; in
            // every other case this overload returns null, whether or not the layout is mapped.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }
}
