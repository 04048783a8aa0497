package app.search

import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import app.databinding.PsSearchBindingBase
import app.profile.BaseFragment
import com.peldavio.someday.R
import com.peldavio.someday.widget.AnyTextView

/**
 * Keeps the current filter choices as Int indices and label strings. resetForm clears them, and
 * submit hands them to the parent SearchTabsFragment.
 */
class SearchFragment : BaseFragment() {

    private lateinit var binding: PsSearchBindingBase

    /**
     * These indices start at 0, the same value resetForm writes back.
     */
    private var areaIndex = 0
    private var ageIndex = 0
    private var ageMin = 0
    private var ageMax = 0
    private var drinkAmountIndex = 0
    private var educationIndex = 0
    private var checkedIndex = 0
    private var cntIndex = 0

    /**
     * The age slider resets to these values (18 and 56), not to ageMin/ageMax, which resetForm
     * sets to 0.
     */
    private var ageMin2 = 18
    private var ageMax2 = 56

    private var areaName = ""
    private var ageText = ""
    private var bloodTypeText = ""
    private var category2 = ""
    private var checkedSelection = ""
    private var area = ""
    private var drinkAmountLabel = ""
    private var career = ""
    private var ageGroup = ""
    private var educationSelection = ""
    private var checkedText = ""

    // Properties on Option Views
    lateinit var alphabetLetters: Array<String>
    lateinit var areaLayouts: Array<LinearLayout>
    lateinit var areaTextViews: Array<AnyTextView>
    lateinit var areaCountTextViews: Array<AnyTextView>
    lateinit var areaOptions: Array<String>

    // Blood type checkbox structures
    lateinit var bloodTypeTextViews: Array<AnyTextView>
    lateinit var bloodTypeCountTextViews: Array<AnyTextView>
    lateinit var bloodTypeOptions: Array<String>

    // Smoking checkbox structures
    private lateinit var smokeViews: Array<AnyTextView>
    private lateinit var smokeCountViews: Array<AnyTextView>

    // Drinking frequency checkbox structures
    lateinit var drinkCountTextViews: Array<AnyTextView>
    lateinit var drinkCountOptions: Array<String>

    // Drinking checkbox structures
    lateinit var drinkAmountTextViews: Array<AnyTextView>
    lateinit var drinkAmountCountTextViews: Array<AnyTextView>
    lateinit var drinkAmountOptions: Array<String>

    // Job checkbox structures
    private lateinit var jobViews: Array<AnyTextView>
    private lateinit var jobCountViews: Array<AnyTextView>

    // Salary checkbox structures
    private lateinit var salaryViews: Array<AnyTextView>
    private lateinit var salaryCountViews: Array<AnyTextView>

    // Religion checkbox structures
    private lateinit var religionViews: Array<AnyTextView>
    private lateinit var religionCountViews: Array<AnyTextView>

    private lateinit var checkedViews: Array<AnyTextView>
    private lateinit var checkedCountViews: Array<AnyTextView>

    /**
     * Needs binding and every lateinit view array set first, or Kotlin throws
     * UninitializedPropertyAccessException. Each group gets ps_black text and an empty summary
     * view.
     */
    fun resetForm() {
        areaIndex = 0
        binding.areaIndexView.setText("")
        ageIndex = 0
        binding.ageIndexView.setText("")
        updateCategoryColors(0)

        // 지역 리셋
        areaName = ""
        for (view in areaTextViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        for (view in areaCountTextViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        binding.areaSelectionView.setText("")

        ageText = ""
        binding.ageOptions.option1.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        binding.ageOptions.option3.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        binding.ageOptions.option2.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        binding.ageOptions.option4.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        binding.ageTextView.setText("")

        ageMin = 0
        ageMax = 0
        drinkAmountIndex = 0
        educationIndex = 0
        checkedIndex = 0
        cntIndex = 0

        // 범위 슬라이더 리셋
        binding.ageRangeBar.T(ageMin2.toFloat()).Q(ageMax2.toFloat()).d()
        // Height and weight go back to the literals 150/190 and 50/120. No field holds them, so
        // any change to these defaults must be made here.
        binding.heightRangeBar.T(150f).Q(190f).d()
        binding.weightRangeBar.T(50f).Q(120f).d()

        // 혈액 타입 리셋
        bloodTypeText = ""
        for (view in bloodTypeTextViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        for (view in bloodTypeCountTextViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        binding.bloodTypeSelectionView.setText("")

        // 흡연 여부 리셋
        category2 = ""
        for (view in smokeViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        for (view in smokeCountViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        binding.smokeSelectionView.setText("")

        // 음주 빈도 리셋
        checkedSelection = ""
        for (view in drinkCountTextViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        for (view in drinkCountCountTextViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        binding.drinkCountSelectionView.setText("")

        // 음주 양 리셋
        area = ""
        for (view in drinkAmountTextViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        for (view in drinkAmountCountTextViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        binding.drinkAmountSelectionView.setText("")

        // 학력 리셋
        drinkAmountLabel = ""
        for (view in educationTextViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        for (view in educationCountTextViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        binding.educationSelectionView.setText("")

        // 직업 리셋
        career = ""
        for (view in jobViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        for (view in jobCountViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        binding.jobSelectionView.setText("")

        // 연봉 리셋
        ageGroup = ""
        for (view in salaryViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        for (view in salaryCountViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        binding.salarySelectionView.setText("")

        // 종교 리셋
        educationSelection = ""
        for (view in religionViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        for (view in religionCountViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        binding.religionSelectionView.setText("")

        checkedText = ""
        for (view in checkedViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        for (view in checkedCountViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        binding.checkedSelectionView.setText("")

        // Runs after every field and view is cleared, so the saved state and the count request
        // both follow the empty selection.
        saveSearchState()
        requestResultCount()
    }

    fun submit()
    {
        // Saves before handing over, so the stored state matches what is applied.
        saveSearchState()
        // The cast throws if this fragment is hosted by anything but SearchTabsFragment, and also
        // when there is no parent.
        val searchTabsFragment = parentFragment as SearchTabsFragment
        // Arguments are positional and all Int or String. Swapping two of the same type still
        // compiles, so this order must match applySearchFilters exactly.
        searchTabsFragment.applySearchFilters(
            areaIndex,
            ageIndex,
            areaName,
            ageText,
            ageMin,
            ageMax,
            drinkAmountIndex,
            educationIndex,
            checkedIndex,
            cntIndex,
            bloodTypeText,
            category2,
            checkedSelection,
            area,
            drinkAmountLabel,
            career,
            ageGroup,
            educationSelection,
            checkedText
        )
    }
}
