package app.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.model.WordEntry;

/**
 * Process-wide state of the running app, held in static fields: server settings, the loaded
 * match list and its filter, the limited offer, and flags shared between screens.
 */
public class AppState {

    // Login and account
    public static String connectionType;
    public static String lastAdId = "";
    /** The SNS login type in use. */
    public static int refreshCount;
    public static int retriesUsed;
    /** The Naver profile of the SNS sign-up. */
    public static JSONObject statusJson;
    /** The e-mail to prefill on the login screen. */
    public static String authTokenOld = "";
    public static boolean isSlotFilled;
    public static boolean isConnected;
    public static boolean isAutoLogin;
    public static boolean isLoggedIn;
    public static boolean logoutByUser;
    public static String userName;
    public static int pageSize = 20;

    // Server settings and cached texts
    public static String appVersion;
    public static String certCompleteMessage;
    public static JSONObject configJson;
    public static int configVersion;
    public static JSONObject settingsJson;
    public static int delayMillis;
    public static boolean isAllowScreenshot;
    public static boolean showDistance;
    public static int maxCacheBytes = 800000;
    public static HashMap<String, Integer> cacheMap = new HashMap<>();
    public static long cacheTimestamp;
    public static int maxWordLength = 13;
    public static int minWordLength = 1;
    public static int maxHints = 3;
    public static String lastQuery = "";
    public static int refreshIntervalSec;
    public static boolean isScrollHideEnabled;
    public static boolean isUpdateNeeded;

    // Matches
    public static JSONArray matchArray;
    public static ArrayList pendingList;
    /** The match number of the profile opened next. */
    public static long firstRunTime;
    public static boolean firstLoad;
    public static JSONObject photoCharmInfo;
    public static JSONObject userJson;
    public static JSONObject profileJson;
    public static boolean isMatchSaved;

    // The match list filter
    public static boolean isPromoShown;
    public static int sessionHits;
    public static String pinCode = "0000";
    public static boolean isJumped;
    public static int sessionErrors;
    public static int sessionMisses;
    public static int sessionSkips;
    public static boolean isScoreSaved;
    public static boolean isStreakBroken;
    public static boolean isHintShown;
    public static boolean isBillingChecked;

    // The limited offer
    public static String userToken;
    public static String profileId;
    public static String settingsId;
    public static String lastStatusMsg;
    public static String lastErrorMsg;
    public static String deviceId;
    public static String appVersionName;
    public static String registrationId;
    public static String statusMsg;
    public static String modeName;
    public static String premiumId;
    public static String trialId;
    public static int matchIndex;
    public static int currentPage = -1;

    // Item expiry popup
    public static int itemExpPopupLimit;
    public static boolean expPopupShown;

    // Store and billing
    public static boolean isBillingReady;
    public static boolean isPremium;
    public static boolean isTrial;
    public static boolean isLoading;
    public static int iapFailSeconds = 21600;
    public static int iapFailCount = 3;
    public static String iapFailMessage1;
    public static String iapFailMessage2;
    public static ArrayList<String> wordList;
    public static int wordCount;
    public static boolean isRated;

    // Words checked in user texts
    public static List<WordEntry> matchList;

    // Screen and session flags
    public static boolean isPaused;
    public static boolean isAdShown;
    public static boolean isCacheFull;
    public static boolean hasPendingSync;
    public static boolean isNetworkBusy;
    public static boolean isRegistered;
    public static boolean isTesting;
    public static boolean isReady;
    public static boolean isSoundOn;
    public static int lastErrorCode;
    public static int lastPosition;
    public static int lastResultCode = -2;
    public static int lastAdIndex;
    public static int lastSlot;
    public static int lastStatus;
    public static long lastSyncTime;
    public static long purchaseTime;
    public static long hintTime;
    public static int streak;
    public static int score;
    public static String serverUrlBackup;

    /**
     * The match number of the user in the loaded match list, 0 when the user is not in it.
     */
    public static long getMatchNo(int userNo) {
        if (matchArray != null) {
            for (int i = 0; i < matchArray.length(); i++) {
                JSONObject item = matchArray.optJSONObject(i);
                if (item != null && item.optInt("user_no", 0) == userNo) {
                    return item.optLong("match_no", 0);
                }
            }
        }
        return 0;
    }

    /**
     * Clears the match list filter back to its defaults.
     */
    public static void resetSession() {
        sessionHits = 0;
        pinCode = "0000";
        isJumped = false;
        sessionErrors = 0;
        sessionMisses = 0;
        sessionSkips = 0;
        isScoreSaved = false;
        isStreakBroken = false;
        isHintShown = false;
        isBillingChecked = false;
    }
}
