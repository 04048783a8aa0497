/*
 * Applies the server's reply to a dibs toggle for one result row. The returned flag is written
 * into that row's stored JSON, the parent tab gets the new total as text, and only that row is
 * redrawn.
 */
package app.search

import android.app.Activity
import android.widget.Toast
import com.peldavio.someday.R
import app.remote.ApiCallback
import org.json.JSONObject

class DibsCallback(apiName: String, private val fragment: SearchResultFragment, private val position: Int, activity: Activity) : ApiCallback(activity, apiName) {
    override fun onSuccess(response: JSONObject) {
        super.onSuccess(response)

        val isDibsOn = response.optInt("dibs_on")
        val totalCount = response.optString("total_cnt")

        fragment.resultArr[position].put("dibs_on", isDibsOn)

        val searchTabsFragment = fragment.parentFragment as SearchTabsFragment
        searchTabsFragment.setDibsCountText(totalCount)

        fragment.resultAdapter.notifyItemChanged(position)

        // A toast appears only when dibs comes back on; turning it off is silent.
        if (isDibsOn == 1) {
            Toast.makeText(fragment.hostActivity, R.string.ps_dibs_on, Toast.LENGTH_SHORT).show()
        }
    }
}
