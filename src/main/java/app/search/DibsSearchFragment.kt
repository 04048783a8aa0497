/*
 * Shows the user's dibs list as a paged RecyclerView and lets them remove entries or open profiles
 * from it. Pages come from "search/dibs_list": pageOffset grows by the number of rows each page
 * returns, and a response at offset 0 replaces the list instead of adding to it. A heart tap sends
 * "search/dibs". On success DibsCallback removes the row, cuts the list back to a 15-row boundary
 * and reloads from there. A row tap first checks the user's status through "user/user_status_v2"
 * and only then opens the profile. The callbacks write straight into results, pageOffset and
 * totalCount. The adapter reads results and reuses the fragment's shared text builders on every
 * bind.
 */
package app.search

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.profile.BaseFragment
import app.remote.ApiCallback
import app.remote.ApiClient
import app.remote.ApiService
import app.util.AppUtils
import app.util.DialogHelper
import app.util.ScreenUtils
import app.util.SomeDayPrefs
import com.peldavio.someday.R
import com.peldavio.someday.SomeDayApp
import com.peldavio.someday.activity.MainActivity
import com.peldavio.someday.widget.AnyTextView
import com.peldavio.someday.widget.CircleImageView
import com.google.gson.JsonObject
import com.squareup.picasso.Picasso
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call

/**
 * Must be hosted as a child of SearchTabsFragment, because the scroll listener, loadDibsList and
 * the callbacks all cast parentFragment to that type without checking.
 */
class DibsSearchFragment: BaseFragment() {

  private lateinit var someDayApp: SomeDayApp
  /**
   * Server rows in display order. Adapter position n is results[n], and position results.size is
   * the footer. The callbacks and openProfile change it in place.
   */
  private lateinit var results: ArrayList<JSONObject>

  private lateinit var resultAdapter: ResultAdapter
  /**
   * Shared by every row bind. Each use clears the builder first, so text from a previously bound
   * row never carries over.
   */
  private lateinit var areaBuilder: StringBuilder
  private lateinit var stringBuilder: StringBuilder
  private lateinit var spannableCardBuilder: SpannableStringBuilder
  private lateinit var linearLayoutManager: LinearLayoutManager

  /**
   * Used to color the first character of each interview line.
   */
  private var redColor = 0
  private var red2Color = 0
  /**
   * Offset sent with the next dibs_list request. Zero means the response replaces results instead
   * of being appended.
   */
  var pageOffset = 0
  // True while a dibs_list request is out; DibsListCallback clears it (as SearchResultFragment does).
  var isLoading = false
  /**
   * Set when ScreenUtils reports a width of 360 or less. It caps the combined appeal-tag length at
   * 12 characters.
   */
  private var isSmallScreen = false
  private var highlightColor = 0

  private lateinit var recyclerView: RecyclerView
  private lateinit var emptyListLayout: ConstraintLayout
  /**
   * Last total from the server, kept as text that may contain commas. It stays "" until a response
   * carries one, and commas are stripped before any numeric check.
   */
  private var totalCount: String = ""


