package app.search

import retrofit2.Call
import org.json.JSONObject
import app.remote.ApiCallback
import android.app.Activity

class SearchFragment {
    /**
     * Inner so the callback can reach the fragment's binding and parent. Each category array fills
     * the count labels of one panel in order, and index i goes to searchText(2i+2), so index 0
     * goes to searchText2 and index 4 to searchText10.
     */
    inner class StatsCallback(tag: String, activity: Activity) : ApiCallback(activity, tag) {
        /**
         * super runs before the timer reset so the base failure handling always happens first.
         */
        override fun onFailure(call: Call<com.google.gson.JsonObject>, x: Throwable) {
            super.onFailure(call, x)
            // The dismiss timer is reset on both failure and success, so a finished request never
            // leaves the old timeout running.
            resetDismissTimer()
        }

        /**
         * optInt returns 0 for an index past the end of an array, so a short array shows "(0명)" in
         * the remaining labels instead of throwing.
         */
        public override fun onSuccess(result: JSONObject) {
            super.onSuccess(result)
            resetDismissTimer()
            // A missing "count" gives 0, and that value is passed to selectMainTab at the end.
            val count = result.optInt("count", 0)

            val km = result.optJSONArray("km_from_sub_area_1")
            binding.searchSortPrimary.searchText2.text =
                    "(" + String.format("%,d", km?.optInt(0)) + "명)"
            binding.searchSortPrimary.searchText4.text =
                    "(" + String.format("%,d", km?.optInt(1)) + "명)"
            binding.searchSortPrimary.searchText6.text =
                    "(" + String.format("%,d", km?.optInt(2)) + "명)"
            binding.searchSortPrimary.searchText8.text =
                    "(" + String.format("%,d", km?.optInt(3)) + "명)"
            binding.searchSortPrimary.searchText10.text =
                    "(" + String.format("%,d", km?.optInt(4)) + "명)"

            val km2 = result.optJSONArray("km_from_sub_area_2")
            binding.searchSortSecondary.searchText2.text =
                    "(" + String.format("%,d", km2?.optInt(0)) + "명)"
            binding.searchSortSecondary.searchText4.text =
                    "(" + String.format("%,d", km2?.optInt(1)) + "명)"
            binding.searchSortSecondary.searchText6.text =
                    "(" + String.format("%,d", km2?.optInt(2)) + "명)"
            binding.searchSortSecondary.searchText8.text =
                    "(" + String.format("%,d", km2?.optInt(3)) + "명)"
            binding.searchSortSecondary.searchText10.text =
                    "(" + String.format("%,d", km2?.optInt(4)) + "명)"

            val area = result.optJSONArray("area")
            // area counts start at index 1
            var index = 1
            // countViews() decides how many area entries are read. With three views, area[1],
            // area[2] and area[3] are used and area[0] is never shown.
            for (tv in countViews()) {
                // The post-increment reads the current index and then advances it, so the first
                // view gets area[1].
                tv.text = "(" + String.format("%,d", area?.optInt(index++)) + "명)"
            }

            val marriage = result.optJSONArray("marriage")
            binding.searchLifestyle.searchText2.text =
                    "(" + String.format("%,d", marriage?.optInt(0)) + "명)"
            binding.searchLifestyle.searchText4.text =
                    "(" + String.format("%,d", marriage?.optInt(1)) + "명)"

            val blood = result.optJSONArray("blood_type")
            binding.searchOption.searchText2.text =
                    "(" + String.format("%,d", blood?.optInt(0)) + "명)"
            binding.searchOption.searchText4.text =
                    "(" + String.format("%,d", blood?.optInt(1)) + "명)"
            binding.searchOption.searchText6.text =
                    "(" + String.format("%,d", blood?.optInt(2)) + "명)"
            binding.searchOption.searchText8.text =
                    "(" + String.format("%,d", blood?.optInt(3)) + "명)"

            val smoke = result.optJSONArray("smoke")
            binding.searchSmokePanel.searchText2.text =
                    "(" + String.format("%,d", smoke?.optInt(0)) + "명)"
            binding.searchSmokePanel.searchText4.text =
                    "(" + String.format("%,d", smoke?.optInt(1)) + "명)"

            val drink = result.optJSONArray("drinking_count")
            binding.searchTag.searchText2.text =
                    "(" + String.format("%,d", drink?.optInt(0)) + "명)"
            binding.searchTag.searchText4.text =
                    "(" + String.format("%,d", drink?.optInt(1)) + "명)"
            binding.searchTag.searchText6.text =
                    "(" + String.format("%,d", drink?.optInt(2)) + "명)"
            binding.searchTag.searchText8.text =
                    "(" + String.format("%,d", drink?.optInt(3)) + "명)"
            binding.searchTag.searchText10.text =
                    "(" + String.format("%,d", drink?.optInt(4)) + "명)"

            val drinkamount = result.optJSONArray("drinking_amount")
            binding.searchCategory.searchText2.text =
                    "(" + String.format("%,d", drinkamount?.optInt(0)) + "명)"
            binding.searchCategory.searchText4.text =
                    "(" + String.format("%,d", drinkamount?.optInt(1)) + "명)"
            binding.searchCategory.searchText6.text =
                    "(" + String.format("%,d", drinkamount?.optInt(2)) + "명)"
            binding.searchCategory.searchText8.text =
                    "(" + String.format("%,d", drinkamount?.optInt(3)) + "명)"
            binding.searchCategory.searchText10.text =
                    "(" + String.format("%,d", drinkamount?.optInt(4)) + "명)"
            binding.searchCategory.searchText12.text =
                    "(" + String.format("%,d", drinkamount?.optInt(5)) + "명)"

            val edu = result.optJSONArray("academic_ability")
            binding.searchHeader.searchText2.text =
                    "(" + String.format("%,d", edu?.optInt(0)) + "명)"
            binding.searchHeader.searchText4.text =
                    "(" + String.format("%,d", edu?.optInt(1)) + "명)"
            binding.searchHeader.searchText6.text =
                    "(" + String.format("%,d", edu?.optInt(2)) + "명)"
            binding.searchHeader.searchText8.text =
                    "(" + String.format("%,d", edu?.optInt(3)) + "명)"
            binding.searchHeader.searchText10.text =
                    "(" + String.format("%,d", edu?.optInt(4)) + "명)"

            val job = result.optJSONArray("job")
            binding.searchPersonality.searchText2.text =
                    "(" + String.format("%,d", job?.optInt(0)) + "명)"
            binding.searchPersonality.searchText4.text =
                    "(" + String.format("%,d", job?.optInt(1)) + "명)"
            binding.searchPersonality.searchText6.text =
                    "(" + String.format("%,d", job?.optInt(2)) + "명)"
            binding.searchPersonality.searchText8.text =
                    "(" + String.format("%,d", job?.optInt(3)) + "명)"
            binding.searchPersonality.searchText10.text =
                    "(" + String.format("%,d", job?.optInt(4)) + "명)"
            binding.searchPersonality.searchText12.text =
                    "(" + String.format("%,d", job?.optInt(5)) + "명)"

            val sal = result.optJSONArray("salary")
            binding.searchFilter.searchText2.text =
                    "(" + String.format("%,d", sal?.optInt(0)) + "명)"
            binding.searchFilter.searchText4.text =
                    "(" + String.format("%,d", sal?.optInt(1)) + "명)"
            binding.searchFilter.searchText6.text =
                    "(" + String.format("%,d", sal?.optInt(2)) + "명)"
            binding.searchFilter.searchText8.text =
                    "(" + String.format("%,d", sal?.optInt(3)) + "명)"
            binding.searchFilter.searchText10.text =
                    "(" + String.format("%,d", sal?.optInt(4)) + "명)"
            binding.searchFilter.searchText12.text =
                    "(" + String.format("%,d", sal?.optInt(5)) + "명)"

            val rel = result.optJSONArray("religion")
            binding.searchReligionPanel.searchText2.text =
                    "(" + String.format("%,d", rel?.optInt(0)) + "명)"
            binding.searchReligionPanel.searchText4.text =
                    "(" + String.format("%,d", rel?.optInt(1)) + "명)"
            binding.searchReligionPanel.searchText6.text =
                    "(" + String.format("%,d", rel?.optInt(2)) + "명)"
            binding.searchReligionPanel.searchText8.text =
                    "(" + String.format("%,d", rel?.optInt(3)) + "명)"
            binding.searchReligionPanel.searchText10.text =
                    "(" + String.format("%,d", rel?.optInt(4)) + "명)"

            val checked = result.optJSONArray("checked")
            // The checked state is only changed when the array is present. The two labels below
            // are still written either way.
            if (null != checked) {
                setCheckedFirst(checked.optInt(0))
                setCheckedSecond(checked.optInt(1))
            }
            binding.searchInterest.searchText2.text =
                    "(" + String.format("%,d", checked?.optInt(0)) + "명)"
            binding.searchInterest.searchText4.text =
                    "(" + String.format("%,d", checked?.optInt(1)) + "명)"

            // The cast throws if the parent fragment is not a PSMain. With no parent fragment the
            // tab selection is skipped.
            if (null != parentFragment) (parentFragment as PSMain)
                    .selectMainTab(count)
        }
    }
}
