package app.search

import android.view.View
import androidx.core.content.res.ResourcesCompat
import app.databinding.DistanceOptionsBaseBinding
import app.databinding.PsSearchBindingBase
import app.profile.BaseFragment
import com.peldavio.someday.R
import com.peldavio.someday.widget.AnyTextView

class SearchFragment: BaseFragment() {
    private lateinit var binding: PsSearchBindingBase

    var areaIndex = 0
    var ageIndex = 0

    var areaName = ""
    var ageText = ""

    lateinit var areaTextViews: Array<AnyTextView>
    lateinit var areaCountTextViews: Array<AnyTextView>
    lateinit var areaNames: Array<String>
    var bloodTypeText = ""

    lateinit var bloodTypeTextViews: Array<AnyTextView>
    lateinit var bloodTypeCountTextViews: Array<AnyTextView>
    lateinit var bloodTypeOptions: Array<String>
    private lateinit var optionTextViews: Array<AnyTextView>
    lateinit var drinkCountTextViews: Array<AnyTextView>
    lateinit var drinkCountCountTextViews : Array<AnyTextView>
    lateinit var checkedOptionArr : Array<String>
    lateinit var drinkAmountTextViews : Array<AnyTextView>
    var category2 = ""
    var checkedSelection = ""

    var area = ""
    var career = ""
    var checkedText = ""

    inner class BloodTypeClickListener: View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null) {
                val tag: String = v.tag.toString()

                // Toggling is skipped while isLoading is set, unless sortKey is still empty.
                if (!isLoading || sortKey == "") {
                    //이미 포함되어있을 때
                    if (sortKey.contains(tag, false)) { //제거를 해야함
                        // replace drops every occurrence of the tag, and contains matches
                        // substrings, so each tag must not appear inside another.
                        bloodTypeText = sortKey.replace(tag, "")
                    } else {
                        bloodTypeText = sortKey + tag
                    }
                }

                // Each blood type is matched by its index digit in sortKey, so the view arrays
                // need at least four entries in that order.
                for (i in 0 until 4) {
                    if (sortKey.contains(i.toString(), false)) {
                        bloodTypeTextViews[i].setTextColor(
                            ResourcesCompat.getColor(
                                resources, R.color.text_blue, null
                            )
                        )
                        bloodTypeCountTextViews[i].setTextColor(
                            ResourcesCompat.getColor(
                                resources, R.color.text_blue, null
                            )
                        )
                    } else {
                        bloodTypeTextViews[i].setTextColor(
                            ResourcesCompat.getColor(
                                resources, R.color.ps_black, null
                            )
                        )
                        bloodTypeCountTextViews[i].setTextColor(
                            ResourcesCompat.getColor(
                                resources, R.color.ps_black, null
                            )
                        )
                    }
                }
                var result = emptyArray<String>()

                // Labels follow index order, not click order. For example, sortKey "20" gives
                // "bloodTypeOptions[0], bloodTypeOptions[2]".
                for (i in 0 until 4) {
                    if (sortKey.contains(i.toString(), false)) {
                        result += "${bloodTypeOptions[i]}"
                    }
                }
                val value = result.joinToString(", ")
                binding.searchText7.text = value
            }

            // This runs even when v is null, so the filters still refresh.
            refreshFilters()
        }
    }


    var drinkAmountLabel = ""
    lateinit var checkedCntATVArr  : Array<AnyTextView>
    lateinit var drinkAmountOptions: Array<String>
    lateinit var educationTextViews: Array<AnyTextView>
    lateinit var educationCountTextViews: Array<AnyTextView>

    lateinit var checkedValues: Array<String>

    /**
     * v is matched by reference against the five option text views. If v is none of them, every
     * option and count is painted black.
     */
    fun highlightCategory(category: DistanceOptionsBaseBinding, v: View){
        val secondaryTitle = binding.searchSortSecondary.titleText
        val primaryTitle = binding.searchSortPrimary.titleText

        val distanceOptions = arrayOf(
            category.distanceOption1Text,
            category.distanceOption2Text,
            category.distanceOption3Text,
            category.distanceOption4Text,
            category.distanceOption5Text
        )

        val countOptions = arrayOf(
            category.distanceOption1Count,
            category.distanceOption2Count,
            category.distanceOption3Count,
            category.distanceOption4Count,
            category.distanceOption5Count
        )

        // Count views share the option's index, so each text stays paired with its count.
        for((index, value) in distanceOptions.withIndex()){
            if(value==v){
                value.setTextColor(ResourcesCompat.getColor(resources, R.color.text_blue, null))
                countOptions[index].setTextColor(ResourcesCompat.getColor(resources, R.color.text_blue, null))
            }else{
                value.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
                countOptions[index].setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
            }
        }
    }

    inner class AreaClickListener: View.OnClickListener {
        override fun onClick(v: View?) {

            if (v != null) {
                val tag: String = v.tag.toString()

                if (!isLoading || keyword == "") {
                    //이미 포함되어있을 때
                    if (keyword.contains(tag, false)) { //제거를 해야함
                        areaName = keyword.replace(tag, "")
                    } else {
                        areaName = keyword + tag
                    }
                }
            }

            // 선택된 지역은 파란색, 나머지는 검은색으로 표시
            var actionTag = 0
            // actionTag is the position in getAreaLayouts(), so areaTextViews and
            // areaCountTextViews must line up with the layout order.
            for (key in getAreaLayouts()) {
                var selected = false
                // The check does not depend on alphabet. If getAlphabetLetters() is empty,
                // selected stays false and the row goes black.
                for (alphabet in getAlphabetLetters()) {
                    if (keyword.contains(key.tag.toString(), false)) {
                        areaTextViews[actionTag].setTextColor(
                            ResourcesCompat.getColor(
                                resources, R.color.text_blue, null
                            )
                        )
                        areaCountTextViews[actionTag].setTextColor(
                            ResourcesCompat.getColor(
                                resources, R.color.text_blue, null
                            )
                        )
                        selected = true
                        break
                    }
                }
                if (!selected) {
                    areaTextViews[actionTag].setTextColor(
                        ResourcesCompat.getColor(
                            resources, R.color.ps_black, null
                        )
                    )
                    areaCountTextViews[actionTag].setTextColor(
                        ResourcesCompat.getColor(
                            resources, R.color.ps_black, null
                        )
                    )
                }
                actionTag += 1
            }

            var result = emptyArray<String>()

            var index = 0
            // index walks getAlphabetLetters() in step, so areaNames needs at least as many
            // entries as there are letters.
            for (alphabet in getAlphabetLetters()) {
                if (keyword.contains(alphabet, false)) {
                    result += "${areaNames[index]}"
                }
                index += 1
            }
            val value = result.joinToString(", ")
            binding.searchText6.text = value

            // This runs even when v is null, so the filters still refresh.
            refreshFilters()
        }
    }

}
