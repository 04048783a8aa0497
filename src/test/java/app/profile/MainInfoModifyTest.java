/*
 * Each test signs in, opens the my tab and its main info page, then edits the nickname or the
 * phone. It checks both the page and member 1002's profile on the stub server. saveNickname picks
 * an area and sub-area before typing the nickname, and returns the message of a dialog still
 * showing, or null. requestPhoneCode fills the phone page and returns the code read from the
 * server's last SMS, which the two phone tests then type right or wrong.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

/** My info's main info page (nickname, areas), reached from the home's "my" tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class MainInfoModifyTest {

    private Application app;
    private StubServer server;
    private MainActivity main;

    @Before
    public void logInAndOpenMainInfo() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StartApp.startServer(app);
        // With a company to avoid set, My info gives no "friend meet prevent" hint on the next visits.
        com.google.gson.JsonObject company = new com.google.gson.JsonObject();
        // ++meetPreventNo takes the next number from the counter in server state, so the new
        // company entry gets a number of its own.
        company.addProperty("no", ++server.state().meetPreventNo);
        company.addProperty("company", "성남연구소");
        server.state().meetPreventCompanies.put(1002, java.util.List.of(company));
        main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.findViewById(R.id.lly_tab_my).performClick();
        StartApp.settle(app);
        openMainInfo();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** From My info, its main info entry. */
    private void openMainInfo() throws Exception {
        // Used by setup and again in the reload test, where reopening the page shows what the
        // server now holds.
        main.findViewById(R.id.lly_main_info_modify).performClick();
        StartApp.settle(app);
    }

    /** Taps the picker button and the entry with the given name in the list it opens. */
    private void pick(int buttonId, String name) throws Exception {
        main.findViewById(buttonId).performClick();
        StartApp.settle(app);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // Clicks each entry whose toString equals name. A name that is not in the list clicks
            // nothing.
            if (name.equals(list.getItemAtPosition(i).toString())) shadowOf(dialog).clickOnItem(i);
        }
        StartApp.settle(app);
    }

    private String saveNickname(String nickname) throws Exception {
        pick(R.id.ib_area1, "경기");
        pick(R.id.ib_sub_area1, "성남시");
        ((EditText) main.findViewById(R.id.et_nickname)).setText(nickname);
        main.findViewById(R.id.ib_confirm).performClick();
        StartApp.settle(app);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog that is null or already closed counts as no message, and null is returned. The
        // reload test asserts exactly this null for a good save.
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void savedNicknameComesBackFromTheServerOnReload() throws Exception {
        assertEquals("민호", ((EditText) main.findViewById(R.id.et_nickname)).getText().toString());
        assertEquals(null, saveNickname("민호짱"));
        assertEquals("민호짱", server.state().member(1002).profile.get("nickname").getAsString());

        openMainInfo();
        // The page was reopened, so these values are what the server sent back: the new nickname
        // and the sub-area picked in saveNickname.
        assertEquals("민호짱", ((EditText) main.findViewById(R.id.et_nickname)).getText().toString());
        assertEquals("성남시", ((TextView) main.findViewById(R.id.tv_sub_area1)).getText().toString());
    }

    @Test
    public void reservedOrFilteredNicknameIsRefusedWithTheAppsMessage() throws Exception {
        assertEquals(app.getString(R.string.cannot_use_this_nickname), saveNickname("관리자"));
        String filtered = saveNickname("카톡민호");
        // A filtered nickname is refused with the detail message, then a blank line and the
        // removed word.
        assertEquals(app.getString(R.string.please_input_nickname_detail) + "\n\n※ 삭제 문구 : 카톡", filtered);
    }

    /** From main info's phone notice (button 2), the phone page with a code requested for 010-9876-5432 (birth date typed as YYMMDD); the SMS code sent. */
    private String requestPhoneCode() throws Exception {
        main.findViewById(R.id.ib_phone).performClick();
        StartApp.settle(app);
        // The notice's negative button leads on to the phone page, where the form is filled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        StartApp.settle(app);
        ((EditText) main.findViewById(R.id.ET_name)).setText("이민호");
        ((EditText) main.findViewById(R.id.ET_birthdate)).setText("901102");    // six digits: the page makes it 19901102
        main.findViewById(R.id.Btn_male).performClick();
        main.findViewById(R.id.Btn_carrier_1).performClick();
        ((EditText) main.findViewById(R.id.ET_phone_number)).setText("01098765432");
        main.findViewById(R.id.Btn_request_cert_code).performClick();
        StartApp.settle(app);
        String sms = server.state().sentSms.get(server.state().sentSms.size() - 1);
        // The code is read from the first '[' after the first ']' up to the last ']'. For "[X] ...
        // [123456]" this yields 123456.
        return sms.substring(sms.indexOf('[', sms.indexOf(']')) + 1, sms.lastIndexOf(']'));
    }

    @Test
    public void phoneChangeWithAWrongSmsCodeIsRefused() throws Exception {
        String code = requestPhoneCode();
        ((EditText) main.findViewById(R.id.ET_cert_code)).setText(code.equals("000000") ? "111111" : "000000");
        main.findViewById(R.id.Btn_next).performClick();
        StartApp.settle(app);

        java.util.List<String> texts = new java.util.ArrayList<>();
        // Collects the texts of every dialog still showing. The first must be the mismatch
        // message.
        for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (shown.isShowing()) StartApp.collectTexts(shown.getWindow().getDecorView(), texts);
        }
        assertEquals("인증번호가 일치하지 않습니다. 다시 확인해 주세요.", texts.get(0));
        // The refused change leaves the phone number the server already held.
        assertEquals("01023456789", server.state().member(1002).profile.get("phone").getAsString());
    }

    @Test
    public void phoneChangeWithTheSmsCodeIsSavedOnTheServer() throws Exception {
        String code = requestPhoneCode();
        ((EditText) main.findViewById(R.id.ET_cert_code)).setText(code);
        main.findViewById(R.id.Btn_next).performClick();
        StartApp.settle(app);
        // The matching code stores the new number on the server.
        assertEquals("01098765432", server.state().member(1002).profile.get("phone").getAsString());
    }
}
