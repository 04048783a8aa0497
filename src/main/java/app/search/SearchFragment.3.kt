package app.search

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import app.databinding.PsSearchBindingBase
import app.profile.BaseFragment
import app.remote.ApiClient
import app.remote.ApiService
import app.util.AppUtils
import app.util.SomeDayPrefs
import com.peldavio.someday.R
import com.peldavio.someday.widget.AnyTextView
import org.json.JSONException
import org.json.JSONObject

class SearchFragment : BaseFragment() {

    private lateinit var binding: PsSearchBindingBase

    private var areaIndex = 0
    private var ageIndex = 0
    private var ageText = ""
    private var areaName = ""
    private var ageMin = 0
    private var ageMax = 0
    private var drinkAmountIndex = 0
    private var educationIndex = 0
    private var checkedIndex = 0
    private var cntIndex = 0
    private var bloodTypeText = ""
    private var category2 = ""
    private var checkedSelection = ""
    private var area = ""
    private var drinkAmountLabel = ""
    private var career = ""
    private var ageGroup = ""
    private var educationSelection = ""
    private var checkedText = ""
    private var isInitialized = false
    private lateinit var optionNames: Array<String>
    private lateinit var educationValues: Array<String>
    private lateinit var selectedItems: ArrayList<Any>
    private var lastCheckedIndex = -1

    lateinit var checkedOptionArr: Array<String>
    lateinit var checkedCntATVArr: Array<AnyTextView>
    lateinit var checkedValues: Array<String>
    private lateinit var categoryLayouts: Array<LinearLayout>
    private lateinit var arrowImages: Array<ImageView>
    private lateinit var smokeViews: Array<AnyTextView>
    private lateinit var smokeCountViews: Array<AnyTextView>

    private var firstCount = 0
    private var secondCount = 0

    /**
     * Writes every filter field under the keys ps_search_1 to ps_search_19, in field order; a
     * key's number fixes which field it holds, so renumbering breaks values already stored.
     * Nothing is saved if hostActivity is null, and apply() commits in the background.
     */
    private fun saveSearchState() {
        val prefs: SharedPreferences? = hostActivity?.getSharedPreferences(
            "SomeDay_Prefs", Context.MODE_PRIVATE
        )
        val editor: SharedPreferences.Editor? = prefs?.edit()
        editor?.run {
            putInt("ps_search_1", areaIndex)
            putInt("ps_search_2", ageIndex)
            putString("ps_search_3", areaName)
            putString("ps_search_4", ageText)
            putInt("ps_search_5", ageMin)
            putInt("ps_search_6", ageMax)
            putInt("ps_search_7", drinkAmountIndex)
            putInt("ps_search_8", educationIndex)
            putInt("ps_search_9", checkedIndex)
            putInt("ps_search_10", cntIndex)
            putString("ps_search_11", bloodTypeText)
            putString("ps_search_12", category2)
            putString("ps_search_13", checkedSelection)
            putString("ps_search_14", area)
            putString("ps_search_15", drinkAmountLabel)
            putString("ps_search_16", career)
            putString("ps_search_17", ageGroup)
            putString("ps_search_18", educationSelection)
            putString("ps_search_19", checkedText)
            apply()
        }
    }

    private fun requestResultCount() {
        // Once isInitialized is set, no count request goes out.
        if (isInitialized) return

        val apiService = ApiClient.getClient().create(ApiService::class.java)
        // Each string parsed to an Int is sent as a number only when it is exactly one character
        // long, for example "3" becomes 3. An empty or longer value sends -1.
        val call = apiService.searchPartnersFilter(
            "search/result_count",
            SomeDayPrefs.getUserNo(hostActivity).toString(),
            areaIndex,
            ageIndex,
            areaName,
            if (ageText.length == 1) ageText.toInt() else -1,
            ageMin,
            ageMax,
            drinkAmountIndex,
            educationIndex,
            checkedIndex,
            cntIndex,
            bloodTypeText,
            if (category2.length == 1) category2.toInt() else -1,
            checkedSelection,
            area,
            drinkAmountLabel,
            career,
            if (ageGroup.length == 1) ageGroup.toInt() else -1,
            educationSelection,
            if (checkedText.length == 1) checkedText.toInt() else -1,
            1
        )
        // StatsCallback is tagged with the same "search/result_count" path passed to
        // getSearchResultCount.
        call.enqueue(StatsCallback("search/result_count", this, hostActivity))
    }

