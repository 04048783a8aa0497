package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Locale;

/**
 * Utility class for accessing SharedPreferences of the app.
 *
 * This class provides static methods to handle various preferences stored
 * in the application's SharedPreferences, such as user settings and app state.
 */
public abstract class SomeDayPrefs {
    // Preference key for the login type
    private static String loginType = "login_type";

    /**
     * Sets the FCM token in shared preferences.
     *
     * @param context The application context.
     * @param fcmToken The FCM token to save.
     */
    public static void setFcmToken(Context context, String fcmToken) {
        // Every accessor here opens the same private "SomeDay_Prefs" file, so a getter sees a
        // value only if it uses the same file name and key string. apply() updates the in-memory
        // copy at once and writes to disk in the background.
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("fcm_token", fcmToken);
        editor.apply();
    }

    /**
     * Retrieves the FCM token from shared preferences.
     *
     * @param context The application context.
     * @return The stored FCM token, or an empty string if not found.
     */
    public static String getFcmToken(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no token has been saved.
        return sp.getString("fcm_token", "");
    }

    /**
     * Clears the date stored under the given key.
     *
     * @param context The application context.
     * @param key The shared preference key.
     */
    public static void clearMonthDay(Context context, String key) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // An empty value never contains a four-digit date, so isCheckedToday returns false for
        // this key until setCurrentMonthDay runs again.
        editor.putString(key, "");
        editor.apply();
    }

    /**
     * Stores the current month and day under the given key.
     *
     * @param context The application context.
     * @param key The shared preference key.
     */
    public static void setCurrentMonthDay(Context context, String key) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so 5 March is stored as "0205", not "0305". Every method
        // here that builds this string uses the same zero-based month, so the stored values stay
        // comparable.
        int currentMonth = c.get(Calendar.MONTH);
        int currentDay = c.get(Calendar.DATE);
        // Month and day are each padded to two digits, so the result is always four characters;
        // month 0 and day 7 give "0007".
        String currentMonthDay = String.format("%02d", currentMonth) + String.format("%02d", currentDay);

        editor.putString(key, "" + currentMonthDay);
        editor.apply();
    }

    /**
     * Checks if the date stored under the key contains today's month and day.
     *
     * @param context The application context.
     * @param key The shared preference key.
     * @return `true` if today is stored, `false` otherwise.
     */
    public static boolean isCheckedToday(Context context, String key) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);

        Calendar c = Calendar.getInstance();
        int currentMonth = c.get(Calendar.MONTH);
        int currentDay = c.get(Calendar.DATE);
        String currentMonthDay = String.format("%02d", currentMonth) + String.format("%02d", currentDay);

        // A missing key reads as "", which never contains today's value.
        String monthDay = sp.getString(key, "");

        // This is a substring match: the stored value only needs to contain today's four digits
        // somewhere.
        if (monthDay.contains( ""+ currentMonthDay))
            return true;

        return false;
    }

    /**
     * Saves the level of the star popup that was seen.
     *
     * @param context The application context.
     * @param level The level to save.
     */
    public static void setStarLevelOfSeenPopup(Context context, int level) {

        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("star_level_of_seen_popup", level);
        editor.apply();
    }

    /**
     * Saves the number of matched partners for the first day.
     *
     * @param context The application context.
     * @param amount The amount of matched partners.
     */
    public static void setFirstDayMatchingAmount(Context context, int amount) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("first_day_matching_amount", amount);
        editor.apply();
    }

    /**
     * Gets the number of matched partners for the first day.
     * @param context The application context.
     * @return The amount of matched partners.
     */
    public static int getFirstDayMatchingAmount(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        // Returns 0 when nothing has been saved, which is also the value logout writes.
        return sp.getInt("first_day_matching_amount", 0);
    }

    /**
     * Checks if the partner amount decrease reward has been checked.
     * @param context The application context.
     * @return `true` if the reward has been checked, `false` otherwise.
     */
    public static boolean isCheckedPartnerAmountDecreaseReward(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        // The key ends in "2"; the getter and the setter must keep using this exact string.
        return sp.getBoolean("checked_partner_amount_decrease_reward2", false);
    }

    /**
     * Saves the status of the partner amount decrease reward check.
     * @param context The application context.
     * @param checked `true` to mark as checked, `false` otherwise.
     */
    public static void setCheckedPartnerAmountDecreaseReward(Context context, boolean checked) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean("checked_partner_amount_decrease_reward2", checked);
        editor.apply();
    }

    /**
     * Saves whether the user has set a new password.
     * @param context The application context.
     * @param pwSetByUser `true` if the user set the password, `false` otherwise.
     */
    public static void setPwSetByUser(Context context, boolean pwSetByUser) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean("pw_set_by_user", pwSetByUser);
        editor.apply();
    }

    /**
     * Checks if the user has set their own password.
     * @param context The application context.
     * @return `true` if the user set the password, `false` otherwise.
     */
    public static boolean isPwSetByUser(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        // Defaults to true when nothing has been saved, and logout writes true back, so false is
        // returned only after setPwSetByUser(context, false).
        return sp.getBoolean("pw_set_by_user", true);
    }

    /**
     * Checks if the condition has been checked today.
     * @param context The application context.
     * @return `true` if the condition has been checked today, `false` otherwise.
     */
    public static boolean isCheckedConditionToday(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        // An empty value means nothing was ever recorded, and it reads as not checked.
        String dateString = sp.getString("checked_condition_type_1", "");
        if (dateString.equals(""))
            return false;

        Calendar c = Calendar.getInstance();
        int currentMonth = c.get(Calendar.MONTH);
        int currentDay = c.get(Calendar.DATE);
        // Formatted with Locale.KOREA, as in setCheckedConditionTypeToday, so equals() compares
        // two strings built the same way. The month is zero-based here too.
        String currentMonthDay = String.format(Locale.KOREA,"%02d", currentMonth) + String.format(Locale.KOREA,"%02d", currentDay);

        // Exact match on month and day only, so a value saved on the same date of an earlier year
        // also counts as today.
        if (currentMonthDay.equals(dateString))
            return true;

        return false;
    }

    /**
     * Saves the current date as the last check date for a specific condition.
     * @param context The application context.
     */
    public static void setCheckedConditionTypeToday(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        Calendar c = Calendar.getInstance();
        int currentMonth = c.get(Calendar.MONTH);
        int currentDay = c.get(Calendar.DATE);
        // Uses the same zero-based MMDD format as the reader; 31 December is saved as "1131".
        String currentMonthDay = String.format(Locale.KOREA,"%02d", currentMonth) + String.format(Locale.KOREA,"%02d", currentDay);

        editor.putString("checked_condition_type_1", currentMonthDay);
        editor.apply();
    }


    /**
     * Sets the app restart delay.
     * @param context The application context.
     * @param value The delay time in milliseconds.
     */
    public static void setAppRestartDelayMillis(Context context, int value) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("AppRestartDelayMillis", value);
        editor.apply();
    }

    /**
     * Gets the app restart delay.
     * @param context The application context.
     * @return The delay time in milliseconds, at least 1000.
     */
    public static int getAppRestartDelayMillis(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        // Returns 1500 ms when nothing has been set. Any stored value below 1000, including 0 or a
        // negative number, comes back as 1000.
        int value = sp.getInt("AppRestartDelayMillis", 1500); // Default.
        if (value < 1000)
            value = 1000; // at least one second
        return value;
    }

    /**
     * Gets the count for the Own Item Screen accessed after buying 30 days of Like.
     * @param context The application context.
     * @return The access count.
     */
    public static int getCountOwnItemScreenAccessedAfterBuyLike30day(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        // -1 means counting has not started; only updateCountOwnItemScreenAccessed(context, true)
        // moves it to 0.
        return sp.getInt("CountOwnItemScreenAccessedAfterBuyLike30day", -1);
    }

    /**
     * Updates the count of Own Item Screen accesses after buying 30 days of Like.
     * @param context The application context.
     * @param isReset `true` to reset the count, `false` to increment.
     */
    public static void updateCountOwnItemScreenAccessed(Context context, boolean isReset) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // A reset always writes 0, and this is also what starts the counting.
        if (isReset) {
            editor.putInt("CountOwnItemScreenAccessedAfterBuyLike30day", 0);
        } else {
            int count = sp.getInt("CountOwnItemScreenAccessedAfterBuyLike30day", -1);
            // While the count is still -1, nothing is written and the call is ignored. A reset
            // followed by two increments gives 2.
            if (count < 0) {
                editor.apply();
                return;
            }
            count++;
            editor.putInt("CountOwnItemScreenAccessedAfterBuyLike30day", count);
        }

        editor.apply();
    }


    /**
     * Saves the last accessed time of the "Report Answers" tab.
     * @param context The application context.
     * @param time The time to save.
     */
    public static void setReportAnswersTabAccessedTime(Context context, int time) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("report_answers_tab_accessed_time", time);
        editor.apply();
    }

    /**
     * Retrieves the last accessed time of the "Report Answers" tab.
     * @param context The application context.
     * @return The time the tab was last accessed.
     */
    public static int getReportAnswersTabAccessedTime(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        return sp.getInt("report_answers_tab_accessed_time", 0);
    }


    /**
     * Saves the last accessed time of the "Ask Answers" tab.
     * @param context The application context.
     * @param time The time to save.
     */
    public static void setAskAnswersTabAccessedTime(Context context, int time) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("ask_answers_tab_accessed_time", time);
        editor.apply();
    }

    /**
     * Retrieves the last accessed time of the "Ask Answers" tab.
     * @param context The application context.
     * @return The time the tab was last accessed.
     */
    public static int getAskAnswersTabAccessedTime(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        return sp.getInt("ask_answers_tab_accessed_time", 0);
    }

    /**
     * Saves a value for a specific notification number.
     *
     * @param context Context used to access SharedPreferences.
     * @param notiNo The notification number.
     * @param amount The value to save.
     */
    public static void setShouldSeeNotiNo(Context context, int notiNo, int amount) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Each notification number gets its own key; notiNo 7 uses "should_see_noti_no_7".
        editor.putInt("should_see_noti_no_" + notiNo, amount);
        editor.apply();
    }

    /**
     * Retrieves the value saved for a specific notification number.
     *
     * @param context Context used to access SharedPreferences.
     * @param notiNo The notification number.
     * @return The saved value, or 0 if not found.
     */
    public static int getShouldSeeNoti(Context context, int notiNo) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        return sp.getInt("should_see_noti_no_" + notiNo, 0);
    }

    /**
     * Saves the update alert count and the day it was updated.
     * The value is stored as a combination of the day and the count.
     *
     * @param context Context used to access SharedPreferences.
     * @param amount The number of times the update alert has been shown.
     */
    public static void setUpdateAlertCount(Context context, int amount) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Packs the count and the day of the month into one int, with the day in the last two
        // digits: 3 alerts on the 17th are stored as 317.
        amount = 100 * amount + DateUtils.currentDayOfMonth();
        editor.putInt("update_alert_count", amount);
        editor.apply();
    }

    /**
     * Retrieves the update alert count for the current day.
     * Returns 0 if the stored day does not match the current day.
     *
     * @param context Context used to access SharedPreferences.
     * @return The number of times the update alert has been shown today.
     */
    public static int getUpdateAlertCount(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        int amount = sp.getInt("update_alert_count", 0);

        // A value below 100 means a count of 0 or nothing stored, so there is nothing to report.
        if (amount < 100)
            return 0;

        int currentDay = DateUtils.currentDayOfMonth();
        // Unpacking 317 gives 317 % 100 = 17 for the day and (317 - 17) / 100 = 3 for the count. A
        // count from a different day of the month reads as 0, but one from the same day number of
        // an earlier month still matches.
        int result = amount % 100;
        int amountResult = (amount - result) / 100;
        return currentDay == result ? amountResult : 0;
    }



    /**
     * Saves the user number to shared preferences.
     *
     * @param context     The context.
     * @param userNo The user number to be saved.
     */
    public static void setUserNo(Context context, int userNo) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Written under both key spellings so either lookup in getUserNo finds it; writing 0
        // clears both.
        editor.putInt("userNo", userNo);
        editor.putInt("user_no", userNo);
        editor.apply();
    }

    /**
     * Retrieves the user number, falling back to shared preferences.
     *
     * @param context The context.
     * @return The user number, or 0 if not found.
     */
    public static int getUserNo(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);

        // The in-memory UserSession.stepCount takes precedence; the stored keys are read only
        // while it is 0.
        int value = UserSession.stepCount;

        if (value == 0)
            value = sp.getInt("userNo", 0);

        // Second fallback, to the other key spelling; a result of 0 means no user number is known.
        if (value == 0) {
            value =  sp.getInt("user_no", 0);
        }
        return value;
    }

    /**
     * Logs out the user by clearing all relevant session data.
     *
     * @param context The context.
     * @param id The ID related to the popup to be reset.
     * @param newCase A flag indicating whether to save the previous SNS login type.
     */
    public static void logout(Context context, int id, boolean newCase) {
        SomeDayPrefs.setUserNo(context, 0);
        // This condition holds whenever newCase is true, whatever the address text.
        if (
                (newCase == true &&
                UserSession.addressText != null
                && UserSession.addressText.length() > 5)
                || newCase
        ) {
            // Must run before setLoginType(context, 0) below; after that call getLoginType would
            // return 0, and 0 would be saved as the previous type. Skipped during auto-login.
            if (AppState.isAutoLogin == false)
                SomeDayPrefs.setPreviousSnsLoginType(context, SomeDayPrefs.getLoginType(context));
        }
        SomeDayPrefs.setLoginType(context, 0);

        PurchasePrefs _mPurchasePrefs = new PurchasePrefs(context);
        _mPurchasePrefs.savePref("email", null);
        _mPurchasePrefs.savePref("password", null);
        _mPurchasePrefs.savePref("state", "logout");
        _mPurchasePrefs.savePref("phone_number", null);
        _mPurchasePrefs.savePref("user_no", null);

        _mPurchasePrefs.savePref("matched_partners_expected", null);
        _mPurchasePrefs.savePref("matching_user_numbers", null);

        _mPurchasePrefs.savePref("v_date_time", null);

        // Resets this popup id's counters. The hourly counter clears only the key for the current
        // noon-to-noon period; keys for earlier periods keep their values.
        SomeDayPrefs.setPopupOpenCountHour(context, id, "POPUP_TODAY_OPEN_HOUR", 0);
        SomeDayPrefs.setPopupOpenCount(context, id, "POPUP_TODAY_OPEN_ITEM_INDUCE", 0);
        SomeDayPrefs.setPopupOpenCount(context, id, "POPUP_MY_INFO_FRIEND_MEET_PREVENT", 0);
        SomeDayPrefs.setUnreadAskAnswersNo(context, 0);
        // Writes back the same values these getters return when nothing is stored: password set by
        // user is true, reward unchecked, first-day amount 0.
        SomeDayPrefs.setPwSetByUser(context, true);
        SomeDayPrefs.setCheckedPartnerAmountDecreaseReward(context, false);
        SomeDayPrefs.setFirstDayMatchingAmount(context, 0);
        SomeDayPrefs.setPassId(context, "");

        AppState.statusJson = null;
        AppState.userJson = null;
        AppState.profileJson = null;

        // connectionType is cleared only for auto-login sessions.
        if (AppState.isAutoLogin == true) {
            AppState.connectionType = null;
        }
        AppState.isPaused = false;
        AppState.wordList = null;
        UserSession.reset();
    }

    /**
     * Saves the type of SNS login used.
     *
     * @param context The context.
     * @param loginType The type of SNS login.
     */
    public static void setPreviousSnsLoginType(Context context, int loginType ) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("previous_sns_login_type", loginType);
        editor.apply();
    }

    /**
     * Retrieves the type of the previously used SNS login.
     *
     * @param context The context.
     * @return The SNS login type, or 0 if not found.
     */
    public static int getPreviousSnsLoginType(Context context ) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        int loginType = sp.getInt("previous_sns_login_type", 0);
        return loginType;
    }

    /**
     * Saves the current login type.
     *
     * @param context The context.
     * @param loginType The type of login.
     */
    public static void setLoginType(Context context, int loginType) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // SomeDayPrefs.loginType holds the key name, not a login type value. The parameter of the
        // same name shadows the field, which is why the reference is qualified.
        editor.putInt(SomeDayPrefs.loginType, loginType);
        editor.apply();
    }

    /**
     * Retrieves the current login type.
     *
     * @param context The context.
     * @return The login type, or 0 if not found.
     */
    public static int getLoginType(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        // Returns 0 when no login type is stored; logout writes 0.
        int loginType = sp.getInt(SomeDayPrefs.loginType, 0);
        return loginType;
    }

    /**
     * Retrieves the time the PS menu was first checked, in seconds.
     * @param context The context.
     * @return The stored time, or 0 if not found.
     */
    public static int getCheckedPsMenu(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        return sp.getInt("checked_ps_menu", 0);
    }

    /**
     * Initializes the "Checked PS Menu" value with a timestamp if it is not set yet.
     * @param context The context.
     */
    public static void initCheckedPsMenu(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);

        // 0 means not yet initialised; once a timestamp is set, later calls keep the first one.
        int flag = sp.getInt("checked_ps_menu", 0);

        if (flag != 0)
            return;

        SharedPreferences.Editor editor = sp.edit();
        // Stored in seconds, not milliseconds, so the value fits in an int.
        editor.putInt("checked_ps_menu", (int)(System.currentTimeMillis() / 1000));
        editor.apply();
    }

    /**
     * Saves the PASS identifier.
     * @param context The context.
     * @param passId The PASS identifier.
     */
    public static void setPassId(Context context, String passId) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("passId", passId);
        editor.apply();
    }

    /**
     * Saves the date the forbidden words were last updated.
     * @param context The context.
     * @param date The update date.
     */
    public static void setForbiddenWordUpdatedDate(Context context, String date) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("ForbiddenWordUpdatedDate", date);
        editor.apply();
    }

    /**
     * Retrieves the date the forbidden words were last updated.
     * @param context The context.
     * @return The update date, or an empty string if not found.
     */
    public static String getForbiddenWordUpdatedDate(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        return sp.getString("ForbiddenWordUpdatedDate", "");
    }

    /**
     * Saves the time the app was stopped.
     * @param context The context.
     * @param time The time to save.
     */
    public static void setOnStopTime(Context context, int time) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("on_stop_time", time);
        editor.apply();
    }

    /**
     * Saves a flag indicating whether a notification is enabled by the OS.
     * @param context The context.
     * @param isEnabled The notification status.
     */
    public static void setOsNotiStatus(Context context, int isEnabled) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("os_noti_status", isEnabled);
        editor.apply();
    }

    /**
     * Retrieves the OS notification status.
     * @param context The context.
     * @return The notification status, or -1 if not found.
     */
    public static int getOsNotiStatus(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        // Returns -1 when nothing has been recorded, so "unknown" can be told apart from a stored
        // status.
        return sp.getInt("os_noti_status", -1);
    }

    /**
     * Retrieves the secId from shared preferences, or creates a new one from the current time.
     *
     * @param context The context.
     * @return The secId.
     */
    public static long getOrCreateSecId(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        // 0 counts as absent. The first call stores the current time in milliseconds, and later
        // calls return that same value.
        long id = sp.getLong("secId", 0);
        if (id == 0) {
            //존재하지 않을 경우
            id = System.currentTimeMillis();
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("secId", id);
            editor.apply();
        }
        return id;
    }

    /**
     * Retrieves the temporary ID from shared preferences.
     *
     * @param context The context.
     * @return The temporary ID, or 0 if not found.
     */
    public static long getTempNo(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        // Returns 0 when the ID is absent or after resetTempNo.
        long temp = sp.getLong("temp_no", 0);
        return temp;
    }

    /**
     * Resets the temporary ID to 0.
     * @param context The context.
     */
    public static void resetTempNo(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putLong("temp_no", 0);
        editor.apply();
    }

    /**
     * Retrieves the temporary ID, or creates a new one from the current time if it doesn't exist.
     *
     * @param context The context.
     * @return The existing or newly created temporary ID.
     */
    public static long getOrCreateTempNo(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        // Same create-once rule as getOrCreateSecId; after resetTempNo, the next call generates a
        // new value.
        long temp = sp.getLong("temp_no", 0);

        if (temp == 0) {
            //존재하지 않을 경우
            temp = System.currentTimeMillis();
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("temp_no", temp);
            editor.apply();
        }

        return temp;
    }

    /**
     * Saves the number of unread "Ask an Answer" messages.
     * @param context The context.
     * @param amount The number of unread messages.
     */
    public static void setUnreadAskAnswersNo(Context context, int amount) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("unread_ask_answers_no", amount);
        editor.apply();
    }

    /**
     * Retrieves the number of unread "Ask an Answer" messages.
     * @param context The context.
     * @return The number of unread messages, or 0 if not found.
     */
    public static int getUnreadAskAnswersNo(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        return sp.getInt("unread_ask_answers_no", 0);
    }

    /**
     * Saves the number of unread "Report an Answer" messages.
     * @param context The context.
     * @param amount The number of unread messages.
     */
    public static void setUnreadReportAnswersNo(Context context, int amount) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("unread_report_answers_no", amount);
        editor.apply();
    }

    /**
     * Retrieves the number of unread "Report an Answer" messages.
     * @param context The context.
     * @return The number of unread messages, or 0 if not found.
     */
    public static int getUnreadReportAnswersNo(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        return sp.getInt("unread_report_answers_no", 0);
    }


    /**
     * Appends a user to the list of invisible users and records the time.
     * @param context The application context.
     * @param userNo The user number to be added.
     */
    public static void addInvisibleUser(Context context, String userNo) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Each add moves the timestamp to now, so it records the latest addition, not the first.
        editor.putLong("invisible_user_added_time", System.currentTimeMillis());
        String no = SomeDayPrefs.getInvisibleUsers(context);
        // The list always starts with a comma: starting from "" and adding "12" then "34" gives
        // ",12,34", so the first element before a comma is empty.
        String result = no + "," + userNo;
        editor.putString("invisible_users", result);
        editor.apply();
    }

    /**
     * Clears the list of invisible users.
     * @param context The application context.
     */
    public static void clearInvisibleUsers(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Clears the list and its timestamp together.
        editor.putString("invisible_users","");
        editor.putLong("invisible_user_added_time", 0);
        editor.apply();
    }

    /**
     * Gets the list of invisible users.
     * @param context The application context.
     * @return The list of invisible users.
     */
    public static String getInvisibleUsers(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        String no = sp.getString("invisible_users", "");
        return no;
    }

    /**
     * Gets the time when the invisible user was added.
     * @param context The application context.
     * @return The time in milliseconds when the invisible user was added.
     */
    public static long getInvisibleUserAddedTime(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        long no = sp.getLong("invisible_user_added_time", 0);
        return no;
    }

    /**
     * Increments the IAP failed count within the current interval, or restarts it at 1.
     * @param context The application context.
     * @return The amount of IAP failures.
     */
    public static int incrementIapFailedCount(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // 0 means no failure has been recorded, so the first failure always starts a new window.
        long lastMillis = sp.getLong("iap_failed_millis", 0);
        int count = sp.getInt("iap_failed_cnt", 0);

        long now = System.currentTimeMillis();
        int interval = AppState.refreshIntervalSec;

        // The window is measured from the first failure of the current run, not the latest one.
        // The long cast keeps interval * 1000 from overflowing int. With a 60 s interval, failures
        // at 0 s, 30 s and 70 s give counts of 1, 2, then 1 again.
        if ((now - lastMillis) < (long)interval*1000L) {
            count++;
        } else {
            // Only a restart moves the window start.
            editor.putLong("iap_failed_millis", now);
            count = 1;
        }

        editor.putInt("iap_failed_cnt", count);
        editor.apply();

        return count;
    }

    /**
     * Increments the mosaic photo info popup count.
     * @param context The application context.
     */
    public static void incrementMosaicPhotoInfoPopupCount(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Starts from 0 when the key is absent, so the first call stores 1.
        editor.putInt("mosaic_photo_info_popup_count", getMosaicPhotoInfoPopupCount(context) + 1);
        editor.apply();
    }

    /**
     * Gets mosaic photo info popup count.
     * @param context The application context.
     * @return The amount of mosaic photo info popup count.
     */
    public static int getMosaicPhotoInfoPopupCount(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        int count = sp.getInt("mosaic_photo_info_popup_count", 0);
        return count;
    }

    /**
     * Sets pop up count.
     * @param context The application context.
     * @param id id of pop up.
     * @param option id of option.
     * @param count the count to save.
     */
    public static void setPopupOpenCount(Context context, int id, String option, int count) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The key is "popup_open_count_<id>_<option>"; id 3 with option "X" gives
        // "popup_open_count_3_X". It must match getPopupOpenCount.
        editor.putInt("popup_open_count_" + id + "_" + option, count);
        editor.apply();
    }

    /**
     * Sets pop up count during specific hour.
     * @param context The application context.
     * @param id id of pop up.
     * @param option id of option.
     * @param count the count to save.
     */
    public static void setPopupOpenCountHour(Context context, int id, String option, int count) {
        int hour = DateUtils.currentHour();

        String hourDay;
        // A popup day runs from noon to noon: hours below 12 use yesterday's date, so a count set
        // at 11:00 shares a key with one set at 13:00 the previous day.
        if(hour >= 12) // PM (12부터 1,2,3..)
            hourDay = DateUtils.todayDate();
        else //AM(12부터 0,1,2,..)
            hourDay = DateUtils.dateAfterDays(-1);

        Logger.logDebug("setPopupOpenCount_Hour, hour : "  + hour);
        Logger.logDebug("setPopupOpenCount_Hour, date : "  + hourDay);
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The period's date is part of the key, so each noon-to-noon period has its own count, and
        // older keys stay in the file.
        editor.putInt("popup_open_count_" + id + "_" + option + "_" + hourDay, count);
        editor.apply();
    }

    /**
     * Gets pop up count during specific hour.
     * @param context The application context.
     * @param id id of pop up.
     * @param option id of option.
     */
    public static int getPopupOpenCountHour(Context context, int id, String option) {
        int hour = DateUtils.currentHour();

        String hourDay;
        // Must choose the period exactly as setPopupOpenCountHour does, or the keys will not
        // match.
        if(hour >= 12) // PM (12부터 1,2,3..)
            hourDay = DateUtils.todayDate();
        else //AM(12부터 0,1,2,..)
            hourDay = DateUtils.dateAfterDays(-1);

        Logger.logDebug("setPopupOpenCount_Hour, hour : "  + hour);
        Logger.logDebug("setPopupOpenCount_Hour, date : "  + hourDay);
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        return sp.getInt("popup_open_count_" + id + "_" + option + "_" + hourDay, 0);
    }

    /**
     * Gets pop up count.
     * @param context The application context.
     * @param id id of pop up.
     * @param option id of option.
     */
    public static int getPopupOpenCount(Context context, int id, String option) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        return sp.getInt("popup_open_count_" + id + "_" + option, 0);
    }

    /**
     * Set today's pop up.
     * @param context The application context.
     */
    public static void addTodayItemExpPopup(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        // The editor comes from a second getSharedPreferences call with the same name; Android
        // returns the same instance for one name within a process.
        SharedPreferences.Editor editor = context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE).edit();

        Calendar c = Calendar.getInstance();

        int currentDay = c.get(Calendar.DATE);
        // Only the day of the month is kept, as two digits such as "09"; the month is not stored.
        String currentDayString = String.format("%02d", currentDay);

        String proviousPopupList = sp.getString("item_exp_popup", "");

        //오늘 기록이 이미 있으면 append
        if (proviousPopupList.startsWith( ""+ currentDayString))
        {
            // Each showing adds two characters; on the 12th, three calls leave "121212".
            editor.putString("item_exp_popup", sp.getString("item_exp_popup", "") + currentDayString);
        }
        //오늘 처음 기록하는 경우
        else {
            // A day not found in the stored string replaces the whole string, dropping any earlier
            // days.
            editor.putString("item_exp_popup", ""+ currentDayString);
        }

        editor.apply();
    }

    /**
     * Get today's pop up.
     * @param context The application context.
     */
    public static int getItemExpPopupCountToday(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE);
        Calendar c = Calendar.getInstance();
        int currentDay = c.get(Calendar.DATE);
        String currentDayString = String.format("%02d", currentDay);

        String proviousPopupList = sp.getString("item_exp_popup", "");

        if (proviousPopupList.startsWith( ""+ currentDayString))
            return proviousPopupList.length()/2;
        else
            return 0;
    }
}
