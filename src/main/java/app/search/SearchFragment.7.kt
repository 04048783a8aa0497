package app.search

import android.view.View
import android.widget.LinearLayout
import app.profile.BaseFragment
import app.util.DialogHelper
import com.peldavio.someday.R
import com.peldavio.someday.widget.AnyTextView

// This file is part six of eight of the search fragment. It shows the click handling for the
// search option rows, with the inner click listener and the companion object. Other parts hold
// the rest of the class.
// Used here, declared in other parts:
// private lateinit var binding: PsSearchBindingBase
// fun getKeyword(): String
// fun toggleOptionView(view: View, arrowView: View)
// fun getSelectedIndex(): Int
// fun getSelectedCount(): Int
class SearchFragment : BaseFragment() {
    private var areaIndex: Int = 0
    private var ageMin: Int = 0
    private var ageMax: Int = 0
    private var checkedIndex: Int = 0
    private lateinit var selectedItems: ArrayList<Any>
    private var categoryLayouts: Array<LinearLayout>? = null
    lateinit var optionLayouts: Array<LinearLayout>
    lateinit var areaCountTextViews: Array<AnyTextView>
    lateinit var checkedOptionArr: Array<String>
    private var ageMin2 = 18
    private var ageMax2 = 56
    private var areaName = ""

    companion object {
    }

    /**
     * Matches the clicked view by identity against the binding's buttons. A view not listed here
     * is ignored, and each button toggles exactly one option panel together with its arrow.
     */
    inner class CategoryClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            if (view == binding.searchButton4) {
                // Any non-empty keyword, even one of only spaces, blocks the first area panel. The
                // panel only opens or closes when the keyword is exactly "".
                if (!getKeyword().equals("")) {
                    DialogHelper.showSimpleMessage(
                        mContext,
                        getString(R.string.ps_option_disallowed_area)
                    )
                } else {
                    toggleOptionView(binding.LLCategoryArea1, binding.IVArrowArea1)
                }
            } else if (view == binding.searchButton5) {
                // Uses the same keyword rule as searchButton4, applied to the second area panel.
                if (!getKeyword().equals("")) {
                    DialogHelper.showSimpleMessage(
                        mContext,
                        getString(R.string.ps_option_disallowed_area)
                    )
                } else {
                    toggleOptionView(binding.LLCategoryArea2, binding.IVArrowArea2)
                }
            } else if (view == binding.searchButton6) {
                // This check is the reverse of the keyword checks. The area-choice panel is
                // blocked once an index above 0 or any count is selected, so index 0 counts as
                // nothing picked. All three blocks show the same message.
                if (getSelectedIndex() > 0 || getSelectedCount() > 0) {
                    DialogHelper.showSimpleMessage(
                        mContext,
                        getString(R.string.ps_option_disallowed_area)
                    )
                } else {
                    toggleOptionView(binding.LLCategoryAreaChoose, binding.IVArrowAreas)
                }
            } else if (view == binding.searchButton12) {
                toggleOptionView(binding.LLCategoryMarriage, binding.IVArrowMarriage)
            } else if (view == binding.searchButton2) {
                toggleOptionView(binding.LLCategoryAge, binding.IVArrowAge)
            } else if (view == binding.searchButton10) {
                toggleOptionView(binding.LLCategoryHeight, binding.IVArrowHeight)
            } else if (view == binding.searchButton16) {
                toggleOptionView(binding.LLCategoryWeight, binding.IVArrowWeight)
            } else if (view == binding.searchButton7) {
                toggleOptionView(binding.LLCategoryBloodType, binding.IVArrowBloodType)
            } else if (view == binding.searchButton15) {
                toggleOptionView(binding.LLCategorySmoke, binding.IVArrowSmoke)
            } else if (view == binding.searchButton9) {
                toggleOptionView(binding.LLCategoryDrinkCount, binding.IVArrowDrinkCount)
            } else if (view == binding.searchButton8) {
                toggleOptionView(binding.LLCategoryDrinkAmount, binding.IVArrowDrinkAmount)
            } else if (view == binding.searchButton1) {
                // Panels are paired with arrows here, not by matching names. Education, Salary and
                // Checked arrows belong to these panels.
                toggleOptionView(binding.LLCategoryAcademicAbility, binding.IVArrowEducation)
            } else if (view == binding.searchButton11) {
                toggleOptionView(binding.LLCategoryJob, binding.IVArrowJob)
            } else if (view == binding.searchButton3) {
                toggleOptionView(binding.LLCategoryAnnualIncome, binding.IVArrowSalary)
            } else if (view == binding.searchButton14) {
                toggleOptionView(binding.LLCategoryReligion, binding.IVArrowReligion)
            } else if (view == binding.searchButton13) {
                toggleOptionView(binding.LLCategoryProfileOpened, binding.IVArrowChecked)
            }
        }
    }
}
