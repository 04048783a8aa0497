/*
 * Fills the search screen from an API response: it shows one or two area titles, then labels five
 * distance options in both the primary and secondary sort panels with the response's distance
 * values. Saved distances from shared preferences are pushed into the fragment first, so each
 * option whose value equals the saved one is clicked, restoring the earlier choice. The fragment's
 * binding must already exist when the response arrives.
 */
package app.search

import android.app.Activity
import android.content.Context
import android.view.View
import app.remote.ApiCallback
import com.peldavio.someday.activity.MainActivity
import org.json.JSONObject

class SearchInfoCallback(s: String, val searchFragment: SearchFragment, activity: Activity) : ApiCallback(activity, s) {
    override fun onSuccess(response: JSONObject) {
        super.onSuccess(response)
        // optString yields an empty string for a missing key, so an absent second title is handled
        // the same as an empty one below.
        val area1 = response.optString("area1_title")
        val area2 = response.optString("area2_title")
        searchFragment.binding.searchText3.text = area1

        // With no second area, its row and the divider are hidden, and the text view keeps
        // whatever it held before.
        if(area2 == "") {
            searchFragment.binding.searchRelativeRoot.visibility = View.GONE
            searchFragment.binding.searchDivider.visibility = View.GONE
        } else
            searchFragment.binding.searchText5.text = area2

        // Null when options or its distance array is absent, which makes every distanceSelected
        // value below null as well.
        val distance = response.optJSONObject("options")?.optJSONArray("distance")

        // 해당 설정넣기
        val pref = MainActivity.instance.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE)
        // Saved distances default to 0 when never stored, and they must be set here before the
        // comparisons below read them back.
        searchFragment.setPrimaryDistance(pref.getInt("ps_search_1", 0))
        searchFragment.setSecondaryDistance(pref.getInt("ps_search_2", 0))

        // 저장된 거리와 같은 항목을 선택
        var distanceSelected = distance?.optInt(0)
        // Index i labels option i+1, and optInt returns 0 for an index past the array's end, so a
        // short array combined with a stored default of 0 selects that missing slot. For example,
        // distances [1,3,5,10,20] with a saved primary of 5 click only option 3.
        searchFragment.binding.searchSortPrimary.distanceOption1Text.text = distanceSelected.toString() + "km 이내"
        if(searchFragment.getPrimaryDistance() == distanceSelected)
            // callOnClick fires the layout's click listener as if it were tapped, so the selection
            // goes through the same path as a user touch.
            searchFragment.binding.searchSortPrimary.distanceOption1Layout.callOnClick()

        distanceSelected = distance?.optInt(1)
        searchFragment.binding.searchSortPrimary.distanceOption2Text.text = distanceSelected.toString() + "km 이내"
        if(searchFragment.getPrimaryDistance() == distanceSelected)
            searchFragment.binding.searchSortPrimary.distanceOption2Layout.callOnClick()

        distanceSelected = distance?.optInt(2)
        searchFragment.binding.searchSortPrimary.distanceOption3Text.text = distanceSelected.toString() + "km 이내"
        if(searchFragment.getPrimaryDistance() == distanceSelected)
            searchFragment.binding.searchSortPrimary.distanceOption3Layout.callOnClick()

        distanceSelected = distance?.optInt(3)
        searchFragment.binding.searchSortPrimary.distanceOption4Text.text = distanceSelected.toString() + "km 이내"
        if(searchFragment.getPrimaryDistance() == distanceSelected)
            searchFragment.binding.searchSortPrimary.distanceOption4Layout.callOnClick()

        distanceSelected = distance?.optInt(4)
        searchFragment.binding.searchSortPrimary.distanceOption5Text.text = distanceSelected.toString() + "km 이내"
        if(searchFragment.getPrimaryDistance() == distanceSelected)
            searchFragment.binding.searchSortPrimary.distanceOption5Layout.callOnClick()

        // The secondary panel reuses the same five values from index 0, compared against the
        // secondary saved distance instead.
        distanceSelected = distance?.optInt(0)
        searchFragment.binding.searchSortSecondary.distanceOption1Text.text = distanceSelected.toString() + "km 이내"
        if(searchFragment.getSecondaryDistance() == distanceSelected)
            searchFragment.binding.searchSortSecondary.distanceOption1Layout.callOnClick()

        distanceSelected = distance?.optInt(1)
        searchFragment.binding.searchSortSecondary.distanceOption2Text.text = distanceSelected.toString() + "km 이내"
        if(searchFragment.getSecondaryDistance() == distanceSelected)
            searchFragment.binding.searchSortSecondary.distanceOption2Layout.callOnClick()

        distanceSelected = distance?.optInt(2)
        searchFragment.binding.searchSortSecondary.distanceOption3Text.text = distanceSelected.toString() + "km 이내"
        if(searchFragment.getSecondaryDistance() == distanceSelected)
            searchFragment.binding.searchSortSecondary.distanceOption3Layout.callOnClick()

        distanceSelected = distance?.optInt(3)
        searchFragment.binding.searchSortSecondary.distanceOption4Text.text = distanceSelected.toString() + "km 이내"
        if(searchFragment.getSecondaryDistance() == distanceSelected)
            searchFragment.binding.searchSortSecondary.distanceOption4Layout.callOnClick()

        distanceSelected = distance?.optInt(4)
        searchFragment.binding.searchSortSecondary.distanceOption5Text.text = distanceSelected.toString() + "km 이내"
        if(searchFragment.getSecondaryDistance() == distanceSelected)
            searchFragment.binding.searchSortSecondary.distanceOption5Layout.callOnClick()
    }
}
