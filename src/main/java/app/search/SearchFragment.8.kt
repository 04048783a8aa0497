package app.search

import android.view.View
import androidx.core.content.res.ResourcesCompat
import app.profile.BaseFragment
import com.peldavio.someday.R
import com.peldavio.someday.widget.AnyTextView
import app.databinding.PsSearchBindingBase

/**
 * Holds the search filter controls. Each listener updates its own selection state, recolours its
 * options, writes a summary label and then calls refreshFilters.
 */
class SearchFragment : BaseFragment() {
  
    private lateinit var binding: PsSearchBindingBase


    lateinit var checkedOptionArr: Array<String>
    lateinit var checkedCntATVArr: Array<AnyTextView>

    private lateinit var smokeCountViews: Array<AnyTextView>


    /**
     * Single-choice handler for the primary sort group. selectedIndex holds the value of the
     * chosen option (15, 20, 30, 40 or 50), or 0 when nothing is chosen.
     */
    inner class Area1OptionClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            var str = ""
            // A view matching no branch also leaves str empty, so it clears the selection just as
            // a repeat tap does.
            when {
                v === binding.searchSortPrimary.distanceOption1Layout -> {
                    // Only an option that is not already chosen sets str; a repeat tap leaves str
                    // empty, which triggers the clearing below.
                    if (selectedIndex != 15) {
                        highlightCategory(
                            binding.searchSortPrimary,
                            binding.searchSortPrimary.distanceOption1Text
                        )
                        str = binding.searchSortPrimary.distanceOption1Text.text.toString()
                        selectedIndex = 15
                    }
                }
                v === binding.searchSortPrimary.distanceOption2Layout -> {
                    if (selectedIndex != 20) {
                        highlightCategory(
                            binding.searchSortPrimary,
                            binding.searchSortPrimary.distanceOption2Text
                        )
                        str = binding.searchSortPrimary.distanceOption2Text.text.toString()
                        selectedIndex = 20
                    }
                }
                v === binding.searchSortPrimary.distanceOption3Layout -> {
                    if (selectedIndex != 30) {
                        highlightCategory(
                            binding.searchSortPrimary,
                            binding.searchSortPrimary.distanceOption3Text
                        )
                        str = binding.searchSortPrimary.distanceOption3Text.text.toString()
                        selectedIndex = 30
                    }
                }
                v === binding.searchSortPrimary.distanceOption4Layout -> {
                    if (selectedIndex != 40) {
                        highlightCategory(
                            binding.searchSortPrimary,
                            binding.searchSortPrimary.distanceOption4Text
                        )
                        str = binding.searchSortPrimary.distanceOption4Text.text.toString()
                        selectedIndex = 40
                    }
                }
                v === binding.searchSortPrimary.distanceOption5Layout -> {
                    if (selectedIndex != 50) {
                        highlightCategory(
                            binding.searchSortPrimary,
                            binding.searchSortPrimary.distanceOption5Text
                        )
                        str = binding.searchSortPrimary.distanceOption5Text.text.toString()
                        selectedIndex = 50
                    }
                }
            }
            // Runs before the clearing check, so a cleared selection blanks the label too.
            binding.searchText2.text = str

