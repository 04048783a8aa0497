/*
 * Receives one page of search results and merges it into the fragment's list. A page fetched from
 * offset 0 replaces the list, and later pages are appended. resultOffset then grows by the page
 * size, so the next request asks for the rows that follow. isLoading is cleared on failure and at
 * the end of success, which lets loadSearchResults send the next request.
 */
package app.search

import android.app.Activity
import com.google.gson.JsonObject
import app.remote.ApiCallback
import org.json.JSONObject
import retrofit2.Call

class SearchResultCallback(apiName: String, private val fragment: SearchResultFragment, activity: Activity) : ApiCallback(activity, apiName) {
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        super.onFailure(call, t)

        fragment.resetDismissTimer()
        fragment.isLoading = false
    }

    override fun onSuccess(response: JSONObject) {
        super.onSuccess(response)

        fragment.resetDismissTimer()

        // The page was asked for with the filters before the last change.
        if (fragment.filtersChanged) {
            // isLoading must be false before the call below, or loadSearchResults would return at
            // once. resultOffset is already 0, because filtersChanged is only set by applyFilters,
            // which resets it.
            fragment.filtersChanged = false
            fragment.isLoading = false
            fragment.loadSearchResults()
            return
        }

        //clear result when loading from the first result
        if (fragment.resultOffset == 0) {
            fragment.resultArr.clear()
            fragment.resultAdapter.notifyDataSetChanged()
        }

        val totalAmt = response.optString("total_amt")

        // An empty or missing total_amt leaves the stored total and the shown count as they were.
        if (totalAmt != "") {
            //update total amount
            fragment.totalAmount = totalAmt

            val searchTabsFragment = fragment.parentFragment as SearchTabsFragment
            searchTabsFragment.setSearchCountText(fragment.totalAmount)
        }

        val objects = response.optJSONArray("list_data")

        if (objects != null) {
            val len = objects.length()
            for (i in 0 until len) {
                val obj = objects.getJSONObject(i)
                fragment.resultArr.add(obj)
            }

            fragment.resultOffset += objects.length()

            //adapter
            fragment.resultAdapter.notifyDataSetChanged()
        }

        //unlock loading
        fragment.isLoading = false
    }
}
