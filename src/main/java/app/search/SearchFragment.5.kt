package app.search

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import app.databinding.PsSearchBindingBase
import app.profile.BaseFragment
import com.peldavio.someday.widget.AnyTextView

/**
 * Search-filter screen. Each filter group is held as parallel arrays: row layouts, label views,
 * count views and label strings. One listener per group tells its rows apart by the tag set in
 * onViewCreated.
 */
public class SearchFragment : BaseFragment() {

	private var isInitialized = false
	private lateinit var binding: PsSearchBindingBase

	private var selectedItems: ArrayList<Any>? = null

	private var ageMin = 0
	private var ageMax = 0

	/**
	 * Default age range. onViewCreated writes 18 and 56 again before restoring saved filters.
	 */
	private var ageMin2 = 18
	private var ageMax2 = 56

	private lateinit var heightValues: Array<String>
	private lateinit var salaryLLArr: Array<LinearLayout>
	private lateinit var salaryViews: Array<AnyTextView>
	private lateinit var salaryCountViews: Array<AnyTextView>
	private lateinit var optionNames: Array<String>

	private lateinit var ageValues: Array<String>
	private lateinit var educationValues: Array<String>
	private lateinit var arrowImages: Array<ImageView>
	private lateinit var categoryLayouts: Array<LinearLayout>
	private var lastCheckedIndex: Int = -1

	lateinit var letterKeys: Array<String>
	lateinit var optionLayouts: Array<LinearLayout>
	lateinit var areaTextViews: Array<AnyTextView>
	lateinit var areaCountTextViews: Array<AnyTextView>
	lateinit var areaLabels: Array<String>
	lateinit var optionTextViews: Array<AnyTextView>
	lateinit var optionLabels: Array<String>
	private var areaName = ""
	private var areaIndex = 0

	private lateinit var bloodTypeLLArr: Array<LinearLayout>
	private var bloodTypeText = ""

	private lateinit var smokeLLArr: Array<LinearLayout>
	private lateinit var smokeViews: Array<AnyTextView>
	private lateinit var smokeCountViews: Array<AnyTextView>

	private lateinit var drinkCountLLArr: Array<LinearLayout>
	private lateinit var drinkAmountLLArr: Array<LinearLayout>
	private var drinkAmountIndex = 0

	private lateinit var educationLLArr: Array<LinearLayout>
	private var educationIndex = 0

	private lateinit var jobLLArr: Array<LinearLayout>
	private lateinit var jobViews: Array<AnyTextView>
	private lateinit var jobCountViews: Array<AnyTextView>

	private var ageIndex = 0

	private lateinit var religionLLArr: Array<LinearLayout>
	private var checkedIndex = 0
	private lateinit var religionViews: Array<AnyTextView>
	private lateinit var religionCountViews: Array<AnyTextView>

	private lateinit var religionLabels: Array<String>

	private lateinit var checkedLLArr: Array<LinearLayout>
	private lateinit var checkedViews: Array<AnyTextView>
	lateinit var checkedOptionArr: Array<String>
	private lateinit var checkedCountViews: Array<AnyTextView>
	private var cntIndex = 0