    /**
     * Keeps at most one option panel open: every visible layout other than the given panel is
     * hidden. Every other arrow is reset to point down, and only the given arrow reflects isOpen.
     */
    private fun updateOptionPanels(panel: View, arrow: View, isOpen: Boolean) {
        for (layout in categoryLayouts) {
            if (panel != layout && layout.visibility == View.VISIBLE) {
                layout.visibility = View.GONE
            }
        }
        for (arrowView in arrowImages) {
            if (arrowView == arrow) {
                arrowView.setImageResource(
                    if (isOpen) R.drawable.arrow_grey_up else R.drawable.arrow_grey_down
                )
            } else {
                arrowView.setImageResource(R.drawable.arrow_grey_down)
            }
        }
    }

    /**
     * Visibility is switched before updateOptionPanels runs, so isOpen matches the panel's new
     * state. The panel itself is skipped by the hide loop, so it is not closed again.
     */
    fun View.toggleOptionView(arrowView: View) {
        if (visibility == View.VISIBLE) {
            visibility = View.GONE
            updateOptionPanels(this, arrowView, false)
        } else {
            visibility = View.VISIBLE
            updateOptionPanels(this, arrowView, true)
        }
    }

    /**
     * Returns areaName, the value saved under ps_search_3.
     */
    fun getKeyword(): String {
        return areaName
    }

    fun getSortKey(): String {
        return bloodTypeText
    }

    fun getArea(): String {
        return area
    }

    fun getSubRegion(): String {
        return checkedSelection
    }

    fun getSchoolName(): String {
        return drinkAmountLabel
    }

    fun getCareer(): String {
        return career
    }

    fun getCategory2(): String {
        return category2
    }

    fun getSortType(): String {
        return checkedText
    }

    fun getRank(): String {
        return ageText
    }

