package app.search

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import com.peldavio.someday.activity.MainActivity
import app.databinding.PsSearchBindingBase
import app.profile.BaseFragment
import app.remote.ApiClient
import app.remote.ApiService
import app.util.SomeDayPrefs
import com.peldavio.someday.widget.AnyTextView

/**
 * Restoring saved filters replays taps through callOnClick, so this fragment's click handlers run
 * exactly as they would for the user.
 */
class SearchFragment : BaseFragment() {

	// region 기본 UI 변수

	private lateinit var arrowImages: Array<ImageView>
	lateinit var optionLayouts: Array<LinearLayout>
	private lateinit var optionNames: Array<String>
	private lateinit var binding: PsSearchBindingBase

	// endregion

	// region 지역 UI 변수 및 값

	private lateinit var categoryLayouts: Array<LinearLayout>
	lateinit var areaNames: Array<String>
	lateinit var alphabetLetters: Array<String>
	private var areaName = ""
	private var area = ""
	private var firstCount = 0
	private var secondCount = 0
	private var cntIndex = 0
	private var lastCheckedIndex = -1
	lateinit var areaTextViews: Array<AnyTextView>
	lateinit var areaCountTextViews: Array<AnyTextView>

	// endregion

	// region 결혼 UI 변수 및 값

	private var areaIndex = 0
	private var ageIndex = 0
	private var drinkAmountIndex = 0
	private var educationIndex = 0
	private var checkedIndex = 0

	private lateinit var checkedViews: Array<AnyTextView>
	private lateinit var checkedCountViews: Array<AnyTextView>
	private lateinit var checkedLLArr: Array<LinearLayout>
	// 결혼 유무
	private lateinit var checkedOptionArr: Array<String>
	private var checkedSelection = ""
	private var checkedText = ""

	// endregion

	// region 나이 UI 변수 및 값

	private lateinit var ageValues: Array<String>
	private var ageMin = 0
	private var ageMax = 0
	/**
	 * ageMin2 and ageMax2 are the age slider's end values. A range running from 18 to 56 counts as
	 * no age filter and is stored as 0/0.
	 */
	private var ageMin2 = 18
	private var ageMax2 = 56

	// endregion

	// region 혈액형 UI 변수 및 값

	lateinit var bloodTypeOptions: Array<String>
	lateinit var bloodTypeTextViews: Array<AnyTextView>
	lateinit var bloodTypeCountTextViews: Array<AnyTextView>
	private lateinit var bloodTypeLLArr: Array<LinearLayout>
	private var bloodTypeText = ""

	// endregion

	// region 음주 유무 UI 변수 및 값

	private lateinit var drinkCountLLArr: Array<LinearLayout>
	lateinit var drinkCountTextViews: Array<AnyTextView>
	lateinit var drinkCountCountTextViews: Array<AnyTextView>
	private var drinkAmountLabel = ""

	// endregion

	// region 음주 양 UI 변수 및 값

	private lateinit var drinkAmountLLArr: Array<LinearLayout>
	lateinit var drinkAmountTextViews: Array<AnyTextView>
	lateinit var checkedCntATVArr: Array<AnyTextView>
	lateinit var drinkAmountOptions: Array<String>

	// endregion

	// region 흡연 유무 UI 변수 및 값

	private lateinit var smokeViews: Array<AnyTextView>
	private lateinit var smokeCountViews: Array<AnyTextView>
	private lateinit var smokeLLArr: Array<LinearLayout>

	// endregion

	// region 학력 UI 변수 및 값

	private var educationSelection = ""
	lateinit var educationValues: Array<String>
	private var isInitialized = false
	private lateinit var educationLLArr: Array<LinearLayout>
	lateinit var educationTextViews: Array<AnyTextView>
	lateinit var educationCountTextViews: Array<AnyTextView>

	// endregion

	// region 직업 UI 변수 및 값

	private var career = ""
	private lateinit var jobLLArr: Array<LinearLayout>
	private lateinit var jobViews: Array<AnyTextView>
	private lateinit var jobCountViews: Array<AnyTextView>

	// endregion

	// region 연봉 UI 변수 및 값

	private lateinit var salaryViews: Array<AnyTextView>
	private lateinit var salaryCountViews: Array<AnyTextView>
	private lateinit var salaryLLArr: Array<LinearLayout>
	private lateinit var heightValues: Array<String>

	// endregion

	// region 종교 UI 변수 및 값

