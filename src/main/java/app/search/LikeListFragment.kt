/*
 * Shows a paginated list of liked profiles inside a parent SearchTabsFragment, with a date header
 * for each like date, a countdown on the first item when it is flagged as today's, and a footer
 * row at the end. loadLikeList fetches a batch starting at the offset held in page. It tags each
 * JSON item with likeDate, isShowDate and showTodayText, appends it to resultArr and refreshes
 * ResultAdapter. The scroll listener starts the next fetch when the list cannot scroll further
 * down. ResultAdapter picks a plain, tagged or footer holder for each position, and the row
 * holders read resultArr, share the fragment's string builders and register timers in
 * countDownTimers. Tapping a row runs openProfile, which checks both users' status with the server
 * before openProfileScreen navigates.
 */
package app.search

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.profile.BaseFragment
import app.remote.ApiCallback
import app.remote.ApiClient
import app.remote.ApiService
import app.util.AppState
import app.util.AppUtils
import app.util.DialogHelper
import app.util.ScreenUtils
import app.util.SomeDayPrefs
import com.peldavio.someday.R
import com.peldavio.someday.SomeDayApp
import com.peldavio.someday.activity.MainActivity
import com.peldavio.someday.widget.AnyTextView
import com.peldavio.someday.widget.CircleImageView
import com.squareup.picasso.Picasso
import org.json.JSONObject
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * The parent fragment must be a SearchTabsFragment, because the scroll listener and loadLikeList
 * cast parentFragment to it and would throw a ClassCastException otherwise.
 */
class LikeListFragment: BaseFragment()
{
	private lateinit var someDayApp: SomeDayApp
	private lateinit var linearLayoutManager: LinearLayoutManager
	private lateinit var resultAdapter: ResultAdapter
	private lateinit var CL_empty_list: ConstraintLayout
	private lateinit var ATV_cards_disappearing: AnyTextView

	/**
	 * Offset of the next item to request, not a page index: each successful batch advances it by
	 * the number of items received, so after batches of 20 and 15 it is 35.
	 */
	private var page: Int = 0
	/**
	 * Offset of the request in flight or last sent, so repeated scroll callbacks at the bottom do
	 * not fetch the same offset twice. Set to -1 on failure so the next scroll retries.
	 */
	private var requestedPage: Int = -1
	/**
	 * Every running row timer, kept so onDestroyView can cancel them all; holders remove their own
	 * timer when they are rebound.
	 */
	private val countDownTimers = HashSet<CountDownTimer>()
	private lateinit var resultArr: ArrayList<JSONObject>
	/**
	 * areaBuilder, stringBuilder and spannableStringBuilderCard are reused by every bind of both
	 * row holders and are cleared before each use.
	 */
	private val areaBuilder = StringBuilder()
	private val stringBuilder = StringBuilder()
	private val spannableStringBuilderCard = SpannableStringBuilder()

	private var todaySomeCount: Int = 0
	private var textRedColor: Int = 0
	private var textRed2Color: Int = 0
	private var narrowScreen: Boolean = false
	private var highlightColor: Int = 0
	private var totalAmount = ""

	private lateinit var recyclerView: RecyclerView

	/**
	 * Shows the empty-state panel only when resultArr holds no items, and colours its advice text
	 * in the same fixed character ranges as the footer.
	 */
	private fun updateEmptyView()
	{
		if (resultArr.size == 0) {
			CL_empty_list.visibility = View.VISIBLE

			val sb = SpannableStringBuilder()
			val s = getString(R.string.txt_today_some_footer_advice3)
			sb.append(s)
			// The fixed ranges 0-13, 13-15, 15-49, 49-52 and 52-end alternate gray and red, so the
			// string resource must have at least 52 characters or substring throws.
			AppUtils.setColorSpan(sb, s, s.substring(0, 13), Color.GRAY)
			AppUtils.setColorSpan(sb, s, s.substring(13, 15), Color.RED)
			AppUtils.setColorSpan(sb, s, s.substring(15, 49), Color.GRAY)
			AppUtils.setColorSpan(sb, s, s.substring(49, 52), Color.RED)
			AppUtils.setColorSpan(sb, s, s.substring(52), Color.GRAY)

			ATV_cards_disappearing.text = sb
		} else {
			CL_empty_list.visibility = View.GONE
		}
	}

