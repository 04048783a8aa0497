/*
 * Drives a partner-search filter screen: collapsible option panels hold multi-choice rows, two
 * single-choice sort groups and three range sliders, and each change asks the server how many
 * members match. The choices live in fields of this fragment, mostly strings of tag characters
 * that the click listeners toggle and then use to recolour rows and rebuild a summary label, while
 * the sliders write numeric bounds. requestResultCount sends those fields and sets isLoading, and
 * StatsCallback fills the count labels from the reply and passes the total to the parent
 * SearchTabsFragment. onViewCreated must build the view arrays and listeners before
 * restoreSavedFilters replays saved choices as clicks under the isInitialized guard, and one count
 * request follows. saveSearchState writes the same fields back, and resetForm and submit both call
 * it.
 */
package app.search

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import app.databinding.DistanceOptionsBaseBinding
import app.databinding.PsSearchBindingBase
import app.profile.BaseFragment
import app.remote.ApiCallback
import app.remote.ApiClient
import app.remote.ApiService
import app.util.AppUtils
import app.util.DialogHelper
import app.text.TextRecord
import app.util.SomeDayPrefs
import com.peldavio.someday.R
import com.peldavio.someday.activity.MainActivity
import com.peldavio.someday.widget.AnyTextView
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call

class SearchFragment : BaseFragment() {
    /**
     * Inner so the callback can reach the fragment's binding and parent. Each category array fills
     * the count labels of one panel in order: index i goes to the panel's i-th count label.
     */
    inner class StatsCallback(tag: String, activity: Activity) : ApiCallback(activity, tag) {
        /**
         * A failed request clears isLoading just as a success does, so the listeners go back to
         * toggling non-empty choices. The count labels keep whatever numbers the last successful
         * reply wrote.
         */
        override fun onFailure(call: Call<com.google.gson.JsonObject>, x: Throwable) {
            super.onFailure(call, x)
            resetDismissTimer()
            isLoading = false
        }

        /**
         * Each category is read with optJSONArray and then optInt, so a missing index inside an
         * array gives 0. A missing array makes the safe call pass null, and %,d then prints the
         * text null. With a locale that groups by commas, 12345 shows as (12,345명).
         */
        public override fun onSuccess(result: JSONObject) {
            super.onSuccess(result)
            resetDismissTimer()
            // Clearing isLoading here lets the click listeners toggle choices that already hold a
            // value.
            isLoading = false
            // count is the total for the current filters and goes to selectMainTab at the end of
            // this method. It is 0 when the key is absent.
            val count = result.optInt("count", 0)

            // Index 0 of the array fills option 1 and index 4 fills option 5.
            // Area1OptionClickListener maps the same five rows to the values 15, 20, 30, 40 and
            // 50.
            val km = result.optJSONArray("km_from_sub_area_1")
            binding.searchSortPrimary.distanceOption1Count.text =
                    "(" + String.format("%,d", km?.optInt(0)) + "명)"
            binding.searchSortPrimary.distanceOption2Count.text =
                    "(" + String.format("%,d", km?.optInt(1)) + "명)"
            binding.searchSortPrimary.distanceOption3Count.text =
                    "(" + String.format("%,d", km?.optInt(2)) + "명)"
            binding.searchSortPrimary.distanceOption4Count.text =
                    "(" + String.format("%,d", km?.optInt(3)) + "명)"
            binding.searchSortPrimary.distanceOption5Count.text =
                    "(" + String.format("%,d", km?.optInt(4)) + "명)"

            // The secondary sort group uses the same five-slot layout, and
            // Area2OptionClickListener maps it to ageIndex.
            val km2 = result.optJSONArray("km_from_sub_area_2")
            binding.searchSortSecondary.distanceOption1Count.text =
                    "(" + String.format("%,d", km2?.optInt(0)) + "명)"
            binding.searchSortSecondary.distanceOption2Count.text =
                    "(" + String.format("%,d", km2?.optInt(1)) + "명)"
            binding.searchSortSecondary.distanceOption3Count.text =
                    "(" + String.format("%,d", km2?.optInt(2)) + "명)"
            binding.searchSortSecondary.distanceOption4Count.text =
                    "(" + String.format("%,d", km2?.optInt(3)) + "명)"
            binding.searchSortSecondary.distanceOption5Count.text =
                    "(" + String.format("%,d", km2?.optInt(4)) + "명)"

            val area = result.optJSONArray("area")
            // area counts start at index 1
            var index = 1
            // countViews() returns areaCountTextViews, which has 17 labels in row order. area[1]
            // lands on the first row and area[17] on the last, and area[0] is never read.
            for (tv in countViews()) {
                tv.text = "(" + String.format("%,d", area?.optInt(index++)) + "명)"
            }

            // Index 0 and index 1 match llMarriage0 and llMarriage1, the two rows that
            // MaritalClickListener tells apart.
            val marriage = result.optJSONArray("marriage")
            binding.searchLifestyle.atvMarriage0Cnt.text =
                    "(" + String.format("%,d", marriage?.optInt(0)) + "명)"
            binding.searchLifestyle.atvMarriage1Cnt.text =
                    "(" + String.format("%,d", marriage?.optInt(1)) + "명)"

            // In this array and the ones below, index i matches the row whose tag is i, which is
            // the digit the listeners store in the filter strings.
            val blood = result.optJSONArray("blood_type")
            binding.searchOption.bloodType0Count.text =
                    "(" + String.format("%,d", blood?.optInt(0)) + "명)"
            binding.searchOption.bloodType1Count.text =
                    "(" + String.format("%,d", blood?.optInt(1)) + "명)"
            binding.searchOption.bloodType2Count.text =
                    "(" + String.format("%,d", blood?.optInt(2)) + "명)"
            binding.searchOption.bloodType3Count.text =
                    "(" + String.format("%,d", blood?.optInt(3)) + "명)"

            val smoke = result.optJSONArray("smoke")
            binding.searchSmokePanel.smoke0Count.text =
                    "(" + String.format("%,d", smoke?.optInt(0)) + "명)"
            binding.searchSmokePanel.smoke1Count.text =
                    "(" + String.format("%,d", smoke?.optInt(1)) + "명)"

            // drinking_count fills the searchTag rows, which are the drinkCountLLArr rows toggled
            // by Area2TagClickListener.
            val drink = result.optJSONArray("drinking_count")
            binding.searchTag.distanceOption1Count.text =
                    "(" + String.format("%,d", drink?.optInt(0)) + "명)"
            binding.searchTag.distanceOption2Count.text =
                    "(" + String.format("%,d", drink?.optInt(1)) + "명)"
            binding.searchTag.distanceOption3Count.text =
                    "(" + String.format("%,d", drink?.optInt(2)) + "명)"
            binding.searchTag.distanceOption4Count.text =
                    "(" + String.format("%,d", drink?.optInt(3)) + "명)"
            binding.searchTag.distanceOption5Count.text =
                    "(" + String.format("%,d", drink?.optInt(4)) + "명)"

            // drinking_amount has six slots, one for each drinkAmountLLArr row in tag order.
            val drinkamount = result.optJSONArray("drinking_amount")
            binding.searchCategory.drinkAmount0Count.text =
                    "(" + String.format("%,d", drinkamount?.optInt(0)) + "명)"
            binding.searchCategory.drinkAmount1Count.text =
                    "(" + String.format("%,d", drinkamount?.optInt(1)) + "명)"
            binding.searchCategory.drinkAmount2Count.text =
                    "(" + String.format("%,d", drinkamount?.optInt(2)) + "명)"
            binding.searchCategory.drinkAmount3Count.text =
                    "(" + String.format("%,d", drinkamount?.optInt(3)) + "명)"
            binding.searchCategory.drinkAmount4Count.text =
                    "(" + String.format("%,d", drinkamount?.optInt(4)) + "명)"
            binding.searchCategory.drinkAmount5Count.text =
                    "(" + String.format("%,d", drinkamount?.optInt(5)) + "명)"

            // academic_ability fills the five education rows toggled by Area3TagClickListener.
            val edu = result.optJSONArray("academic_ability")
            binding.searchHeader.ATVEducation0Cnt.text =
                    "(" + String.format("%,d", edu?.optInt(0)) + "명)"
            binding.searchHeader.ATVEducation1Cnt.text =
                    "(" + String.format("%,d", edu?.optInt(1)) + "명)"
            binding.searchHeader.ATVEducation2Cnt.text =
                    "(" + String.format("%,d", edu?.optInt(2)) + "명)"
            binding.searchHeader.ATVEducation3Cnt.text =
                    "(" + String.format("%,d", edu?.optInt(3)) + "명)"
            binding.searchHeader.ATVEducation4Cnt.text =
                    "(" + String.format("%,d", edu?.optInt(4)) + "명)"

            // job and salary each fill six rows. Their listeners take labels from heightValues and
            // optionNames.
            val job = result.optJSONArray("job")
            binding.searchPersonality.atvJob0Cnt.text =
                    "(" + String.format("%,d", job?.optInt(0)) + "명)"
            binding.searchPersonality.atvJob1Cnt.text =
                    "(" + String.format("%,d", job?.optInt(1)) + "명)"
            binding.searchPersonality.atvJob2Cnt.text =
                    "(" + String.format("%,d", job?.optInt(2)) + "명)"
            binding.searchPersonality.atvJob3Cnt.text =
                    "(" + String.format("%,d", job?.optInt(3)) + "명)"
            binding.searchPersonality.atvJob4Cnt.text =
                    "(" + String.format("%,d", job?.optInt(4)) + "명)"
            binding.searchPersonality.atvJob5Cnt.text =
                    "(" + String.format("%,d", job?.optInt(5)) + "명)"

            val sal = result.optJSONArray("salary")
            binding.searchFilter.ATVSalary0Cnt.text =
                    "(" + String.format("%,d", sal?.optInt(0)) + "명)"
            binding.searchFilter.ATVSalary1Cnt.text =
                    "(" + String.format("%,d", sal?.optInt(1)) + "명)"
            binding.searchFilter.ATVSalary2Cnt.text =
                    "(" + String.format("%,d", sal?.optInt(2)) + "명)"
            binding.searchFilter.ATVSalary3Cnt.text =
                    "(" + String.format("%,d", sal?.optInt(3)) + "명)"
            binding.searchFilter.ATVSalary4Cnt.text =
                    "(" + String.format("%,d", sal?.optInt(4)) + "명)"
            binding.searchFilter.ATVSalary5Cnt.text =
                    "(" + String.format("%,d", sal?.optInt(5)) + "명)"

            // religion fills five rows, in the same order as religionLabels.
            val rel = result.optJSONArray("religion")
            binding.searchReligionPanel.religion0Count.text =
                    "(" + String.format("%,d", rel?.optInt(0)) + "명)"
            binding.searchReligionPanel.religion1Count.text =
                    "(" + String.format("%,d", rel?.optInt(1)) + "명)"
            binding.searchReligionPanel.religion2Count.text =
                    "(" + String.format("%,d", rel?.optInt(2)) + "명)"
            binding.searchReligionPanel.religion3Count.text =
                    "(" + String.format("%,d", rel?.optInt(3)) + "명)"
            binding.searchReligionPanel.religion4Count.text =
                    "(" + String.format("%,d", rel?.optInt(4)) + "명)"

            // checked also seeds firstCount and secondCount, which updateCounts later moves by one
            // each. When the array is absent, both counts keep their previous values.
            val checked = result.optJSONArray("checked")
            if (null != checked) {
                setCheckedFirst(checked.optInt(0))
                setCheckedSecond(checked.optInt(1))
            }
            // These labels are written outside the null check, so a missing checked array still
            // overwrites them with the null text.
            binding.searchInterest.atvChecked0Cnt.text =
                    "(" + String.format("%,d", checked?.optInt(0)) + "명)"
            binding.searchInterest.atvChecked1Cnt.text =
                    "(" + String.format("%,d", checked?.optInt(1)) + "명)"

            // The cast throws if the parent fragment is not a SearchTabsFragment. With no parent fragment the
            // tab selection is skipped.
            if (null != parentFragment) (parentFragment as SearchTabsFragment)
                    .selectMainTab(count)
        }
    }

