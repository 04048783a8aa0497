package app.search

import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.peldavio.someday.R
import com.peldavio.someday.widget.AnyTextView
import profile.BaseFragment

// This file shows part of the search screen class. This part holds the click listeners for the
// job, marital, checked, religion, salary and smoke filter rows, which update the filter values,
// the labels and the text colours. It uses these members declared in other parts:
// lateinit var binding
// val isLoading: Boolean
// fun refreshFilters()
// lateinit var jobOptionArr: Array<String>
// lateinit var jobATVArr: Array<AnyTextView>
// lateinit var jobCntATVArr: Array<AnyTextView>
// lateinit var checkedOptionArr: Array<String>
// lateinit var checkedCntATVArr: Array<AnyTextView>
// lateinit var religionOptionArr: Array<String>
// lateinit var religionATVArr: Array<AnyTextView>
// lateinit var religionCntATVArr: Array<AnyTextView>
// lateinit var salaryOptionArr: Array<String>
// lateinit var salaryATVArr: Array<AnyTextView>
// lateinit var salaryCntATVArr: Array<AnyTextView>
// lateinit var smokeOptionArr: Array<String>
// lateinit var smokeATVArr: Array<AnyTextView>
// lateinit var smokeCntATVArr: Array<AnyTextView>
// fun getFilterCode(): String
// fun setFilterCode(value: String)
// fun getAgeGroup(): String
// fun setAgeGroup(value: String)
// fun getCareer(): String
// fun getRank(): String
// fun getSortType(): String
// fun getCategory2(): String
// fun setEducationText(value: String)
// fun setEducationLabel(value: String)
// fun setEducationValue(value: String)
// fun setDrinkCountText(value: String)
class SearchFragment : BaseFragment() {
    /**
     * Sets the loop bound in CheckedClickListener, so checkedCntATVArr and checkedOptionArr must
     * be at least this long or indexing throws.
     */
    private lateinit var checkedATVArr: Array<AnyTextView>
    lateinit var optionArr: Array<String>
    lateinit var optionATVArr: Array<AnyTextView>
    private var lastCheckedIndex = -1

