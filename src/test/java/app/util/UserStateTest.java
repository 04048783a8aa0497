/*
 * Plain JUnit checks of static session state: which owned items are active by date, match-number
 * lookup in the loaded match array, and the values resetSession restores. Each test writes the
 * statics it reads.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Date;

import model.OwnedItem;

public class UserStateTest {

    /**
     * Dates are day offsets from now: fromDays -2 and toDays 3 give a purchase two days ago that
     * expires in three days.
     */
    private static OwnedItem item(String sku, long fromDays, long toDays) {
        long day = 24L * 3600 * 1000, now = System.currentTimeMillis();
        OwnedItem item = new OwnedItem();
        item.sku = sku;
        item.buyDate = new Date(now + fromDays * day);
        item.expirationDate = new Date(now + toDays * day);
        return item;
    }

    @Test
    public void ownedItemsSetByLoginAreActiveUntilTheirExpiryDay() {
        // dateRanges is static, so it is cleared before the test's own items go in.
        UserInfo.dateRanges.clear();
        UserInfo.dateRanges.add(item("power_search_30_day", -2, 3));
        UserInfo.dateRanges.add(item("like_30_day", -40, -10));
        assertTrue(UserSession.isDateActive("power_search_30_day"));
        // This item expired ten days ago, so it is inactive; an sku absent from the list is also
        // false.
        assertFalse(UserInfo.isDateActive("like_30_day"));
        assertFalse(UserInfo.isDateActive("my_secret_30_day"));
    }

    @Test
    public void matchNoIsLookedUpInTheLoadedMatchList() throws Exception {
        AppState.matchArray = new JSONArray()
                .put(new JSONObject().put("user_no", 7).put("match_no", 70L))
                .put(new JSONObject().put("user_no", 8).put("match_no", 80L));
        assertEquals(80L, AppState.getMatchNo(8));
        // No entry has user_no 9, so the lookup returns 0.
        assertEquals(0L, AppState.getMatchNo(9));
    }

    @Test
    public void resetSessionClearsTheMatchFilter() {
        AppState.pinCode = "1010";
        AppState.isJumped = true;
        AppState.sessionMisses = 25;
        // Expected after the reset: pin "0000", isJumped false and sessionMisses 0.
        AppConfig.resetSession();
        assertEquals("0000", AppState.pinCode);
        assertFalse(AppState.isJumped);
        assertEquals(0, AppState.sessionMisses);
    }
}