	// region 기본 UI 변수

	private lateinit var arrowImages: Array<ImageView>
	/**
	 * The 17 area rows. restoreSavedFilters clicks optionLayouts[i] when the saved text holds
	 * alphabetLetters[i], so the two arrays must share one order.
	 */
	lateinit var optionLayouts: Array<LinearLayout>
	/**
	 * Salary labels that SalaryClickListener reads by row index for searchText20.
	 */
	private lateinit var optionNames: Array<String>
	/**
	 * Assigned in onCreateView. Every listener and the count callback reach views through it, so
	 * none of them may run before the view is inflated.
	 */
	lateinit var binding: PsSearchBindingBase

	// endregion

	// region 지역 UI 변수 및 값

	private lateinit var categoryLayouts: Array<LinearLayout>
	/**
	 * Display names for the area rows. AreaClickListener reads them at the same index as
	 * alphabetLetters when it builds searchText6.
	 */
	lateinit var areaNames: Array<String>
	/**
	 * One letter per area row. onViewCreated sets each row's tag to its letter, and areaName
	 * collects the chosen letters.
	 */
	lateinit var alphabetLetters: Array<String>
	/**
	 * Letters of the chosen area rows in tap order, e.g. "ca" after tapping the third row and then
	 * the first. An empty string means no area is chosen, and it also unlocks the two gated area
	 * panels.
	 */
	private var areaName = ""
	/**
	 * Digits of the chosen drink-amount rows. Area1TagClickListener toggles them, and they are
	 * saved under ps_search_14.
	 */
	private var area = ""
	/**
	 * Seeded from checked[0] by the count reply and moved up by one in updateCounts.
	 */
	private var firstCount = 0
	/**
	 * Seeded from checked[1] and moved down by one in updateCounts.
	 */
	private var secondCount = 0
	private var primaryDistance = 0
	private var secondaryDistance = 0
	/**
	 * Upper weight bound from the weight slider. It is 0, together with checkedIndex, when the
	 * slider spans its full 50 to 120 range.
	 */
	private var cntIndex = 0
	private var lastCheckedIndex = -1
	/**
	 * Area name labels in optionLayouts order. AreaClickListener recolours them and resetForm
	 * turns them black.
	 */
	lateinit var areaTextViews: Array<AnyTextView>
	/**
	 * Area count labels in the same order. The count reply fills them and the listener recolours
	 * them with the names.
	 */
	lateinit var areaCountTextViews: Array<AnyTextView>

	// endregion

	// region 결혼 UI 변수 및 값

	private var areaIndex = 0
	/**
	 * Value of the chosen secondary sort option, 0 when none is chosen. It is saved under
	 * ps_search_2 and sent right after areaIndex.
	 */
	private var ageIndex = 0
	/**
	 * Lower height bound written by onHeightRangeChanged and shown in cm. It is 0 when the height
	 * slider spans 150 to 190.
	 */
	private var drinkAmountIndex = 0
	/**
	 * Upper height bound, paired with drinkAmountIndex and zeroed with it for the full range.
	 */
	private var educationIndex = 0
	/**
	 * Lower weight bound written by onWeightRangeChanged and shown in kg. It pairs with cntIndex.
	 */
	private var checkedIndex = 0

	/**
	 * Labels, counts and layouts of the two searchInterest rows, tagged 0 and 1 in onViewCreated.
	 */
	private lateinit var checkedViews: Array<AnyTextView>
	private lateinit var checkedCountViews: Array<AnyTextView>
	private lateinit var checkedLLArr: Array<LinearLayout>
	// 결혼 유무
	private lateinit var checkedOptionArr: Array<String>
	/**
	 * Digits of the chosen drink-frequency rows. Area2TagClickListener toggles them through
	 * getSubRegion.
	 */
	private var checkedSelection = ""
	/**
	 * Digits of the chosen searchInterest rows. updateCounts picks the tab total from this field,
	 * and the count request sends it as a number only when exactly one row is chosen.
	 */
	private var checkedText = ""

	// endregion

	// region 나이 UI 변수 및 값

	private var ageMin = 0
	/**
	 * Upper age bound. Like ageMin, it is 0 when the slider sits at its full range.
	 */
	private var ageMax = 0
	/**
	 * Age slider limits. A dragged or restored end equal to a limit counts as open, so 18 to 30
	 * reads as "30세 이하".
	 */
	private var ageMin2 = 18
	/**
	 * onViewCreated assigns 56 again before applying the slider limits.
	 */
	private var ageMax2 = 56

	// endregion

	// region 혈액형 UI 변수 및 값

	lateinit var bloodTypeOptions: Array<String>
	/**
	 * Blood type labels, indexed by the digits in bloodTypeText.
	 */
	lateinit var bloodTypeTextViews: Array<AnyTextView>
	/**
	 * Blood type count labels. The count reply fills them from blood_type in the same order.
	 */
	lateinit var bloodTypeCountTextViews: Array<AnyTextView>
	private lateinit var bloodTypeLLArr: Array<LinearLayout>
	/**
	 * Digits 0 to 3 of the chosen blood types in tap order. getSortKey reads this field.
	 */
	private var bloodTypeText = ""

	// endregion

	// region 음주 유무 UI 변수 및 값

	private lateinit var drinkCountLLArr: Array<LinearLayout>
	/**
	 * Drink-frequency labels, recoloured over drinkCountOptions.indices.
	 */
	lateinit var drinkCountTextViews: Array<AnyTextView>
	lateinit var drinkCountCountTextViews: Array<AnyTextView>
	/**
	 * Digits of the chosen education rows. Area3TagClickListener writes them and getSchoolName
	 * reads them.
	 */
	private var drinkAmountLabel = ""

	// endregion

	// region 음주 양 UI 변수 및 값

	private lateinit var drinkAmountLLArr: Array<LinearLayout>
	/**
	 * Drink-amount labels and counts. Their indices must cover drinkAmountOptions, because
	 * Area1TagClickListener loops over those options.
	 */
	lateinit var drinkAmountTextViews: Array<AnyTextView>
	lateinit var drinkAmountCountTextViews: Array<AnyTextView>
	lateinit var drinkAmountOptions: Array<String>

	// endregion

	// region 흡연 유무 UI 변수 및 값

	private lateinit var smokeViews: Array<AnyTextView>
	/**
	 * Smoke labels and counts. SmokeClickListener takes its loop length from smokeViews.
	 */
	private lateinit var smokeCountViews: Array<AnyTextView>
	private lateinit var smokeLLArr: Array<LinearLayout>

	// endregion

	// region 학력 UI 변수 및 값

	private var educationSelection = ""
	/**
	 * Smoke summary labels, which SmokeClickListener reads by row index.
	 */
	lateinit var educationValues: Array<String>
	/**
	 * Education summary labels. Area3TagClickListener's loops run over their indices.
	 */
	lateinit var educationOptions: Array<String>
	/**
	 * True only while restoreSavedFilters replays clicks. The range listeners and
	 * requestResultCount do nothing while it is set.
	 */
	private var isInitialized = false
	// True while a result-count request is out; a tap then only changes an empty choice.
	private var isLoading = false
	private lateinit var educationLLArr: Array<LinearLayout>
	/**
	 * Education labels and counts, recoloured by Area3TagClickListener at the same index as
	 * educationOptions.
	 */
	lateinit var educationTextViews: Array<AnyTextView>
	lateinit var educationCountTextViews: Array<AnyTextView>

	// endregion

	// region 직업 UI 변수 및 값

	private var career = ""
	/**
	 * Job layouts, labels and counts in tag order. JobClickListener indexes them up to
	 * heightValues.size.
	 */
	private lateinit var jobLLArr: Array<LinearLayout>
	private lateinit var jobViews: Array<AnyTextView>
	private lateinit var jobCountViews: Array<AnyTextView>

	// endregion

	// region 연봉 UI 변수 및 값

	private lateinit var salaryViews: Array<AnyTextView>
	private lateinit var salaryCountViews: Array<AnyTextView>
	private lateinit var salaryLLArr: Array<LinearLayout>
	/**
	 * Job summary labels. JobClickListener's loops run over this array's length.
	 */
	private lateinit var heightValues: Array<String>

	// endregion

	// region 종교 UI 변수 및 값

	private lateinit var religionViews: Array<AnyTextView>
	/**
	 * Religion labels and counts, recoloured for each index of religionLabels.
	 */
	private lateinit var religionCountViews: Array<AnyTextView>
	private lateinit var religionLLArr: Array<LinearLayout>
	private lateinit var religionLabels: Array<String>

	// endregion

	// region 창 관련 변수

	private var selectedItems: ArrayList<Any>? = null

	// endregion

	// region 기타 변수
	lateinit var checkedValues: Array<String>
	/**
	 * Digits of the chosen smoke rows. With both rows chosen it holds two digits, and the count
	 * request then sends -1.
	 */
	private var category2 = ""
	/**
	 * Salary choice. SalaryClickListener keeps at most one digit here.
	 */
	private var ageGroup = ""
	/**
	 * Marital digits, "0" and/or "1". MaritalClickListener sets them and getRank reads them.
	 */
	private var ageText = ""
	// endregion

	// region 조회
	private fun loadInitialData() {
		// The host activity is read once and used both for the user number and as the callback's
		// activity.
		val activity = this.hostActivity
		val api = ApiClient.getClient().create(ApiService::class.java)
		// The reply goes to SearchInfoCallback. Retrofit on Android delivers it on the main
		// thread, so it arrives only after onViewCreated has finished its replay.
		val cUSearchInfo = api.getUserStatus("search/initial_data", SomeDayPrefs.getUserNo(activity).toString())
		val cuses = SearchInfoCallback("search/initial_data", this, activity)
		cUSearchInfo.enqueue(cuses)
	}
	// endregion

	// region 필터 복원

	private fun restoreSavedFilters() {
		// isInitialized stays true for the whole replay, so the clicks below change fields,
		// colours and labels while requestResultCount returns at once. onViewCreated sends one
		// request afterwards.
		this.isInitialized = true
		// Reads the same preference file that saveSearchState writes, but opens it through
		// MainActivity.instance.
		val sharedPref = MainActivity.instance.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE)

		// 지역
		val areaText = sharedPref.getString("ps_search_3", "").toString()
		// Each letter found in the saved text clicks its row once. Starting from an empty
		// areaName, saved "ca" clicks row a and then row c, which rebuilds areaName in alphabet
		// order as "ac".
		if (areaText != "") {
			val alphabetArr = this@SearchFragment.alphabetLetters
			var i = 0
			for (l in alphabetArr) {
				if (areaText.contains(l)) {
					this@SearchFragment.optionLayouts[i].callOnClick()
				}
				i++
			}
		}

		// 생활 정보
		val lifeStyleText = sharedPref.getString("ps_search_4", "").toString()
		// A stored "-1" is skipped as a whole, because its 1 would otherwise click the second
		// marriage row. "0" clicks llMarriage0, "1" clicks llMarriage1, and "01" clicks both.
		if (lifeStyleText != "" && lifeStyleText != "-1") {
			if (lifeStyleText.contains("0")) {
				this@SearchFragment.binding.searchLifestyle.llMarriage0.callOnClick()
			}
			if (lifeStyleText.contains("1")) {
				this@SearchFragment.binding.searchLifestyle.llMarriage1.callOnClick()
			}
		}

