/*
 * Robolectric tests of three stores on the application context: the account in PurchasePrefs, the
 * forbidden-word list in WordDatabase and the activity log in UserActivityDatabase. Each step
 * makes a new PurchasePrefs or calls getInstance again, so the checks cover state that outlives
 * the object that wrote it.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import app.model.WordEntry;

@RunWith(RobolectricTestRunner.class)
public class PrefsAndDatabasesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void purchasePrefsKeepTheAccountAcrossInstancesUntilLogout() {
        new PurchasePrefs(context).savePref("email", "a@b.kr");
        assertEquals("a@b.kr", new PurchasePrefs(context).getPurchase());
        // Saving null for "email" stands for logout; afterwards getPurchase returns null.
        new PurchasePrefs(context).savePref("email", null);
        assertNull(new PurchasePrefs(context).getPurchase());
    }

    /**
     * Builds an entry with type 1 and checkType 2 fixed, so only number, page and word vary
     * between entries.
     */
    private static WordEntry word(int no, String page, String word) {
        WordEntry entry = new WordEntry();
        entry.no = no;
        entry.type = 1;
        entry.checkType = 2;
        entry.page = page;
        entry.word = word;
        return entry;
    }

    @Test
    public void wordFilterUpdatesReplaceWordsByNumber() {
        WordDatabase.Companion.getInstance(context).saveWords(Arrays.asList(word(1, "C", "old"), word(2, "DM", "spam")));
        // The second save holds only number 1; the test expects it to replace word 1 while word 2
        // stays, leaving two entries with word 1 first.
        WordDatabase.Companion.getInstance(context).saveWords(Arrays.asList(word(1, "C", "new")));
        List<WordEntry> words = WordDatabase.Companion.getInstance(context).getForbiddenWords();
        assertEquals(2, words.size());
        assertEquals("new", words.get(0).word);
        // Entry 2 has page "DM", so it matches category "D" but not "C".
        assertTrue(words.get(1).matchesCategory("D") && !words.get(1).matchesCategory("C"));
    }

    @Test
    public void userActivityIsLoggedAndDumped() throws Exception {
        UserActivityDatabase db = UserActivityDatabase.Companion.getInstance(context);
        db.logActivity("screen", "onResume Test");
        String log = "";
        // The log may still be empty right after logActivity, so the loop re-reads it for up to
        // about two seconds.
        for (int i = 0; i < 100 && log.isEmpty(); i++) {
            Thread.sleep(20);
            log = db.getActivityLog();
        }
        // Expects one line: row 1, category, message, a yyyy-MM-dd HH:mm:ss timestamp and a
        // newline; the log is the failure message.
        assertTrue(log, log.matches("1,screen,onResume Test,\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n"));
    }
}