            // Tapping the selected option again clears the selection
            if (str == "") {
                selectedIndex = 0
                refreshCategoryColors(1)
            }
            refreshFilters()
        }
    }


    /**
     * Single-choice handler for the secondary sort group. It keeps its own state in selectedCount,
     * separate from the primary group, with 0 meaning nothing is chosen.
     */
    inner class Area2OptionClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            var str = ""
            when {
                v === binding.searchSortSecondary.distanceOption1Layout -> {
                    if (selectedCount != 15) {
                        highlightCategory(
                            binding.searchSortSecondary,
                            binding.searchSortSecondary.distanceOption1Text
                        )
                        str = binding.searchSortSecondary.distanceOption1Text.text.toString()
                        selectedCount = 15
                    }
                }
                v === binding.searchSortSecondary.distanceOption2Layout -> {
                    if (selectedCount != 20) {
                        highlightCategory(
                            binding.searchSortSecondary,
                            binding.searchSortSecondary.distanceOption2Text
                        )
                        str = binding.searchSortSecondary.distanceOption2Text.text.toString()
                        selectedCount = 20
                    }
                }
                v === binding.searchSortSecondary.distanceOption3Layout -> {
                    if (selectedCount != 30) {
                        highlightCategory(
                            binding.searchSortSecondary,
                            binding.searchSortSecondary.distanceOption3Text
                        )
                        str = binding.searchSortSecondary.distanceOption3Text.text.toString()
                        selectedCount = 30
                    }
                }
                v === binding.searchSortSecondary.distanceOption4Layout -> {
                    if (selectedCount != 40) {
                        highlightCategory(
                            binding.searchSortSecondary,
                            binding.searchSortSecondary.distanceOption4Text
                        )
                        str = binding.searchSortSecondary.distanceOption4Text.text.toString()
                        selectedCount = 40
                    }
                }
                v === binding.searchSortSecondary.distanceOption5Layout -> {
                    if (selectedCount != 50) {
                        highlightCategory(
                            binding.searchSortSecondary,
                            binding.searchSortSecondary.distanceOption5Text
                        )
                        str = binding.searchSortSecondary.distanceOption5Text.text.toString()
                        selectedCount = 50
                    }
                }
            }
            // Runs before the clearing check, so a cleared selection blanks the label too.
            binding.searchText4.text = str

            // Tapping the selected option again clears the selection
            if (str == "") {
                selectedCount = 0
                refreshCategoryColors(2)
            }
            refreshFilters()
        }
    }


    /**
     * Multi-choice handler. The selection is a string of concatenated view tags, and a tap adds
     * the tapped tag or removes it if already present. For example, with area "02", options 0 and
     * 2 turn blue and the label reads "<option 0>, <option 2>".
     */
    inner class Area1TagClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v == null) return

            val str_tag = v.tag.toString()


            // Toggles the tapped option's tag in the selection string
            if (!isLoading || area == "") {
            if (area.contains(str_tag)) {
                drinkAmountText = area.replace(str_tag, "")
            } else {
                drinkAmountText = area + str_tag
            }}

            // drinkAmountTextViews and drinkAmountCountTextViews are indexed by option position,
            // so both must be at least as long as drinkAmountOptions.
            for (index in drinkAmountOptions.indices) {
                // Membership is a substring test, so every tag and index must be a single
                // character; with ten or more options, index "1" would also match a selection
                // holding "10".
                if (area.contains(index.toString())) {
                    drinkAmountTextViews[index].setTextColor(
                        ResourcesCompat.getColor(resources, R.color.text_blue, null)
                    )
                    drinkAmountCountTextViews[index].setTextColor(
                        ResourcesCompat.getColor(resources, R.color.text_blue, null)
                    )
                } else {
                    drinkAmountTextViews[index].setTextColor(
                        ResourcesCompat.getColor(resources, R.color.ps_black, null)
                    )
                    drinkAmountCountTextViews[index].setTextColor(
                        ResourcesCompat.getColor(resources, R.color.ps_black, null)
                    )
                }
            }


            var checkedOptionStrs = arrayOf<String>()

            // The summary follows option index order, not tap order: tapping "2" then "0" stores
            // "20" but lists option 0 before option 2.
            for (index in drinkAmountOptions.indices) {
                if (area.contains(index.toString())) {
                    checkedOptionStrs = checkedOptionStrs + drinkAmountOptions[index]
                }
            }

            // With nothing selected this yields an empty string, which blanks the label.
            var res = checkedOptionStrs.joinToString(", ")
            binding.searchText13.text = res

            refreshFilters()
        }
    }


    /**
     * Multi-choice handler for the second group; it follows the same tag-string rules as the
     * first.
     */
    inner class Area2TagClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v == null) return

            val str_tag = v.tag.toString()

            // Toggles the tapped option's tag in the selection string
            if (!isLoading || subRegion == ""){

            if (subRegion.contains(str_tag)) {
                drinkCountLabel = subRegion.replace(str_tag, "")
            } else {
                drinkCountLabel = subRegion + str_tag
            }
            }
            // drinkCountTextViews and drinkCountCountTextViews must be at least as long as
            // drinkCountOptions, as both are indexed by option position.
            for (index in drinkCountOptions.indices) {
                if (subRegion.contains(index.toString())) {
                    drinkCountTextViews[index].setTextColor(
                        ResourcesCompat.getColor(resources, R.color.text_blue, null)
                    )
                    drinkCountCountTextViews[index].setTextColor(
                        ResourcesCompat.getColor(resources, R.color.text_blue, null)
                    )
                } else {
                    drinkCountTextViews[index].setTextColor(
                        ResourcesCompat.getColor(resources, R.color.ps_black, null)
                    )
                    drinkCountCountTextViews[index].setTextColor(
                        ResourcesCompat.getColor(resources, R.color.ps_black, null)
                    )
                }
            }


            var checkedOptionStrs = arrayOf<String>()

            for (index in drinkCountOptions.indices) {
                if (subRegion.contains(index.toString())) {
                    checkedOptionStrs = checkedOptionStrs + drinkCountOptions[index]
                }
            }

            var res = checkedOptionStrs.joinToString(", ")
            binding.searchText14.text = res

            refreshFilters()
        }
    }


    /**
     * Multi-choice handler for the third group; it follows the same tag-string rules, with
     * educationOptions supplying the summary text.
     */
    inner class Area3TagClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v == null) return

            val str_tag = v.tag.toString()

            // Toggles the tapped option's tag in the selection string
            if (!isLoading || schoolName == ""){
            if (schoolName.contains(str_tag)) {
                drinkAmountLabel = schoolName.replace(str_tag, "")
            } else {
                drinkAmountLabel = schoolName + str_tag
            }
            }

            val educationOptions = educationOptions
            val educationTextViews = educationTextViews

            // educationTextViews and educationCountTextViews must be at least as long as
            // educationOptions, as both are indexed by option position.
            for (index in educationOptions.indices) {
                if (schoolName.contains(index.toString())) {
                    educationTextViews[index].setTextColor(
                        ResourcesCompat.getColor(resources, R.color.text_blue, null)
                    )
                    educationCountTextViews[index].setTextColor(
                        ResourcesCompat.getColor(resources, R.color.text_blue, null)
                    )
                } else {
                    educationTextViews[index].setTextColor(
                        ResourcesCompat.getColor(resources, R.color.ps_black, null)
                    )
                    educationCountTextViews[index].setTextColor(
                        ResourcesCompat.getColor(resources, R.color.ps_black, null)
                    )
                }
            }


            var checkedOptionStrs = arrayOf<String>()

            for (index in educationOptions.indices) {
                if (schoolName.contains(index.toString())) {
                    checkedOptionStrs = checkedOptionStrs + educationOptions[index]
                }
            }

            var res = checkedOptionStrs.joinToString(", ")
            binding.searchText15.text = res

            refreshFilters()

        }
    }
}