		// 나이
		var ageMin = sharedPref.getInt("ps_search_5", 0)
		var ageMax = sharedPref.getInt("ps_search_6", 0)
		if (ageMin > 0 || ageMax > 0) {
			this@SearchFragment.ageMin = ageMin
			this@SearchFragment.ageMax = ageMax
			// The plain range label goes in first and is replaced below when one end sits on a
			// slider limit.
			this@SearchFragment.binding.searchText1.text = ageMin.toString() + "세 ~ " + ageMax + "세"
		}
		// Saved 18 and 56 clears the label and zeroes both bounds. Saved 18 and 40 gives "40세 이하"
		// with ageMin left at 18. Saved 25 and 56 gives "25세 이상".
		if (this@SearchFragment.ageMin2 == ageMin && this@SearchFragment.ageMax2 == ageMax) {
			this@SearchFragment.binding.searchText1.text = ""
			this@SearchFragment.ageMin = 0
			this@SearchFragment.ageMax = 0
		} else if (this@SearchFragment.ageMin2 == ageMin) {
			this@SearchFragment.binding.searchText1.text = ageMax.toString() + "세 이하"
			this@SearchFragment.ageMax = ageMax
		} else if (this@SearchFragment.ageMax2 == ageMax) {
			this@SearchFragment.binding.searchText1.text = ageMin.toString() + "세 이상"
			this@SearchFragment.ageMin = ageMin
		}
		// The clamp affects only the slider. The label above was already built from the unclamped
		// value.
		if (ageMax > this@SearchFragment.ageMax2) {
			ageMax = this@SearchFragment.ageMax2
		}
		// All three branches make the same call. Together they move the slider when the minimum is
		// above 18 or the maximum is 1 to 55, so (25, 56) and (18, 40) move it, while (18, 56) and
		// (0, 0) leave it unchanged.
		if (ageMin > this@SearchFragment.ageMin2 && ageMax > 0 && ageMax < this@SearchFragment.ageMax2) {
			this@SearchFragment.binding.searchRangeAge.setMinStartValue(ageMin.toFloat()).setMaxStartValue(ageMax.toFloat()).apply()
		} else if (ageMin > this@SearchFragment.ageMin2) {
			this@SearchFragment.binding.searchRangeAge.setMinStartValue(ageMin.toFloat()).setMaxStartValue(ageMax.toFloat()).apply()
		} else if (1 <= ageMax && ageMax < this@SearchFragment.ageMax2) {
			this@SearchFragment.binding.searchRangeAge.setMinStartValue(ageMin.toFloat()).setMaxStartValue(ageMax.toFloat()).apply()
		}

		// 키
		var heightMin = sharedPref.getInt("ps_search_7", 0)
		var heightMax = sharedPref.getInt("ps_search_8", 0)
		if (heightMin > 0 || heightMax > 0) {
			this@SearchFragment.drinkAmountIndex = heightMin
			this@SearchFragment.educationIndex = heightMax
			this@SearchFragment.binding.searchText16.text = heightMin.toString() + "cm ~ " + heightMax + "cm"
		}
		// Example: saved 150 and 175 gives "175cm 이하" with educationIndex 175, and saved 160 and
		// 190 gives "160cm 이상".
		if (150 == heightMin && 190 == heightMax) {
			this@SearchFragment.binding.searchText16.text = ""
			this@SearchFragment.drinkAmountIndex = 0
			this@SearchFragment.educationIndex = 0
		} else if (150 == heightMin) {
			this@SearchFragment.binding.searchText16.text = heightMax.toString() + "cm 이하"
			this@SearchFragment.educationIndex = heightMax
		} else if (190 == heightMax) {
			this@SearchFragment.binding.searchText16.text = heightMin.toString() + "cm 이상"
			this@SearchFragment.drinkAmountIndex = heightMin
		}
		if (heightMax > 190) {
			heightMax = 190
		}
		// This is the same three-way test as for age: the slider moves when the minimum is above
		// 150 or the maximum is 1 to 189.
		if (heightMin > 150 && heightMax > 0 && heightMax < 190) {
			this@SearchFragment.binding.searchRangeHeight.setMinStartValue(heightMin.toFloat()).setMaxStartValue(heightMax.toFloat()).apply()
		} else if (heightMin > 150) {
			this@SearchFragment.binding.searchRangeHeight.setMinStartValue(heightMin.toFloat()).setMaxStartValue(heightMax.toFloat()).apply()
		} else if (1 <= heightMax && heightMax < 190) {
			this@SearchFragment.binding.searchRangeHeight.setMinStartValue(heightMin.toFloat()).setMaxStartValue(heightMax.toFloat()).apply()
		}

		// 몸무게
		var weightMin = sharedPref.getInt("ps_search_9", 0)
		var weightMax = sharedPref.getInt("ps_search_10", 0)
		if (weightMin > 0 || weightMax > 0) {
			this@SearchFragment.checkedIndex = weightMin
			this@SearchFragment.cntIndex = weightMax
			this@SearchFragment.binding.searchText23.text = weightMin.toString() + "kg ~ " + weightMax + "kg"
		}
		// Saved 50 and 120 clears the label, and saved 60 and 120 gives "60kg 이상" with
		// checkedIndex 60.
		if (50 == weightMin && 120 == weightMax) {
			this@SearchFragment.binding.searchText23.text = ""
			this@SearchFragment.checkedIndex = 0
			this@SearchFragment.cntIndex = 0
		} else if (50 == weightMin) {
			this@SearchFragment.binding.searchText23.text = weightMax.toString() + "kg 이하"
			this@SearchFragment.cntIndex = weightMax
		} else if (120 == weightMax) {
			this@SearchFragment.binding.searchText23.text = weightMin.toString() + "kg 이상"
			this@SearchFragment.checkedIndex = weightMin
		}
		if (weightMax > 120) {
			weightMax = 120
		}
		// The slider moves when the minimum is above 50 or the maximum is 1 to 119.
		if (weightMin > 50 && weightMax > 0 && weightMax < 120) {
			this@SearchFragment.binding.searchRangeIncome.setMinStartValue(weightMin.toFloat()).setMaxStartValue(weightMax.toFloat()).apply()
		} else if (weightMin > 50) {
			this@SearchFragment.binding.searchRangeIncome.setMinStartValue(weightMin.toFloat()).setMaxStartValue(weightMax.toFloat()).apply()
		} else if (1 <= weightMax && weightMax < 120) {
			this@SearchFragment.binding.searchRangeIncome.setMinStartValue(weightMin.toFloat()).setMaxStartValue(weightMax.toFloat()).apply()
		}

		// 혈액형
		val bloodTypeText = sharedPref.getString("ps_search_11", "").toString()
		if (bloodTypeText != "") {
			for (llBloodType in this@SearchFragment.bloodTypeLLArr) {
				if (bloodTypeText.contains(llBloodType.tag.toString())) {
					llBloodType.callOnClick()
				}
			}
		}

		// 흡연
		val smokeText = sharedPref.getString("ps_search_12", "").toString()
		if (smokeText != "") {
			for (llSmoke in this@SearchFragment.smokeLLArr) {
				if (smokeText.contains(llSmoke.tag.toString())) {
					llSmoke.callOnClick()
				}
			}
		}

		// 음주 유무
		val drinkCountText = sharedPref.getString("ps_search_13", "").toString()
		if (drinkCountText != "") {
			for (llDrinkCnt in this@SearchFragment.drinkCountLLArr) {
				if (drinkCountText.contains(llDrinkCnt.tag.toString())) {
					llDrinkCnt.callOnClick()
				}
			}
		}

		// 음주 양
		val drinkAmountText = sharedPref.getString("ps_search_14", "").toString()
		if (drinkAmountText != "") {
			for (llDrinkAmnt in this@SearchFragment.drinkAmountLLArr) {
				if (drinkAmountText.contains(llDrinkAmnt.tag.toString())) {
					llDrinkAmnt.callOnClick()
				}
			}
		}

		// 학력
		val educationText = sharedPref.getString("ps_search_15", "").toString()
		if (educationText != "") {
			for (llEducation in this@SearchFragment.educationLLArr) {
				if (educationText.contains(llEducation.tag.toString())) {
					llEducation.callOnClick()
				}
			}
		}

		// 직업
		val jobText = sharedPref.getString("ps_search_16", "").toString()
		if (jobText != "") {
			for (llJob in this@SearchFragment.jobLLArr) {
				if (jobText.contains(llJob.tag.toString())) {
					llJob.callOnClick()
				}
			}
		}

		// 연봉
		val salaryText = sharedPref.getString("ps_search_17", "").toString()
		if (salaryText != "") {
			for (llSalary in this@SearchFragment.salaryLLArr) {
				if (salaryText.contains(llSalary.tag.toString())) {
					llSalary.callOnClick()
				}
			}
		}

		// 종교
		val religionText = sharedPref.getString("ps_search_18", "").toString()
		if (religionText != "") {
			for (llReligion in this@SearchFragment.religionLLArr) {
				if (religionText.contains(llReligion.tag.toString())) {
					llReligion.callOnClick()
				}
			}
		}

		// 결혼 유무
		val checkText = sharedPref.getString("ps_search_19", "").toString()
		if (checkText != "") {
			for (llCheck in this@SearchFragment.checkedLLArr) {
				if (checkText.contains(llCheck.tag.toString())) {
					llCheck.callOnClick()
				}
			}
		}

