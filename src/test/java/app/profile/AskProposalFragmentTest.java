/*
 * Checks that a 1:1 inquiry with one attached gallery photo is stored on the stub server. A
 * signed-in member opens the inquiry form from the more tab. A one-character message is refused
 * first. A generated PNG then goes through the gallery and crop results, and the confirmed inquiry
 * is read back from the server's state. Each test gets its own server, started in the setup and
 * stopped in the teardown.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.activity.MainActivity;
import com.yalantis.ucrop.UCropActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/** The 1:1 inquiry from the more tab, with a photo picked from the gallery, kept on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class AskProposalFragmentTest {

    private Application app;
    private StubServer server;

    @Before
    public void start() throws Exception {
        // The server is started against the Robolectric application before each test, so each test
        // begins from the stub's fresh state.
        app = RuntimeEnvironment.getApplication();
        server = StartApp.startServer(app);
    }

    @After
    public void stopServer() {
        // Stops the server after each test, so the next test can start its own.
        server.stop();
    }

    private static AlertDialog latestAlert() {
        // Robolectric records every dialog shown, and this returns the most recent one. The cast
        // assumes the form's prompts are framework AlertDialogs.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    @Test
    public void anInquiryWithAPhotoIsKeptOnTheServer() throws Exception {
        // Signs in as minho and waits until the app settles on the home, so the tab views below
        // exist.
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.findViewById(R.id.lly_tab_more).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.lly_question).performClick();
        StartApp.settle(app);

        ((EditText) main.findViewById(R.id.et_content)).setText("호");
        // The content is a single character, so confirming must raise the "at least 3 characters"
        // alert and not send anything.
        main.findViewById(R.id.ib_confirm).performClick();
        assertEquals(app.getString(R.string.please_input_3_over_character_content), shadowOf(latestAlert()).getMessage().toString());

        // Writes a real 40x30 red PNG into the cache directory, so the gallery answer below points
        // at a file that can be decoded and cropped.
        File picture = new File(app.getCacheDir(), "gallery.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main.findViewById(R.id.ib_attach).performClick();
        // The attach button's first started activity is the picker. Its result is answered with
        // the PNG's file Uri.
        Intent pick = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Picking starts a crop screen. The UCrop activity is built from that intent, and whatever
        // result code and intent it sets are passed back to the main activity as the crop's
        // result.
        Intent crop = shadowOf(main).getNextStartedActivity();
        Activity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        shadowOf(main).receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        StartApp.settle(app);

        ((EditText) main.findViewById(R.id.et_content)).setText("사진처럼 카드가 안 보여요.");
        main.findViewById(R.id.ib_confirm).performClick();
        // Confirming opens a question dialog, and its positive button sends the inquiry.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StartApp.settle(app);

        // Only one inquiry is expected, so index 0 is the one just sent. 1002 is the member number
        // the test expects for minho.
        JsonObject inquiry = server.state().inquiries.get(0);
        assertEquals(1002, inquiry.get("user_no").getAsInt());
        assertEquals("사진처럼 카드가 안 보여요.", inquiry.get("message").getAsString());
        // Exactly one photo is expected, the cropped picture.
        assertEquals(1, inquiry.getAsJsonArray("photos").size());
    }
}