	private lateinit var religionViews: Array<AnyTextView>
	private lateinit var religionCountViews: Array<AnyTextView>
	private lateinit var religionLLArr: Array<LinearLayout>
	private lateinit var religionLabels: Array<String>

	// endregion

	// region 창 관련 변수

	private var selectedItems: ArrayList<Any>? = null

	// endregion

	// region 기타 변수
	lateinit var checkedValues: Array<String>
	private var category2 = ""
	private var ageGroup = ""
	private var ageText = ""
	// endregion

	// region 조회
	private fun loadInitialData() {
		val activity = this.hostActivity
		val api = ApiClient.getClient().create(ApiService::class.java)
		val cUSearchInfo = api.getUserStatus("search/initial_data", SomeDayPrefs.getUserNo(activity).toString())
		val cuses = SearchInfoCallback("search/initial_data", this, activity)
		cUSearchInfo.enqueue(cuses)
	}
	// endregion

	// region 필터 복원

	private fun restoreSavedFilters() {
		// isInitialized stays true while saved values are replayed, so the range listeners below
		// skip rewriting labels and fields. It must be reset at the end, or slider drags would
		// stop updating the filter.
		this.isInitialized = true
		val sharedPref = MainActivity.instance.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE)

		// 지역
		val areaText = sharedPref.getString("ps_search_3", "").toString()
		if (areaText != "") {
			val alphabetArr = this@SearchFragment.alphabetLetters
			// i tracks the position in alphabetLetters, which must line up with optionLayouts. If
			// the saved text contains the letter at position 2, optionLayouts[2] is clicked.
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
		// "-1" is treated the same as an empty value: no lifestyle choice is restored. The choices
		// match by substring, so "01" clicks both.
		if (lifeStyleText != "" && lifeStyleText != "-1") {
			if (lifeStyleText.contains("0")) {
				this@SearchFragment.binding.searchLifestyle.firstChoice.callOnClick()
			}
			if (lifeStyleText.contains("1")) {
				this@SearchFragment.binding.searchLifestyle.secondChoice.callOnClick()
			}
		}

		// 나이
		var ageMin = sharedPref.getInt("ps_search_5", 0)
		var ageMax = sharedPref.getInt("ps_search_6", 0)
		// Stored bounds of 0 mean the filter was never set. Both 0 leaves the label and fields
		// untouched.
		if (ageMin > 0 || ageMax > 0) {
			this@SearchFragment.ageMin = ageMin
			this@SearchFragment.ageMax = ageMax
			this@SearchFragment.binding.searchText1.text = ageMin.toString() + "세 ~ " + ageMax + "세"
		}
		// Matching the age bounds gives shorter labels. For example, 18..40 shows "40세 이하" and
		// 30..56 shows "30세 이상". Both ends at the bounds clear the label and reset the fields to
		// 0.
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
		// The slider is capped at 56 before it is moved. It is only moved when at least one end
		// differs from the defaults, so 0/0 and 18/56 leave it where it is.
		if (ageMax > this@SearchFragment.ageMax2) {
			ageMax = this@SearchFragment.ageMax2
		}
		if (ageMin > this@SearchFragment.ageMin2 && ageMax > 0 && ageMax < this@SearchFragment.ageMax2) {
			this@SearchFragment.binding.searchRangeAge.setMinStartValue(ageMin.toFloat()).setMaxStartValue(ageMax.toFloat()).apply()
		} else if (ageMin > this@SearchFragment.ageMin2) {
			this@SearchFragment.binding.searchRangeAge.setMinStartValue(ageMin.toFloat()).setMaxStartValue(ageMax.toFloat()).apply()
		} else if (1 <= ageMax && ageMax < this@SearchFragment.ageMax2) {
			this@SearchFragment.binding.searchRangeAge.setMinStartValue(ageMin.toFloat()).setMaxStartValue(ageMax.toFloat()).apply()
		}

		// 키
		var heightMin = sharedPref.getInt("ps_search_7", 0)
		// Here drinkAmountIndex and educationIndex carry the lower and upper height bounds. They
		// are also written in onHeightRangeChanged. 150..190 is the full range and means no height
		// filter.
		var heightMax = sharedPref.getInt("ps_search_8", 0)
		if (heightMin > 0 || heightMax > 0) {
			this@SearchFragment.drinkAmountIndex = heightMin
			this@SearchFragment.educationIndex = heightMax
			this@SearchFragment.binding.searchText16.text = heightMin.toString() + "cm ~ " + heightMax + "cm"
		}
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
		if (heightMin > 150 && heightMax > 0 && heightMax < 190) {
			this@SearchFragment.binding.searchRangeHeight.setMinStartValue(heightMin.toFloat()).setMaxStartValue(heightMax.toFloat()).apply()
		} else if (heightMin > 150) {
			this@SearchFragment.binding.searchRangeHeight.setMinStartValue(heightMin.toFloat()).setMaxStartValue(heightMax.toFloat()).apply()
		} else if (1 <= heightMax && heightMax < 190) {
			this@SearchFragment.binding.searchRangeHeight.setMinStartValue(heightMin.toFloat()).setMaxStartValue(heightMax.toFloat()).apply()
		}

		// 몸무게
		var weightMin = sharedPref.getInt("ps_search_9", 0)
		// checkedIndex and cntIndex carry the lower and upper weight bounds. 50..120 is the full
		// range and means no weight filter. These values drive searchRangeIncome.
		var weightMax = sharedPref.getInt("ps_search_10", 0)
		if (weightMin > 0 || weightMax > 0) {
			this@SearchFragment.checkedIndex = weightMin
			this@SearchFragment.cntIndex = weightMax
			this@SearchFragment.binding.searchWeightText.text = weightMin.toString() + "kg ~ " + weightMax + "kg"
		}
		if (50 == weightMin && 120 == weightMax) {
			this@SearchFragment.binding.searchWeightText.text = ""
			this@SearchFragment.checkedIndex = 0
			this@SearchFragment.cntIndex = 0
		} else if (50 == weightMin) {
			this@SearchFragment.binding.searchWeightText.text = weightMax.toString() + "kg 이하"
			this@SearchFragment.cntIndex = weightMax
		} else if (120 == weightMax) {
			this@SearchFragment.binding.searchWeightText.text = weightMin.toString() + "kg 이상"
			this@SearchFragment.checkedIndex = weightMin
		}
		if (weightMax > 120) {
			weightMax = 120
		}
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
				// Each row's tag is looked up by substring in the saved string, so one saved
				// string can click several rows. A tag that appears inside another saved code also
				// matches.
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

		this.isInitialized = false
	}

