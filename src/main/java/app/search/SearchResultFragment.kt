/*
 * Shows partner search results as a paged list that loads more at its bottom edge, and drives the
 * requests behind it. applyFilters stores the filter values and resets resultOffset.
 * loadSearchResults sends a page request guarded by isLoading. SearchResultCallback fills
 * resultArr, advances resultOffset and clears the flag. resultArr is the one list the adapter
 * reads, and DibsCallback and openProfile edit its entries in place and redraw single rows. A row
 * tap goes through a status check in ProfileStatusCallback before openProfile counts the view and
 * navigates. The parent fragment is cast to SearchTabsFragment throughout.
 */
package app.search

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.peldavio.someday.R
import com.peldavio.someday.SomeDayApp
import com.peldavio.someday.activity.MainActivity
import app.profile.BaseFragment
import app.remote.ApiClient
import app.remote.ApiService
import app.util.AppUtils
import app.util.Logger
import app.util.ScreenUtils
import app.util.SomeDayPrefs
import com.peldavio.someday.widget.AnyTextView
import com.peldavio.someday.widget.CircleImageView
import com.squareup.picasso.Picasso
import org.json.JSONObject

class SearchResultFragment : BaseFragment() {

    /**
     * Set in onViewCreated from the host activity's application; the row binders use it to look up
     * area names by code.
     */
    private lateinit var someDayApp: SomeDayApp

    //search result
    internal lateinit var resultArr: ArrayList<JSONObject>
    /**
     * resultArr above and this adapter are internal so the callbacks in this package can change
     * the list and redraw rows. resultArr holds one JSON object per result row, in the order the
     * server sent them.
     */
    internal lateinit var resultAdapter: ResultAdapter

    //builders
    private lateinit var areaBuilder: StringBuilder
    /**
     * These scratch builders are shared by every row bind and emptied at the start of each use, so
     * the binders do not allocate new builders per row.
     */
    private lateinit var stringBuilder: StringBuilder
    private lateinit var spannableStringBuilder_card: SpannableStringBuilder

    /**
     * Kept as a field so the scroll listener can read the first visible position.
     */
    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Resolved from color resources in onViewCreated; textColorRed is what the binders pass for
     * the first character of each interview line.
     */
    private var textColorRed: Int = 0
    private var textColorRed2: Int = 0

    //load more
    var isLoading = false
    // Set when the filters change while a page request is in flight; that page is then dropped
    // and the first page asked for again with the new filters.
    var filtersChanged = false
    /**
     * Number of results already loaded, sent as the start offset of the next page request; 0 means
     * the next reply replaces the list instead of extending it.
     */
    var resultOffset = 0

    //search value
    private var minAge = 0
    /**
     * Filter values sent with every page request and changed only through applyFilters; the
     * numeric ones start at 0.
     */
    private var maxAge = 0
    private var minHeight = 0
    private var maxHeight = 0
    private var minWeight = 0
    private var maxWeight = 0
    private var minIncome = 0
    private var maxIncome = 0
    /**
     * The selected* strings are sent as they are, except selectedMarriages, selectedSmoke and
     * selectedProfileView, which loadSearchResults converts to an int.
     */
    private var selectedAreas = ""
    private var selectedBloodTypes = ""
    private var selectedSmoke = ""
    private var selectedDrinkCount = ""
    private var selectedDrinkAmount = ""
    private var selectedEducation = ""
    private var selectedJob = ""
    private var selectedSalary = ""
    private var selectedReligion = ""
    private var selectedProfileView = ""
    /**
     * Starts as -1, and loadSearchResults parses only one-character values, so this two-character
     * default is also sent as -1.
     */
    private var selectedMarriages = "-1"

    //layout
    private var isSmallScreen2: Boolean = false

    //tag
    private var highlightColor: Int = 0

