/*
 * Drives the certification page reached from the my tab, and checks three things. A document photo
 * reaches the server's certificate upload with the right type and member. A certified entry is
 * shown as done and refuses a second try. A plain bottom message taken from the server's texts is
 * shown as given. openCertification handles navigation. sendDocument plays the gallery pick and
 * the crop step, using real image files so decoding and re-encoding happen as on a device.
 */
package app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import stubserver.ServerState;
import stubserver.StubServer;

/** J01, J02, single certification: the certification page's entries, and a document photo picked from the gallery reaching the server's upload. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CertificationFragmentTest {

    private Application app;
    private StubServer server;

    @Before
    public void startServer() throws Exception {
        // Each test starts a fresh stub server, so the seeded changes below apply only to that
        // test.
        app = RuntimeEnvironment.getApplication();
        server = StartApp.startServer(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aPickedDocumentPhotoReachesTheAcademicUpload() throws Exception {
        // Gives member 1002 a school name on the server before the page loads. The academic entry
        // is then tapped with that profile in place.
        server.state().member(1002).profile.addProperty("school_name", "썸데이대학교");
        MainActivity main = openCertification();
        // The academic entry is picked before the document is sent, and the test expects the
        // upload with certType 2.
        main.findViewById(R.id.ib_academic_cert).performClick();
        StartApp.settle(app);
        sendDocument(main);

        // The first stored upload is the only one expected. Its certType tells which entry sent
        // it: 2 here for academic, 0 in the single-certification test.
        ServerState.CertFile sent = server.state().certFiles.get(0);
        assertEquals(2, sent.certType);
        assertEquals(1002, sent.userNo);
        assertTrue(sent.file.length > 0 && sent.file[0] == (byte) 0xFF);  // re-encoded as JPEG before the upload
        // After the upload, the latest alert must carry the received-document notice.
        assertEquals("서류가 접수되었습니다. 확인 후 인증을 완료해 드립니다.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void theSingleCertificationsDocumentReachesTheUpload() throws Exception {
        MainActivity main = openCertification();
        // The single (unmarried) entry's upload is expected to arrive with certType 0.
        main.findViewById(R.id.ib_unmarried_cert).performClick();
        StartApp.settle(app);
        sendDocument(main);

        assertEquals(0, server.state().certFiles.get(0).certType);
        assertEquals(1002, server.state().certFiles.get(0).userNo);
    }

    @Test
    public void aCertifiedEntryIsMarkedDoneAndSaysSo() throws Exception {
        // Marks member 1002 as job-certified on the server before the page opens.
        server.state().member(1002).profile.addProperty("is_job_cert", true);
        MainActivity main = openCertification();
        // With the job certification set, the test expects tv_cert_complete2 visible and
        // tv_cert_complete1 gone.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_cert_complete2).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_cert_complete1).getVisibility());
        main.findViewById(R.id.ib_job_cert).performClick();
        // Tapping a completed entry must only show the already-certified alert.
        assertEquals(app.getString(R.string.you_already_completed_job_certify), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aBottomMessageWithoutBoldOrColouredWordsIsShown() throws Exception {
        // Stores text 31 under the key cert_bottom_message. Its JSON has only text and text_size,
        // with no bold or colour entries, so the shown message must equal the plain sentence.
        server.state().texts.put(31, new ServerState.Text(31, "cert_bottom_message", "{\"text\":\"인증한 항목은 프로필에 인증 배지로 표시돼요.\",\"text_size\":13}", 1765900000));
        MainActivity main = openCertification();
        TextView message = main.findViewById(R.id.ATV_bottom_message);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("인증한 항목은 프로필에 인증 배지로 표시돼요.", message.getText().toString());
    }

    /**
     * Signs in as minho, opens the my tab, then the certification row, letting the app settle
     * after each tap so the next view exists.
     */
    private MainActivity openCertification() throws Exception {
        MainActivity main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.findViewById(R.id.lly_tab_my).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.lly_certification).performClick();
        StartApp.settle(app);
        return main;
    }

    /** Taps "send a document", the gallery answers with a picture of it, and the crop step crops it. */
    private void sendDocument(MainActivity main) throws Exception {
        // The publish button starts the gallery pick. The image is created after the tap because
        // only its file is needed when the result is answered.
        main.findViewById(R.id.ib_publish).performClick();
        // A 300x400 RGB picture with a filled block is written as PNG with ImageIO on the test
        // JVM. It gives the crop step a real image to decode.
        BufferedImage document = new BufferedImage(300, 400, BufferedImage.TYPE_INT_RGB);
        document.getGraphics().fillRect(40, 40, 220, 60);
        File file = new File(app.getCacheDir(), "document.png");
        ImageIO.write(document, "png", file);
        // Takes the gallery request from the activity's queue and also pops the application's
        // queue of started intents. The assertion then confirms that the request was an
        // ACTION_PICK.
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Picking leads to a crop request. It is taken the same way, from both the activity's and
        // the application's queues.
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(app).getNextStartedActivity();
        // The crop activity is only created, not fully set up. Its result code and intent are what
        // is passed back to the main activity.
        Activity cropping = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, crop.intent).create().get();
        Thread.sleep(1000);    // the user takes a while to crop: the photo files are named by the second
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropping).getResultCode(), shadowOf(cropping).getResultIntent());
        StartApp.settle(app);
    }
}