    /**
     * Job filter: the selection is a string of option-index digits, and each click toggles the
     * digit in the clicked view's tag.
     */
    inner class JobClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null) {
                // The tag must be a single digit matching a position in jobOptionArr, or no row
                // will ever be coloured or labelled for it.
                val clickPosition = v.tag.toString()

                // While loading, a click only changes the value when it is still empty. Otherwise
                // the value is left as is and the colours and label are just redrawn from it.
                if (!isLoading || getCareer() == "") {
                    // A digit already present is removed and a new one is appended. For example,
                    // "13" with tag "1" gives "3", and "3" with tag "0" gives "30".
                    if (getCareer().contains(clickPosition))
                        setEducationText(getCareer().replace(clickPosition, ""))
                    else
                        setEducationText(getCareer() + clickPosition)
                }

                // jobATVArr and jobCntATVArr are indexed up to jobOptionArr.size, so all three
                // arrays must have the same length.
                val optionLength = jobOptionArr.size
                for (i in 0 until optionLength) {
                    if (getCareer().contains(i.toString())) {
                        jobATVArr[i].setTextColor(
                            ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null)
                        )
                        jobCntATVArr[i].setTextColor(
                            ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null)
                        )
                    } else {
                        jobATVArr[i].setTextColor(
                            ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null)
                        )
                        jobCntATVArr[i].setTextColor(
                            ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null)
                        )
                    }
                }

                // The label follows option order, not click order: a value of "20" shows
                // jobOptionArr[0], then jobOptionArr[2].
                var tmp = emptyArray<String>()
                for (i in jobOptionArr.indices) {
                    if (getCareer().contains(i.toString())) {
                        tmp = tmp.plus(jobOptionArr[i])
                    }
                }

                // An empty selection joins to "", which clears the label.
                binding.searchText17.setText(tmp.joinToString(", "))

                // Runs last, so it sees the value and label already updated.
                refreshFilters()
            }
        }
    }

    /**
     * Marital filter: it uses the clicked view's identity instead of a tag. The first-marriage
     * layout toggles "0", and any other view toggles "1".
     */
    inner class MaritalClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // The same loading rule as the other filters applies: while loading, only an empty
            // value is changed.
            if (!isLoading || getRank() == "") {
                if (v == binding.searchLifestyle.firstMarriageLayout) { // 초혼
                    if (getRank().contains("0"))
                        setEducationLabel(getRank().replace("0", ""))
                    else
                        setEducationLabel(getRank()+"0")
                } else { // 재혼
                    if (getRank().contains("1"))
                        setEducationLabel(getRank().replace("1", ""))
                    else
                        setEducationLabel(getRank()+"1")
                }
            }

            // All four texts are reset to black first, so the branch below only has to turn the
            // selected ones blue.
            binding.searchLifestyle.firstMarriageATV.setTextColor(
                ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null)
            )
            binding.searchLifestyle.remarriageATV.setTextColor(
                ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null)
            )
            binding.searchLifestyle.firstMarriageCntATV.setTextColor(
                ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null)
            )
            binding.searchLifestyle.remarriageCntATV.setTextColor(
                ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null)
            )

            // Only "", "0" and "1" are matched exactly. Any other value, such as "01" or "10",
            // falls to the else branch and shows both options.
            when {
                getRank() == "" -> binding.searchText18.setText("")
                getRank() == "0" -> {
                    binding.searchText18.text = "초혼"
                    binding.searchLifestyle.firstMarriageATV.setTextColor(
                        ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null)
                    )
                    binding.searchLifestyle.firstMarriageCntATV.setTextColor(
                        ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null)
                    )
                }
                getRank() == "1" -> {
                    binding.searchText18.text = "재혼"
                    binding.searchLifestyle.remarriageATV.setTextColor(
                        ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null)
                    )
                    binding.searchLifestyle.remarriageCntATV.setTextColor(
                        ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null)
                    )
                }
                else -> {
                    binding.searchText18.text = "초혼, 재혼"
                    binding.searchLifestyle.firstMarriageATV.setTextColor(
                        ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null)
                    )
                    binding.searchLifestyle.firstMarriageCntATV.setTextColor(
                        ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null)
                    )
                    binding.searchLifestyle.remarriageATV.setTextColor(
                        ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null)
                    )
                    binding.searchLifestyle.remarriageCntATV.setTextColor(
                        ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null)
                    )
                }
            }
            refreshFilters()
        }
    }

    /**
     * Checked filter: it uses the same digit-toggle scheme as the job filter, stored through
     * setEducationValue and read with getSortType.
     */
    inner class CheckedClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null) {
                val clickPosition = v.tag.toString()

                if (!isLoading || getSortType() == "" ) {
                    if (getSortType().contains(clickPosition)) setEducationValue(getSortType().replace(clickPosition, ""))
                    else setEducationValue(getSortType()+clickPosition)
                }

                // The bound comes from checkedATVArr, not checkedOptionArr. The option array must
                // still cover every index used here.
                val optionLength = checkedATVArr.size
                for (i in 0 until optionLength) {
                    if (getSortType().contains(i.toString())) {
                        checkedATVArr[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null))
                        checkedCntATVArr[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null))
                    } else {
                        checkedATVArr[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null))
                        checkedCntATVArr[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null))
                    }
                }

                var tmp = emptyArray<String>()
                for (i in 0 until checkedATVArr.size) {
                    if (getSortType().contains(i.toString())) {
                        tmp = tmp.plus(checkedOptionArr[i])
                    }
                }

                binding.searchText12.setText(tmp.joinToString(", "))

                refreshFilters()
            }
        }
    }

    /**
     * Religion filter: each click toggles the tag digit in the filter code. Rows and the label are
     * rebuilt from religionOptionArr order.
     */
    inner class ReligionClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null) {
                val clickPosition = v.tag.toString()

                if (!isLoading || getFilterCode() == "") {
                    if (getFilterCode().contains(clickPosition))
                        setFilterCode(getFilterCode().replace(clickPosition, ""))
                    else
                        setFilterCode(getFilterCode()+clickPosition)
                }

                val optionLength = religionOptionArr.size
                for (i in 0 until optionLength) {
                    if (getFilterCode().contains(i.toString())) {
                        religionATVArr[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null))
                        religionCntATVArr[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null))
                    } else {
                        religionATVArr[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null))
                        religionCntATVArr[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null))
                    }
                }

                var tmp = emptyArray<String>()
                for (i in religionOptionArr.indices) {
                    if (getFilterCode().contains(i.toString())) {
                        tmp = tmp.plus(religionOptionArr[i])
                    }
                }

                binding.searchText19.setText(tmp.joinToString(", "))

                refreshFilters()
            }
        }
    }

    /**
     * Salary filter: unlike the others, it allows only one selection at a time.
     */
    inner class SalaryClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null) {
                val tag = v.tag.toString()

                if (!isLoading || getAgeGroup() == "") {
                    // Clicking the selected option clears it, and clicking any other option
                    // replaces it. For example, "2" with tag "2" gives "", and "1" with tag "2"
                    // gives "2".
                    setAgeGroup(
                        if (getAgeGroup().contains(tag)) ""
                        else tag
                    )
                }

                val optionLength = salaryOptionArr.size
                for (i in 0 until optionLength) {
                    if (getAgeGroup().contains(i.toString())) {
                        salaryATVArr[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null))
                        salaryCntATVArr[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null))
                    } else {
                        salaryATVArr[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null))
                        salaryCntATVArr[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null))
                    }
                }

                var tmp = emptyArray<String>()
                for (i in salaryOptionArr.indices) {
                    if (getAgeGroup().contains(i.toString())) {
                        tmp = tmp.plus(salaryOptionArr[i])
                    }
                }

                binding.searchText20.setText(tmp.joinToString(", "))

                refreshFilters()
            }
        }
    }

    /**
     * Smoke filter: it uses the digit-toggle scheme, written through setDrinkCountText and read
     * with getCategory2.
     */
    inner class SmokeClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null) {
                val position = v.tag.toString()

                if (!isLoading || getCategory2() == "") {
                    if (getCategory2().contains(position)) {
                        setDrinkCountText(getCategory2().replace(position, ""))
                    } else {
                        setDrinkCountText(getCategory2() + position)
                    }
                }

                // Both loops are bound by smokeATVArr, so smokeCntATVArr and smokeOptionArr must
                // be at least this long.
                val smokeLength = smokeATVArr.size
                for (i in 0 until smokeLength) {
                    if (getCategory2().contains(i.toString())) {
                        smokeATVArr[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null))
                        smokeCntATVArr[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null))
                    } else {
                        smokeATVArr[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null))
                        smokeCntATVArr[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null))
                    }
                }

                var tmp = emptyArray<String>()
                for (i in smokeATVArr.indices) {
                    if (getCategory2().contains(i.toString())) {
                        tmp = tmp.plus(smokeOptionArr[i])
                    }
                }

                binding.searchText21.setText(tmp.joinToString(", "))

                refreshFilters()
            }
        }
    }
}
