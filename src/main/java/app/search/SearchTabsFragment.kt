/*
 * Runs a four-page search screen: a search form, results, dibs and likes, with three tab buttons
 * and a sort selector above them. onViewCreated builds the pager and listeners; onResume asks the
 * server for the dibs and likes totals, and the callbacks write them into the tab labels. Tab
 * clicks switch page, move the indicator, set sortType and show or hide the activity's search
 * buttons. Child pages and the parent drive the screen through the public methods. These methods
 * reach binding and viewPagerAdapter, so they may only be called after onViewCreated.
 */
package app.search

import android.app.Activity
import android.app.AlertDialog
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.remote.ApiCallback
import app.remote.ApiClient
import app.remote.ApiService
import app.databinding.PsMainBindingBase
import app.profile.BaseFragment
import app.util.AppUtils
import app.util.SomeDayPrefs
import com.peldavio.someday.R
import com.peldavio.someday.activity.MainActivity
import org.json.JSONObject

class SearchTabsFragment : BaseFragment() {

    /**
     * Set in onCreateView; touching it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var binding: PsMainBindingBase
    /**
     * Rebuilt on every onViewCreated, so a recreated view drops the previous adapter's page
     * instances.
     */
    private lateinit var viewPagerAdapter: TabPagerAdapter