    /**
     * Category 0 resets both rows to ps_black, 1 only the first row, 2 only the second row. Any
     * other value changes nothing. Text and count views are paired by index, so both arrays of a
     * row must list options in the same order.
     */
    private fun updateCategoryColors(category: Int) {
        val primarySorts = arrayOf(
            binding.LLCategoryArea1Row.distanceOption1Text,
            binding.LLCategoryArea1Row.distanceOption2Text,
            binding.LLCategoryArea1Row.distanceOption3Text,
            binding.LLCategoryArea1Row.distanceOption4Text,
            binding.LLCategoryArea1Row.distanceOption5Text
        )
        val primaryCounts = arrayOf(
            binding.LLCategoryArea1Row.distanceOption1Count,
            binding.LLCategoryArea1Row.distanceOption2Count,
            binding.LLCategoryArea1Row.distanceOption3Count,
            binding.LLCategoryArea1Row.distanceOption4Count,
            binding.LLCategoryArea1Row.distanceOption5Count
        )
        if (category == 0 || category == 1) {
            for ((index, view) in primarySorts.withIndex()) {
                view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
                primaryCounts[index].setTextColor(
                    ResourcesCompat.getColor(resources, R.color.ps_black, null)
                )
            }
        }
        val secondarySorts = arrayOf(
            binding.LLCategoryArea2Row.distanceOption1Text,
            binding.LLCategoryArea2Row.distanceOption2Text,
            binding.LLCategoryArea2Row.distanceOption3Text,
            binding.LLCategoryArea2Row.distanceOption4Text,
            binding.LLCategoryArea2Row.distanceOption5Text
        )
        val secondaryCounts = arrayOf(
            binding.LLCategoryArea2Row.distanceOption1Count,
            binding.LLCategoryArea2Row.distanceOption2Count,
            binding.LLCategoryArea2Row.distanceOption3Count,
            binding.LLCategoryArea2Row.distanceOption4Count,
            binding.LLCategoryArea2Row.distanceOption5Count
        )
        if (category == 0 || category == 2) {
            for ((index, view) in secondarySorts.withIndex()) {
                view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
                secondaryCounts[index].setTextColor(
                    ResourcesCompat.getColor(resources, R.color.ps_black, null)
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PsSearchBindingBase.inflate(inflater, container, false)
        selectedItems = ArrayList()
        // -1 means no option is checked yet. It is reset on every view creation, because the
        // fragment instance can outlive its view.
        lastCheckedIndex = -1

        loadInitialData()

        // Runs only when record 71 is non-null. Its valueText is parsed as JSON, and each of the
        // three optional sections styles one text view; a missing section leaves its view
        // unchanged.
        viewModel.getTextRecord(71).observe(viewLifecycleOwner, FunctionObserver { record ->
            if (record != null) {
                try {
                    val json = JSONObject(record.valueText)
                    val searchInfo = json.optJSONObject("ps_search_info")
                    val searchInfo2 = json.optJSONObject("ps_search_info_2")
                    val titleAge = json.optJSONObject("ps_title_age")

                    if (searchInfo != null) {
                        val text = searchInfo.optString("text")
                        val spannable = SpannableStringBuilder(text)

                        // Color spans are added before bold spans, so a phrase listed in both
                        // arrays ends up colored and bold. The color_arr_2nd_match entries color
                        // the second occurrence of a phrase, which serves text that repeats it.
                        val colorArr = searchInfo.optJSONArray("color_arr")
                        val colorCount = colorArr.length()
                        repeat(colorCount) { index ->
                            val colorText = colorArr.optString(index)
                            AppUtils.setColorSpanByHex(spannable, text, colorText, "#ff0000")
                        }

                        val secondMatchArr = searchInfo.optJSONArray("color_arr_2nd_match")
                        val secondMatchCount = secondMatchArr.length()
                        repeat(secondMatchCount) { index ->
                            val colorText = secondMatchArr.optString(index)
                            AppUtils.setSecondOccurrenceColorSpan(spannable, text, colorText, "#ff0000")
                        }

                        val boldArr = searchInfo.optJSONArray("bold_arr")
                        val boldCount = boldArr.length()
                        repeat(boldCount) { index ->
                            val boldText = boldArr.optString(index)
                            AppUtils.setFontSpan(hostActivity, spannable, text, boldText, AppUtils.fontStyleBold)
                        }

                        binding.searchText8.setText(spannable)
                    }

                    if (searchInfo2 != null) {
                        val text = searchInfo2.optString("text")
                        val spannable = SpannableStringBuilder(text)

                        val colorArr = searchInfo2.optJSONArray("color_arr")
                        val colorCount = colorArr.length()
                        repeat(colorCount) { index ->
                            val colorText = colorArr.optString(index)
                            AppUtils.setColorSpanByHex(spannable, text, colorText, "#ff0000")
                        }

                        val secondMatchArr = searchInfo2.optJSONArray("color_arr_2nd_match")
                        val secondMatchCount = secondMatchArr.length()
                        repeat(secondMatchCount) { index ->
                            val colorText = secondMatchArr.optString(index)
                            AppUtils.setSecondOccurrenceColorSpan(spannable, text, colorText, "#ff0000")
                        }

                        val boldArr = searchInfo2.optJSONArray("bold_arr")
                        val boldCount = boldArr.length()
                        repeat(boldCount) { index ->
                            val boldText = boldArr.optString(index)
                            AppUtils.setFontSpan(hostActivity, spannable, text, boldText, AppUtils.fontStyleBold)
                        }

                        binding.searchText9.setText(spannable)
                    }

                    // The title spans only mark phrases with the light font; no colors are applied
                    // here.
                    if (titleAge != null) {
                        val title = titleAge.optString("title")
                        val spannable = SpannableStringBuilder(title)

                        val lightArr = titleAge.optJSONArray("light_arr")
                        val lightCount = lightArr.length()
                        repeat(lightCount) { index ->
                            val lightText = lightArr.optString(index)
                            AppUtils.setFontSpan(hostActivity, spannable, title, lightText, AppUtils.fontStyleLight)
                        }

                        binding.searchText22.setText(spannable)
                    }
                } catch (e: JSONException) {
                    // Silently ignore
                }
            }
        })

        return binding.root
    }

    /**
     * Each call moves one unit from the second count to the first, and both can go below zero. The
     * "%,d" format groups digits, so 1234 is shown as "(1,234명)".
     */
    fun updateCounts() {
        firstCount++
        secondCount--
        binding.searchInterest.firstCountText.text =
            "(" + String.format("%,d", firstCount) + "명" + ")"
        binding.searchInterest.secondCountText.text =
            "(" + String.format("%,d", secondCount) + "명" + ")"
        // Only checkedText "0" or "1" updates the tab, with the first or second count
        // respectively. Both branches cast parentFragment, so this fragment must sit inside a
        // SearchTabsFragment.
        when (checkedText) {
            "0" -> (parentFragment as SearchTabsFragment).selectMainTab(firstCount)
            "1" -> (parentFragment as SearchTabsFragment).selectMainTab(secondCount)
        }
    }
}