    private lateinit var recyclerView: RecyclerView
    /**
     * Last non-empty total_amt from the server, kept as text and handed to the parent tab on every
     * scroll event.
     */
    internal var totalAmount = ""

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?) : View? {
        return inflater.inflate(R.layout.ps_search_result, group, false)
    }

    /**
     * All lateinit fields are set here, so code that reads them, the callbacks included, must run
     * after this method. The scroll listener registered at the end drives both paging and the
     * parent's tab state.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        someDayApp = hostActivity.application as SomeDayApp

        //screen size
        val screenWidth = ScreenUtils.getScreenWidth(hostActivity)
        // A width of 360 or less marks a small screen, which caps how many appeal tags a tagged
        // row shows.
        if (screenWidth <= 360) {
            isSmallScreen2 = true
        }

        //tag
        highlightColor = Color.parseColor("#517DFF")

        //builder
        areaBuilder = StringBuilder()
        stringBuilder = StringBuilder()
        spannableStringBuilder_card = SpannableStringBuilder()

        //color used for setting up spannable text color
        textColorRed = ContextCompat.getColor(hostActivity, R.color.text_red)
        textColorRed2 = ContextCompat.getColor(hostActivity, R.color.text_red2)

        //results
        resultArr = ArrayList<JSONObject>()
        linearLayoutManager = LinearLayoutManager(context)

        //ui
        recyclerView = view.findViewById(R.id.recyclerView)!!
        recyclerView.layoutManager = linearLayoutManager

        //adapter
        resultAdapter = ResultAdapter()
        recyclerView.adapter = resultAdapter

        // Runs on every scroll event. It triggers paging at the bottom edge and reports the first
        // visible position to the parent tab fragment.
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                //loading action
                if (!recyclerView.canScrollVertically(1)) {
                    // This can fire many times while the list rests at its end; the isLoading
                    // check in loadSearchResults turns the repeats into no-ops.
                    loadSearchResults()
                }

                //scrollTop
                val scrollY = linearLayoutManager.findFirstVisibleItemPosition()

                //update tab 1
                (parentFragment as SearchTabsFragment).showTab1Total(scrollY, totalAmount)

                // For example, a first visible index of 6 disables tab 1, while index 5 or less
                // calls updateTab1(true).
                if (scrollY > 5) {
                    (parentFragment as SearchTabsFragment).setTab1Enabled(false)
                } else {
                    (parentFragment as SearchTabsFragment).updateTab1(true)
                }
            }
        })
    }

    /**
     * Sends the dibs toggle for one partner, with dibsOn as the state asked for. DibsCallback
     * writes the server's answer back into the row at position.
     */
    private fun requestDibs(position: Int, v: View, partnerNo: Int, dibsOn: Int) {
        val call = ApiClient.getRetrofit().create(ApiService::class.java)
                .setDibs("search/dibs", SomeDayPrefs.getUserNo(hostActivity), partnerNo, dibsOn)
        call.enqueue(DibsCallback("search/dibs", this, position, hostActivity))
    }

    /**
     * Checks whether the current user and this partner may open a profile. The loading indicator
     * is shown first, and ProfileStatusCallback then either opens the profile or shows a dialog.
     */
    fun requestUserStatus(userNo: Int, partnerNick: String, profile: JSONObject, position: Int) {
        val call = ApiClient.getRetrofit().create(ApiService::class.java)
                .getPartnerMatch("user/user_status_v2", SomeDayPrefs.getUserNo(hostActivity), userNo)
        showLoading()
        call.enqueue(ProfileStatusCallback("user/user_status_v2", this, partnerNick, userNo, profile, position, hostActivity))
    }

    /**
     * Requests the next page with the stored filters, starting at resultOffset. It returns at once
     * while another request is in flight, and isLoading stays true until SearchResultCallback
     * clears it on success or failure.
     */
    fun loadSearchResults() {
        if (isLoading) {
            return
        }

        if (!isLoading) {
            isLoading = true
        }

        val apiService = ApiClient.getRetrofit().create(ApiService::class.java)

        // Only single-character codes are parsed. For example "3" becomes 3, while "" or "12" is
        // sent as -1.
        val iMarriages = if (selectedMarriages.length == 1) Integer.parseInt(selectedMarriages) else -1
        val iSmoke = if (selectedSmoke.length == 1) Integer.parseInt(selectedSmoke) else -1
        val iProfileViews = if (selectedProfileView.length == 1) Integer.parseInt(selectedProfileView) else -1

        // The sort order is read from the parent at request time, so a change takes effect with
        // the next page request.
        val sortType = (parentFragment as SearchTabsFragment).getSortType()

        val call = apiService.searchPartners("search/result",
                SomeDayPrefs.getUserNo(hostActivity).toString(),
                resultOffset,
                minAge, maxAge,
                selectedAreas,
                iMarriages,
                minHeight,
                maxHeight,
                minWeight,
                maxWeight,
                minIncome,
                maxIncome,
                selectedBloodTypes,
                iSmoke,
                selectedDrinkCount,
                selectedDrinkAmount,
                selectedEducation,
                selectedJob,
                selectedSalary,
                selectedReligion,
                iProfileViews,
                sortType,
                1)
        // Each page request shows the loading indicator, and both outcomes in SearchResultCallback
        // call resetDismissTimer.
        showLoading()
        call.enqueue(SearchResultCallback("search/result", this, hostActivity))
    }

    /**
     * Adapter over resultArr with three row types: a plain profile, a profile with appeal tags,
     * and a footer after the last result.
     */
    inner class ResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        //view types
        private val typeProfile = 0
        private val typeProfileWithTag = 1
        private val typeFooter = 2

        //listener
        private val itemListener: ItemClickListener = ItemClickListener()
        private val dibsListener: DibsClickListener = DibsClickListener()

        // one extra row for the footer when there are results
        override fun getItemCount(): Int {
            // For example, 3 results give 4 rows with the footer at position 3, and an empty list
            // has no footer row at all.
            return if (resultArr.size == 0) {
                0
            } else resultArr.size + 1
        }

        override fun getItemViewType(position: Int): Int {
            // The footer is the only row whose position equals resultArr.size.
            if (position == resultArr.size) {
                //footer
                return typeFooter
            }

            // optJSONArray gives null for a missing or non-array appeal_tags. An empty array still
            // selects the tagged layout, which then hides all three tag views.
            val tags = resultArr[position].optJSONArray("appeal_tags")
            return if (tags == null) typeProfile else typeProfileWithTag
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val viewType = getItemViewType(position)
            when (viewType) {
                // The footer's text is set when its holder is created, so there is nothing to
                // bind.
                typeFooter -> {
                }
                typeProfileWithTag -> {
                    val profileWithTagViewHolder = holder as ProfileWithTagViewHolder
                    profileWithTagViewHolder.bindProfileWithTags(position)
                }
                else -> {
                    val profileViewHolder = holder as ProfileViewHolder
                    profileViewHolder.bindProfile(position)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            if (viewType == typeFooter) {
                // The footer text and its red spans are built once per created footer view, not on
                // every bind.
                val v = LayoutInflater.from(parent.context).inflate(R.layout.row_ps_footer, parent, false)
                val textView = v.findViewById<AnyTextView>(R.id.ATV_text)!!

                val text = getString(R.string.ps_result_list_info)

                // Two phrases in the string resource are colored red. Each span starts at the
                // phrase's first occurrence and spans its full length, 4 and 9 characters.
                val builder = SpannableStringBuilder(text)

                //set red color
                val color = Color.parseColor("#ff0000")
                //set span from 1st occurrence to 4 characters
                builder.setSpan(ForegroundColorSpan(color), text.indexOf("좋아요!"),
                        text.indexOf("좋아요!") + 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                //set red color
                val color2 = Color.parseColor("#ff0000")
                builder.setSpan(ForegroundColorSpan(color2), text.indexOf("검색결과에서 제외"),
                        text.indexOf("검색결과에서 제외") + 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                textView.text = builder

                return FooterViewHolder(v)
            } else if (viewType == typeProfileWithTag) {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.row_ps_profile_with_tag, parent, false)
                // Listeners are attached once per created view, not per bind. At click time they
                // find the row from the view itself, so recycled views still point at the right
                // result.
                v.setOnClickListener(itemListener)

                val dibsButton = v.findViewById<ImageButton>(R.id.IB_dibs)!!
                dibsButton.setOnClickListener(dibsListener)

                return ProfileWithTagViewHolder(v, viewType)
            } else {
                //typeProfile
                val v = LayoutInflater.from(parent.context).inflate(R.layout.row_ps_profile, parent, false)
                v.setOnClickListener(itemListener)

                val dibsButton = v.findViewById<ImageButton>(R.id.IB_dibs)!!
                dibsButton.setOnClickListener(dibsListener)

                return ProfileViewHolder(v, viewType)
            }
        }

        inner class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)

        /**
         * Looks up its child views once; bindProfile fills them from resultArr at the given index.
         */
        inner class ProfileViewHolder(view: View, viewType: Int) : RecyclerView.ViewHolder(view) {
            private val photo: CircleImageView
            private val nickname: AnyTextView
            private val ageArea: AnyTextView
            private val interview1: AnyTextView
            private val interview2: AnyTextView
            private val dibsButton: ImageButton
            private val dibsIcon: ImageView
            private val views: AnyTextView

            init {
                photo = view.findViewById(R.id.CIV_photo)!!
                nickname = view.findViewById(R.id.ATV_nickname)!!
                ageArea = view.findViewById(R.id.ATV_age_area)!!
                interview1 = view.findViewById(R.id.ATV_interview_1)!!
                interview2 = view.findViewById(R.id.ATV_interview_2)!!
                dibsButton = view.findViewById(R.id.IB_dibs)!!
                dibsIcon = view.findViewById(R.id.IV_dibs)!!
                views = view.findViewById(R.id.ATV_views)!!
            }

            /**
             * Reads the row's JSON through opt getters, so missing keys give "", 0 or false
             * instead of throwing.
             */
            fun bindProfile(index: Int) {
                val searchResult = resultArr[index]

                val interview_1 = searchResult.optString("interview_1")
                val interview_2 = searchResult.optString("interview_2")
                val matchingType = searchResult.optInt("matching_type")

                val nickname = searchResult.optString("nickname")
                val name = searchResult.optString("name")
                val joinState = searchResult.optString("f_join_state")

                //photo
                val photosCount = searchResult.optInt("photo_nos")
                val photoSRC = searchResult.optString("photo_url")
                val birthday = searchResult.optString("birthday")
                val age = searchResult.optInt("age")

                val areaCode1 = searchResult.optInt("area_code1")
                val areaCode2 = searchResult.optInt("area_code2")

                val isSecretPhoto = searchResult.optBoolean("is_photo_private")
                val agePublic = searchResult.optBoolean("is_age_public")
                val isDibsOn = searchResult.optInt("dibs_on")
                val viewsCount = searchResult.optString("views")

                val appealTags = searchResult.optJSONArray("appeal_tags")

                // A private photo always shows the secret-photo image. Otherwise an empty
                // photo_url loads the default background. A remote photo is requested only when
                // Logger.debugEnabled is false, and it falls back to the default background on
                // error.
                if (isSecretPhoto) {
                    photo.setImageResource(R.drawable.img_secret_photo)
                } else {
                    if (photoSRC == "") {
                        Picasso.get().load(R.drawable.bg_img).fit().into(photo)
                    } else {
                        if (!Logger.debugEnabled) {
                            Picasso.get().load(photoSRC).fit().error(R.drawable.bg_img).into(photo)
                        }
                    }
                }

                this.nickname.text = nickname
                //location
                areaBuilder.delete(0, areaBuilder.length)
                // Area codes of 0 or less are skipped; with both codes set, the text is the two
                // area names joined by ", ".
                if (areaCode1 > 0) {
                    val areaItem = someDayApp.findMatchedItem(areaCode1)
                    areaBuilder.append(areaItem.name)
                }

                if (areaCode2 > 0) {
                    areaBuilder.append(", ")
                    val areaItem2 = someDayApp.findMatchedItem(areaCode2)
                    areaBuilder.append(areaItem2.name)
                }
                stringBuilder.delete(0, stringBuilder.length)

                // With a public age, 29 becomes "29" plus the fixed suffix and then the area text.
                // A hidden age uses two string resources in parentheses instead of the number.
                if (agePublic) {
                    stringBuilder.append(age)
                    stringBuilder.append("세・")
                    stringBuilder.append(areaBuilder)
                } else {
                    stringBuilder.append(getString(R.string.age2))
                    stringBuilder.append("(")
                    stringBuilder.append(getString(R.string.closed))
                    stringBuilder.append(")・")
                    stringBuilder.append(areaBuilder)

                }

                this.ageArea.text = stringBuilder.toString()

                //interview
                spannableStringBuilder_card.delete(0, spannableStringBuilder_card.length)
                spannableStringBuilder_card.append(interview_1)
                // take(1) gives the first character, which is passed with textColorRed to
                // AppUtils.setColorSpan. An empty interview line skips the call, and the same is
                // done for the second line.
                val char1 = interview_1.take(1)
                if (char1.isNotEmpty()) AppUtils.setColorSpan(spannableStringBuilder_card, interview_1, char1, textColorRed)
                this.interview1.text = spannableStringBuilder_card

                spannableStringBuilder_card.delete(0, spannableStringBuilder_card.length)
                spannableStringBuilder_card.append(interview_2)
                //first
                val char2 = interview_2.take(1)
                if (char2.isNotEmpty()) AppUtils.setColorSpan(spannableStringBuilder_card, interview_2, char2, textColorRed)
                this.interview2.text = spannableStringBuilder_card

                //dibs
                dibsButton.tag = index
                // Only a dibs_on of exactly 1 shows the selected state and red heart; any other
                // value, missing included, shows the white heart.
                if (isDibsOn == 1) {
                    dibsButton.isSelected = true
                    dibsIcon.setImageResource(R.drawable.heart_red)
                } else {
                    dibsButton.isSelected = false
                    dibsIcon.setImageResource(R.drawable.heart_white)
                }

                //views
                if (viewsCount == "") {
                    // A missing or empty views value is shown as 0.
                    views.text = "0"
                } else {
                    views.text = viewsCount
                }
            }
        }

        /**
         * Holds the same views as ProfileViewHolder plus three appeal tag views, which
         * bindProfileWithTags shows or hides on each bind.
         */
        inner class ProfileWithTagViewHolder(view: View, viewType: Int) : RecyclerView.ViewHolder(view) {
            private val photo: CircleImageView
            private val nickname: AnyTextView
            private val ageArea: AnyTextView
            private val interview1: AnyTextView
            private val interview2: AnyTextView
            private val dibsButton: ImageButton
            private val dibsIcon: ImageView
            private val views: AnyTextView
            private val appealTag1: AnyTextView
            private val appealTag2: AnyTextView
            private val appealTag3: AnyTextView

            init {
                photo = view.findViewById(R.id.CIV_photo)!!
                nickname = view.findViewById(R.id.ATV_nickname)!!
                ageArea = view.findViewById(R.id.ATV_age_area)!!
                interview1 = view.findViewById(R.id.ATV_interview_1)!!
                interview2 = view.findViewById(R.id.ATV_interview_2)!!
                dibsButton = view.findViewById(R.id.IB_dibs)!!
                dibsIcon = view.findViewById(R.id.IV_dibs)!!
                views = view.findViewById(R.id.ATV_views)!!
                appealTag1 = view.findViewById(R.id.ATV_appeal_tag_1)!!
                appealTag2 = view.findViewById(R.id.ATV_appeal_tag_2)!!
                appealTag3 = view.findViewById(R.id.ATV_appeal_tag_3)!!
            }

            /**
             * Photo, nickname, area, age line, interview lines, dibs state and views are bound the
             * same way as in bindProfile, and the appeal tags are filled at the end.
             */
            fun bindProfileWithTags(index: Int) {
                val searchResult = resultArr[index]

                val interview_1 = searchResult.optString("interview_1")
                val interview_2 = searchResult.optString("interview_2")
                val matchingType = searchResult.optInt("matching_type")

                val nick = searchResult.optString("nickname")
                val name = searchResult.optString("name")
                val joinState = searchResult.optString("f_join_state")

                //photo
                val photosCount = searchResult.optInt("photo_nos")
                val photoSRC = searchResult.optString("photo_url")
                val birthday = searchResult.optString("birthday")
                val age = searchResult.optInt("age")
                val height = searchResult.optString("height")
                val locationCode1 = searchResult.optInt("area_code1")
                val locationCode2 = searchResult.optInt("area_code2")
                val job = searchResult.optString("job")

                val isSecretPhoto = searchResult.optBoolean("is_photo_private")
                val agePublic = searchResult.optBoolean("is_age_public")
                val isDibsOn = searchResult.optInt("dibs_on")
                val viewsStr = searchResult.optString("views")

                val appealTags = searchResult.optJSONArray("appeal_tags")

                if (isSecretPhoto) {
                    photo.setImageResource(R.drawable.img_secret_photo)
                } else {
                    if (photoSRC == "") {
                        Picasso.get().load(R.drawable.bg_img).fit().into(photo)
                    } else {
                        if (!Logger.debugEnabled) {
                            Picasso.get().load(photoSRC).fit().error(R.drawable.bg_img).into(photo)
                        }
                    }
                }

                nickname.text = nick
                areaBuilder.delete(0, areaBuilder.length)
                if (locationCode1 > 0) {
                    val areaItem = someDayApp.findMatchedItem(locationCode1)
                    areaBuilder.append(areaItem.name)
                }

                if (locationCode2 > 0) {
                    areaBuilder.append(", ")
                    val areaItem2 = someDayApp.findMatchedItem(locationCode2)
                    areaBuilder.append(areaItem2.name)
                }
                stringBuilder.delete(0, stringBuilder.length)

                if (agePublic) {
                    stringBuilder.append(age)
                    stringBuilder.append("세・")
                    stringBuilder.append(areaBuilder)
                } else {
                    stringBuilder.append(getString(R.string.age2))
                    stringBuilder.append("(")
                    stringBuilder.append(getString(R.string.closed))
                    stringBuilder.append(")・")
                    stringBuilder.append(areaBuilder)
                }

                this.ageArea.text = stringBuilder.toString()

                //interview
                spannableStringBuilder_card.delete(0, spannableStringBuilder_card.length)
                spannableStringBuilder_card.append(interview_1)

                val char1 = interview_1.take(1)
                if (char1.isNotEmpty()) AppUtils.setColorSpan(spannableStringBuilder_card, interview_1, char1, textColorRed)
                this.interview1.text = spannableStringBuilder_card

                spannableStringBuilder_card.delete(0, spannableStringBuilder_card.length)
                spannableStringBuilder_card.append(interview_2)

                val char2 = interview_2.take(1)
                if (char2.isNotEmpty()) AppUtils.setColorSpan(spannableStringBuilder_card, interview_2, char2, textColorRed)
                this.interview2.text = spannableStringBuilder_card

                //dibs
                dibsButton.tag = index
                if (isDibsOn == 1) {
                    dibsButton.isSelected = true
                    dibsIcon.setImageResource(R.drawable.heart_red)
                } else {
                    dibsButton.isSelected = false
                    dibsIcon.setImageResource(R.drawable.heart_white)
                }

                //views
                if (viewsStr == "") {
                    views.text = "0"
                } else {
                    views.text = viewsStr
                }

                //appeal tags
                var goodCount = 0

                // goodCount counts the tags accepted before the small-screen length cap stops the
                // loop; it stays 0 when appeal_tags is missing.
                if (appealTags != null) {
                    // Running character count of the tags seen so far, including the tag that
                    // stops the loop.
                    var totalLength = 0

                    for (i in 0 until appealTags.length()) {
                        val tag = appealTags.optString(i)
                        totalLength += tag.length
                        // On small screens the loop stops at the first tag that takes the total
                        // past 12 characters; other screens accept every tag. For example, tags of
                        // 5, 6 and 4 characters give totals of 5, 11 and 15, so a small screen
                        // shows two tags and a wider screen shows three.
                        if (totalLength > 12 && isSmallScreen2) {
                            break
                        } else {
                            goodCount += 1
                        }

                        // Only indexes 0 to 2 have a view, so tags after the third raise goodCount
                        // but are not displayed.
                        when (i) {
                            0 -> {
                                appealTag1.text = tag
                                appealTag1.visibility = View.VISIBLE
                                appealTag1.setTextColor(highlightColor)
                            }
                            1 -> {
                                appealTag2.text = tag
                                appealTag2.visibility = View.VISIBLE
                                appealTag2.setTextColor(highlightColor)
                            }
                            2 -> {
                                appealTag3.text = tag
                                appealTag3.visibility = View.VISIBLE
                                appealTag3.setTextColor(highlightColor)
                            }
                        }
                    }
                }

                // Tag views left unfilled are hidden because a recycled holder can still show tags
                // from an earlier row. With 3 or more accepted tags, nothing is hidden.
                when (goodCount) {
                    0 -> {
                        appealTag1.visibility = View.GONE
                        appealTag2.visibility = View.GONE
                        appealTag3.visibility = View.GONE
                    }
                    1 -> {
                        appealTag2.visibility = View.GONE
                        appealTag3.visibility = View.GONE
                    }
                    2 -> appealTag3.visibility = View.GONE
                }
            }
        }

        /**
         * One instance is shared by every profile row. The tapped row is found from the clicked
         * view's current adapter position.
         */
        inner class ItemClickListener : View.OnClickListener {

            override fun onClick(v: View?) {
                if (v == null) return

                val position = recyclerView.getChildAdapterPosition(v)

                // Positions outside resultArr are ignored, such as NO_POSITION (-1) while the
                // layout is changing.
                if (position >= 0 && resultArr.size > position) {
                    val userNo = resultArr[position].optInt("user_no")
                    val userName = resultArr[position].optString("nickname")

                    // The row's JSON object itself is passed along, so openProfile later reads the
                    // nickname and sub-area flags from it.
                    requestUserStatus(userNo, userName, resultArr[position], position)
                }
            }
        }

        /**
         * One instance is shared by every dibs button. It finds the row through the view holder
         * containing the button and asks for the opposite of the row's current dibs_on.
         */
        inner class DibsClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
                if (v == null) return

                val adapterPos = recyclerView.findContainingViewHolder(v)?.adapterPosition ?: RecyclerView.NO_POSITION
                // With no containing holder or an out-of-range position, the click sends no
                // request.
                if (adapterPos < 0 || adapterPos >= resultArr.size) return
                val position = adapterPos.toString()
                val userNo = resultArr[Integer.parseInt(position)].optInt("user_no")
                // A current dibs_on of 1 requests 0; any other value, missing included, requests
                // 1.
                val dibsOn = if (resultArr[Integer.parseInt(position)].optInt("dibs_on") == 1) 0 else 1

                //if dibs_on is 0 set heartOn
                requestDibs(Integer.parseInt(position), v, userNo, dibsOn)
            }
        }
    }

    /**
     * Raises the row's view count locally, then navigates to the profile page with the partner's
     * number, row position, nickname and sub-area flags. ProfileStatusCallback calls it only after
     * both availability checks pass.
     */
    fun openProfile(userNo: Int, profile: JSONObject, position: Int) {

        //set views
        var views = resultArr[position].optString("views") //null 아니면 ""

        var viewsChanged = false
        // An empty views value counts as the first view. The parent's search tab is reset, and the
        // count becomes "1".
        if (views == "") {
            val searchTabsFragment = parentFragment as SearchTabsFragment
            searchTabsFragment.resetSearchTab()
            views = "1"
            viewsChanged = true
        } else if (!views.startsWith("10")) {
            var vi = Integer.parseInt(views)
            vi++
            views = vi.toString()
            if (vi == 10) {
                views = "10+"
            }
            viewsChanged = true
        }

        // Only a changed count is written back into resultArr, and only its row is redrawn.
        if (viewsChanged) {
            resultArr[position].put("views", views)
            resultAdapter.notifyItemChanged(position)
        }

        // Everything the profile page gets is packed into this bundle and handed to
        // MainActivity.navigateToPage.
        val bundle = Bundle()
        bundle.putBoolean("from_search_result", true)
        bundle.putInt("from", 2)
        bundle.putInt("user_no", userNo)
        bundle.putInt("user_pos_int", position)
        bundle.putString("user_name", profile.optString("nickname"))
        bundle.putBoolean("sub_area_1_public", profile.optBoolean("sub_area_1_public"))
        bundle.putBoolean("sub_area_2_public", profile.optBoolean("sub_area_2_public"))

        val mainActivity = hostActivity as MainActivity
        mainActivity.navigateToPage(3, bundle)
    }

    /**
     * Drops one result and tells the adapter which rows went away; a negative index does nothing.
     */
    fun removeResult(index: Int) {
        if (index >= 0) {
            resultArr.removeAt(index)
            // Removing the last remaining result takes the row count from 2 to 0, because
            // getItemCount drops the footer for an empty list.
            if (resultArr.isEmpty()) {
                // The footer row disappears together with the last result.
                resultAdapter.notifyItemRangeRemoved(index, 2)
            } else {
                resultAdapter.notifyItemRemoved(index)
            }
        }
    }

    /**
     * scroll back to the top of the list
     */
    fun scrollToTop() {
        this.recyclerView.scrollToPosition(0)
    }

    /**
     * update parameters of search result list and reload it
     */
    fun applyFilters(minAge: Int, maxAge: Int, selectedAreas: String, selectedMarriages: String,
                     minHeight: Int, maxHeight: Int, minWeight: Int, maxWeight: Int, minIncome: Int, maxIncome: Int,
                     selectedBloodTypes: String, selectedSmoke: String, selectedDrinkCount: String,
                     selectedDrinkAmount: String, selectedEducation: String, selectedJob: String,
                     selectedSalary: String, selectedReligion: String, selectedProfileView: String) {
        //reload from the first result
        resultOffset = 0

        //age
        this.minAge = minAge
        this.maxAge = maxAge

        //weight, height, income
        this.minHeight = minHeight
        this.maxHeight = maxHeight
        this.minWeight = minWeight
        this.maxWeight = maxWeight
        this.minIncome = minIncome
        this.maxIncome = maxIncome

        //location
        this.selectedAreas = selectedAreas

        //marriages
        this.selectedMarriages = selectedMarriages

        //religion, blood type,smoke drink amount education, job, salary
        this.selectedBloodTypes = selectedBloodTypes
        // selectedSmoke, selectedMarriages and selectedProfileView are stored as given;
        // loadSearchResults converts them when it builds the request.
        this.selectedSmoke = selectedSmoke

        this.selectedDrinkCount = selectedDrinkCount
        this.selectedDrinkAmount = selectedDrinkAmount
        this.selectedEducation = selectedEducation
        this.selectedJob = selectedJob
        this.selectedSalary = selectedSalary

        this.selectedReligion = selectedReligion

        this.selectedProfileView = selectedProfileView

        // If a page request is still in flight, this call returns early; SearchResultCallback
        // then asks again with the stored filters.
        filtersChanged = isLoading
        // With no request in flight, filtersChanged is false and this sends the first page at
        // once; because resultOffset is 0, its reply replaces the list.
        loadSearchResults()
    }
}
