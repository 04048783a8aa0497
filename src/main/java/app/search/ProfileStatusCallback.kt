/*
 * Decides from a status reply whether a tapped search result may open its profile. Success and
 * failure both call resetDismissTimer on the fragment first. On success the current user's
 * availability is checked before the partner's, and openProfile runs with the row's stored JSON
 * and position only when both are true.
 */
package app.search

import android.app.Activity
import com.peldavio.someday.R
import com.google.gson.JsonObject
import app.remote.ApiCallback
import app.util.DialogHelper
import org.json.JSONObject
import retrofit2.Call

class ProfileStatusCallback(
    apiName: String,
    private val fragment: SearchResultFragment,
    private val partnerNick: String,
    private val userNo: Int,
    private val profile: JSONObject,
    private val position: Int,
    activity: Activity
) : ApiCallback(activity, apiName) {
    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        super.onFailure(call, t)

        fragment.resetDismissTimer()
    }

    override fun onSuccess(response: JSONObject) {
        super.onSuccess(response)

        fragment.resetDismissTimer()

        // Both flags default to false when missing, so a reply without them shows a dialog instead
        // of opening the profile.
        val available_user = response.optBoolean("available_u", false)
        val available_partner = response.optBoolean("available_p", false)

        //current user is not available
        if (!available_user) {
            val msg = response.optString("msg", "")
            DialogHelper().showAlert(fragment.hostActivity, msg)
        }
        //partner profile not available
        else if (!available_partner) {
            DialogHelper().showAlert(fragment.context, partnerNick + " " + fragment.getString(R.string.cannot_open_profile_stop))
        }
        //open profile
        else {
            fragment.openProfile(userNo, profile, position)
        }
    }
}