    private var itemList: ArrayList<Any>? = null
    private var savedIndex = -1
    /**
     * Index into the sort option array last picked in the dialog. The dibs and likes tabs set it
     * to 4, and a search with selected areas sets it to 2. setSortType changes it without touching
     * sortText.
     */
    private var sortType = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = PsMainBindingBase.inflate(inflater, container, false)
        itemList = ArrayList()
        savedIndex = -1
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the visible page is resumed. Pager positions are fixed by insertion order: 0
        // search, 1 results, 2 dibs, 3 likes. Every getItem cast in this class relies on that
        // order.
        // A view made again (back from a page above) gets new pages too, starting at the search form:
        // the old view's, which the child manager keeps (shown, or detached while another tab showed),
        // go, or the pager would show them in place of the ones added here.
        for (page in childFragmentManager.fragments) childFragmentManager.beginTransaction().remove(page).commitNow()
        // The isInitialized guard skips this on the first creation, when there is no earlier
        // adapter whose detached pages could linger.
        if (this::viewPagerAdapter.isInitialized) for (i in 0 until viewPagerAdapter.count) viewPagerAdapter.getItem(i).let { if (it.isDetached) childFragmentManager.beginTransaction().remove(it).commitNow() }
        // Keeps the pager from restoring its old position, so a recreated view opens on page 0
        // along with the fresh pages.
        binding.viewPager.isSaveEnabled = false
        viewPagerAdapter = TabPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT)
        // The titles are only returned by getPageTitle; code in this class reaches pages by
        // position, never by title.
        viewPagerAdapter.addFragment(SearchFragment(), "0")
        viewPagerAdapter.addFragment(SearchResultFragment(), "1")
        viewPagerAdapter.addFragment(DibsSearchFragment(), "2")
        viewPagerAdapter.addFragment(LikeListFragment(), "3")
        binding.viewPager.adapter = viewPagerAdapter

        // One listener serves all three tabs and tells them apart by comparing the clicked view
        // with each binding field.
        val clickListener = TabClickListener()
        binding.searchTabLayout.setOnClickListener(clickListener)
        binding.dibsTabLayout.setOnClickListener(clickListener)
        binding.likesTabLayout.setOnClickListener(clickListener)
        binding.sortLayout.setOnClickListener(SortClickListener())
    }

    /**
     * The counts are requested on every resume, so the tab labels are refreshed whenever the
     * screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        if (activity is MainActivity) {
            (activity as MainActivity).hideTabBar(0)
            // The search bottom buttons belong to page 0 only; other pages leave them as they
            // were.
            if (binding.viewPager.currentItem == 0) {
                (activity as MainActivity).showSearchBottomButtons()
            }
        }
        requestDibsCount()
        requestLikesCount()
    }

    /**
     * A fresh ApiService is created per request. The endpoint string is passed both as the path
     * and as the callback's method name.
     */
    private fun requestDibsCount() {
        val apiInterface = ApiClient.getClient().create(ApiService::class.java)
        apiInterface.getDetail("search/dibs_count", SomeDayPrefs.getUserNo(activity))
            .enqueue(DibsCountCallback("search/dibs_count", this, activity))
    }

    private fun requestLikesCount() {
        val apiInterface = ApiClient.getClient().create(ApiService::class.java)
        apiInterface.getAccountInfo("search/likes_count", SomeDayPrefs.getUserNo(activity))
            .enqueue(LikesCountCallback("search/likes_count", this, activity))
    }

    /**
     * Holds a strong reference to the fragment until the reply arrives, so it checks isAdded
     * before writing to the view.
     */
    private class DibsCountCallback(
        methodName: String,
        private val fragment: SearchTabsFragment,
        activity: Activity?
    ) : ApiCallback(activity, methodName) {
        override fun onSuccess(response: JSONObject) {
            super.onSuccess(response)
            // optString does not throw when total_cnt is missing or numeric; a number comes back
            // as its text.
            val totalCount = response.optString("total_cnt")
            if (fragment.isAdded) fragment.setDibsCountText(totalCount)
        }
    }

    private class LikesCountCallback(
        methodName: String,
        private val fragment: SearchTabsFragment,
        activity: Activity?
    ) : ApiCallback(activity, methodName) {
        override fun onSuccess(response: JSONObject) {
            super.onSuccess(response)
            val totalCount = response.optString("total_cnt")
            if (fragment.isAdded) fragment.setLikesCountText(totalCount)
        }
    }

    /**
     * For count "12" the label is built around "12"; "12" gets the red colour and light font, the
     * trailing unit character gets light font, and the rest keeps the default style.
     */
    fun setDibsCountText(count: String) {
        val builder = SpannableStringBuilder()
        val labelText = "찜 ${count}명"
        builder.append(labelText)
        // ContextCompat.getColor needs an attached activity, which the callers' isAdded checks
        // provide.
        AppUtils.setColorSpan(builder, labelText, count, ContextCompat.getColor(activity, R.color.text_red))
        AppUtils.setFontSpan(activity, builder, labelText, count, AppUtils.fontStyleLight)
        AppUtils.setFontSpan(activity, builder, labelText, "명", AppUtils.fontStyleLight)
        binding.dibsTabText.text = builder
    }

    fun setLikesCountText(count: String) {
        val builder = SpannableStringBuilder()
        val labelText = "좋아요! ${count}명"
        builder.append(labelText)
        AppUtils.setColorSpan(builder, labelText, count, ContextCompat.getColor(activity, R.color.text_red))
        AppUtils.setFontSpan(activity, builder, labelText, count, AppUtils.fontStyleLight)
        AppUtils.setFontSpan(activity, builder, labelText, "명", AppUtils.fontStyleLight)
        binding.likesTabText.text = builder
    }

    /**
     * The three indicators follow the three tabs, which map to pages 0, 2 and 3. Page 1 (results)
     * has no tab and is reached through applySearchFilters.
     */
    private inner class TabClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v) {
                binding.searchTabLayout -> {
                    // Only the dibs and likes tabs set 4. Returning to the search tab resets it to
                    // 0 and restores the matching label; any other value is kept.
                    if (sortType == 4) {
                        sortType = 0
                        binding.sortText.text = "거리순"
                    }
                    // Unlike the other tabs there is no early return, so tapping this tab again
                    // re-runs the panel and tab1 updates.
                    binding.viewPager.setCurrentItem(0, false)
                    binding.indicator0.visibility = View.VISIBLE
                    binding.indicator1.visibility = View.INVISIBLE
                    binding.indicator2.visibility = View.INVISIBLE
                    showMainPanel()
                    updateTab1(false)
                }
                binding.dibsTabLayout -> {
                    // Returning on a repeat tap avoids resetting sortType and reloading the list.
                    if (binding.viewPager.currentItem == 2) return
                    sortType = 4
                    binding.sortText.text = "날짜순"
                    binding.viewPager.setCurrentItem(2, false)
                    binding.indicator0.visibility = View.INVISIBLE
                    binding.indicator1.visibility = View.VISIBLE
                    binding.indicator2.visibility = View.INVISIBLE
                    updateTab1(false)
                    hideMainPanel()
                    (viewPagerAdapter.getItem(2) as DibsSearchFragment).loadDibsList()
                }
                binding.likesTabLayout -> {
                    if (binding.viewPager.currentItem == 3) return
                    sortType = 4
                    binding.sortText.text = "날짜순"
                    binding.viewPager.setCurrentItem(3, false)
                    binding.indicator0.visibility = View.INVISIBLE
                    binding.indicator1.visibility = View.INVISIBLE
                    binding.indicator2.visibility = View.VISIBLE
                    updateTab1(false)
                    hideMainPanel()
                    (viewPagerAdapter.getItem(3) as LikeListFragment).loadLikeList()
                }
            }
        }
    }

    /**
     * Does nothing unless the host is MainActivity; the same holds for showMainPanel.
     */
    private fun hideMainPanel() {
        if (activity is MainActivity) {
            (activity as MainActivity).hideSearchBottomButtons()
        }
    }

    private fun showMainPanel() {
        if (activity is MainActivity) {
            (activity as MainActivity).showSearchBottomButtons()
        }
    }

    private inner class SortClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            // Pages 2 and 3 offer the second option array, pages 0 and 1 the first. The same index
            // can therefore name different options on different pages.
            val listRes = if (binding.viewPager.currentItem >= 2) R.array.sort_option_arr2 else R.array.sort_option_arr
            val sortArray = resources.getStringArray(listRes)
            AlertDialog.Builder(activity)
                .setItems(sortArray as Array<CharSequence>) { _, which ->
                    sortType = which
                    binding.sortText.text = sortArray[which]
                    // On page 0 the choice only updates sortType and the label, because no branch
                    // reloads anything there.
                    when (binding.viewPager.currentItem) {
                        1 -> (viewPagerAdapter.getItem(1) as SearchResultFragment).apply {
                            // The offset goes back to 0 before reloading, so the list starts over
                            // from its first page under the new sort.
                            resultOffset = 0
                            loadSearchResults()
                        }
                        2 -> (viewPagerAdapter.getItem(2) as DibsSearchFragment).apply {
                            pageOffset = 0
                            loadDibsList()
                        }
                        3 -> (viewPagerAdapter.getItem(3) as LikeListFragment).apply {
                            setPage(0)
                            loadLikeList()
                        }
                    }
                }
                .show()
        }
    }

    /**
     * Keeps two parallel lists that addFragment holds at equal length. getItem returns the stored
     * instance, which is also how this class reaches each page directly.
     */
    private class TabPagerAdapter(fm: FragmentManager, behavior: Int) : FragmentPagerAdapter(fm, behavior) {
        private val fragments = ArrayList<Fragment>()
        private val titles = ArrayList<String>()

        override fun getCount(): Int = fragments.size

        override fun getItem(position: Int): Fragment = fragments[position]

        /**
         * Throws IndexOutOfBoundsException for a position that was never added.
         */
        override fun getPageTitle(position: Int): CharSequence? = titles[position]

        fun addFragment(fragment: Fragment, title: String) {
            fragments.add(fragment)
            titles.add(title)
        }
    }

    fun getSortType(): Int = sortType

    fun setSortType(type: Int) {
        sortType = type
    }

    /**
     * Every tab click calls this with false. A non-null parent must be a MainTabFragment, or the
     * cast throws; the same holds for the two methods below.
     */
    fun updateTab1(useSortSpinner: Boolean) {
        // Forwards only when parentFragment returns non-null; otherwise the call does nothing.
        if (parentFragment != null) {
            (parentFragment as MainTabFragment).hideScrollControls(useSortSpinner)
        }
    }

    fun showTab1Total(page: Int, total: String) {
        if (parentFragment != null) {
            (parentFragment as MainTabFragment).updateScrollPosition(page, total)
        }
    }

    fun setTab1Enabled(enabled: Boolean) {
        if (parentFragment != null) {
            (parentFragment as MainTabFragment).showScrollControls(enabled)
        }
    }

    /**
     * The safe cast makes this a no-op under any other activity.
     */
    fun selectMainTab(index: Int) {
        (activity as? MainActivity)?.updateSearchButton(index)
    }

    /**
     * Runs on the search page whatever page is showing.
     */
    fun resetSearchTab() {
        (viewPagerAdapter.getItem(0) as SearchFragment).updateCounts()
    }

    /**
     * Does nothing unless the search form is the visible page.
     */
    fun reloadSearchTab() {
        if (binding.viewPager.currentItem == 0) {
            (viewPagerAdapter.getItem(0) as SearchFragment).resetForm()
        }
    }

    fun refreshSearchTabFirst() {
        if (binding.viewPager.currentItem == 0) {
            (viewPagerAdapter.getItem(binding.viewPager.currentItem) as SearchFragment).submit()
        }
    }

    /**
     * callOnClick goes through TabClickListener exactly like a tap, including the sortType reset.
     * clickButtonC does the same for the likes tab.
     */
    fun clickButtonA() {
        binding.searchTabLayout.callOnClick()
    }

    fun clickButtonC() {
        binding.likesTabLayout.callOnClick()
    }

    fun applySearchFilters(
        interestType: Int, viewedHide: Int, selectedAreas: String, selectedMarriages: String, cmtCnt: Int,
        photoCount: Int, newFace: Int, loginDate: Int, shortDistance: Int, wtmeetPossible: Int,
        selectedBloodTypes: String, selectedSmoke: String, selectedDrinkCount: String, selectedDrinkAmount: String,
        selectedEducation: String, selectedJob: String, selectedSalary: String, selectedReligion: String,
        selectedProfileView: String
    ) {
        // Switches to results without touching the tab indicators or the bottom buttons.
        binding.viewPager.setCurrentItem(1, false)
        // A non-empty area selection forces sortType 2 and its label; otherwise the current sort
        // is kept.
        if (selectedAreas != "") {
            sortType = 2
            binding.sortText.text = "매력순"
        }
        (viewPagerAdapter.getItem(1) as SearchResultFragment).applyFilters(
            interestType, viewedHide, selectedAreas, selectedMarriages, cmtCnt, photoCount, newFace,
            loginDate, shortDistance, wtmeetPossible, selectedBloodTypes, selectedSmoke, selectedDrinkCount,
            selectedDrinkAmount, selectedEducation, selectedJob, selectedSalary, selectedReligion, selectedProfileView
        )
    }

    /**
     * Builds the same styled label as setDibsCountText, for the search tab.
     */
    fun setSearchCountText(count: String) {
        val builder = SpannableStringBuilder()
        val labelText = "검색 ${count}명"
        builder.append(labelText)
        AppUtils.setColorSpan(builder, labelText, count, ContextCompat.getColor(activity, R.color.text_red))
        AppUtils.setFontSpan(activity, builder, labelText, count, AppUtils.fontStyleLight)
        AppUtils.setFontSpan(activity, builder, labelText, "명", AppUtils.fontStyleLight)
        binding.searchTabText.text = builder
    }

    fun getCurrentTabPosition(): Int = binding.viewPager.currentItem

    /**
     * Only the results and dibs pages scroll to top; pages 0 and 3 are left as they are.
     */
    fun refreshCurrentTab() {
        val position = binding.viewPager.currentItem
        when (position) {
            1 -> (viewPagerAdapter.getItem(position) as SearchResultFragment).scrollToTop()
            2 -> (viewPagerAdapter.getItem(position) as DibsSearchFragment).scrollToTop()
        }
    }

    /**
     * On results, removes the entry with accnt_no from the list. On results or dibs, it refreshes
     * both counts and rewinds the dibs offset to 0 without reloading dibs. On any other page it
     * does nothing.
     */
    fun refreshSortedTab(accnt_no: Int) {
        if (binding.viewPager.currentItem == 1) {
            val fragment = viewPagerAdapter.getItem(binding.viewPager.currentItem) as SearchResultFragment
            fragment.removeResult(accnt_no)

            requestLikesCount()

            // refresh dibs tab too
            val fragment1 = viewPagerAdapter.getItem(2) as DibsSearchFragment
            fragment1.pageOffset = 0
            requestDibsCount()
        } else if (binding.viewPager.currentItem == 2) {
            requestLikesCount()

            val fragment1 = viewPagerAdapter.getItem(2) as DibsSearchFragment
            fragment1.pageOffset = 0
            requestDibsCount()
        }
    }

    companion object
}