	// endregion

	// region 범위 리스너

	private fun onAgeRangeChanged(oldValue: Number?, newValue: Number?) {
		if (!this@SearchFragment.isInitialized) {
			this@SearchFragment.binding.searchText1.text = oldValue.toString() + "세 ~ " + newValue.toString() + "세"
			ageMin = oldValue!!.toInt()
			ageMax = newValue!!.toInt()
			// Same labeling rule as the restore path. Dragging to 18..56 clears the label and
			// resets ageMin/ageMax to 0, so no age filter is sent.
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

	private fun onAgeRangeSettled(oldValue: Number?, newValue: Number?) {
		// Settling always requests a fresh result count, even while isInitialized is true.
		// Dragging alone only updates the label and the stored bounds.
		requestResultCount()
	}

	/**
	 * oldValueMin and oldValueMax are the height slider's end values (150 and 190 when restored).
	 * Equal ends are reported as "no filter" with 0/0.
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

	private fun onHeightRangeSettled(oldValue: Number?, newValue: Number?) {
		requestResultCount()
	}

	/**
	 * Same pattern as height, for weight. For example, with 50 and 120 as the ends, dragging to
	 * 50..80 shows "80kg 이하" and leaves cntIndex at 80.
	 */
	private fun onWeightRangeChanged(oldValueMin: Int, oldValueMax: Int, oldValue: Number?, newValue: Number?) {
		if (!this@SearchFragment.isInitialized) {
			this@SearchFragment.binding.searchWeightText.text = oldValue.toString() + "kg ~ " + newValue.toString() + "kg"
			checkedIndex = oldValue!!.toInt()
			cntIndex = newValue!!.toInt()
			if (oldValueMin == oldValue.toInt() && oldValueMax == newValue.toInt()) {
				this@SearchFragment.binding.searchWeightText.text = ""
				checkedIndex = 0
				cntIndex = 0
			} else if (oldValueMin == oldValue.toInt()) {
				this@SearchFragment.binding.searchWeightText.text = newValue.toString() + "kg 이하"
				cntIndex = newValue.toInt()
			} else if (oldValueMax == newValue.toInt()) {
				this@SearchFragment.binding.searchWeightText.text = oldValue.toString() + "kg 이상"
				checkedIndex = oldValue.toInt()
			}
		}
	}

	private fun onWeightRangeSettled(oldValue: Number?, newValue: Number?) {
		requestResultCount()
	}

	// endregion

	companion object

}
