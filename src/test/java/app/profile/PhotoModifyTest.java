/*
 * Runs the photo edit page from my info against a stub server, using native graphics so real image
 * bytes can be decoded and cropped. Setup stores one generated photo for member 1002 and opens the
 * page. Each test acts on the slot views include_photo_01 to 04, each with an ib_photo1 button
 * that opens an item menu, then presses ABtn_next and checks the member's photo list and files on
 * the server. The paths covered are a gallery pick through the crop activity made main, a delete
 * plus a drag swap, and a delete that leaves too few photos and is refused.
 */
package app.profile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.DragEvent;
import android.view.View;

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
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** My info's photo page: a photo changed through the gallery and the crop step, made main, saved on the server. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class PhotoModifyTest {

    private Application app;
    private StubServer server;
    private MainActivity main;

    @Before
    public void logInAndOpenPhotos() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StartApp.startServer(app);
        // The member's existing photo is a generated 800 by 900 picture stored under its server
        // path before sign-in, so the page loads real bytes.
        server.state().photoFiles.put("photos/1002_1.jpg", picture(800, 900, 0));
        main = StartApp.signInToHome(app, "minho@someday.example", "minho456");
        main.findViewById(R.id.lly_tab_my).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.lly_photo_modify).performClick();
        StartApp.settle(app);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** A picture: a light background with a coloured block placed by n, as PNG bytes. */
    private static byte[] picture(int width, int height, int n) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        // The block's green rises by 40 and its x shifts by 20 for each step of n, so pictures
        // with different n differ; for n 1 the colour is (200, 160, 90), and the largest n used,
        // 3, gives green 240.
        g.setColor(new Color(200, 120 + 40 * n, 90));
        // The oval is a third of the width wide and half the height tall, placed a third across
        // (plus the n shift) and a quarter down.
        g.fillOval(width / 3 + 20 * n, height / 4, width / 3, height / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    @Test
    public void photoChangedThroughGalleryAndCropAndMadeMainIsStoredOnTheServer() throws Exception {
        // The 1600 by 1200 gallery picture is written under external storage, so the pick result
        // can point at it by file URI.
        File gallery = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/trip.png");
        gallery.getParentFile().mkdirs();
        java.nio.file.Files.write(gallery.toPath(), picture(1600, 1200, 1));
        // The second slot's button opens an AlertDialog of actions.
        main.findViewById(R.id.include_photo_02).findViewById(R.id.ib_photo1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);    // change photo

        // The pick is started for a result; the application's record of the same start is consumed
        // as well, so the next reads return the crop's start.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(app).getNextStartedActivity();
        // The gallery answers RESULT_OK with the file's URI, and the page then starts the crop
        // activity.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gallery)));
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(app).getNextStartedActivity();
        // The crop activity is created from the page's own crop intent, and its result code and
        // result intent are handed back to the page as the crop's answer.
        Activity cropping = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, crop.intent).create().get();
        Thread.sleep(1000);    // the user takes a while to crop: the photo manager names its files by the second
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropping).getResultCode(), shadowOf(cropping).getResultIntent());
        StartApp.settle(app);
        // The second tap opens the same slot's menu again, now on the cropped photo.
        main.findViewById(R.id.include_photo_02).findViewById(R.id.ib_photo1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);    // make it the main photo (face check)
        StartApp.settle(app);
        // ABtn_next saves the photo set to the server.
        main.findViewById(R.id.ABtn_next).performClick();
        StartApp.settle(app);

        List<String> photos = server.state().member(1002).photos;
        // Two photos remain: the cropped one first, as main, and the old photo second.
        assertEquals(2, photos.size());
        assertEquals("photos/1002_1.jpg", photos.get(1));
        // The stored main photo decodes at 1200 wide, not the 1600 of the gallery picture, so the
        // saved file is the cropped image.
        assertEquals(1200, ImageIO.read(new java.io.ByteArrayInputStream(server.state().photoFiles.get(photos.get(0)))).getWidth());
    }

    /** Slot 2's photo deleted, slots 3 and 4 swapped by a long press and drag: the server keeps the rest in the new order. */
    @Test
    public void photoDeletedAndTwoSwappedAreStoredOnTheServer() throws Exception {
        // Photos 2 to 4 are added on the server with n from 1 to 3, so each file differs and the
        // member's list has four entries.
        for (int n = 2; n <= 4; n++) {
            server.state().photoFiles.put("photos/1002_" + n + ".jpg", picture(800, 900, n - 1));
            server.state().member(1002).photos.add("photos/1002_" + n + ".jpg");
        }
        // Going back and reopening the page makes it show all four photos.
        main.onBackPressed();
        StartApp.settle(app);
        main.findViewById(R.id.lly_photo_modify).performClick();
        StartApp.settle(app);
        main.findViewById(R.id.include_photo_02).findViewById(R.id.ib_photo1).performClick();
        // In slot 2's menu delete is item 3, while in the main slot's menu delete is item 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);    // delete
        View from = main.findViewById(R.id.include_photo_03).findViewById(R.id.ib_photo1);
        View to = main.findViewById(R.id.include_photo_04).findViewById(R.id.ib_photo1);
        // The long press starts the drag from slot 3.
        from.performLongClick();
        // The drag events are built by hand: both views get the start and end events, and only the
        // target gets the enter and drop events.
        for (int action : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DRAG_ENTERED, DragEvent.ACTION_DROP, DragEvent.ACTION_DRAG_ENDED}) {
            DragEvent event = DragEventBuilder.newBuilder().setAction(action).setResult(true)
                    .setClipData(android.content.ClipData.newPlainText("dragtext", "dragtext"))
                    .setClipDescription(new android.content.ClipDescription("dragtext", new String[]{"text/plain"})).build();
            if (action != DragEvent.ACTION_DRAG_ENTERED && action != DragEvent.ACTION_DROP) from.dispatchDragEvent(event);
            to.dispatchDragEvent(event);
        }
        StartApp.settle(app);
        main.findViewById(R.id.ABtn_next).performClick();
        StartApp.settle(app);

        // Photo 2 is gone and photos 3 and 4 have traded places, so the saved order is 1, 4, 3.
        assertEquals(java.util.Arrays.asList("photos/1002_1.jpg", "photos/1002_4.jpg", "photos/1002_3.jpg"), server.state().member(1002).photos);
        assertFalse(main.getShownFragment() instanceof PhotoModifyFragment); // saved: leaves without asking again
    }

    /** Deleting the only (main) photo leaves too few: the save is refused with the server check's message and nothing is stored. */
    @Test
    public void deleteLeavingTooFewPhotosIsRefused() throws Exception {
        // Slot 1 holds the only photo, the main one.
        main.findViewById(R.id.include_photo_01).findViewById(R.id.ib_photo1).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);    // delete
        main.findViewById(R.id.ABtn_next).performClick();
        StartApp.settle(app);

        // The save is refused with the server check's message, shown as the latest alert.
        assertEquals("대표 사진을 포함해 사진을 2장 이상 올려 주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The server list still holds only the original photo, so nothing was written.
        assertEquals(java.util.Arrays.asList("photos/1002_1.jpg"), server.state().member(1002).photos);
    }
}
