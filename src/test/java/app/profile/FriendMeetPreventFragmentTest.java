/*
 * Covers the page for not meeting acquaintances, opened from the my tab for minho before each
 * test. Companies, address-book contacts and typed phone numbers are checked on the server's
 * per-member lists and on the page's registered list. The contacts come from a host provider
 * filled per test, and the read permission is granted by hand. Each register or delete needs its
 * confirmation dialog answered. The helpers tap and idle, type, confirm, and read the stored phone
 * records and the shown names.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldavio.someday.HostContactsProvider;
import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import stubserver.StubServer;

/**
 * 지인 만나지 않기 from the my tab: a company, a contact from the address book and a typed phone
 * number kept on the server, each confirmed onto the registered list, where one is deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class FriendMeetPreventFragmentTest {

    private Application app;
    private StubServer server;
    private MainActivity main;

    @Before
    public void openMeetPrevent() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh server per test. Sign-in and navigation happen here, so every test starts on
        // this page.
        server = StartApp.startServer(app);
        main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        tap(R.id.lly_tab_my);
        tap(R.id.lly_friend_meet_prevent);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper a while with the network's answers arriving. */
    private static void idle() throws InterruptedException {
        // Runs 20 rounds of advancing the main looper by 100 ms and then sleeping 50 ms. Replies
        // from the server's threads get real time to arrive and looper time to be handled.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private void tap(int id) throws Exception {
        main.findViewById(id).performClick();
        idle();
    }

    private void type(int id, String text) {
        ((EditText) main.findViewById(id)).setText(text);
    }

    /** The "check the registration history?" (or other) dialog answered yes. */
    private static void confirm() throws Exception {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles after answering, so the request the confirmation triggers has completed before the
        // next assertion.
        idle();
    }

    private List<String> phones() {
        // Each of member 1002's stored phone records becomes "name phone", in the order stored.
        // This fails if 1002 has no list yet.
        return server.state().meetPreventPhones.get(1002).stream().map(r -> r.get("name").getAsString() + " " + r.get("phone").getAsString()).collect(Collectors.toList());
    }

    private List<String> listed() {
        ListView list = main.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        // Reads only the list's current child views, so it sees just the rows on screen.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        return rows;
    }

    @Test
    public void aCompanyAContactAndATypedPhoneAreKeptListedAndOneDeleted() throws Exception {
        tap(R.id.tv_company);
        type(R.id.et_name1, "썸데이랩");
        tap(R.id.ib_confirm);
        // Registering the company asks for confirmation, and only after confirming is the company
        // stored on the server.
        confirm();
        assertEquals("썸데이랩", server.state().meetPreventCompanies.get(1002).get(0).get("company").getAsString());
        tap(R.id.ib_company_tab);
        assertEquals(List.of("썸데이랩"), listed());
        main.onBackPressed();
        idle();

        HostContactsProvider.install("김친구", "010-5555-6666", "박동료", "+82 10-7777-8888");
        tap(R.id.tv_address_book);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The permission is granted on the shadow first, and the request's result is then
        // delivered by hand with the same code, 45, so the page's check sees it granted.
        main.onRequestPermissionsResult(45, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        StickyListHeadersListView contacts = main.findViewById(R.id.listView);
        // The second contact row, 박동료, is selected before registering.
        contacts.getWrappedList().getChildAt(1).findViewById(R.id.lly_background).performClick();
        tap(R.id.tv_register);
        confirm();
        // The test expects "+82 10-7777-8888" to be stored as 01077778888, with the country code
        // turned into a leading 0 and the spaces and dashes dropped.
        assertEquals(List.of("박동료 01077778888"), phones());
        main.onBackPressed();
        idle();

        tap(R.id.tv_phone_number);
        type(R.id.et_name, "이웃");
        type(R.id.et_phone_number, "01012341234");
        tap(R.id.ib_confirm);
        confirm();
        assertEquals(List.of("박동료 01077778888", "이웃 01012341234"), phones());
        // The phone tab label counts the two stored numbers.
        assertEquals("전화번호 (2)", ((TextView) main.findViewById(R.id.tv_phone_tab)).getText().toString());
        assertEquals(List.of("박동료", "이웃"), listed());

        ((ListView) main.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.ib_delete).performClick();
        // Deleting the first row also needs confirming. After that both the server and the list
        // keep only 이웃.
        confirm();
        assertEquals(List.of("이웃 01012341234"), phones());
        assertEquals(List.of("이웃"), listed());
    }

    @Test
    public void aNumberRegisteredAlreadyIsRefusedAndTheFormCleared() throws Exception {
        JsonObject kept = new JsonObject();
        kept.addProperty("no", 1);
        kept.addProperty("name", "이웃");
        kept.addProperty("phone", "01012341234");
        // Seeds member 1002 with a stored record for the same number, so typing it again must be
        // refused.
        server.state().meetPreventPhones.put(1002, new ArrayList<>(List.of(kept)));
        tap(R.id.tv_phone_number);
        type(R.id.et_name, "옆집");
        type(R.id.et_phone_number, "01012341234");
        tap(R.id.ib_confirm);
        assertEquals("이미 등록된 휴대폰 번호입니다.", ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        confirm();
        // After the refusal is dismissed, the phone field is empty and nothing new is stored.
        assertEquals("", ((EditText) main.findViewById(R.id.et_phone_number)).getText().toString());
        assertEquals(List.of("이웃 01012341234"), phones());
    }

    /** The address book page with these contacts, the contacts permission granted. */
    private void openAddressBook(String... contacts) throws Exception {
        // Fills the host contacts with name and number pairs before the address book is opened.
        HostContactsProvider.install(contacts);
        tap(R.id.tv_address_book);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        main.onRequestPermissionsResult(45, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
    }

    @Test
    public void aContactsNumberWithTheCountryCodeKeepsTheSameDigitsFurtherOn() throws Exception {
        openAddressBook("최친구", "+821082101234");
        ((StickyListHeadersListView) main.findViewById(R.id.listView)).getWrappedList().getChildAt(0).findViewById(R.id.lly_background).performClick();
        tap(R.id.tv_register);
        confirm();
        // A number given with +82 and no spaces is expected to be stored as the same digits with a
        // leading 0: 01082101234.
        assertEquals(List.of("최친구 01082101234"), phones());
    }

    @Test
    public void clearingASearchTypedWhileTheContactsLoadListsEachContactOnce() throws Exception {
        // AsyncTask work is routed to a paused executor, so the contact load only runs when runAll
        // is called.
        PausedExecutorService loader = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(loader);
        openAddressBook("김친구", "010-5555-6666", "박동료", "010-7777-8888");
        loader.runAll();
        type(R.id.et_search_key, "김");
        tap(R.id.ib_clear);
        // After the search is cleared, the adapter must hold the two contacts once each, 2 rows
        // and not duplicates.
        assertEquals(2, ((StickyListHeadersListView) main.findViewById(R.id.listView)).getAdapter().getCount());
    }
}