		// Cleared after the replay so that later slider moves and taps update fields and request
		// counts again.
		this.isInitialized = false
	}

	// endregion

	// region 범위 리스너

	private fun onAgeRangeChanged(oldValue: Number?, newValue: Number?) {
		// While restoreSavedFilters runs this is skipped, so slider callbacks fired by the restore
		// cannot overwrite the restored bounds. oldValue is the left thumb and newValue the right
		// one, as onViewCreated passes min and max.
		if (!this@SearchFragment.isInitialized) {
			this@SearchFragment.binding.searchText1.text = oldValue.toString() + "세 ~ " + newValue.toString() + "세"
			ageMin = oldValue!!.toInt()
			ageMax = newValue!!.toInt()
			// Dragging to (18, 30) stores 18 and 30 and shows "30세 이하". (25, 56) shows "25세 이상".
			// (18, 56) clears the label and zeroes both bounds, which means no age filter.
			if (ageMin2 == oldValue.toInt() && ageMax2 == newValue.toInt()) {
				this@SearchFragment.binding.searchText1.text = ""
				ageMin = 0
				ageMax = 0
			} else if (this@SearchFragment.ageMin2 == oldValue.toInt()) {
				this@SearchFragment.binding.searchText1.text = newValue.toString() + "세 이하"
				ageMax = newValue.toInt()
			} else if (this@SearchFragment.ageMax2 == newValue.toInt()) {
				this@SearchFragment.binding.searchText1.text = oldValue.toString() + "세 이상"
				ageMin = oldValue.toInt()
			}
		}
	}

	/**
	 * Bound to the slider's final-value listener, so the count request starts here rather than in
	 * onAgeRangeChanged, which only updates fields and the label.
	 */
	private fun onAgeRangeSettled(oldValue: Number?, newValue: Number?) {
		requestResultCount()
	}

	/**
	 * oldValueMin and oldValueMax are the limits 150 and 190 passed from onViewCreated, and
	 * oldValue and newValue are the thumbs. 150 and 170 gives "170cm 이하" with educationIndex 170.
	 */
	private fun onHeightRangeChanged(oldValueMin: Int, oldValueMax: Int, oldValue: Number?, newValue: Number?) {
		if (!this@SearchFragment.isInitialized) {
			this@SearchFragment.binding.searchText16.text = oldValue.toString() + "cm ~ " + newValue.toString() + "cm"
			drinkAmountIndex = oldValue!!.toInt()
			educationIndex = newValue!!.toInt()
			if (oldValueMin == oldValue.toInt() && oldValueMax == newValue.toInt()) {
				this@SearchFragment.binding.searchText16.text = ""
				drinkAmountIndex = 0
				educationIndex = 0
			} else if (oldValueMin == oldValue.toInt()) {
				this@SearchFragment.binding.searchText16.text = newValue.toString() + "cm 이하"
				educationIndex = newValue.toInt()
			} else if (oldValueMax == newValue.toInt()) {
				this@SearchFragment.binding.searchText16.text = oldValue.toString() + "cm 이상"
				drinkAmountIndex = oldValue.toInt()
			}
		}
	}

	/**
	 * Sends the count request once the height slider reports its final values.
	 */
	private fun onHeightRangeSettled(oldValue: Number?, newValue: Number?) {
		requestResultCount()
	}

	/**
	 * Same scheme with limits 50 and 120. Dragging to 80 and 120 gives "80kg 이상" with checkedIndex
	 * 80 and cntIndex left at 120.
	 */
	private fun onWeightRangeChanged(oldValueMin: Int, oldValueMax: Int, oldValue: Number?, newValue: Number?) {
		if (!this@SearchFragment.isInitialized) {
			this@SearchFragment.binding.searchText23.text = oldValue.toString() + "kg ~ " + newValue.toString() + "kg"
			checkedIndex = oldValue!!.toInt()
			cntIndex = newValue!!.toInt()
			if (oldValueMin == oldValue.toInt() && oldValueMax == newValue.toInt()) {
				this@SearchFragment.binding.searchText23.text = ""
				checkedIndex = 0
				cntIndex = 0
			} else if (oldValueMin == oldValue.toInt()) {
				this@SearchFragment.binding.searchText23.text = newValue.toString() + "kg 이하"
				cntIndex = newValue.toInt()
			} else if (oldValueMax == newValue.toInt()) {
				this@SearchFragment.binding.searchText23.text = oldValue.toString() + "kg 이상"
				checkedIndex = oldValue.toInt()
			}
		}
	}

	private fun onWeightRangeSettled(oldValue: Number?, newValue: Number?) {
		requestResultCount()
	}

	// endregion

	companion object

    /**
     * Writes every filter field under ps_search_1 to ps_search_19, and restoreSavedFilters reads
     * keys 3 to 19 back. With no host activity the safe calls skip the write.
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
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background.
            apply()
        }
    }

    private fun requestResultCount() {
        // Returns without a request while restoreSavedFilters replays clicks, so that replay costs
        // no network calls.
        if (isInitialized) return

        val apiService = ApiClient.getClient().create(ApiService::class.java)
        // Most fields go as stored. ageText, category2, ageGroup and checkedText go as an int when
        // they hold exactly one digit and as -1 otherwise, so "0" sends 0 while "" and "01" both
        // send -1.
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
        // Set before enqueue, so taps made while the reply is out change only empty choices. A
        // second call while one request is out sends another, and each reply rewrites all the
        // labels.
        isLoading = true
        call.enqueue(StatsCallback("search/result_count", hostActivity))
    }

    /**
     * Keeps at most one panel of categoryLayouts open. Every other visible panel is hidden, the
     * given arrow points up when its panel is open, and every other arrow points down.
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
     * A member extension, so it is callable only where the fragment is in scope. It flips the
     * panel's own visibility first and then lets updateOptionPanels close the others and set the
     * arrows.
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
     * These getters return filter fields under names of their own: getKeyword gives areaName,
     * getSortKey bloodTypeText, getArea area, getSubRegion checkedSelection, getSchoolName
     * drinkAmountLabel, getSortType checkedText, getRank ageText, getFilterCode educationSelection
     * and getAgeGroup ageGroup. The listeners read through them and assign the fields directly.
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

    fun getFilterCode(): String {
        return educationSelection
    }

    fun getAgeGroup(): String {
        return ageGroup
    }

    /**
     * Returns the primary sort value. CategoryClickListener blocks searchPanel6 while this or
     * getSelectedCount is above 0.
     */
    fun getSelectedIndex(): Int {
        return areaIndex
    }

    /**
     * Returns ageIndex, the secondary sort value.
     */
    fun getSelectedCount(): Int {
        return ageIndex
    }

    /**
     * The saved distances that SearchInfoCallback matches against the served options before it
     * clicks the matching one; the click itself sets areaIndex/ageIndex.
     */
    fun setPrimaryDistance(distance: Int) {
        primaryDistance = distance
    }

    fun getPrimaryDistance(): Int {
        return primaryDistance
    }

    fun setSecondaryDistance(distance: Int) {
        secondaryDistance = distance
    }

    fun getSecondaryDistance(): Int {
        return secondaryDistance
    }

    /**
     * The area count labels, in the order of the area rows, that the count reply fills.
     */
    fun countViews(): Array<AnyTextView> {
        return areaCountTextViews
    }

    /**
     * The counts of members whose profile has or has not been viewed, moved by updateCounts.
     */
    fun setCheckedFirst(count: Int) {
        firstCount = count
    }

    fun setCheckedSecond(count: Int) {
        secondCount = count
    }

    /**
     * Every change of a choice asks for fresh counts; the reply updates the labels and the
     * parent's search button.
     */
    private fun refreshFilters() {
        requestResultCount()
    }

    /**
     * category 0 turns both sort groups black, 1 turns only the primary group black and 2 only the
     * secondary. Any other value changes nothing. The option and count arrays share an index, so
     * each pair must stay five entries long and parallel.
     */
    private fun updateCategoryColors(category: Int) {
        val primarySorts = arrayOf(
            binding.searchSortPrimary.distanceOption1Text,
            binding.searchSortPrimary.distanceOption2Text,
            binding.searchSortPrimary.distanceOption3Text,
            binding.searchSortPrimary.distanceOption4Text,
            binding.searchSortPrimary.distanceOption5Text
        )
        val primaryCounts = arrayOf(
            binding.searchSortPrimary.distanceOption1Count,
            binding.searchSortPrimary.distanceOption2Count,
            binding.searchSortPrimary.distanceOption3Count,
            binding.searchSortPrimary.distanceOption4Count,
            binding.searchSortPrimary.distanceOption5Count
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
            binding.searchSortSecondary.distanceOption1Text,
            binding.searchSortSecondary.distanceOption2Text,
            binding.searchSortSecondary.distanceOption3Text,
            binding.searchSortSecondary.distanceOption4Text,
            binding.searchSortSecondary.distanceOption5Text
        )
        val secondaryCounts = arrayOf(
            binding.searchSortSecondary.distanceOption1Count,
            binding.searchSortSecondary.distanceOption2Count,
            binding.searchSortSecondary.distanceOption3Count,
            binding.searchSortSecondary.distanceOption4Count,
            binding.searchSortSecondary.distanceOption5Count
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

    /**
     * Inflates the binding before anything else touches it, starts the initial-data request, and
     * subscribes to text record 71 for three info labels.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = PsSearchBindingBase.inflate(inflater, container, false)
        selectedItems = ArrayList()
        lastCheckedIndex = -1

        loadInitialData()

        // Only emissions that are a TextRecord are parsed. Any other value leaves the labels as
        // they were.
        viewModel.getTextRecord(71).observe(viewLifecycleOwner, FunctionObserver { record ->
            if (record is TextRecord) {
                try {
                    // Text that is not valid JSON throws JSONException, which the catch below
                    // ignores, so the three labels keep their earlier content.
                    val json = JSONObject(record.valueText)
                    val searchInfo = json.optJSONObject("ps_search_info")
                    val searchInfo2 = json.optJSONObject("ps_search_info_2")
                    val titleAge = json.optJSONObject("ps_title_age")

                    // Each of the three objects is optional, and an absent one leaves its label
                    // untouched.
                    if (searchInfo != null) {
                        val text = searchInfo.optString("text")
                        val spannable = SpannableStringBuilder(text)

                        // Each color_arr entry goes to AppUtils.setColorSpanByHex with the full
                        // text and "#ff0000". A missing array gives a count of 0 and no spans.
                        val colorArr = searchInfo.optJSONArray("color_arr")
                        val colorCount = colorArr?.length() ?: 0
                        repeat(colorCount) { index ->
                            val colorText = colorArr.optString(index)
                            AppUtils.setColorSpanByHex(spannable, text, colorText, "#ff0000")
                        }

                        // Entries of color_arr_2nd_match go through setSecondOccurrenceColorSpan
                        // with the same text and colour argument.
                        val secondMatchArr = searchInfo.optJSONArray("color_arr_2nd_match")
                        val secondMatchCount = secondMatchArr?.length() ?: 0
                        repeat(secondMatchCount) { index ->
                            val colorText = secondMatchArr.optString(index)
                            AppUtils.setSecondOccurrenceColorSpan(spannable, text, colorText, "#ff0000")
                        }

                        // bold_arr entries get fontStyleBold. All spans stack on one
                        // SpannableStringBuilder before it is set on searchText8.
                        val boldArr = searchInfo.optJSONArray("bold_arr")
                        val boldCount = boldArr?.length() ?: 0
                        repeat(boldCount) { index ->
                            val boldText = boldArr.optString(index)
                            AppUtils.setFontSpan(hostActivity, spannable, text, boldText, AppUtils.fontStyleBold)
                        }

                        binding.searchText8.setText(spannable)
                    }

                    // The same three span passes build searchText9 from ps_search_info_2.
                    if (searchInfo2 != null) {
                        val text = searchInfo2.optString("text")
                        val spannable = SpannableStringBuilder(text)

                        val colorArr = searchInfo2.optJSONArray("color_arr")
                        val colorCount = colorArr?.length() ?: 0
                        repeat(colorCount) { index ->
                            val colorText = colorArr.optString(index)
                            AppUtils.setColorSpanByHex(spannable, text, colorText, "#ff0000")
                        }

                        val secondMatchArr = searchInfo2.optJSONArray("color_arr_2nd_match")
                        val secondMatchCount = secondMatchArr?.length() ?: 0
                        repeat(secondMatchCount) { index ->
                            val colorText = secondMatchArr.optString(index)
                            AppUtils.setSecondOccurrenceColorSpan(spannable, text, colorText, "#ff0000")
                        }

                        val boldArr = searchInfo2.optJSONArray("bold_arr")
                        val boldCount = boldArr?.length() ?: 0
                        repeat(boldCount) { index ->
                            val boldText = boldArr.optString(index)
                            AppUtils.setFontSpan(hostActivity, spannable, text, boldText, AppUtils.fontStyleBold)
                        }

                        binding.searchText9.setText(spannable)
                    }

                    // The title block uses only light_arr, applying fontStyleLight to each listed
                    // substring of searchText22.
                    if (titleAge != null) {
                        val title = titleAge.optString("title")
                        val spannable = SpannableStringBuilder(title)

                        val lightArr = titleAge.optJSONArray("light_arr")
                        val lightCount = lightArr?.length() ?: 0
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
     * Moves one member from the second checked count to the first and relabels both, so 10 and 5
     * become 11 and 4. It relies on a count reply having seeded both counts.
     */
    fun updateCounts() {
        firstCount++
        secondCount--
        binding.searchInterest.atvChecked0Cnt.text =
            "(" + String.format("%,d", firstCount) + "명" + ")"
        binding.searchInterest.atvChecked1Cnt.text =
            "(" + String.format("%,d", secondCount) + "명" + ")"
        // Only a single chosen row updates the tab: "0" sends firstCount and "1" sends
        // secondCount, while "" or "01" match no branch. The cast needs a SearchTabsFragment
        // parent.
        when (checkedText) {
            "0" -> (parentFragment as SearchTabsFragment).selectMainTab(firstCount)
            "1" -> (parentFragment as SearchTabsFragment).selectMainTab(secondCount)
        }
    }


    // Drinking frequency checkbox structures
    lateinit var drinkCountOptions: Array<String>

    /**
     * Returns every filter to empty: fields to "" or 0, rows to ps_black, summary labels to "" and
     * sliders to their limits. It then saves that empty state and asks for fresh counts.
     */
    fun resetForm() {
        areaIndex = 0
        binding.searchText2.setText("")
        ageIndex = 0
        binding.searchText4.setText("")
        // Turns both sort groups black, since areaIndex and ageIndex were just zeroed.
        updateCategoryColors(0)

        // 지역 리셋
        areaName = ""
        // Only colours change here. The area count labels keep their numbers until the next reply.
        for (view in areaTextViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        for (view in areaCountTextViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        binding.searchText6.setText("")

        ageText = ""
        binding.searchLifestyle.atvMarriage0.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        binding.searchLifestyle.atvMarriage0Cnt.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        binding.searchLifestyle.atvMarriage1.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        binding.searchLifestyle.atvMarriage1Cnt.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        binding.searchText18.setText("")

        ageMin = 0
        ageMax = 0
        drinkAmountIndex = 0
        educationIndex = 0
        checkedIndex = 0
        cntIndex = 0

        // 범위 슬라이더 리셋
        binding.searchRangeAge.setMinStartValue(ageMin2.toFloat()).setMaxStartValue(ageMax2.toFloat()).apply()
        // Height and weight limits appear again as literals, so they must match the values set in
        // onViewCreated and checked in restoreSavedFilters.
        binding.searchRangeHeight.setMinStartValue(150f).setMaxStartValue(190f).apply()
        binding.searchRangeIncome.setMinStartValue(50f).setMaxStartValue(120f).apply()

        // 혈액 타입 리셋
        bloodTypeText = ""
        for (view in bloodTypeTextViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        for (view in bloodTypeCountTextViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        binding.searchText7.setText("")

        // 흡연 여부 리셋
        category2 = ""
        for (view in smokeViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        for (view in smokeCountViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        binding.searchText21.setText("")

        // 음주 빈도 리셋
        checkedSelection = ""
        for (view in drinkCountTextViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        for (view in drinkCountCountTextViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        binding.searchText14.setText("")

        // 음주 양 리셋
        area = ""
        for (view in drinkAmountTextViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        for (view in drinkAmountCountTextViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        binding.searchText13.setText("")

        // 학력 리셋
        drinkAmountLabel = ""
        for (view in educationTextViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        for (view in educationCountTextViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        binding.searchText15.setText("")

        // 직업 리셋
        career = ""
        for (view in jobViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        for (view in jobCountViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        binding.searchText17.setText("")

        // 연봉 리셋
        ageGroup = ""
        for (view in salaryViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        for (view in salaryCountViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        binding.searchText20.setText("")

        // 종교 리셋
        educationSelection = ""
        for (view in religionViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        for (view in religionCountViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        binding.searchText19.setText("")

        checkedText = ""
        for (view in checkedViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        for (view in checkedCountViews) {
            view.setTextColor(ResourcesCompat.getColor(resources, R.color.ps_black, null))
        }
        binding.searchText12.setText("")

        // Saving first stores "" and 0 under every key, so a later restoreSavedFilters finds
        // nothing to replay.
        saveSearchState()
        requestResultCount()
    }

    /**
     * Saves the current choices and passes all nineteen fields to the parent's applySearchFilters
     * exactly as stored, without the digit-to-int conversion that requestResultCount applies. It
     * needs a SearchTabsFragment parent; the cast throws otherwise.
     */
    fun submit()
    {
        saveSearchState()
        val searchTabsFragment = parentFragment as SearchTabsFragment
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


	lateinit var optionTextViews: Array<AnyTextView>
	lateinit var optionLabels: Array<String>

	/**
	 * Builds the parallel view and label arrays, wires every listener and slider, and then replays
	 * saved filters and requests counts. The arrays must exist before restoreSavedFilters clicks
	 * rows, because the listeners index into them.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// updateOptionPanels compares by identity, so order here does not matter. These two arrays
		// must hold every arrow and panel that CategoryClickListener passes to toggleOptionView.
		arrowImages = arrayOf<ImageView>(
					binding.searchIcon2, binding.searchIcon3, binding.searchIcon4, binding.searchIcon12, binding.searchIcon1, binding.searchIcon10, binding.searchIcon16,
			binding.searchIcon5, binding.searchIcon15, binding.searchIcon8, binding.searchIcon7, binding.searchIcon9, binding.searchIcon11, binding.searchIcon14,
			binding.searchIcon13, binding.searchIcon6
		)
		categoryLayouts = arrayOf<LinearLayout>(
			binding.searchPanel4, binding.searchPanel5, binding.searchPanel6, binding.searchPanel12, binding.searchPanel2, binding.searchPanel10, binding.searchPanel16,
			binding.searchPanel7, binding.searchPanel15, binding.searchPanel9, binding.searchPanel8, binding.searchPanel1, binding.searchPanel11, binding.searchPanel3,
			binding.searchPanel14, binding.searchPanel13
		)

		binding.searchScroll.setNestedScrollingEnabled(true)

		// optionLayouts, alphabetLetters, areaNames, areaTextViews and areaCountTextViews share
		// one order of 17 entries, and index i of each describes the same row.
		optionLayouts = arrayOf<LinearLayout>(
			binding.searchRange.areaALayout, binding.searchRange.areaBLayout, binding.searchRange.areaCLayout, binding.searchRange.areaDLayout, binding.searchRange.areaELayout,
			binding.searchRange.areaFLayout, binding.searchRange.areaGLayout, binding.searchRange.areaHLayout, binding.searchRange.areaILayout, binding.searchRange.areaJLayout,
			binding.searchRange.areaKLayout, binding.searchRange.areaLLayout, binding.searchRange.areaMLayout, binding.searchRange.areaNLayout, binding.searchRange.areaOLayout,
			binding.searchRange.areaPLayout, binding.searchRange.areaQLayout
		)
		alphabetLetters = arrayOf<String>("a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q")
		areaNames = arrayOf<String>("서울", "경기", "인천", "부산", "대구", "울산", "대전", "광주", "세종", "충북", "충남", "경북", "경남", "전북", "전남", "강원", "제주")
		areaTextViews = arrayOf<AnyTextView>(
			binding.searchRange.areaAText, binding.searchRange.areaBText, binding.searchRange.areaCText, binding.searchRange.areaDText, binding.searchRange.areaEText, binding.searchRange.areaFText, binding.searchRange.areaGText, binding.searchRange.areaHText,
			binding.searchRange.areaIText, binding.searchRange.areaJText, binding.searchRange.areaKText, binding.searchRange.areaLText, binding.searchRange.areaMText, binding.searchRange.areaNText, binding.searchRange.areaOText, binding.searchRange.areaPText, binding.searchRange.areaQText
		)
		areaCountTextViews = arrayOf<AnyTextView>(
			binding.searchRange.areaACount, binding.searchRange.areaBCount, binding.searchRange.areaCCount, binding.searchRange.areaDCount, binding.searchRange.areaECount, binding.searchRange.areaFCount, binding.searchRange.areaGCount, binding.searchRange.areaHCount,
			binding.searchRange.areaICount, binding.searchRange.areaJCount, binding.searchRange.areaKCount, binding.searchRange.areaLCount, binding.searchRange.areaMCount, binding.searchRange.areaNCount, binding.searchRange.areaOCount, binding.searchRange.areaPCount, binding.searchRange.areaQCount
		)

		// Within each group the layout, label and count arrays share an index, and that index
		// becomes the row's tag further down.
		bloodTypeLLArr = arrayOf<LinearLayout>(
			binding.searchOption.bloodType0Layout, binding.searchOption.bloodType1Layout, binding.searchOption.bloodType2Layout, binding.searchOption.bloodType3Layout
		)
		bloodTypeTextViews = arrayOf<AnyTextView>(
			binding.searchOption.bloodType0Text, binding.searchOption.bloodType1Text, binding.searchOption.bloodType2Text, binding.searchOption.bloodType3Text
		)
		bloodTypeCountTextViews = arrayOf<AnyTextView>(
			binding.searchOption.bloodType0Count, binding.searchOption.bloodType1Count, binding.searchOption.bloodType2Count, binding.searchOption.bloodType3Count
		)
		bloodTypeOptions = arrayOf<String>("A형", "B형", "O형", "AB형")

		smokeLLArr = arrayOf<LinearLayout>(
			binding.searchSmokePanel.smoke0Layout, binding.searchSmokePanel.smoke1Layout
		)
		smokeViews = arrayOf<AnyTextView>(
			binding.searchSmokePanel.smoke0Name, binding.searchSmokePanel.smoke1Name
		)
		smokeCountViews = arrayOf<AnyTextView>(
			binding.searchSmokePanel.smoke0Count, binding.searchSmokePanel.smoke1Count
		)

		// Smoke summary labels, held under this name and read by SmokeClickListener.
		educationValues = arrayOf<String>("비흡연", "흡연")

		drinkCountLLArr = arrayOf<LinearLayout>(binding.searchTag.distanceOption1Layout, binding.searchTag.distanceOption2Layout, binding.searchTag.distanceOption3Layout, binding.searchTag.distanceOption4Layout, binding.searchTag.distanceOption5Layout)

		drinkCountTextViews = arrayOf<AnyTextView>(
			binding.searchTag.distanceOption1Text, binding.searchTag.distanceOption2Text, binding.searchTag.distanceOption3Text, binding.searchTag.distanceOption4Text, binding.searchTag.distanceOption5Text
		)
		drinkCountCountTextViews = arrayOf<AnyTextView>(
			binding.searchTag.distanceOption1Count, binding.searchTag.distanceOption2Count, binding.searchTag.distanceOption3Count, binding.searchTag.distanceOption4Count, binding.searchTag.distanceOption5Count
		)
		// Area2TagClickListener loops over drinkCountOptions.indices, so its length decides how
		// many frequency rows are recoloured and labelled.
		drinkCountOptions = arrayOf<String>("안 마심", "월 1회 이하", "월 2~3회", "주 1~2회", "주 3회 이상")

		drinkAmountLLArr = arrayOf<LinearLayout>(binding.searchCategory.drinkAmount0Layout, binding.searchCategory.drinkAmount1Layout, binding.searchCategory.drinkAmount2Layout, binding.searchCategory.drinkAmount3Layout, binding.searchCategory.drinkAmount4Layout, binding.searchCategory.drinkAmount5Layout)
		drinkAmountTextViews = arrayOf<AnyTextView>(
			binding.searchCategory.drinkAmount0Text, binding.searchCategory.drinkAmount1Text, binding.searchCategory.drinkAmount2Text, binding.searchCategory.drinkAmount3Text, binding.searchCategory.drinkAmount4Text, binding.searchCategory.drinkAmount5Text
		)
		drinkAmountCountTextViews = arrayOf<AnyTextView>(
			binding.searchCategory.drinkAmount0Count, binding.searchCategory.drinkAmount1Count, binding.searchCategory.drinkAmount2Count, binding.searchCategory.drinkAmount3Count, binding.searchCategory.drinkAmount4Count, binding.searchCategory.drinkAmount5Count
		)
		// Six labels, one for each drink-amount row. Area1TagClickListener loops over their
		// indices.
		drinkAmountOptions = arrayOf<String>(
			"1잔도 못 마심", "소주 1~2잔", "소주 반병", "소주 1병", "소주 1병 반", "소주 2병 이상"
		)

		educationLLArr = arrayOf<LinearLayout>(binding.searchHeader.LLEducation0, binding.searchHeader.LLEducation1, binding.searchHeader.LLEducation2, binding.searchHeader.LLEducation3, binding.searchHeader.LLEducation4)
		educationTextViews = arrayOf<AnyTextView>(
			binding.searchHeader.ATVEducation0, binding.searchHeader.ATVEducation1, binding.searchHeader.ATVEducation2, binding.searchHeader.ATVEducation3, binding.searchHeader.ATVEducation4
		)
		educationCountTextViews = arrayOf<AnyTextView>(
			binding.searchHeader.ATVEducation0Cnt, binding.searchHeader.ATVEducation1Cnt, binding.searchHeader.ATVEducation2Cnt, binding.searchHeader.ATVEducation3Cnt, binding.searchHeader.ATVEducation4Cnt
		)
		educationOptions = arrayOf<String>("고졸 이하", "전문학사", "학사", "석사", "박사")

		jobLLArr = arrayOf<LinearLayout>(binding.searchPersonality.llJob0, binding.searchPersonality.llJob1, binding.searchPersonality.llJob2, binding.searchPersonality.llJob3, binding.searchPersonality.llJob4, binding.searchPersonality.llJob5)
		jobViews = arrayOf<AnyTextView>(
			binding.searchPersonality.atvJob0, binding.searchPersonality.atvJob1, binding.searchPersonality.atvJob2, binding.searchPersonality.atvJob3, binding.searchPersonality.atvJob4, binding.searchPersonality.atvJob5
		)
		jobCountViews = arrayOf<AnyTextView>(
			binding.searchPersonality.atvJob0Cnt, binding.searchPersonality.atvJob1Cnt, binding.searchPersonality.atvJob2Cnt, binding.searchPersonality.atvJob3Cnt, binding.searchPersonality.atvJob4Cnt, binding.searchPersonality.atvJob5Cnt
		)

		// Job labels. JobClickListener takes both its colour loop and its summary from this array.
		heightValues = arrayOf<String>("학생", "직장인", "전문직", "공무원/공기업", "사업/자영업", "프리랜서/기타")

		salaryLLArr = arrayOf<LinearLayout>(binding.searchFilter.LLSalary0, binding.searchFilter.LLSalary1, binding.searchFilter.LLSalary2, binding.searchFilter.LLSalary3, binding.searchFilter.LLSalary4, binding.searchFilter.LLSalary5)
		salaryViews = arrayOf<AnyTextView>(
			binding.searchFilter.ATVSalary0, binding.searchFilter.ATVSalary1, binding.searchFilter.ATVSalary2, binding.searchFilter.ATVSalary3, binding.searchFilter.ATVSalary4, binding.searchFilter.ATVSalary5
		)
		salaryCountViews = arrayOf<AnyTextView>(
			binding.searchFilter.ATVSalary0Cnt, binding.searchFilter.ATVSalary1Cnt, binding.searchFilter.ATVSalary2Cnt, binding.searchFilter.ATVSalary3Cnt, binding.searchFilter.ATVSalary4Cnt, binding.searchFilter.ATVSalary5Cnt
		)
		// Salary labels. SalaryClickListener's loops run over this array's length.
		optionNames = arrayOf<String>("2천만원 이상", "3천만원 이상", "4천만원 이상", "5천만원 이상", "6천만원 이상", "7천만원 이상")

		religionLLArr = arrayOf<LinearLayout>(binding.searchReligionPanel.religion0Layout, binding.searchReligionPanel.religion1Layout, binding.searchReligionPanel.religion2Layout, binding.searchReligionPanel.religion3Layout, binding.searchReligionPanel.religion4Layout)
		religionViews = arrayOf<AnyTextView>(
			binding.searchReligionPanel.religion0Name, binding.searchReligionPanel.religion1Name, binding.searchReligionPanel.religion2Name, binding.searchReligionPanel.religion3Name, binding.searchReligionPanel.religion4Name
		)
		religionCountViews = arrayOf<AnyTextView>(
			binding.searchReligionPanel.religion0Count, binding.searchReligionPanel.religion1Count, binding.searchReligionPanel.religion2Count, binding.searchReligionPanel.religion3Count, binding.searchReligionPanel.religion4Count
		)
		religionLabels = arrayOf<String>("기독교", "천주교", "불교", "기타", "무교")

		checkedLLArr = arrayOf<LinearLayout>(binding.searchInterest.llChecked0, binding.searchInterest.llChecked1)
		checkedViews = arrayOf<AnyTextView>(
			binding.searchInterest.atvChecked0, binding.searchInterest.atvChecked1
		)
		checkedCountViews = arrayOf<AnyTextView>(
			binding.searchInterest.atvChecked0Cnt, binding.searchInterest.atvChecked1Cnt
		)
		// Labels for the two searchInterest rows. CheckedClickListener indexes them by the loop
		// over checkedViews.
		checkedOptionArr = arrayOf<String>("조회", "미조회")

		// One listener serves all 16 header buttons and tells them apart by identity.
		val listener: CategoryClickListener = CategoryClickListener()
		val buttons: Array<Button> = arrayOf(
			binding.searchButton4, binding.searchButton5, binding.searchButton6, binding.searchButton12, binding.searchButton2, binding.searchButton10,
			binding.searchButton16, binding.searchButton7, binding.searchButton15, binding.searchButton9, binding.searchButton8, binding.searchButton1,
			binding.searchButton11, binding.searchButton3, binding.searchButton14, binding.searchButton13
		)
		for (button in buttons) {
			button.setOnClickListener(listener)
		}

		// The five primary sort rows share one listener, which matches the clicked layout by
		// reference.
		val sort1Listener = Area1OptionClickListener()
		binding.searchSortPrimary.distanceOption1Layout.setOnClickListener(sort1Listener)
		binding.searchSortPrimary.distanceOption2Layout.setOnClickListener(sort1Listener)
		binding.searchSortPrimary.distanceOption3Layout.setOnClickListener(sort1Listener)
		binding.searchSortPrimary.distanceOption4Layout.setOnClickListener(sort1Listener)
		binding.searchSortPrimary.distanceOption5Layout.setOnClickListener(sort1Listener)

		val sort2Listener = Area2OptionClickListener()
		binding.searchSortSecondary.distanceOption1Layout.setOnClickListener(sort2Listener)
		binding.searchSortSecondary.distanceOption2Layout.setOnClickListener(sort2Listener)
		binding.searchSortSecondary.distanceOption3Layout.setOnClickListener(sort2Listener)
		binding.searchSortSecondary.distanceOption4Layout.setOnClickListener(sort2Listener)
		binding.searchSortSecondary.distanceOption5Layout.setOnClickListener(sort2Listener)

		val letterListener = AreaClickListener()
		// alphabetLetters is indexed by layout position, so it must be at least as long as
		// optionLayouts or this throws ArrayIndexOutOfBoundsException. That is why
		// setAlphabetLetters runs above, before this loop.
		for ((i, layout) in optionLayouts.withIndex()) {
			// Area tags are letters, not indices. AreaClickListener and restoreSavedFilters both
			// match on these letters.
			layout.setTag(alphabetLetters[i])
			layout.setOnClickListener(letterListener)
		}

		val familyListener = MaritalClickListener()
		binding.searchLifestyle.llMarriage0.setOnClickListener(familyListener)
		// The tags 0 and 1 are set, but MaritalClickListener decides by comparing the view with
		// llMarriage0 and appends the literal digits itself.
		binding.searchLifestyle.llMarriage0.setTag(0)
		binding.searchLifestyle.llMarriage1.setOnClickListener(familyListener)
		binding.searchLifestyle.llMarriage1.setTag(1)

		// The age limits are assigned again here and then applied to the slider. The age listeners
		// and restoreSavedFilters compare against the same two fields.
		ageMin2 = 18
		ageMax2 = 56
		binding.searchRangeAge.setMinValue(ageMin2.toFloat())
		binding.searchRangeAge.setMaxValue(ageMax2.toFloat())

		// Drags update only the fields and the label. The final-value listener below sends the
		// count request.
		binding.searchRangeAge.setOnRangeSeekbarChangeListener{min,max ->
			onAgeRangeChanged(min, max)
		}

		binding.searchRangeAge.setOnRangeSeekbarFinalValueListener{min,max ->
			onAgeRangeSettled(min, max)
		}

		// The height limits live in locals and are passed into onHeightRangeChanged instead of
		// being kept as fields.
		val heightMin = 150
		val heightMax = 190
		binding.searchRangeHeight.setMinValue(heightMin.toFloat())
		binding.searchRangeHeight.setMaxValue(heightMax.toFloat())

		binding.searchRangeHeight.setOnRangeSeekbarChangeListener{min,max ->
			onHeightRangeChanged(heightMin,heightMax,min, max)
		}

		binding.searchRangeHeight.setOnRangeSeekbarFinalValueListener{min,max ->
			onHeightRangeSettled(min, max)
		}

		// Weight uses searchRangeIncome with limits 50 and 120, passed into onWeightRangeChanged
		// in the same way.
		val weightMin = 50
		val weightMax = 120
		binding.searchRangeIncome.setMinValue(weightMin.toFloat())
		binding.searchRangeIncome.setMaxValue(weightMax.toFloat())

		binding.searchRangeIncome.setOnRangeSeekbarChangeListener{minn,maxx ->
			onWeightRangeChanged(weightMin,weightMax,minn, maxx)
		}

		binding.searchRangeIncome.setOnRangeSeekbarFinalValueListener{minn,maxx ->
			onWeightRangeSettled(minn, maxx)
		}

		val bloodListener = BloodTypeClickListener()
		// Tags are Int indices, and the listeners compare them as strings, so row 2 matches the
		// digit 2 in the selection string. This works because every group stays under ten rows; a
		// tag of 10 would also match 1 and 0.
		for ((i, layout) in bloodTypeLLArr.withIndex()) {
			layout.setOnClickListener(bloodListener)
			layout.setTag(i)
		}

		val smokeListener = SmokeClickListener()
		for ((i, layout) in smokeLLArr.withIndex()) {
			layout.setOnClickListener(smokeListener)
			layout.setTag(i)
		}

		val drinkCountListener = Area2TagClickListener()
		for ((i, layout) in drinkCountLLArr.withIndex()) {
			layout.setOnClickListener(drinkCountListener)
			layout.setTag(i)
		}

		val drinkAmountListener = Area1TagClickListener()
		for ((i, layout) in drinkAmountLLArr.withIndex()) {
			layout.setOnClickListener(drinkAmountListener)
			layout.setTag(i)
		}

		val educationListener = Area3TagClickListener()
		for ((i, layout) in educationLLArr.withIndex()) {
			layout.setOnClickListener(educationListener)
			layout.setTag(i)
		}

		val jobListener = JobClickListener()
		for ((i, layout) in jobLLArr.withIndex()) {
			layout.setOnClickListener(jobListener)
			layout.setTag(i)
		}

		val salaryListener = SalaryClickListener()
		for ((i, layout) in salaryLLArr.withIndex()) {
			layout.setOnClickListener(salaryListener)
			layout.setTag(i)
		}

		val religionListener = ReligionClickListener()
		for ((i, layout) in religionLLArr.withIndex()) {
			layout.setOnClickListener(religionListener)
			layout.setTag(i)
		}

		val checkedListener = CheckedClickListener()
		for ((i, layout) in checkedLLArr.withIndex()) {
			layout.setOnClickListener(checkedListener)
			layout.setTag(i)
		}

		// The restore runs last, when every array and listener it clicks through exists. The
		// single request after it covers all restored choices, because requestResultCount ignored
		// the clicks during the replay.
		restoreSavedFilters()
		requestResultCount()
	}

    /**
     * A multi-choice blood type filter: the tapped row's index digit is added to or removed from
     * bloodTypeText, then all four rows are recoloured and searchText7 is rebuilt.
     */
    inner class BloodTypeClickListener: View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null) {
                val tag: String = v.tag.toString()

                // Toggling is skipped while isLoading is set, unless getSortKey() is still empty.
                if (!isLoading || getSortKey() == "") {
                    //이미 포함되어있을 때
                    if (getSortKey().contains(tag, false)) { //제거를 해야함
                        // replace drops the digit. A digit is appended only when it is absent, so
                        // it never appears twice and one replace removes it fully.
                        bloodTypeText = getSortKey().replace(tag, "")
                    } else {
                        bloodTypeText = getSortKey() + tag
                    }
                }

                // Each blood type is matched by its index digit in getSortKey(), so the view arrays
                // need at least four entries in that order.
                for (i in 0 until 4) {
                    if (getSortKey().contains(i.toString(), false)) {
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

                // Labels follow index order, not click order. For example, getSortKey() "20" gives
                // "bloodTypeOptions[0], bloodTypeOptions[2]".
                for (i in 0 until 4) {
                    if (getSortKey().contains(i.toString(), false)) {
                        result += "${bloodTypeOptions[i]}"
                    }
                }
                val value = result.joinToString(", ")
                binding.searchText7.text = value
            }

            // Counts are requested even when the toggle was skipped because a request was out. The
            // colours and label above are still redrawn from the unchanged string.
            refreshFilters()
        }
    }

    /**
     * Single-choice colouring for one sort group. The option text equal to v and its count turn
     * text_blue, and the other four turn ps_black. v must be the option's text view, which is what
     * the sort listeners pass.
     */
    fun highlightCategory(category: DistanceOptionsBaseBinding, v: View){
        val secondaryTitle = binding.searchText5
        val primaryTitle = binding.searchText3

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

    /**
     * Toggles the tapped row's letter in areaName, recolours all 17 rows from it and rebuilds
     * searchText6 in alphabet order. For areaName "ca", the label shows areaNames[0] and then
     * areaNames[2].
     */
    inner class AreaClickListener: View.OnClickListener {
        override fun onClick(v: View?) {

            if (v != null) {
                // The tag is the row's letter, set from alphabetLetters in onViewCreated.
                val tag: String = v.tag.toString()

                if (!isLoading || getKeyword() == "") {
                    //이미 포함되어있을 때
                    if (getKeyword().contains(tag, false)) { //제거를 해야함
                        areaName = getKeyword().replace(tag, "")
                    } else {
                        areaName = getKeyword() + tag
                    }
                }
            }

            // 선택된 지역은 파란색, 나머지는 검은색으로 표시
            var actionTag = 0
            // actionTag is the position in optionLayouts, so areaTextViews and
            // areaCountTextViews must line up with the layout order.
            for (key in optionLayouts) {
                var selected = false
                // The check does not depend on alphabet. If alphabetLetters is empty,
                // selected stays false and the row goes black.
                for (alphabet in alphabetLetters) {
                    if (getKeyword().contains(key.tag.toString(), false)) {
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
            // index walks alphabetLetters in step, so areaNames needs at least as many
            // entries as there are letters.
            for (alphabet in alphabetLetters) {
                if (getKeyword().contains(alphabet, false)) {
                    result += "${areaNames[index]}"
                }
                index += 1
            }
            val value = result.joinToString(", ")
            binding.searchText6.text = value

            // Like the digit listeners, this asks for counts even when isLoading kept areaName
            // unchanged.
            refreshFilters()
        }
    }

	// This file is part six of eight of the search fragment. It shows the click handling for the
	// search option rows, with the inner click listener and the companion object. Other parts hold
	// the rest of the class.
	// Used here, declared in other parts:
	// private lateinit var binding: PsSearchBindingBase
	// fun getKeyword(): String
	// fun toggleOptionView(view: View, arrowView: View)
	// fun getSelectedIndex(): Int
	// fun getSelectedCount(): Int

    inner class CategoryClickListener : View.OnClickListener {
        /**
         * Maps each header button to its panel and arrow. Three area panels are gated and the rest
         * toggle freely; a view that matches no button does nothing.
         */
        override fun onClick(view: View) {
            if (view == binding.searchButton4) {
                // Any non-empty getKeyword(), even one of only spaces, blocks the first area panel. The
                // panel only opens or closes when the getKeyword() is exactly "".
                if (!getKeyword().equals("")) {
                    DialogHelper.showSimpleMessage(
                        hostContext,
                        getString(R.string.ps_option_disallowed_area)
                    )
                } else {
                    binding.searchPanel4.toggleOptionView(binding.searchIcon2)
                }
            } else if (view == binding.searchButton5) {
                // Uses the same getKeyword() rule as searchButton4, applied to the second area panel.
                if (!getKeyword().equals("")) {
                    DialogHelper.showSimpleMessage(
                        hostContext,
                        getString(R.string.ps_option_disallowed_area)
                    )
                } else {
                    binding.searchPanel5.toggleOptionView(binding.searchIcon3)
                }
            } else if (view == binding.searchButton6) {
                // This check is the reverse of the getKeyword() checks. The area-choice panel is
                // blocked once an index above 0 or any count is selected, so index 0 counts as
                // nothing picked. All three blocks show the same message.
                if (getSelectedIndex() > 0 || getSelectedCount() > 0) {
                    DialogHelper.showSimpleMessage(
                        hostContext,
                        getString(R.string.ps_option_disallowed_area)
                    )
                } else {
                    binding.searchPanel6.toggleOptionView(binding.searchIcon4)
                }
            } else if (view == binding.searchButton12) {
                binding.searchPanel12.toggleOptionView(binding.searchIcon12)
            } else if (view == binding.searchButton2) {
                binding.searchPanel2.toggleOptionView(binding.searchIcon1)
            } else if (view == binding.searchButton10) {
                binding.searchPanel10.toggleOptionView(binding.searchIcon10)
            } else if (view == binding.searchButton16) {
                binding.searchPanel16.toggleOptionView(binding.searchIcon16)
            } else if (view == binding.searchButton7) {
                binding.searchPanel7.toggleOptionView(binding.searchIcon5)
            } else if (view == binding.searchButton15) {
                binding.searchPanel15.toggleOptionView(binding.searchIcon15)
            } else if (view == binding.searchButton9) {
                binding.searchPanel9.toggleOptionView(binding.searchIcon8)
            } else if (view == binding.searchButton8) {
                binding.searchPanel8.toggleOptionView(binding.searchIcon7)
            } else if (view == binding.searchButton1) {
                binding.searchPanel1.toggleOptionView(binding.searchIcon9)
            } else if (view == binding.searchButton11) {
                binding.searchPanel11.toggleOptionView(binding.searchIcon11)
            } else if (view == binding.searchButton3) {
                binding.searchPanel3.toggleOptionView(binding.searchIcon14)
            } else if (view == binding.searchButton14) {
                binding.searchPanel14.toggleOptionView(binding.searchIcon13)
            } else if (view == binding.searchButton13) {
                binding.searchPanel13.toggleOptionView(binding.searchIcon6)
            }
        }
    }

  
    /**
     * Single-choice handler for the primary sort group. areaIndex holds the value of the
     * chosen option (15, 20, 30, 40 or 50), or 0 when nothing is chosen.
     */
    inner class Area1OptionClickListener : View.OnClickListener {
        /**
         * With areaIndex 20, tapping option 3 turns it blue, puts its text in str and sets
         * areaIndex to 30. Tapping option 3 again fails the guard, str stays "", and the choice is
         * cleared. A view that is no option also leaves str empty and clears the choice.
         */
        override fun onClick(v: View?) {
            var str = ""
            when {
                v === binding.searchSortPrimary.distanceOption1Layout -> {
                    if (areaIndex != 15) {
                        highlightCategory(
                            binding.searchSortPrimary,
                            binding.searchSortPrimary.distanceOption1Text
                        )
                        str = binding.searchSortPrimary.distanceOption1Text.text.toString()
                        areaIndex = 15
                    }
                }
                v === binding.searchSortPrimary.distanceOption2Layout -> {
                    if (areaIndex != 20) {
                        highlightCategory(
                            binding.searchSortPrimary,
                            binding.searchSortPrimary.distanceOption2Text
                        )
                        str = binding.searchSortPrimary.distanceOption2Text.text.toString()
                        areaIndex = 20
                    }
                }
                v === binding.searchSortPrimary.distanceOption3Layout -> {
                    if (areaIndex != 30) {
                        highlightCategory(
                            binding.searchSortPrimary,
                            binding.searchSortPrimary.distanceOption3Text
                        )
                        str = binding.searchSortPrimary.distanceOption3Text.text.toString()
                        areaIndex = 30
                    }
                }
                v === binding.searchSortPrimary.distanceOption4Layout -> {
                    if (areaIndex != 40) {
                        highlightCategory(
                            binding.searchSortPrimary,
                            binding.searchSortPrimary.distanceOption4Text
                        )
                        str = binding.searchSortPrimary.distanceOption4Text.text.toString()
                        areaIndex = 40
                    }
                }
                v === binding.searchSortPrimary.distanceOption5Layout -> {
                    if (areaIndex != 50) {
                        highlightCategory(
                            binding.searchSortPrimary,
                            binding.searchSortPrimary.distanceOption5Text
                        )
                        str = binding.searchSortPrimary.distanceOption5Text.text.toString()
                        areaIndex = 50
                    }
                }
            }
            // searchText2 shows the chosen option's text, or "" once the choice is cleared.
            binding.searchText2.text = str

            // Tapping the selected option again clears the selection
            if (str == "") {
                areaIndex = 0
                updateCategoryColors(1)
            }
            refreshFilters()
        }
    }

    /**
     * Single-choice handler for the secondary sort group. It keeps its own state in ageIndex,
     * separate from the primary group, with 0 meaning nothing is chosen.
     */
    inner class Area2OptionClickListener : View.OnClickListener {
        /**
         * Same flow as the primary group, writing ageIndex and searchText4 and clearing with
         * updateCategoryColors(2).
         */
        override fun onClick(v: View?) {
            var str = ""
            when {
                v === binding.searchSortSecondary.distanceOption1Layout -> {
                    if (ageIndex != 15) {
                        highlightCategory(
                            binding.searchSortSecondary,
                            binding.searchSortSecondary.distanceOption1Text
                        )
                        str = binding.searchSortSecondary.distanceOption1Text.text.toString()
                        ageIndex = 15
                    }
                }
                v === binding.searchSortSecondary.distanceOption2Layout -> {
                    if (ageIndex != 20) {
                        highlightCategory(
                            binding.searchSortSecondary,
                            binding.searchSortSecondary.distanceOption2Text
                        )
                        str = binding.searchSortSecondary.distanceOption2Text.text.toString()
                        ageIndex = 20
                    }
                }
                v === binding.searchSortSecondary.distanceOption3Layout -> {
                    if (ageIndex != 30) {
                        highlightCategory(
                            binding.searchSortSecondary,
                            binding.searchSortSecondary.distanceOption3Text
                        )
                        str = binding.searchSortSecondary.distanceOption3Text.text.toString()
                        ageIndex = 30
                    }
                }
                v === binding.searchSortSecondary.distanceOption4Layout -> {
                    if (ageIndex != 40) {
                        highlightCategory(
                            binding.searchSortSecondary,
                            binding.searchSortSecondary.distanceOption4Text
                        )
                        str = binding.searchSortSecondary.distanceOption4Text.text.toString()
                        ageIndex = 40
                    }
                }
                v === binding.searchSortSecondary.distanceOption5Layout -> {
                    if (ageIndex != 50) {
                        highlightCategory(
                            binding.searchSortSecondary,
                            binding.searchSortSecondary.distanceOption5Text
                        )
                        str = binding.searchSortSecondary.distanceOption5Text.text.toString()
                        ageIndex = 50
                    }
                }
            }
            binding.searchText4.text = str

            // Tapping the selected option again clears the selection
            if (str == "") {
                ageIndex = 0
                updateCategoryColors(2)
            }
            refreshFilters()
        }
    }

    /**
     * Drink-amount rows: the tag digit is toggled in area, then colours and searchText13 are
     * rebuilt in index order. area "51" shows drinkAmountOptions[1] and then
     * drinkAmountOptions[5].
     */
    inner class Area1TagClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v == null) return

            val str_tag = v.tag.toString()

            // Toggles the tapped option's tag in the selection string
            if (!isLoading || area == "") {
            if (area.contains(str_tag)) {
                area = area.replace(str_tag, "")
            } else {
                area = area + str_tag
            }}

            // The loop covers every label index, so both view arrays need at least as many entries
            // as drinkAmountOptions.
            for (index in drinkAmountOptions.indices) {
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

            for (index in drinkAmountOptions.indices) {
                if (area.contains(index.toString())) {
                    checkedOptionStrs = checkedOptionStrs + drinkAmountOptions[index]
                }
            }

            var res = checkedOptionStrs.joinToString(", ")
            binding.searchText13.text = res

            refreshFilters()
        }
    }

    /**
     * Drink-frequency rows: digits go into checkedSelection, read back through getSubRegion, and
     * the summary goes to searchText14 in index order.
     */
    inner class Area2TagClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v == null) return

            val str_tag = v.tag.toString()

            // Toggles the tapped option's tag in the selection string
            if (!isLoading || getSubRegion() == ""){

            if (getSubRegion().contains(str_tag)) {
                checkedSelection = getSubRegion().replace(str_tag, "")
            } else {
                checkedSelection = getSubRegion() + str_tag
            }
            }
            // drinkCountOptions has five labels, matching the five searchTag layouts, label views
            // and count views.
            for (index in drinkCountOptions.indices) {
                if (getSubRegion().contains(index.toString())) {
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
                if (getSubRegion().contains(index.toString())) {
                    checkedOptionStrs = checkedOptionStrs + drinkCountOptions[index]
                }
            }

            var res = checkedOptionStrs.joinToString(", ")
            binding.searchText14.text = res

            refreshFilters()
        }
    }

    /**
     * Education rows: digits go into drinkAmountLabel, read back through getSchoolName, and the
     * summary goes to searchText15.
     */
    inner class Area3TagClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v == null) return

            val str_tag = v.tag.toString()

            // Toggles the tapped option's tag in the selection string
            if (!isLoading || getSchoolName() == ""){
            if (getSchoolName().contains(str_tag)) {
                drinkAmountLabel = getSchoolName().replace(str_tag, "")
            } else {
                drinkAmountLabel = getSchoolName() + str_tag
            }
            }

            // These locals shadow the fields of the same names and refer to the same arrays.
            val educationOptions = educationOptions
            val educationTextViews = educationTextViews

            for (index in educationOptions.indices) {
                if (getSchoolName().contains(index.toString())) {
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
                if (getSchoolName().contains(index.toString())) {
                    checkedOptionStrs = checkedOptionStrs + educationOptions[index]
                }
            }

            var res = checkedOptionStrs.joinToString(", ")
            binding.searchText15.text = res

            refreshFilters()

        }
    }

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
	// var educationSelection (religion)
	// fun getAgeGroup(): String
	// var ageGroup (salary)
	// fun getCareer(): String
	// fun getRank(): String
	// fun getSortType(): String
	// fun getCategory2(): String
	// var career (job)
	// var ageText (marriage)
	// var checkedText (checked)
	// var category2 (smoke)
    lateinit var optionArr: Array<String>
    lateinit var optionATVArr: Array<AnyTextView>

    /**
     * Job rows: digits are toggled in career, and heightValues supplies the labels and the length
     * of both loops.
     */
    inner class JobClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null) {
                val clickPosition = v.tag.toString()

                if (!isLoading || getCareer() == "") {
                    if (getCareer().contains(clickPosition))
                        career = getCareer().replace(clickPosition, "")
                    else
                        career = getCareer() + clickPosition
                }

                // jobViews and jobCountViews must hold at least heightValues.size entries, because
                // each index up to that size is recoloured.
                val optionLength = heightValues.size
                for (i in 0 until optionLength) {
                    if (getCareer().contains(i.toString())) {
                        jobViews[i].setTextColor(
                            ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null)
                        )
                        jobCountViews[i].setTextColor(
                            ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null)
                        )
                    } else {
                        jobViews[i].setTextColor(
                            ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null)
                        )
                        jobCountViews[i].setTextColor(
                            ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null)
                        )
                    }
                }

                var tmp = emptyArray<String>()
                for (i in heightValues.indices) {
                    if (getCareer().contains(i.toString())) {
                        tmp = tmp.plus(heightValues[i])
                    }
                }

                // The summary follows index order, so career "30" shows heightValues[0] and then
                // heightValues[3].
                binding.searchText17.setText(tmp.joinToString(", "))

                refreshFilters()
            }
        }
    }

    /**
     * llMarriage0 toggles the digit 0 and any other view toggles 1. After all four labels are
     * reset to black, the whole string decides the colours: "0" colours the first row, "1" the
     * second, and "01" or "10" both rows with the combined label.
     */
    inner class MaritalClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (!isLoading || getRank() == "") {
                if (v == binding.searchLifestyle.llMarriage0) { // 초혼
                    if (getRank().contains("0"))
                        ageText = getRank().replace("0", "")
                    else
                        ageText = getRank()+"0"
                } else { // 재혼
                    if (getRank().contains("1"))
                        ageText = getRank().replace("1", "")
                    else
                        ageText = getRank()+"1"
                }
            }

            binding.searchLifestyle.atvMarriage0.setTextColor(
                ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null)
            )
            binding.searchLifestyle.atvMarriage1.setTextColor(
                ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null)
            )
            binding.searchLifestyle.atvMarriage0Cnt.setTextColor(
                ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null)
            )
            binding.searchLifestyle.atvMarriage1Cnt.setTextColor(
                ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null)
            )

            when {
                // An empty ageText leaves both rows black and clears searchText18.
                getRank() == "" -> binding.searchText18.setText("")
                getRank() == "0" -> {
                    binding.searchText18.text = "초혼"
                    binding.searchLifestyle.atvMarriage0.setTextColor(
                        ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null)
                    )
                    binding.searchLifestyle.atvMarriage0Cnt.setTextColor(
                        ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null)
                    )
                }
                getRank() == "1" -> {
                    binding.searchText18.text = "재혼"
                    binding.searchLifestyle.atvMarriage1.setTextColor(
                        ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null)
                    )
                    binding.searchLifestyle.atvMarriage1Cnt.setTextColor(
                        ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null)
                    )
                }
                else -> {
                    binding.searchText18.text = "초혼, 재혼"
                    binding.searchLifestyle.atvMarriage0.setTextColor(
                        ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null)
                    )
                    binding.searchLifestyle.atvMarriage0Cnt.setTextColor(
                        ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null)
                    )
                    binding.searchLifestyle.atvMarriage1.setTextColor(
                        ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null)
                    )
                    binding.searchLifestyle.atvMarriage1Cnt.setTextColor(
                        ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null)
                    )
                }
            }
            refreshFilters()
        }
    }

    /**
     * Toggles the tapped digit in checkedText over the two searchInterest rows and relabels
     * searchText12 from checkedOptionArr. updateCounts later reads this choice to pick the tab
     * total.
     */
    inner class CheckedClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null) {
                val clickPosition = v.tag.toString()

                if (!isLoading || getSortType() == "" ) {
                    if (getSortType().contains(clickPosition)) checkedText = getSortType().replace(clickPosition, "")
                    else checkedText = getSortType()+clickPosition
                }

                // The loop length comes from checkedViews, so checkedCountViews and
                // checkedOptionArr must be at least as long.
                val optionLength = checkedViews.size
                for (i in 0 until optionLength) {
                    if (getSortType().contains(i.toString())) {
                        checkedViews[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null))
                        checkedCountViews[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null))
                    } else {
                        checkedViews[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null))
                        checkedCountViews[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null))
                    }
                }

                var tmp = emptyArray<String>()
                for (i in 0 until checkedViews.size) {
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
     * rebuilt from religionLabels order.
     */
    inner class ReligionClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null) {
                val clickPosition = v.tag.toString()

                if (!isLoading || getFilterCode() == "") {
                    if (getFilterCode().contains(clickPosition))
                        educationSelection = getFilterCode().replace(clickPosition, "")
                    else
                        educationSelection = getFilterCode()+clickPosition
                }

                // Code "40" colours rows 0 and 4 and labels them in that order, whatever the tap
                // order was.
                val optionLength = religionLabels.size
                for (i in 0 until optionLength) {
                    if (getFilterCode().contains(i.toString())) {
                        religionViews[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null))
                        religionCountViews[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null))
                    } else {
                        religionViews[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null))
                        religionCountViews[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null))
                    }
                }

                var tmp = emptyArray<String>()
                for (i in religionLabels.indices) {
                    if (getFilterCode().contains(i.toString())) {
                        tmp = tmp.plus(religionLabels[i])
                    }
                }

                binding.searchText19.setText(tmp.joinToString(", "))

                refreshFilters()
            }
        }
    }

    /**
     * Single choice despite the string field. Tapping an unchosen row replaces ageGroup with that
     * row's digit, and tapping the chosen row empties it: "2" then tag 4 gives "4", and tag 4
     * again gives "". requestResultCount therefore receives either one digit or an empty string,
     * which it sends as -1.
     */
    inner class SalaryClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null) {
                val tag = v.tag.toString()

                if (!isLoading || getAgeGroup() == "") {
                    ageGroup = (
                        if (getAgeGroup().contains(tag)) ""
                        else tag
                    )
                }

                // optionNames has six labels, matching the six salary layouts and their label and
                // count views.
                val optionLength = optionNames.size
                for (i in 0 until optionLength) {
                    if (getAgeGroup().contains(i.toString())) {
                        salaryViews[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null))
                        salaryCountViews[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null))
                    } else {
                        salaryViews[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null))
                        salaryCountViews[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null))
                    }
                }

                var tmp = emptyArray<String>()
                for (i in optionNames.indices) {
                    if (getAgeGroup().contains(i.toString())) {
                        tmp = tmp.plus(optionNames[i])
                    }
                }

                binding.searchText20.setText(tmp.joinToString(", "))

                refreshFilters()
            }
        }
    }

    /**
     * Toggles digits in category2 over the two smoke rows and takes labels from educationValues.
     * With both rows chosen category2 holds two digits, and requestResultCount sends -1 for it.
     */
    inner class SmokeClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null) {
                val position = v.tag.toString()

                if (!isLoading || getCategory2() == "") {
                    if (getCategory2().contains(position)) {
                        category2 = getCategory2().replace(position, "")
                    } else {
                        category2 = getCategory2() + position
                    }
                }

                // The loop length comes from smokeViews, so smokeCountViews and educationValues
                // must have at least as many entries.
                val smokeLength = smokeViews.size
                for (i in 0 until smokeLength) {
                    if (getCategory2().contains(i.toString())) {
                        smokeViews[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null))
                        smokeCountViews[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.text_blue, null))
                    } else {
                        smokeViews[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null))
                        smokeCountViews[i].setTextColor(ResourcesCompat.getColor(requireContext().resources, R.color.ps_black, null))
                    }
                }

                var tmp = emptyArray<String>()
                for (i in smokeViews.indices) {
                    if (getCategory2().contains(i.toString())) {
                        tmp = tmp.plus(educationValues[i])
                    }
                }

                binding.searchText21.setText(tmp.joinToString(", "))

                refreshFilters()
            }
        }
    }

}