  override fun onCreateView(
    inflater: LayoutInflater, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    // attachToRoot is false because the fragment framework adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.ps_list_dibs_on, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    someDayApp = requireActivity().application as SomeDayApp

    if (ScreenUtils.getScreenWidth(requireActivity())<=360) {
      isSmallScreen = true
    }

    highlightColor = Color.parseColor("#517DFF")

    areaBuilder = StringBuilder()
    stringBuilder = StringBuilder()
    spannableCardBuilder = SpannableStringBuilder()

    redColor = ContextCompat.getColor(requireActivity(), R.color.text_red)
    red2Color = ContextCompat.getColor(requireActivity(), R.color.text_red2)

    results = ArrayList()
    linearLayoutManager = LinearLayoutManager(requireContext())
    recyclerView = view.findViewById(R.id.recyclerView)!!
    emptyListLayout = view.findViewById(R.id.CL_empty_list)!!
    recyclerView.layoutManager = linearLayoutManager
    resultAdapter = ResultAdapter()
    recyclerView.adapter = resultAdapter

    // Loads the next page at the bottom of the list and updates the parent's tab state
    recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // canScrollVertically(1) is false at the bottom of the list, and also when the list is
        // shorter than the screen. Repeated scroll events during a request are ignored by the
        // isLoading guard in loadDibsList.
        if (!recyclerView.canScrollVertically(1)) {
          loadDibsList()
        }

        // findLastVisibleItemPosition returns -1 when no row is laid out. Examples: a value of 6
        // disables tab 1, while 5 or less, including -1, calls updateTab1(true).
        val lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition()
        (parentFragment as SearchTabsFragment).showTab1Total(lastVisibleItemPosition, totalCount)

        if (lastVisibleItemPosition > 5) {
          (parentFragment as SearchTabsFragment).setTab1Enabled(false)
        } else {
          (parentFragment as SearchTabsFragment).updateTab1(true)
        }
      }
    })

    // No request is made here. Because pageOffset is 0, the next loadDibsList response replaces
    // results.
    pageOffset = 0
  }

  fun scrollToTop() {
    recyclerView.scrollToPosition(0)
  }

  /**
   * Shows the loading state and asks the server whether the target user can be viewed.
   * UserStatusCallback then decides between opening the profile and showing an alert.
   */
  fun checkUserStatus(userNo: Int, nickname: String, jsonObject: JSONObject, position: Int) {
    val idx = SomeDayPrefs.getUserNo(requireActivity())
    val apiService = ApiClient.getClient().create(ApiService::class.java)

    val call = apiService.getPartnerMatch("user/user_status_v2", idx, userNo)
    showLoading()
    call.enqueue(
      UserStatusCallback(
        "user/user_status_v2",
        this@DibsSearchFragment,
        nickname,
        userNo,
        jsonObject,
        position,
        requireActivity()
      )
    )
  }

  /**
   * Raises the row's local view count before navigating. "" becomes "1", "3" becomes "4", and "9"
   * becomes "10+". Any value that already starts with "10" is left as it is. Only a changed value
   * is written back and redrawn.
   */
  fun openProfile(userNo: Int, jsonObject: JSONObject, position: Int) {
    var views = results[position].optString("views")
    var decide = false
    if (views == "") {
      views = "1"
      decide = true
    } else if(!views.startsWith("10")){
      val cnt = views.toInt()
      views = (cnt + 1).toString()
      if(cnt+1==10) {
        views = "10+"
      }
      decide = true
    }

    if(decide) {
      results[position].put("views", views)
      resultAdapter.notifyItemChanged(position)
    }

    val bundle = Bundle()
    bundle.putBoolean("from_search_result", true)
    bundle.putInt("from", 2)
    bundle.putInt("user_no", userNo)
    bundle.putString("user_name", jsonObject.optString("nickname"))
    bundle.putBoolean("sub_area_1_public", jsonObject.optBoolean("sub_area_1_public"))
    bundle.putBoolean("sub_area_2_public", jsonObject.optBoolean("sub_area_2_public"))
    (requireActivity() as MainActivity).navigateToPage(3, bundle)
  }

  /**
   * Requests the page at pageOffset, sorted by the parent's current sort type. isLoading blocks
   * overlapping requests until DibsListCallback clears it on success or failure.
   */
  fun loadDibsList() {
    if (isLoading) return
    isLoading = true
    val apiService = ApiClient.getClient().create(ApiService::class.java)
    var sort = (parentFragment as SearchTabsFragment).getSortType()
    // When the known total fits in one page, the offset is forced to 0 so the whole list is
    // refetched and replaced. Example: totalCount "12" gives offset 0, even after earlier pages
    // raised pageOffset.
    if(totalCount != "" && totalCount.replace(",","").toInt() <=15) {
      pageOffset = 0
    }
    val call = apiService.getProfileList("search/dibs_list", SomeDayPrefs.getUserNo(requireActivity()),pageOffset, sort)
    call.enqueue(DibsListCallback("search/dibs_list", this@DibsSearchFragment, requireActivity()))
  }

  /**
   * dibsOn is the requested new state, 1 to add and 0 to remove, as computed by DibsClickListener.
   */
  private fun sendDibsRequest(position: Int, view: View, targetUserNo: Int, dibsOn: Int) {
    val apiService = ApiClient.getClient().create(ApiService::class.java)
    val call = apiService.setDibs("search/dibs", SomeDayPrefs.getUserNo(requireActivity()), targetUserNo, dibsOn)
    call.enqueue(
      DibsCallback(
        "search/dibs",
        this@DibsSearchFragment,
        position,
        requireActivity()
      )
    )
  }

  /**
   * Applies one page of dibs_list results to the fragment. Both outcomes clear isLoading so that
   * the next scroll can request again.
   */
  private class DibsListCallback(
    api: String,
    private val fragment: DibsSearchFragment,
    activity: Activity
  ) : ApiCallback(activity, api) {

    override fun onFailure(call: retrofit2.Call<com.google.gson.JsonObject>, t: Throwable) {
      super.onFailure(call, t)
      fragment.isLoading = false
    }

    override fun onSuccess(response: JSONObject) {
      super.onSuccess(response)
      fragment.isLoading = false

      // An offset of 0 means a fresh first page or a full refetch, so the old rows are dropped
      // before the new ones are added.
      if(fragment.pageOffset==0) {
        fragment.results.clear()
      }

      // The total and the parent's count text change only when the response carries a non-empty
      // total_amt.
      val total = response.optString("total_amt")
      if(total!="") {
        fragment.totalCount = total
        (fragment.parentFragment as SearchTabsFragment).setDibsCountText(fragment.totalCount)
      }

      val listData: JSONArray? = response.optJSONArray("list_data")
      listData?.let {
        for (i in 0 until it.length()) {
          val item = it.getJSONObject(i)
          fragment.results.add(item)
        }
        // The offset advances by the rows actually received. A short last page leaves it equal to
        // the list size. An empty page adds 0, so the next bottom scroll asks for the same offset
        // again.
        fragment.pageOffset += it.length()
        // A full refresh is used because the footer's position moves whenever rows are added or
        // cleared.
        fragment.resultAdapter.notifyDataSetChanged()
      }
      fragment.updateEmptyState()
    }
  }

  /**
   * Handles a successful dibs toggle on the row at position. Whatever the new state, the row is
   * removed from the list, which is then realigned to the 15-row paging.
   */
  private class DibsCallback(
    api: String,
    private val fragment: DibsSearchFragment,
    private val position: Int,
    activity: Activity
  ) : ApiCallback(activity, api) {
    /**
     * Captured when the request is created, so it is the row that was tapped even if positions
     * change before the response.
     */
    private val item = fragment.results[position]

    override fun onSuccess(response: JSONObject) {
      super.onSuccess(response)

      // Total after the toggle, as text. The toInt below throws if it is empty or not numeric once
      // commas are removed.
      val totalCount = response.optString("total_cnt")
      // item is the row captured when the heart was tapped, looked up again because earlier
      // removals may have shifted it. removeAt does not touch pageOffset; only the trimming below
      // changes it.
      val index = fragment.results.indexOf(item)
      if (index >= 0) fragment.results.removeAt(index)

      val totalCountInt = totalCount.replace(",","").toInt()
      var doLoad = false
      // Example with total 40, 30 rows loaded and pageOffset 30. The removal leaves 29 rows. The
      // first loop drops 14 rows down to 15, taking pageOffset to 16. The second loop takes
      // pageOffset to 15. The reload then fetches from 15. With 15 or fewer in total, nothing is
      // trimmed and nothing reloads.
      if(totalCountInt>15) {
        for (j in 0 until 15) {
          // Stops as soon as the row count is a whole number of pages. Because of this, a removal
          // that leaves exactly 15 or 30 rows trims nothing and causes no reload.
          if(fragment.results.size % 15 ==0) break
          fragment.results.removeLast()
          fragment.pageOffset--
          doLoad = true
        }
        for (k in 0 until 15){
          // Aligns the offset down to a multiple of 15 even when no rows were trimmed. Example: 16
          // rows and offset 16 lose one row, leaving offset 15 and no reload.
          if(fragment.pageOffset %15==0) break
          fragment.pageOffset--
        }

        // Keeps the next request's offset from going negative.
        if(fragment.pageOffset<0) {
          fragment.pageOffset = 0
        }
      }

      fragment.totalCount = totalCount
      (fragment.parentFragment as SearchTabsFragment).setDibsCountText(fragment.totalCount)

      (fragment.parentFragment as SearchTabsFragment).showTab1Total(-1, fragment.totalCount)
      // The removal is shown right away; a reload then redraws and updates the empty state in
      // DibsListCallback. Otherwise the empty state is updated here.
      if(doLoad) {
        fragment.resultAdapter.notifyDataSetChanged()
        fragment.loadDibsList()
      } else {
        fragment.resultAdapter.notifyDataSetChanged()
        fragment.updateEmptyState()
      }
    }
  }

  /**
   * Acts on the user_status_v2 result for a tapped row. resetDismissTimer runs on both success and
   * failure.
   */
  private class UserStatusCallback(
    api: String,
    private val fragment: DibsSearchFragment,
    private val nickname: String,
    private val userNo: Int,
    private val jsonObject: JSONObject,
    private val position: Int,
    activity: Activity,
  ) : ApiCallback(activity, api) {

    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
      super.onFailure(call, t)
      fragment.resetDismissTimer()
    }

    override fun onSuccess(response: JSONObject) {
      super.onSuccess(response)
      fragment.resetDismissTimer()

      val availableU = response.optBoolean("available_u", false)
      val availableP = response.optBoolean("available_p", false)

      // Three outcomes. With available_u false, the server's msg is shown. With available_u true
      // and available_p false, the nickname plus a fixed string is shown. With both true, the
      // profile opens. A missing flag counts as false.
      if (availableU) {
        if (availableP) {
          fragment.openProfile(userNo, jsonObject, position)
        } else {
          DialogHelper().showAlert(fragment.context, "${nickname} ${fragment.getString(R.string.cannot_open_profile_stop)}")
        }
      } else {
        val message = response.optString("msg", "")
        DialogHelper().showAlert(fragment.requireActivity(), message)
      }
    }
  }

  /**
   * Switches the empty-list layout on the current row count. Callers run it after any change to
   * results.
   */
  private fun updateEmptyState() {
    if (results.size == 0) {
      emptyListLayout.visibility = View.VISIBLE
    } else {
      emptyListLayout.visibility = View.GONE
    }
  }

  /**
   * Chooses between two row layouts, depending on whether a row has an appeal_tags array, and adds
   * one footer after the last row. Each instance shares one row-click listener and one heart-click
   * listener across all rows.
   */
  inner class ResultAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var viewTypeDibs = 0
    private val viewTypeDibsWithTag = 1
    private val viewTypeFooter = 2
    private val rowClickListener = RowClickListener()
    private val dibsClickListener = DibsClickListener()

    /**
     * The footer appears only when there are rows. Example: 3 rows give 4 items, with the footer
     * at position 3, and 0 rows give 0 items.
     */
    override fun getItemCount(): Int {
      if (results.size == 0) return 0
      return results.size + 1
    }

    override fun getItemViewType(position: Int): Int {
      if (position == results.size) return viewTypeFooter
      // optJSONArray returns null when the key is missing or holds something other than an array.
      // Such rows use the plain layout.
      return if (results[position].optJSONArray("appeal_tags") == null) viewTypeDibs
      else viewTypeDibsWithTag
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
      val viewType = getItemViewType(position)
      if (viewType == viewTypeFooter) {
        (holder as FooterHolder).bind(position)
      } else if(viewType == viewTypeDibsWithTag) {
        (holder as AppealViewHolder).bind(position)
      } else {
        (holder as DibsViewHolder).bind(position)
      }
    }

    /**
     * Listeners are attached once, when a view is created. Because views are recycled, they work
     * out the row at click time: the heart reads its tag and the row asks the RecyclerView for its
     * position.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
      if (viewType == viewTypeFooter) {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.row_ps_footer, parent, false)
        return FooterHolder(view)
      } else if(viewType == viewTypeDibsWithTag) {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.row_ps_dibs_with_tag, parent, false)
        view.setOnClickListener(rowClickListener)
        view.findViewById<ImageButton>(R.id.IB_dibs)!!.setOnClickListener(dibsClickListener)
        return AppealViewHolder(view, viewType)
      } else {
        val view: View = LayoutInflater.from(parent.context).inflate(R.layout.row_ps_dibs, parent, false)
        view.setOnClickListener(rowClickListener)
        view.findViewById<ImageButton>(R.id.IB_dibs)!!.setOnClickListener(dibsClickListener)
        return DibsViewHolder(view, viewType)
      }
    }

    /**
     * Binds a row that has appeal tags. It shows up to three tags, with the small-screen length
     * limit, on top of the fields DibsViewHolder shows.
     */
    inner class AppealViewHolder(view: View, viewType : Int) : RecyclerView.ViewHolder(view) {
      private var photo: CircleImageView = itemView.findViewById(R.id.CIV_photo)!!
      private var nickname: AnyTextView = itemView.findViewById(R.id.ATV_nickname)!!
      private var ageArea: AnyTextView = itemView.findViewById(R.id.ATV_age_area)!!
      private var interview1: AnyTextView = itemView.findViewById(R.id.ATV_interview_1)!!
      private var interview2: AnyTextView = itemView.findViewById(R.id.ATV_interview_2)!!
      private val dibsButton: ImageButton = itemView.findViewById(R.id.IB_dibs)!!
      private val dibsIcon: ImageView = itemView.findViewById(R.id.IV_dibs)!!
      private val viewsText: AnyTextView = itemView.findViewById(R.id.ATV_views)!!
      private val appealTag1: AnyTextView = itemView.findViewById(R.id.ATV_appeal_tag_1)!!
      private val appealTag2: AnyTextView = itemView.findViewById(R.id.ATV_appeal_tag_2)!!
      private val appealTag3: AnyTextView = itemView.findViewById(R.id.ATV_appeal_tag_3)!!

      fun bind(position: Int) {
        val item = results[position]
        val interviewA = item.optString("interview_1")
        val interviewB = item.optString("interview_2")
        val matchingType = item.optInt("matching_type")
        val nick = item.optString("nickname")
        val name: String = item.optString("name")
        val joinState = item.optString("f_join_state")
        val photoNos = item.optInt("photo_nos")
        val photoUrl = item.optString("photo_url")
        val birthday = item.optString("birthday")
        val age = item.optInt("age")
        val height = item.optString("height")
        val sub1 = item.optInt("area_code1")
        val sub2 = item.optInt("area_code2")
        val job = item.optString("job")
        val isPrivatePhoto = item.optBoolean("is_photo_private")
        val ispublicHeight = item.optBoolean("is_height_public")
        val isPublicAge = item.optBoolean("is_age_public")
        val dibsOn = item.optInt("dibs_on")
        val views = item.optString("views")
        val appealTagArray = item.optJSONArray("appeal_tags")

        // number of appeal tags shown and their combined length
        var appealTagCnt = 0
        var appealTagLength = 0
        // A private photo shows a fixed drawable without loading from the network. An empty URL
        // shows the background image. Any other URL loads with that background as the placeholder.
        if(isPrivatePhoto) {
          photo.setImageResource(R.drawable.img_secret_photo)
        } else {
          if (photoUrl == "") Picasso.get().load(R.drawable.bg_img).fit().into(photo) else Picasso.get().load(photoUrl).fit()
            .placeholder(R.drawable.bg_img).into(photo)
        }

        nickname.text = nick
        // 지역
        areaBuilder.delete(0, areaBuilder.length)
        // optInt gives 0 for a missing code, so only positive codes are looked up. Example: both
        // codes present give "A, B".
        if (sub1 > 0) {
          areaBuilder.append(someDayApp.findMatchedItem(sub1).name)
        }

        if (sub2 > 0) {
          areaBuilder.append(", ")
          areaBuilder.append(someDayApp.findMatchedItem(sub2).name)
        }

        stringBuilder.delete(0, stringBuilder.length)
        // Public age shows the number followed by the "세" literal. Otherwise two string resources
        // are shown, with the second in parentheses. Both forms end with "・" and the area text.
        if (isPublicAge) {
          // 나이, 지역
          stringBuilder.append(age)
          stringBuilder.append("세")
          stringBuilder.append("・")
          stringBuilder.append(areaBuilder)
        } else {
          // 나이, 지역
          stringBuilder.append(getString(R.string.age2))
          stringBuilder.append("(")
          stringBuilder.append(getString(R.string.closed))
          stringBuilder.append(")")
          stringBuilder.append("・")
          stringBuilder.append(areaBuilder)
        }
        ageArea.text = stringBuilder.toString()

        spannableCardBuilder.delete(0, spannableCardBuilder.length)
        spannableCardBuilder.append(interviewA)
        // Colors the first character of the interview text when it is not empty, and the same
        // for interview_2 below.
        if (interviewA.isNotEmpty()) AppUtils.setColorSpan(spannableCardBuilder, interviewA, interviewA.substring(0, 1), redColor)
        interview1.text = spannableCardBuilder

        spannableCardBuilder.delete(0, spannableCardBuilder.length)
        spannableCardBuilder.append(interviewB)
        if (interviewB.isNotEmpty()) AppUtils.setColorSpan(spannableCardBuilder, interviewB, interviewB.substring(0, 1), redColor)
        interview2.text = spannableCardBuilder

        // Set on every bind so that a recycled heart button always points to the row it currently
        // shows. DibsClickListener reads it back.
        dibsButton.tag = position
        if (dibsOn == 1) {
          dibsButton.isSelected = true
          dibsIcon.setImageResource(R.drawable.heart_red)
        } else {
          dibsButton.isSelected = false
          dibsIcon.setImageResource(R.drawable.heart_white)
        }

        // An empty views value is shown as "0". openProfile treats the same empty value as a count
        // of zero.
        if(views=="") {
          viewsText.text = "0"
        } else {
          viewsText.text = views
        }

        // 어필태그
        if(appealTagArray!=null) {
          // Each tag's length is added before the check, so on small screens the tag that crosses
          // 12 characters, and every tag after it, is skipped. Example: lengths 5, 5 and 4 show
          // two tags, because 14 exceeds 12.
          for (j in 0 until appealTagArray.length()) {
            val tag = appealTagArray.optString(j)
            appealTagLength += tag.length
            if(appealTagLength>12 && isSmallScreen) break
            appealTagCnt++
            when(j) {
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

        // Hides the slots that were not filled in this bind. A recycled holder would otherwise
        // keep tags that an earlier row made visible.
        when(appealTagCnt) {
          0 -> {
            appealTag1.visibility = View.GONE
            appealTag2.visibility = View.GONE
            appealTag3.visibility = View.GONE
          }
          1->{
            appealTag2.visibility = View.GONE
            appealTag3.visibility = View.GONE
          }
          2->{
            appealTag3.visibility = View.GONE
          }
        }
      }
    }

    /**
     * Binds the plain row the same way as AppealViewHolder, without appeal tags.
     */
    inner class DibsViewHolder(view: View, viewType : Int) : RecyclerView.ViewHolder(view) {
      private var photo: CircleImageView = itemView.findViewById(R.id.CIV_photo)!!
      private var nickname: AnyTextView = itemView.findViewById(R.id.ATV_nickname)!!
      private var ageArea: AnyTextView = itemView.findViewById(R.id.ATV_age_area)!!
      private var interview1: AnyTextView = itemView.findViewById(R.id.ATV_interview_1)!!
      private var interview2: AnyTextView = itemView.findViewById(R.id.ATV_interview_2)!!
      private val dibsButton: ImageButton = itemView.findViewById(R.id.IB_dibs)!!
      private val dibsIcon: ImageView = itemView.findViewById(R.id.IV_dibs)!!
      private val viewsText: AnyTextView = itemView.findViewById(R.id.ATV_views)!!

      fun bind(position: Int) {

        val item = results[position]

        val interviewA = item.optString("interview_1")
        val interviewB = item.optString("interview_2")
        val matchingType = item.optInt("matching_type")
        val nick = item.optString("nickname")
        val name: String = item.optString("name")
        val joinState = item.optString("f_join_state")
        val photoNos = item.optInt("photo_nos")
        val photoUrl = item.optString("photo_url")
        val birthday = item.optString("birthday")
        val age = item.optInt("age")
        val height = item.optString("height")
        val sub1 = item.optInt("area_code1")
        val sub2 = item.optInt("area_code2")
        val job = item.optString("job")
        val isPrivatePhoto = item.optBoolean("is_photo_private")
        val isPublicAge = item.optBoolean("is_age_public")
        val dibsOn = item.optInt("dibs_on")
        val views = item.optString("views")


        if(isPrivatePhoto) {
          photo.setImageResource(R.drawable.img_secret_photo)
        } else {
          if (photoUrl == "") Picasso.get().load(R.drawable.bg_img).fit().into(photo) else Picasso.get().load(photoUrl).fit()
            .placeholder(R.drawable.bg_img).into(photo)
        }

        nickname.text = nick
        // 지역
        areaBuilder.delete(0, areaBuilder.length)
        if (sub1 > 0) {
          areaBuilder.append(someDayApp.findMatchedItem(sub1).name)
        }

        if (sub2 > 0) {
          areaBuilder.append(", ")
          areaBuilder.append(someDayApp.findMatchedItem(sub2).name)
        }

        stringBuilder.delete(0, stringBuilder.length)
        if (isPublicAge) {
          // 나이, 지역
          stringBuilder.append(age)
          stringBuilder.append("세")
          stringBuilder.append("・")
          stringBuilder.append(areaBuilder)
        } else {
          // 나이, 지역
          stringBuilder.append(getString(R.string.age2))
          stringBuilder.append("(")
          stringBuilder.append(getString(R.string.closed))
          stringBuilder.append(")")
          stringBuilder.append("・")
          stringBuilder.append(areaBuilder)
        }

        ageArea.text = stringBuilder.toString()

        spannableCardBuilder.delete(0, spannableCardBuilder.length)
        spannableCardBuilder.append(interviewA)
        if (interviewA.isNotEmpty()) AppUtils.setColorSpan(spannableCardBuilder, interviewA, interviewA.substring(0, 1), redColor)
        interview1.text = spannableCardBuilder

        spannableCardBuilder.delete(0, spannableCardBuilder.length)
        spannableCardBuilder.append(interviewB)
        if (interviewB.isNotEmpty()) AppUtils.setColorSpan(spannableCardBuilder, interviewB, interviewB.substring(0, 1), redColor)
        interview2.text = spannableCardBuilder

        dibsButton.tag = position
        if (dibsOn == 1) {
          dibsButton.isSelected = true
          dibsIcon.setImageResource(R.drawable.heart_red)
        } else {
          dibsButton.isSelected = false
          dibsIcon.setImageResource(R.drawable.heart_white)
        }

        if(views=="") {
          viewsText.text = "0"
        } else {
          viewsText.text = views
        }
      }
    }

    /**
     * Flips the row's dibs_on, sending 0 when it is 1 and 1 otherwise, using the position stored
     * in the button's tag. The list only changes once DibsCallback succeeds.
     */
    inner class DibsClickListener : View.OnClickListener {
      override fun onClick(v: View?) {
        v?.let {
          val position = it.tag.toString().toInt()
          val userNo = results[position].optInt("user_no")
          val isDibsToggleOn = results[position].optInt("dibs_on")

          val dibsOn = if(isDibsToggleOn==1) { 0 } else { 1 }
          sendDibsRequest(position, it, userNo, dibsOn)
        }
      }
    }

    inner class RowClickListener : View.OnClickListener {
      override fun onClick(v: View?) {
        v?.let {
          // Returns NO_POSITION for a view whose row was removed or is waiting for layout. Such
          // clicks are ignored.
          val position = recyclerView.getChildAdapterPosition(it)
          if (position == RecyclerView.NO_POSITION) return@let
          val userNo = results[position].optInt("user_no")
          val nickname = results[position].optString("nickname")
          println("userNo : $userNo")
          checkUserStatus(userNo, nickname, results[position], position)
        }
      }
    }

    /**
     * Builds fresh footer text on each bind from a string resource. The two literal phrases are
     * colored red wherever they appear in that text.
     */
    inner class FooterHolder(view: View) : RecyclerView.ViewHolder(view) {
      private val messageText: AnyTextView = itemView.findViewById(R.id.ATV_text)!!

      fun bind(position: Int) {
        val infoBuilder: SpannableStringBuilder = SpannableStringBuilder()

        val originalText = getString(R.string.ps_dibs_list_info)

        infoBuilder.append(originalText)
        AppUtils.setColorSpanByHex(infoBuilder, originalText, "좋아요!", "#ff0000")
        AppUtils.setColorSpanByHex(infoBuilder, originalText, "리스트에서 제외", "#ff0000")

        messageText.text = infoBuilder
      }
    }
  }
}