	private inner class ItemClickListener: View.OnClickListener
	{
		override fun onClick(clickedView: View?)
		{
			// The listener is attached only to plain and tagged rows, never to the footer, so a
			// valid position always indexes resultArr.
			clickedView?.let { view ->
				val position = recyclerView.getChildAdapterPosition(view)
				// NO_POSITION comes back when the view is no longer bound to an adapter position,
				// for example during removal or layout, so the click is ignored.
				if (position == RecyclerView.NO_POSITION) return@let
				val userNo = resultArr[position].optInt("user_no")
				val partnerNick = resultArr[position].optString("nickname")

				println("userNo : $userNo")

				openProfile(userNo, partnerNick, resultArr[position])
			}
		}
	}

	/**
	 * Binds a row without appeal tags. All its values are read with opt* calls, so missing keys
	 * give empty strings, zero or false instead of throwing.
	 */
	private inner class LikeViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder(view)
	{
		private var dateLayout: LinearLayout = view.findViewById(R.id.LL_date)!!
		private var dateText: AnyTextView = view.findViewById(R.id.ATV_date)!!
		private var todayText: AnyTextView = view.findViewById(R.id.ATV_today)!!
		private var timerLayout: LinearLayout = view.findViewById(R.id.LL_timer)!!
		private var remainTimeText: AnyTextView = view.findViewById(R.id.ATV_time_remain)!!
		private var dDayText: AnyTextView = view.findViewById(R.id.ATV_d_day)!!
		private var photo: CircleImageView = view.findViewById(R.id.CIV_photo)!!
		private var nicknameText: AnyTextView = view.findViewById(R.id.ATV_nickname)!!
		private var ageAreaText: AnyTextView = view.findViewById(R.id.ATV_age_area)!!
		private var interview1Text: AnyTextView = view.findViewById(R.id.ATV_interview_1)!!
		private var interview2Text: AnyTextView = view.findViewById(R.id.ATV_interview_2)!!
		private var contactValueText: AnyTextView = view.findViewById(R.id.ATV_contact_value)!!
		private var likeStateIcon: ImageView = view.findViewById(R.id.IV_like_state)!!
		private var countDownTimer: CountDownTimer? = null

		fun bind(position: Int)
		{
			val itemData = resultArr[position]

			val interview1 = itemData.optString("interview_1")
			val interview2 = itemData.optString("interview_2")
			val matchType = itemData.optInt("matching_type")

			val nickname = itemData.optString("nickname")
			val name = itemData.optString("name")
			val joinState = itemData.optString("f_join_state")
			val photoNos = itemData.optInt("photo_nos")
			val photoUrl = itemData.optString("photo_url")
			val birthday = itemData.optString("birthday")
			val age = itemData.optInt("age")
			val height = itemData.optString("height")
			val areaCode1 = itemData.optInt("area_code1")
			val areaCode2 = itemData.optInt("area_code2")
			val job = itemData.optString("job")

			val isPhotoSecret = itemData.optBoolean("is_photo_private")
			val isHeightPublic = itemData.optBoolean("is_height_public")
			val isAgePublic = itemData.optBoolean("is_age_public")

			val likeState = itemData.optInt("like_state")
			val dDay = itemData.optString("d_day")
			val contactType = itemData.optInt("contact_type")
			val contactValue = itemData.optString("contact_value")

			val isShowDate = itemData.optBoolean("isShowDate")
			val showTodayText = itemData.optBoolean("showTodayText")
			val remainSec = itemData.optLong("remain_sec", 0)

			// A recycled holder may still own a timer from its previous item; cancelling it stops
			// that timer from writing into this row.
			countDownTimer?.let { it.cancel(); countDownTimers.remove(it) }
			countDownTimer = null

			if (isShowDate) {
				dateLayout.visibility = View.VISIBLE

				if (showTodayText) {
					todayText.visibility = View.VISIBLE
					timerLayout.visibility = View.VISIBLE

					var mutableSec = remainSec

					// Ticks once a second for remainSec seconds. Each tick first decrements
					// mutableSec and then formats it as hh:mm:ss. Example: remainSec 3725 gives
					// 3724 on the first tick, which is 1 h, 124 % 60 = 4 s after 2 min, shown as
					// 01:02:04.
					countDownTimer = object : CountDownTimer(remainSec * 1000, 1000)
					{
						override fun onTick(millisUntilFinished: Long)
						{
							remainTimeText.text = "남은 시간 $mutableSec"

							mutableSec--
							val hours = mutableSec / 3600
							val minutes = (mutableSec % 3600) / 60
							val seconds = (mutableSec % 3600) % 60
							val formatter = DecimalFormat("00")
							remainTimeText.text = "남은 시간 ${formatter.format(hours)}:${formatter.format(minutes)}:${formatter.format(seconds)}"
						}

						override fun onFinish()
						{
							remainTimeText.text = "남은 시간 00:00:00"
						}
					}.start().also { countDownTimers.add(it) }

				} else {
					// INVISIBLE rather than GONE keeps the header the same height whether or not
					// the countdown is shown.
					todayText.visibility = View.INVISIBLE
					timerLayout.visibility = View.INVISIBLE
				}

				dateText.text = ""
				val cal = Calendar.getInstance()
				// likeDate was put on every item by loadLikeList, with a fixed fallback when
				// like_date is missing. Calendar months are 0-based, hence the +1, and DAY_OF_WEEK
				// runs 1..7 from Sunday, hence the -1 into weekdayNames.
				cal.time = SimpleDateFormat("yyyy-MM-dd").parse(itemData.optString("likeDate"))
				val dateString = String.format("%d/%d(%s)", cal[Calendar.MONTH] + 1, cal[Calendar.DAY_OF_MONTH], resultAdapter.weekdayNames[cal[Calendar.DAY_OF_WEEK] - 1])
				dateText.text = dateString
			} else {
				dateLayout.visibility = View.GONE
			}

			// Photo choice: a private photo shows the local secret image, an empty URL loads the
			// local background drawable, and otherwise the URL loads with that drawable as
			// placeholder. fit() sizes the image to the view.
			if (isPhotoSecret) {
				photo.setImageResource(R.drawable.img_secret_photo)
			} else if (photoUrl == "") {
				Picasso.get().load(R.drawable.bg_img).fit().into(photo)
			} else {
				Picasso.get().load(photoUrl).fit().placeholder(R.drawable.bg_img).into(photo)
			}

			nicknameText.text = nickname
			// Any "--" in the d_day value is shown as "+".
			dDayText.text = dDay.replace("--", "+")

			areaBuilder.delete(0, areaBuilder.length)

			// Area names come from someDayApp.findMatchedItem; a code of 0 or less is skipped, and
			// the second name follows a comma.
			if (areaCode1 > 0) areaBuilder.append(someDayApp.findMatchedItem(areaCode1).name)

			if (areaCode2 > 0) {
				areaBuilder.append(", ")
				areaBuilder.append(someDayApp.findMatchedItem(areaCode2).name)
			}

			stringBuilder.delete(0, stringBuilder.length)

			// Public ages show the number with a unit suffix. Hidden ages show the age label with
			// the closed label in parentheses. Either way the area text follows a middle dot.
			if (isAgePublic) {
				stringBuilder.append(age)
				stringBuilder.append("세")
				stringBuilder.append("・")
				stringBuilder.append(areaBuilder)
			} else {
				stringBuilder.append(getString(R.string.age2))
				stringBuilder.append("(")
				stringBuilder.append(getString(R.string.closed))
				stringBuilder.append(")")
				stringBuilder.append("・")
				stringBuilder.append(areaBuilder)
			}

			ageAreaText.text = stringBuilder.toString()

			// Only the first character of interview2 is coloured red, the same as for interview1.
			spannableStringBuilderCard.delete(0, spannableStringBuilderCard.length)
			spannableStringBuilderCard.append(interview1)
			// Only the first character of a non-empty interview string is colored.
			if (interview1.isNotEmpty()) AppUtils.setColorSpan(spannableStringBuilderCard, interview1, interview1.substring(0, 1), textRedColor)
			interview1Text.text = spannableStringBuilderCard

			spannableStringBuilderCard.delete(0, spannableStringBuilderCard.length)
			spannableStringBuilderCard.append(interview2)
			if (interview2.isNotEmpty()) AppUtils.setColorSpan(spannableStringBuilderCard, interview2, interview2.substring(0, 1), textRedColor)
			interview2Text.text = spannableStringBuilderCard

			// like_state 1 replaces the second interview line with the contact value. Contact type
			// 1 is formatted as a phone number with a call icon, and type 2 shows the raw value
			// with a different icon.
			if (likeState == 1) {
				likeStateIcon.setImageResource(R.drawable.ic_cupid3)
				contactValueText.visibility = View.VISIBLE
				interview2Text.visibility = View.GONE

				when (contactType) {
					1 -> {
						val formattedNumber = BaseFragment.formatPhoneNumber(contactValue)
						contactValueText.text = formattedNumber
						contactValueText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gp_call, 0, 0, 0)
					}
					2 -> {
						contactValueText.text = contactValue
						contactValueText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kakao_brown, 0, 0, 0)
					}
				}
			} else {
				likeStateIcon.setImageResource(R.drawable.ic_cupid1)
				contactValueText.visibility = View.GONE
				interview2Text.visibility = View.VISIBLE
			}

		}

	}

	/**
	 * Binds a row whose item carries an appeal_tags array. It does the same date, timer, photo,
	 * text and contact binding as LikeViewHolder and also fills up to three tag views.
	 */
	private inner class TaggedLikeViewHolder(view: View, viewType: Int): RecyclerView.ViewHolder(view)
	{
		private var dateLayout: LinearLayout = view.findViewById(R.id.LL_date)!!
		private var dateText: AnyTextView = view.findViewById(R.id.ATV_date)!!
		private var todayText: AnyTextView = view.findViewById(R.id.ATV_today)!!
		private var timerLayout: LinearLayout = view.findViewById(R.id.LL_timer)!!
		private var remainTimeText: AnyTextView = view.findViewById(R.id.ATV_time_remain)!!
		private var dDayText: AnyTextView = view.findViewById(R.id.ATV_d_day)!!
		private var photo: CircleImageView = view.findViewById(R.id.CIV_photo)!!
		private var nicknameText: AnyTextView = view.findViewById(R.id.ATV_nickname)!!
		private var ageAreaText: AnyTextView = view.findViewById(R.id.ATV_age_area)!!
		private var interview1Text: AnyTextView = view.findViewById(R.id.ATV_interview_1)!!
		private var interview2Text: AnyTextView = view.findViewById(R.id.ATV_interview_2)!!
		private var contactValueText: AnyTextView = view.findViewById(R.id.ATV_contact_value)!!
		private var likeStateIcon: ImageView = view.findViewById(R.id.IV_like_state)!!
		private var appealTag1Text: AnyTextView = view.findViewById(R.id.ATV_appeal_tag_1)!!
		private var appealTag2Text: AnyTextView = view.findViewById(R.id.ATV_appeal_tag_2)!!
		private var appealTag3Text: AnyTextView = view.findViewById(R.id.ATV_appeal_tag_3)!!
		private var countDownTimer: CountDownTimer? = null

		fun bind(position: Int)
		{
			val itemData = resultArr[position]

			val interview1 = itemData.optString("interview_1")
			val interview2 = itemData.optString("interview_2")
			val matchType = itemData.optInt("matching_type")

			val nickname = itemData.optString("nickname")
			val name = itemData.optString("name")
			val joinState = itemData.optString("f_join_state")
			val photoNos = itemData.optInt("photo_nos")
			val photoUrl = itemData.optString("photo_url")
			val birthday = itemData.optString("birthday")
			val age = itemData.optInt("age")
			val height = itemData.optString("height")
			val areaCode1 = itemData.optInt("area_code1")
			val areaCode2 = itemData.optInt("area_code2")
			val job = itemData.optString("job")

			val isPhotoSecret = itemData.optBoolean("is_photo_private")
			val isHeightPublic = itemData.optBoolean("is_height_public")
			val isAgePublic = itemData.optBoolean("is_age_public")

			val likeState = itemData.optInt("like_state")
			val dDay = itemData.optString("d_day")
			val contactType = itemData.optInt("contact_type")
			val contactValue = itemData.optString("contact_value")

			val isShowDate = itemData.optBoolean("isShowDate")
			val showTodayText = itemData.optBoolean("showTodayText")
			val remainSec = itemData.optLong("remain_sec", 0)
			// Non-null whenever this holder is chosen, because getItemViewType selects this holder
			// only when the array exists. It may still be empty, which yields a tag count of 0.
			val appealTags = itemData.optJSONArray("appeal_tags")

			countDownTimer?.let { it.cancel(); countDownTimers.remove(it) }
			countDownTimer = null

			if (isShowDate) {
				dateLayout.visibility = View.VISIBLE

				if (showTodayText) {
					todayText.visibility = View.VISIBLE
					timerLayout.visibility = View.VISIBLE

					var mutableSec = remainSec

					countDownTimer = object : CountDownTimer(remainSec * 1000, 1000)
					{
						override fun onTick(millisUntilFinished: Long)
						{
							remainTimeText.text = "남은 시간 $mutableSec"

							mutableSec--
							val hours = mutableSec / 3600
							val minutes = (mutableSec % 3600) / 60
							val seconds = (mutableSec % 3600) % 60
							val formatter = DecimalFormat("00")
							remainTimeText.text = "남은 시간 ${formatter.format(hours)}:${formatter.format(minutes)}:${formatter.format(seconds)}"
						}

						override fun onFinish()
						{
							remainTimeText.text = "남은 시간 00:00:00"
						}
					}.start().also { countDownTimers.add(it) }

				} else {
					todayText.visibility = View.INVISIBLE
					timerLayout.visibility = View.INVISIBLE
				}

				dateText.text = ""
				val cal = Calendar.getInstance()
				cal.time = SimpleDateFormat("yyyy-MM-dd").parse(itemData.optString("likeDate"))
				val dateString = String.format("%d/%d(%s)", cal[Calendar.MONTH] + 1, cal[Calendar.DAY_OF_MONTH], resultAdapter.weekdayNames[cal[Calendar.DAY_OF_WEEK] - 1])
				dateText.text = dateString
			} else {
				dateLayout.visibility = View.GONE
			}

			if (isPhotoSecret) {
				photo.setImageResource(R.drawable.img_secret_photo)
			} else if (photoUrl == "") {
				Picasso.get().load(R.drawable.bg_img).fit().into(photo)
			} else {
				Picasso.get().load(photoUrl).fit().placeholder(R.drawable.bg_img).into(photo)
			}

			nicknameText.text = nickname
			dDayText.text = dDay.replace("--", "+")

			areaBuilder.delete(0, areaBuilder.length)

			if (areaCode1 > 0) areaBuilder.append(someDayApp.findMatchedItem(areaCode1).name)

			if (areaCode2 > 0) {
				areaBuilder.append(", ")
				areaBuilder.append(someDayApp.findMatchedItem(areaCode2).name)
			}

			stringBuilder.delete(0, stringBuilder.length)

			if (isAgePublic) {
				stringBuilder.append(age)
				stringBuilder.append("세")
				stringBuilder.append("・")
				stringBuilder.append(areaBuilder)
			} else {
				stringBuilder.append(getString(R.string.age2))
				stringBuilder.append("(")
				stringBuilder.append(getString(R.string.closed))
				stringBuilder.append(")")
				stringBuilder.append("・")
				stringBuilder.append(areaBuilder)
			}

			ageAreaText.text = stringBuilder.toString()

			spannableStringBuilderCard.delete(0, spannableStringBuilderCard.length)
			spannableStringBuilderCard.append(interview1)
			if (interview1.isNotEmpty()) AppUtils.setColorSpan(spannableStringBuilderCard, interview1, interview1.substring(0, 1), textRedColor)
			interview1Text.text = spannableStringBuilderCard

			spannableStringBuilderCard.delete(0, spannableStringBuilderCard.length)
			spannableStringBuilderCard.append(interview2)
			if (interview2.isNotEmpty()) AppUtils.setColorSpan(spannableStringBuilderCard, interview2, interview2.substring(0, 1), textRedColor)
			interview2Text.text = spannableStringBuilderCard

			if (likeState == 1) {
				likeStateIcon.setImageResource(R.drawable.ic_cupid3)
				contactValueText.visibility = View.VISIBLE
				interview2Text.visibility = View.GONE

				when (contactType) {
					1 -> {
						val formattedNumber = BaseFragment.formatPhoneNumber(contactValue)
						contactValueText.text = formattedNumber
						contactValueText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gp_call, 0, 0, 0)
					}
					2 -> {
						contactValueText.text = contactValue
						contactValueText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.kakao_brown, 0, 0, 0)
					}
				}
			} else {
				likeStateIcon.setImageResource(R.drawable.ic_cupid1)
				contactValueText.visibility = View.GONE
				interview2Text.visibility = View.VISIBLE
			}

			// On narrow screens, stop adding tags once their combined length exceeds 12 characters
			val tagCount = appealTags?.let { tags ->
				var tagCount = 0
				// Running total of characters across the tags seen so far. It is compared against
				// 12 only when narrowScreen is set.
				var appealTextCount = 0

				for (i in 0 until tags.length()) {
					val tagValue = tags.optString(i)
					val textLength = tagValue.length

					appealTextCount += textLength

					// Tags are added in order until the total passes 12. Example: lengths 5, 6 and
					// 4 give totals 5, 11 and 15, so only two tags are shown on a narrow screen.
					if (appealTextCount > 12 && narrowScreen) break

					// Counts every tag that passed the length check, so the hiding step below
					// knows how many leading views are in use.
					tagCount++

					when (i) {
						0 -> {
							appealTag1Text.text = tagValue
							appealTag1Text.visibility = View.VISIBLE
							appealTag1Text.setTextColor(highlightColor)
						}
						1 -> {
							appealTag2Text.text = tagValue
							appealTag2Text.visibility = View.VISIBLE
							appealTag2Text.setTextColor(highlightColor)
						}
						2 -> {
							appealTag3Text.text = tagValue
							appealTag3Text.visibility = View.VISIBLE
							appealTag3Text.setTextColor(highlightColor)
						}
					}
				}

				tagCount
			} ?: 0

			// Hides the tag views that were not filled on this bind, because a recycled holder may
			// still show tags from an earlier item. A count of 3 or more leaves all three views
			// visible.
			when (tagCount) {
				0 -> {
					appealTag1Text.visibility = View.GONE
					appealTag2Text.visibility = View.GONE
					appealTag3Text.visibility = View.GONE
				}
				1 -> {
					appealTag2Text.visibility = View.GONE
					appealTag3Text.visibility = View.GONE
				}
				2 -> {
					appealTag3Text.visibility = View.GONE
				}
			}

		}
	}

	private inner class FooterViewHolder(view: View): RecyclerView.ViewHolder(view)
	{
		private var footerText: AnyTextView = view.findViewById(R.id.ATV_text)!!

		/**
		 * Rebuilds the same coloured advice text as the empty view, so the same 52-character
		 * minimum applies.
		 */
		fun bind(position: Int)
		{
			val sb = SpannableStringBuilder()
			val s = getString(R.string.txt_today_some_footer_advice3)
			sb.append(s)
			AppUtils.setColorSpan(sb, s, s.substring(0, 13), Color.GRAY)
			AppUtils.setColorSpan(sb, s, s.substring(13, 15), Color.RED)
			AppUtils.setColorSpan(sb, s, s.substring(15, 49), Color.GRAY)
			AppUtils.setColorSpan(sb, s, s.substring(49, 52), Color.RED)
			AppUtils.setColorSpan(sb, s, s.substring(52), Color.GRAY)

			footerText.text = sb
		}
	}

	private inner class ResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>()
	{
		/**
		 * Indexed by Calendar.DAY_OF_WEEK - 1, so index 0 is Sunday.
		 */
		val weekdayNames = arrayOf("일", "월", "화", "수", "목", "금", "토")

		private val viewTypeNormal = 0
		private val viewTypeTagged = 1
		private val viewTypeFooter = 2

		private val itemClickListener = ItemClickListener()

		/**
		 * An empty list has no rows, not even the footer; otherwise the footer adds one row after
		 * the last item.
		 */
		override fun getItemCount(): Int = if (resultArr.size == 0)
			0
		else
			resultArr.size + 1

		/**
		 * The footer sits at index resultArr.size. Other rows are tagged when appeal_tags is
		 * present as an array, even an empty one, and plain otherwise.
		 */
		override fun getItemViewType(position: Int): Int = if (position == resultArr.size)
		{
			viewTypeFooter
		} else {
			if (resultArr[position].optJSONArray("appeal_tags") == null)
				viewTypeNormal
			else
				viewTypeTagged
		}

		/**
		 * The casts depend on onCreateViewHolder building the holder type that matches each view
		 * type value.
		 */
		override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
		{
			val viewType = getItemViewType(position)
			when (viewType) {
				viewTypeFooter -> (holder as FooterViewHolder).bind(position)
				viewTypeTagged -> (holder as TaggedLikeViewHolder).bind(position)
				else -> (holder as LikeViewHolder).bind(position)
			}
		}

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder
		{
			var itemView: View
			return when (viewType) {
				viewTypeFooter -> {
					itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_ps_footer, parent, false)
					FooterViewHolder(itemView)
				}
				viewTypeTagged -> {
					itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_ps_likes_with_tag, parent, false)
					// One shared ItemClickListener serves every row; it finds the row's item from
					// the clicked view's adapter position.
					itemView.setOnClickListener(itemClickListener)
					TaggedLikeViewHolder(itemView, viewType)
				}
				else -> {
					itemView = LayoutInflater.from(parent.context).inflate(R.layout.row_ps_likes, parent, false)
					itemView.setOnClickListener(itemClickListener)
					LikeViewHolder(itemView, viewType)
				}
			}
		}
	}

	/**
	 * Sets up colours, the screen-width flag, the empty resultArr and the list before any data
	 * arrives. Within this class, loading is started only by the scroll listener.
	 */
	override fun onViewCreated(view: View, savedInstanceState: Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)

		someDayApp = hostActivity.application as SomeDayApp

		// Widths of 360 or less turn on the tag length limit in TaggedLikeViewHolder.
		if (ScreenUtils.getScreenWidth(hostActivity) <= 360) narrowScreen = true
		highlightColor = Color.parseColor("#517DFF")

		textRedColor = ContextCompat.getColor(hostActivity, R.color.text_red)
		textRed2Color = ContextCompat.getColor(hostActivity, R.color.text_red2)

		resultArr = ArrayList()

		linearLayoutManager = LinearLayoutManager(context)

		recyclerView = view.findViewById(R.id.recyclerView)!!
		CL_empty_list = view.findViewById(R.id.CL_empty_list)!!
		ATV_cards_disappearing = view.findViewById(R.id.ATV_cards_disappearing)!!

		recyclerView.layoutManager = linearLayoutManager
		// resultAdapter is assigned here because the holders read weekdayNames through it.
		recyclerView.adapter = ResultAdapter().also { resultAdapter = it }
		recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener()
		{
			override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int)
			{
				super.onScrolled(recyclerView, dx, dy)

				// canScrollVertically(1) is false at the bottom, and also when the content does
				// not fill the view. Comparing page with requestedPage ensures each offset is
				// requested once until a failure resets it.
				if (!recyclerView.canScrollVertically(1) && page != requestedPage) {
					requestedPage = page
					loadLikeList()
				}

				// The first visible position drives the parent's tab state: past index 5 the tab
				// is disabled, and otherwise it is updated as enabled.
				val firstVisiblePosition = linearLayoutManager.findFirstVisibleItemPosition()

				(parentFragment as SearchTabsFragment).showTab1Total(firstVisiblePosition, totalAmount)

				if (firstVisiblePosition > 5) {
					(parentFragment as SearchTabsFragment).setTab1Enabled(false)
				} else {
					(parentFragment as SearchTabsFragment).updateTab1(true)
				}
			}
		})

		// Resetting the offset to 0 makes the first load clear resultArr before appending.
		page = 0
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.ps_list_likes, container, false)

	override fun onDestroyView()
	{
		// Timers keep running after their views are gone, so every one still registered is
		// cancelled before the view hierarchy is destroyed.
		countDownTimers.forEach { it.cancel() }
		countDownTimers.clear()
		super.onDestroyView()
	}

	/**
	 * Asks the server for the status of the current user and the partner. The loading indicator is
	 * shown before the request, and both callbacks call resetDismissTimer.
	 */
	fun openProfile(userNo: Int, partnerNick: String, jsonObject: JSONObject)
	{
		ApiClient.getInstance()
			.create(ApiService::class.java)
			.getPartnerMatch("user/user_status_v2", SomeDayPrefs.getUserNo(hostActivity), userNo)
			.apply {
				showLoading()
				enqueue(object: ApiCallback(hostActivity, "user/user_status_v2")
				{
					override fun onFailure(call: retrofit2.Call<com.google.gson.JsonObject>, t: Throwable)
					{
						super.onFailure(call, t)
						resetDismissTimer()
					}
					override fun onSuccess(response: JSONObject)
					{
						super.onSuccess(response)
						resetDismissTimer()

						val isUserAvailable = response.optBoolean("available_u", false)
						val isPartnerAvailable = response.optBoolean("available_p", false)

						// The current user's unavailability is checked first and shows the
						// server's message. Only then is the partner's status checked, with a
						// message built from the partner's nickname. The profile opens only when
						// both flags are true; a missing flag counts as false.
						if (!isUserAvailable) {
							val msg = response.optString("msg", "")
							DialogHelper().showAlert(hostActivity, msg)
						} else if (!isPartnerAvailable) {
							DialogHelper().showAlert(context, partnerNick + " " + getString(R.string.cannot_open_profile_stop))
						} else {
							openProfileScreen(userNo, jsonObject)
						}
					}
				})
			}
	}

	/**
	 * Requests one batch of the like list from offset page, using the parent's sort type. Only a
	 * failure resets requestedPage, so a success leaves it equal to the old offset until page
	 * moves past it.
	 */
	fun loadLikeList()
	{
		ApiClient.getInstance()
			.create(ApiService::class.java)
			.getProfileList(
				"search/like_list",
				SomeDayPrefs.getUserNo(hostActivity),
				page,
				(parentFragment as SearchTabsFragment).getSortType()
			).apply {
				enqueue(object: ApiCallback(hostActivity, "search/like_list")
				{
					override fun onFailure(call: retrofit2.Call<com.google.gson.JsonObject>, t: Throwable)
					{
						super.onFailure(call, t)
						requestedPage = -1
					}
					override fun onSuccess(response: JSONObject)
					{
						super.onSuccess(response)

						// Only the first batch replaces the list; later batches append.
						if (page == 0) resultArr.clear()

						// An empty total leaves the previous total and the parent's count text
						// unchanged.
						val totalAmt = response.optString("total_amt")
						if (totalAmt != "") {
							totalAmount = totalAmt
							(parentFragment as SearchTabsFragment).setLikesCountText(totalAmount)
						}

						todaySomeCount = response.optInt("today_some_cnt")

						// beforeDate starts from the date of the last loaded item, so a batch that
						// continues the same date adds no second header. Only the first item of the
						// list can get showTodayText.
						val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
						var beforeDate: Date? = resultArr.lastOrNull()?.let { simpleDateFormat.parse(it.optString("likeDate")) }

						response.optJSONArray("list_data")?.let { profileJSONArr ->
							for (n in 0 until profileJSONArr.length()) {
								val itemData = profileJSONArr.getJSONObject(n)

								// Copies like_date into likeDate, with a fixed fallback for a
								// missing value, so the date logic below and the holders always
								// have a parseable key.
								itemData.put("likeDate", itemData.optString("like_date", "2000-01-01"))

								val isTodaySome = itemData.optBoolean("isTodaySome")

								// Show the date header only on the first item of each like date
								if (beforeDate == null) {
									// This branch runs only for the first item of the whole list,
									// because beforeDate is null only when resultArr was empty. So
									// it is the only item that can get showTodayText.
									beforeDate = simpleDateFormat.parse(itemData.optString("likeDate"))
									itemData.put("isShowDate", true)

									if (isTodaySome) itemData.put("showTodayText", true)
								}
								else if (beforeDate!!.compareTo(simpleDateFormat.parse(itemData.optString("likeDate"))) == 0) {
									itemData.put("isShowDate", false)
								}
								else {
									beforeDate = simpleDateFormat.parse(itemData.optString("likeDate"))
									itemData.put("isShowDate", true)
								}

								resultArr.add(itemData)
							}

							// Advancing page by the batch size changes it from requestedPage,
							// which lets the next scroll to the bottom fetch more. An empty batch
							// leaves it unchanged, so no further request is made for that offset.
							setPage(page + profileJSONArr.length())

							// The whole list is redrawn, and every bound holder restarts its timer
							// from the item's remain_sec.
							resultAdapter.notifyDataSetChanged()
						}

						// Runs even when list_data is missing, so the empty panel reflects the
						// current resultArr.
						updateEmptyView()
					}
				})
			}
	}

	/**
	 * Builds the profile arguments from the tapped item and its values. The host activity must be
	 * a MainActivity for the cast in the navigation call.
	 */
	fun openProfileScreen(userNo: Int, jsonObject: JSONObject)
	{
		val bundle = Bundle()

		bundle.putBoolean("from_search_result", true)
		bundle.putBoolean("from_ps_like_list", true)
		bundle.putInt("from", 2)
		bundle.putInt("user_no", userNo)
		bundle.putString("user_name", jsonObject.optString("nickname"))
		bundle.putBoolean("is_today_some", jsonObject.optBoolean("isTodaySome"))
		bundle.putBoolean("sub_area_1_public", jsonObject.optBoolean("sub_area_1_public"))
		bundle.putBoolean("sub_area_2_public", jsonObject.optBoolean("sub_area_2_public"))

		// match_no is stored in shared app state rather than in the bundle, with 0 when it is
		// missing.
		AppState.firstRunTime = jsonObject.optLong("match_no")

		(hostActivity as MainActivity).navigateToPage(3, bundle)
	}

	fun getPage(): Int = page

	/**
	 * Sets the offset for the next request; loadLikeList calls it after each batch.
	 */
	fun setPage(page: Int)
	{
		this.page = page
	}
}