	/**
	 * Every lateinit array is assigned before any listener is attached and before
	 * restoreSavedFilters runs. Reading a lateinit property before it is assigned throws
	 * UninitializedPropertyAccessException.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Position i here goes with categoryLayouts[i] and buttons[i] below. The panel and button
		// numbers match one for one (4, 5, 6, 12, ...), but the icon numbers differ, so any
		// reorder must be made in all three arrays together.
		arrowImages = arrayOf<ImageView>(
					binding.searchIcon2, binding.searchIcon3, binding.searchIcon4, binding.searchIcon12, binding.searchIcon1, binding.searchIcon10, binding.searchIcon16,
			binding.searchIcon5, binding.searchIcon15, binding.searchIcon8, binding.searchIcon7, binding.searchIcon9, binding.searchIcon11, binding.searchIcon14,
			binding.searchIcon13, binding.searchIcon6
		)
		// Same order as the buttons array below: entry i of each uses the same number, e.g.
		// searchPanel4 with searchButton4.
		categoryLayouts = arrayOf<LinearLayout>(
			binding.searchPanel4, binding.searchPanel5, binding.searchPanel6, binding.searchPanel12, binding.searchPanel2, binding.searchPanel10, binding.searchPanel16,
			binding.searchPanel7, binding.searchPanel15, binding.searchPanel9, binding.searchPanel8, binding.searchPanel1, binding.searchPanel11, binding.searchPanel3,
			binding.searchPanel14, binding.searchPanel13
		)


		binding.searchScroll.setNestedScrollingEnabled(true)


		// Seventeen area rows. The layouts, letters, names, letter views and count views must all
		// have seventeen entries in the same order, since row i is tagged with letter i below.
		setAreaLayouts(arrayOf<LinearLayout>(
			binding.searchRange.LLAreaA, binding.searchRange.LLAreaB, binding.searchRange.LLAreaC, binding.searchRange.LLAreaD, binding.searchRange.LLAreaE,
			binding.searchRange.LLAreaF, binding.searchRange.LLAreaG, binding.searchRange.LLAreaH, binding.searchRange.LLAreaI, binding.searchRange.LLAreaJ,
			binding.searchRange.LLAreaK, binding.searchRange.LLAreaL, binding.searchRange.LLAreaM, binding.searchRange.LLAreaN, binding.searchRange.LLAreaO,
			binding.searchRange.LLAreaP, binding.searchRange.LLAreaQ
		))
		setAlphabetLetters(arrayOf<String>("a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q"))
		setAreaNames(arrayOf<String>("서울", "경기", "인천", "부산", "대구", "울산", "대전", "광주", "세종", "충북", "충남", "경북", "경남", "전북", "전남", "강원", "제주"))
		setLetterViews(arrayOf<AnyTextView>(
			binding.searchRange.ATVAreaA, binding.searchRange.ATVAreaB, binding.searchRange.ATVAreaC, binding.searchRange.ATVAreaD, binding.searchRange.ATVAreaE, binding.searchRange.ATVAreaF, binding.searchRange.ATVAreaG, binding.searchRange.ATVAreaH,
			binding.searchRange.ATVAreaI, binding.searchRange.ATVAreaJ, binding.searchRange.ATVAreaK, binding.searchRange.ATVAreaL, binding.searchRange.ATVAreaM, binding.searchRange.ATVAreaN, binding.searchRange.ATVAreaO, binding.searchRange.ATVAreaP, binding.searchRange.ATVAreaQ
		))
		setAreaViews(arrayOf<AnyTextView>(
			binding.searchRange.ATVAreaACnt, binding.searchRange.ATVAreaBCnt, binding.searchRange.ATVAreaCCnt, binding.searchRange.ATVAreaDCnt, binding.searchRange.ATVAreaECnt, binding.searchRange.ATVAreaFCnt, binding.searchRange.ATVAreaGCnt, binding.searchRange.ATVAreaHCnt,
			binding.searchRange.ATVAreaICnt, binding.searchRange.ATVAreaJCnt, binding.searchRange.ATVAreaKCnt, binding.searchRange.ATVAreaLCnt, binding.searchRange.ATVAreaMCnt, binding.searchRange.ATVAreaNCnt, binding.searchRange.ATVAreaOCnt, binding.searchRange.ATVAreaPCnt, binding.searchRange.ATVAreaQCnt
		))

		// Four blood-type rows. The views passed to setAgeViews and setHeightViews and the names
		// passed to setHeightNames follow this same order, because each row's tag is its index
		// here.
		bloodTypeLLArr = arrayOf<LinearLayout>(
			binding.searchOption.LLBloodType0, binding.searchOption.LLBloodType1, binding.searchOption.LLBloodType2, binding.searchOption.LLBloodType3
		)
		setAgeViews(arrayOf<AnyTextView>(
			binding.searchOption.ATVBloodType0, binding.searchOption.ATVBloodType1, binding.searchOption.ATVBloodType2, binding.searchOption.ATVBloodType3
		))
		setHeightViews(arrayOf<AnyTextView>(
			binding.searchOption.ATVBloodType0Cnt, binding.searchOption.ATVBloodType1Cnt, binding.searchOption.ATVBloodType2Cnt, binding.searchOption.ATVBloodType3Cnt
		))
		setHeightNames(arrayOf<String>("A형", "B형", "O형", "AB형"))


		smokeLLArr = arrayOf<LinearLayout>(
			binding.searchSmokePanel.LLSmoke0, binding.searchSmokePanel.LLSmoke1
		)
		smokeViews = arrayOf<AnyTextView>(
			binding.searchSmokePanel.ATVSmoke0, binding.searchSmokePanel.ATVSmoke1
		)
		smokeCountViews = arrayOf<AnyTextView>(
			binding.searchSmokePanel.ATVSmoke0Cnt, binding.searchSmokePanel.ATVSmoke1Cnt
		)

		// Labels for the two smoke rows by index: 0 for LLSmoke0, 1 for LLSmoke1.
		educationValues = arrayOf<String>("비흡연", "흡연")

		drinkCountLLArr = arrayOf<LinearLayout>(binding.searchTag.LLDrinkCount0, binding.searchTag.LLDrinkCount1, binding.searchTag.LLDrinkCount2, binding.searchTag.LLDrinkCount3, binding.searchTag.LLDrinkCount4)

		setDrinkViews(arrayOf<AnyTextView>(
			binding.searchTag.ATVDrinkCount0, binding.searchTag.ATVDrinkCount1, binding.searchTag.ATVDrinkCount2, binding.searchTag.ATVDrinkCount3, binding.searchTag.ATVDrinkCount4
		))
		setDrinkCountCountTextViews(arrayOf<AnyTextView>(
			binding.searchTag.ATVDrinkCount0Cnt, binding.searchTag.ATVDrinkCount1Cnt, binding.searchTag.ATVDrinkCount2Cnt, binding.searchTag.ATVDrinkCount3Cnt, binding.searchTag.ATVDrinkCount4Cnt
		))
		// Five labels, one for each drinkCountLLArr row in order.
		setDrinkCountOptions(arrayOf<String>("안 마심", "월 1회 이하", "월 2~3회", "주 1~2회", "주 3회 이상"))

		drinkAmountLLArr = arrayOf<LinearLayout>(binding.searchCategory.LLDrinkAmount0, binding.searchCategory.LLDrinkAmount1, binding.searchCategory.LLDrinkAmount2, binding.searchCategory.LLDrinkAmount3, binding.searchCategory.LLDrinkAmount4, binding.searchCategory.LLDrinkAmount5)
		setWeightViews(arrayOf<AnyTextView>(
			binding.searchCategory.ATVDrinkAmount0, binding.searchCategory.ATVDrinkAmount1, binding.searchCategory.ATVDrinkAmount2, binding.searchCategory.ATVDrinkAmount3, binding.searchCategory.ATVDrinkAmount4, binding.searchCategory.ATVDrinkAmount5
		))
		setIncomeViews(arrayOf<AnyTextView>(
			binding.searchCategory.ATVDrinkAmount0Cnt, binding.searchCategory.ATVDrinkAmount1Cnt, binding.searchCategory.ATVDrinkAmount2Cnt, binding.searchCategory.ATVDrinkAmount3Cnt, binding.searchCategory.ATVDrinkAmount4Cnt, binding.searchCategory.ATVDrinkAmount5Cnt
		))
		// Six labels for the six drinkAmountLLArr rows, index for index.
		setIncomeNames(arrayOf<String>(
			"1잔도 못 마심", "소주 1~2잔", "소주 반병", "소주 1병", "소주 1병 반", "소주 2병 이상"
		))

		educationLLArr = arrayOf<LinearLayout>(binding.searchHeader.LLEducation0, binding.searchHeader.LLEducation1, binding.searchHeader.LLEducation2, binding.searchHeader.LLEducation3, binding.searchHeader.LLEducation4)
		setEducationTextViews(arrayOf<AnyTextView>(
			binding.searchHeader.ATVEducation0, binding.searchHeader.ATVEducation1, binding.searchHeader.ATVEducation2, binding.searchHeader.ATVEducation3, binding.searchHeader.ATVEducation4
		))
		setEducationCountTextViews(arrayOf<AnyTextView>(
			binding.searchHeader.ATVEducation0Cnt, binding.searchHeader.ATVEducation1Cnt, binding.searchHeader.ATVEducation2Cnt, binding.searchHeader.ATVEducation3Cnt, binding.searchHeader.ATVEducation4Cnt
		))
		setEducationOptions(arrayOf<String>("고졸 이하", "전문학사", "학사", "석사", "박사"))

		jobLLArr = arrayOf<LinearLayout>(binding.searchPersonality.LLJob0, binding.searchPersonality.LLJob1, binding.searchPersonality.LLJob2, binding.searchPersonality.LLJob3, binding.searchPersonality.LLJob4, binding.searchPersonality.LLJob5)
		jobViews = arrayOf<AnyTextView>(
			binding.searchPersonality.ATVJob0, binding.searchPersonality.ATVJob1, binding.searchPersonality.ATVJob2, binding.searchPersonality.ATVJob3, binding.searchPersonality.ATVJob4, binding.searchPersonality.ATVJob5
		)
		jobCountViews = arrayOf<AnyTextView>(
			binding.searchPersonality.ATVJob0Cnt, binding.searchPersonality.ATVJob1Cnt, binding.searchPersonality.ATVJob2Cnt, binding.searchPersonality.ATVJob3Cnt, binding.searchPersonality.ATVJob4Cnt, binding.searchPersonality.ATVJob5Cnt
		)

		// Six labels matching jobLLArr by index.
		heightValues = arrayOf<String>("학생", "직장인", "전문직", "공무원/공기업", "사업/자영업", "프리랜서/기타")

		salaryLLArr = arrayOf<LinearLayout>(binding.searchFilter.LLSalary0, binding.searchFilter.LLSalary1, binding.searchFilter.LLSalary2, binding.searchFilter.LLSalary3, binding.searchFilter.LLSalary4, binding.searchFilter.LLSalary5)
		salaryViews = arrayOf<AnyTextView>(
			binding.searchFilter.ATVSalary0, binding.searchFilter.ATVSalary1, binding.searchFilter.ATVSalary2, binding.searchFilter.ATVSalary3, binding.searchFilter.ATVSalary4, binding.searchFilter.ATVSalary5
		)
		salaryCountViews = arrayOf<AnyTextView>(
			binding.searchFilter.ATVSalary0Cnt, binding.searchFilter.ATVSalary1Cnt, binding.searchFilter.ATVSalary2Cnt, binding.searchFilter.ATVSalary3Cnt, binding.searchFilter.ATVSalary4Cnt, binding.searchFilter.ATVSalary5Cnt
		)
		// Six salary labels; index i labels salaryLLArr[i], which carries tag i.
		optionNames = arrayOf<String>("2천만원 이상", "3천만원 이상", "4천만원 이상", "5천만원 이상", "6천만원 이상", "7천만원 이상")

		religionLLArr = arrayOf<LinearLayout>(binding.searchReligionPanel.LLReligion0, binding.searchReligionPanel.LLReligion1, binding.searchReligionPanel.LLReligion2, binding.searchReligionPanel.LLReligion3, binding.searchReligionPanel.LLReligion4)
		religionViews = arrayOf<AnyTextView>(
			binding.searchReligionPanel.ATVReligion0, binding.searchReligionPanel.ATVReligion1, binding.searchReligionPanel.ATVReligion2, binding.searchReligionPanel.ATVReligion3, binding.searchReligionPanel.ATVReligion4
		)
		religionCountViews = arrayOf<AnyTextView>(
			binding.searchReligionPanel.ATVReligion0Cnt, binding.searchReligionPanel.ATVReligion1Cnt, binding.searchReligionPanel.ATVReligion2Cnt, binding.searchReligionPanel.ATVReligion3Cnt, binding.searchReligionPanel.ATVReligion4Cnt
		)
		// Index-aligned with religionLLArr; all five arrays in this group have five entries.
		religionLabels = arrayOf<String>("기독교", "천주교", "불교", "기타", "무교")

		checkedLLArr = arrayOf<LinearLayout>(binding.searchInterest.LLChecked0, binding.searchInterest.LLChecked1)
		checkedViews = arrayOf<AnyTextView>(
			binding.searchInterest.ATVChecked0, binding.searchInterest.ATVChecked1
		)
		checkedCountViews = arrayOf<AnyTextView>(
			binding.searchInterest.ATVChecked0Cnt, binding.searchInterest.ATVChecked1Cnt
		)
		// Two labels, for checkedLLArr rows 0 and 1.
		ageValues = arrayOf<String>("조회", "미조회")

		val listener: CategoryClickListener = CategoryClickListener()
		// Kept in the same order as categoryLayouts, so each button's position matches its panel's
		// position.
		val buttons: Array<Button> = arrayOf(
			binding.searchButton4, binding.searchButton5, binding.searchButton6, binding.searchButton12, binding.searchButton2, binding.searchButton10,
			binding.searchButton16, binding.searchButton7, binding.searchButton15, binding.searchButton9, binding.searchButton8, binding.searchButton1,
			binding.searchButton11, binding.searchButton3, binding.searchButton14, binding.searchButton13
		)
		for (button in buttons) {
			button.setOnClickListener(listener)
		}

		// One listener serves all five primary options, and these option views get no tag here.
		val sort1Listener = Area1OptionClickListener()
		binding.searchSortPrimary.option0.setOnClickListener(sort1Listener)
		binding.searchSortPrimary.option1.setOnClickListener(sort1Listener)
		binding.searchSortPrimary.option2.setOnClickListener(sort1Listener)
		binding.searchSortPrimary.option3.setOnClickListener(sort1Listener)
		binding.searchSortPrimary.option4.setOnClickListener(sort1Listener)

		// Separate listener instance from sort1Listener, so primary and secondary options go to
		// different handlers.
		val sort2Listener = Area2OptionClickListener()
		binding.searchSortSecondary.option0.setOnClickListener(sort2Listener)
		binding.searchSortSecondary.option1.setOnClickListener(sort2Listener)
		binding.searchSortSecondary.option2.setOnClickListener(sort2Listener)
		binding.searchSortSecondary.option3.setOnClickListener(sort2Listener)
		binding.searchSortSecondary.option4.setOnClickListener(sort2Listener)

		val letterListener = AreaClickListener()
		// getAlphabetLetters() is indexed by layout position, so it must be at least as long as
		// getAreaLayouts() or this throws ArrayIndexOutOfBoundsException. That is why
		// setAlphabetLetters runs above, before this loop.
		for ((i, layout) in getAreaLayouts().withIndex()) {
			layout.setTag(getAlphabetLetters()[i])
			layout.setOnClickListener(letterListener)
		}

		val familyListener = MaritalClickListener()
		binding.searchLifestyle.choice0.setOnClickListener(familyListener)
		// Tags 0 and 1 let the shared familyListener tell the two choices apart.
		binding.searchLifestyle.choice0.setTag(0)
		binding.searchLifestyle.choice1.setOnClickListener(familyListener)
		binding.searchLifestyle.choice1.setTag(1)

		// Reset every time the view is created, so a recreated view starts from 18 to 56 before
		// restoreSavedFilters may change it.
		ageMin2 = 18
		ageMax2 = 56
		binding.searchRangeAge.setMinValue(ageMin2.toFloat())
		binding.searchRangeAge.setMaxValue(ageMax2.toFloat())

		binding.searchRangeAge.setOnRangeSeekbarChangeListener{min,max ->
			onAgeRangeChanged(this,min, max)
		}

		binding.searchRangeAge.setOnRangeSeekbarFinalValueListener{min,max ->
			onAgeRangeSettled(this, min, max)
		}

		// The same two locals go to V/S and to every change callback, so editing 150 or 190 here
		// changes both at once.
		val heightMin = 150
		val heightMax = 190
		binding.searchRangeHeight.setMinValue(heightMin.toFloat())
		binding.searchRangeHeight.setMaxValue(heightMax.toFloat())

		binding.searchRangeHeight.setOnRangeSeekbarChangeListener{min,max ->
			onHeightRangeChanged(this,heightMin,heightMax,min, max)
		}

		binding.searchRangeHeight.setOnRangeSeekbarFinalValueListener{min,max ->
			onHeightRangeSettled(this, min, max)
		}

		// Same pattern as height: 50 and 120 go to searchRangeIncome and to every
		// onWeightRangeChanged call.
		val weightMin = 50
		val weightMax = 120
		binding.searchRangeIncome.setMinValue(weightMin.toFloat())
		binding.searchRangeIncome.setMaxValue(weightMax.toFloat())

		binding.searchRangeIncome.setOnRangeSeekbarChangeListener{minn,maxx ->
			onWeightRangeChanged(this,weightMin,weightMax,minn, maxx)
		}

		binding.searchRangeIncome.setOnRangeSeekbarFinalValueListener{minn,maxx ->
			onWeightRangeSettled(this, minn, maxx)
		}


		val bloodListener = BloodTypeClickListener()
		// The tag is the row's position, and the shared listener gets it from the clicked view. It
		// must match the index into the group's label and count-view arrays. The same pattern
		// repeats for every group below.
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

		// Placed after all arrays, tags and listeners are set.
		restoreSavedFilters()
		// Last, so the count is requested after any saved filters have been restored.
		requestResultCount()
	}


}
