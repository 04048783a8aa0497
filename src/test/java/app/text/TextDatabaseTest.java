/*
 * Checks on the Robolectric host that records inserted through TextRepository into TextDatabase
 * are read back through observeByTextId. It also checks that a second insert for text id 7 makes
 * that later record the one reported. An id with no rows yields null. The latest helper gets each
 * LiveData value by running the main looper until one arrives.
 */
package app.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.peldavio.someday.room.TextDatabase;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextDatabaseTest {
    /**
     * Polls up to 100 times, 20 ms apart, idling the main looper each time so a value posted from
     * a background query is delivered. The "none" sentinel tells "nothing yet" from a delivered
     * null, so a null result also ends the loop.
     */
    private static Object latest(LiveData<TextRecord> data) throws InterruptedException {
        Object[] seen = {"none"};
        data.observeForever(value -> seen[0] = value);
        for (int i = 0; i < 100 && "none".equals(seen[0]); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return seen[0];
    }

    @Test
    public void storedTextIsReadBackAndReplacedByTextId() throws Exception {
        TextDatabase db = TextDatabase.Companion.getDatabase(RuntimeEnvironment.getApplication(), null, null);
        TextRepository repository = new TextRepository(db.getTextDao());
        // runBlocking finishes each insert before the next starts, so the record stamped 200 is
        // written after the one stamped 100.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> repository.insert(new TextRecord(0, 7, "title", "Hello", 100), cont));
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, cont) -> repository.insert(new TextRecord(0, 7, "title", "Hi again", 200), cont));
        assertEquals(new TextRecord(2, 7, "title", "Hi again", 200), latest(repository.observeByTextId(7)));
        // Text id 8 has no rows, so the delivered value is null rather than the sentinel.
        assertNull(latest(repository.observeByTextId(8)));
    }
}
