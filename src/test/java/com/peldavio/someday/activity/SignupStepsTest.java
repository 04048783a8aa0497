/*
 * Drives the sign-up steps end to end under Robolectric with native graphics, against a stub
 * server. Setup seeds the server's login_config text, runs the intro through to the service guide,
 * and adds a member at step 0. It then stores the user number and account the way the e-mail
 * sign-up leaves them and logs in, waiting for the handler's message. Each step is built from the
 * intent the previous step started, filled in with taps, dialogs and typed text, and checked
 * against the profile fields and steps counter the server holds. The helpers advance the main
 * looper in small slices with real sleeps so network answers can arrive, and they hand gallery and
 * crop results back by hand.
 */
package com.peldavio.someday.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.peldavio.someday.R;
import com.peldavio.someday.StartApp;
import com.peldavio.someday.SomeDayApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.util.AppUtils;
import app.util.PurchasePrefs;
import app.util.SomeDayPrefs;
import stubserver.ServerState;
import stubserver.StubServer;

/**
 * The sign-up steps as a new member goes through them after the e-mail sign-up: the member the
 * server holds at step 0 is logged in as EmailSignUpActivity does, and the first step opens with
 * the extra it gives.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SignupStepsTest {

    /**
     * The same address is used for the server's member record, the saved prefs and the login, so
     * all three refer to one account.
     */
    private static final String EMAIL = "newbie@someday.example";
    private Application app;
    private StubServer server;
    /**
     * The server's record for the new member; its profile, photos and hearts are read after each
     * step to see what the server stored.
     */
    private ServerState.Member member;

    @Before
    public void startServerAndSignUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StartApp.startServer(app);
        // The new member opens the app: Intro syncs the server's texts (here with the sign-up's
        // nickname rules and its event notice) and opens the service guide, where sign-up starts.
        server.state().texts.put(70, new ServerState.Text(70, "login_config", "{\"gmail_disabled\":\"N\","
                + "\"nick_valid\":{\"available\":1,\"emoji\":\"이모티콘은 쓸 수 없어요.\",\"symbol\":\"특수문자는 쓸 수 없어요.\"},"
                + "\"event_notice\":{\"gender\":0,\"title\":\"가입 기념 하트 이벤트 알림을 받으시겠어요?\",\"title_bold_arr\":[\"하트 이벤트\"],"
                + "\"button1\":\"괜찮아요\",\"button2\":\"받을게요\"}}", 1765990000));
        Robolectric.buildActivity(IntroActivity.class).setup();
        // The intro must open the service guide. nextScreen also takes that intent off the queue,
        // so later checks see only intents started afterwards.
        assertEquals(ServiceGuideActivity.class.getName(), nextScreen().getComponent().getClassName());
        // The member record and the saved login hold the same SHA-1 hex string, so the login below
        // sends exactly what the server holds.
        String password = AppUtils.sha1Hex("newbie789");
        JsonObject fresh = new JsonObject();
        fresh.addProperty("user_no", 2001);
        fresh.addProperty("email", EMAIL);
        fresh.addProperty("password", password);
        fresh.addProperty("name", "박새봄");
        fresh.addProperty("phone", "01055556666");
        fresh.addProperty("sex", 1);
        fresh.addProperty("birthday", "1993-05-02");
        // An empty nickname and steps "0" are the untouched state; the refusal tests assert that
        // both are still there.
        fresh.addProperty("nickname", "");
        fresh.addProperty("join_state", 0);
        fresh.addProperty("steps", "0");
        fresh.addProperty("height", 0);
        member = server.state().addMember(fresh);
        // What EmailSignUpActivity leaves: the user number and the account, then its login.
        SomeDayPrefs.setUserNo(app, 2001);
        new PurchasePrefs(app).savePref("email", EMAIL);
        new PurchasePrefs(app).savePref("password", password);
        // Starts at -1 so await can tell "no message yet" apart from a message whose what is 0,
        // and 0 is the result asserted below.
        int[] loggedIn = {-1};
        ((SomeDayApp) app).currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        ((SomeDayApp) app).login(EMAIL, password, true, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                // The handler runs on the main looper, so this value only changes while await
                // idles that looper.
                loggedIn[0] = msg.what;
            }
        });
        await(() -> loggedIn[0] >= 0);
        assertEquals(0, loggedIn[0]);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void newMemberGoesThroughEveryStep() throws Exception {
        Activity screen = firstStep();
        type(screen, R.id.et_nickname, "봄날");
        ((EditText) screen.findViewById(R.id.et_nickname)).append("\uD83D\uDE0A");     // an emoji is turned away
        // The nickname must still read exactly "봄날" after the append, with nothing added.
        assertEquals("봄날", ((EditText) screen.findViewById(R.id.et_nickname)).getText().toString());
        pickArea(screen, R.id.AB_area1, 0, 1);          // 서울, 마포구
        pickArea(screen, R.id.AB_area2, 3, 1);          // (선택), 부산, 경기 -> 경기, 성남시
        screen.findViewById(R.id.AB_age).performClick();
        Dialog ages = ShadowDialog.getLatestDialog();
        ages.findViewById(R.id.lly_check1).performClick();
        ages.findViewById(R.id.tv_confirm).performClick();
        // Ticking the first age option and confirming must label the button "연상"; the same pick is
        // stored as is_older_check true.
        assertEquals("연상", ((android.widget.TextView) screen.findViewById(R.id.AB_age)).getText().toString());
        type(screen, R.id.et_recommender_code, "abc1234");
        screen.findViewById(R.id.AB_next).performClick();
        Intent next = nextScreen();
        assertEquals(SignupLifeActivity.class.getName(), next.getComponent().getClassName());
        JsonObject profile = member.profile;
        assertEquals("봄날", profile.get("nickname").getAsString());
        // Each area pick is stored as an area code and a sub-area code, and all four are compared
        // as one joined string.
        assertEquals("1,14,3,31", profile.get("area_code1").getAsString() + "," + profile.get("sub_area_code1").getAsString()
                + "," + profile.get("area_code2").getAsString() + "," + profile.get("sub_area_code2").getAsString());
        assertTrue(profile.get("is_older_check").getAsBoolean());
        assertEquals("abc1234", profile.get("recom_code").getAsString());
        // A completed step moves the steps counter forward by one, here from "0" to "1"; every
        // later step is checked the same way.
        assertEquals("1", profile.get("steps").getAsString());

        screen = open(next, SignupLifeActivity.class);
        // ib_pet appears twice in the list, so it is tapped twice.
        for (int item : new int[]{R.id.ib_film, R.id.ib_book, R.id.ib_cook, R.id.ib_walk, R.id.ib_travel, R.id.ib_pet, R.id.ib_pet}) {
            screen.findViewById(item).performClick();
        }
        type(screen, R.id.et_etc1, "보드게임");
        screen.findViewById(R.id.btn_next).performClick();
        next = nextScreen();
        // life is stored as five colon-separated groups of nine comma-separated numbers; the
        // expected string pins the exact outcome of the seven taps.
        assertEquals("1,0,0,0,0,1,0,0,0:0,0,1,0,0,0,0,0,0:0,0,0,0,0,0,0,0,0:1,0,0,0,0,0,1,0,0:0,0,0,0,0,0,2,0,0",
                profile.get("life").getAsString());
        // The typed extra interest goes into life_etc as an array of objects, and the first
        // object's content holds the text.
        assertEquals("보드게임", profile.getAsJsonArray("life_etc").get(0).getAsJsonObject().get("content").getAsString());
        assertEquals("2", profile.get("steps").getAsString());

        screen = open(next, SignupPhysicalInputActivity.class);
        type(screen, R.id.et_height, "178");
        type(screen, R.id.et_weight, "72");
        screen.findViewById(R.id.tv_body_type).performClick();
        // The body-type screen is started for a result. Robolectric records that start both on the
        // activity and in the app's queue, so the assert also takes it off the app queue;
        // otherwise nextScreen would return it later.
        org.robolectric.shadows.ShadowActivity.IntentForResult bodyTypeRequest = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(bodyTypeRequest.intent, shadowOf(app).getNextStartedActivity());
        Activity bodyType = Robolectric.buildActivity(SignupBodyTypeSelectActivity.class, bodyTypeRequest.intent).setup().get();
        bodyType.findViewById(R.id.iv_normal).performClick();
        bodyType.findViewById(R.id.iv_ratio_good).performClick();
        bodyType.findViewById(R.id.btn_confirm).performClick();
        // The body-type screen's result is delivered to the physical step by hand, just as a
        // gallery or crop result is.
        shadowOf(screen).receiveResult(bodyTypeRequest.intent, shadowOf(bodyType).getResultCode(), shadowOf(bodyType).getResultIntent());
        // Each pair is a field id and the index of the item to pick in the list that field opens.
        int[][] picks = {{R.id.tv_blood_type, 1}, {R.id.tv_smoke, 0}, {R.id.tv_drinking_count, 0}, {R.id.tv_drinking_amount, 0}};
        for (int[] choice : picks) pick(screen, choice[0], choice[1]);
        screen.onBackPressed();                          // left and opened again, the choices read as picked
        // Rebuilt from the same intent, the step must show the labels of the saved choices, in the
        // order the picks list gives.
        screen = Robolectric.buildActivity(SignupPhysicalInputActivity.class, screen.getIntent()).setup().get();
        String shown = "";
        for (int[] choice : picks) shown += ((android.widget.TextView) screen.findViewById(choice[0])).getText() + ",";
        assertEquals("B형,비흡연,마시지 않음,마시지 않음,", shown);
        screen.findViewById(R.id.btn_next).performClick();
        next = nextScreen();
        // Height, weight, the two body types, blood type, smoking and the two drinking answers are
        // compared as one joined string, and steps is now "3".
        assertEquals("178,72,2,0,0,1,1,0,0,0,3", String.join(",", field("height"), field("weight"), field("body_type"),
                field("body_type2"), field("blood_type"), field("smoke"), field("drinking_count"), field("drinking_amount"),
                field("steps")));

        screen = open(next, SignupPersonalDetailsInputActivity.class);
        pick(screen, R.id.tv_academic_ability, 2);       // 대학교 졸업
        type(screen, R.id.et_school_name, "한국대학교");
        screen.findViewById(R.id.tv_job).performClick(); // the job list of a member over 30
        ShadowAlertDialog jobs = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The job is chosen by its label: indexOf gives its position among the shown items, so a
        // reordered list still picks the same job.
        jobs.clickOnItem(java.util.Arrays.asList(jobs.getItems()).indexOf("회사원"));
        assertEquals("회사원", ((android.widget.TextView) screen.findViewById(R.id.tv_job)).getText().toString());
        type(screen, R.id.et_work, "마케팅");
        type(screen, R.id.et_company_name, "예제상사");
        screen.findViewById(R.id.iv_check1).performClick();
        pick(screen, R.id.tv_annual_income, 4);
        pick(screen, R.id.tv_religion, 0);               // 무교
        screen.findViewById(R.id.tv_marriage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnItem01).performClick();   // 미혼
        pick(screen, R.id.tv_brotherhood1, 0);           // 1남
        pick(screen, R.id.tv_brotherhood2, 1);           // 1녀
        pick(screen, R.id.tv_brotherhood3, 1);           // 2째
        screen.findViewById(R.id.ib_next).performClick();
        next = nextScreen();
        // Every field of the personal step is compared in one joined string, ending with steps
        // "4".
        assertEquals("2,한국대학교,1,마케팅,예제상사,true,4,0,0,0,1,1,false,4", String.join(",", field("academic_ability"),
                field("school_name"), field("job_code"), field("work"), field("company_name"), field("is_company_name_public"),
                field("annual_income"), field("religion"), field("marriage2"), field("brotherhood"),
                field("is_brotherhood_public"), field("steps")));
        Activity personal = Robolectric.buildActivity(SignupPersonalDetailsInputActivity.class, screen.getIntent()).setup().get();
        assertEquals("미혼", ((android.widget.TextView) personal.findViewById(R.id.tv_marriage)).getText().toString());    // come back to, the step reads as picked

        screen = open(next, SignupInterviewActivity.class);
        android.widget.ListView questions = screen.findViewById(R.id.listView);
        // The interview lists five questions, and each one is answered in turn below.
        assertEquals(5, questions.getCount());
        for (int position = 0; position < 5; position++) {
            questions.performItemClick(questions.getChildAt(position), position, position);
            org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(screen).getNextStartedActivityForResult();
            // Each answer screen is started for a result, so its copy in the app queue is
            // discarded to keep nextScreen accurate.
            shadowOf(app).getNextStartedActivity();
            Activity answer = Robolectric.buildActivity(SignupInterviewAnswerActivity.class, ask.intent).setup().get();
            // Gives the answer screen three looper slices (100 ms each) to finish its loading
            // before typing.
            idle(3);
            type(answer, R.id.et_answer1, "답변 " + position + "의 첫째");
            type(answer, R.id.et_answer2, "답변 " + position + "의 둘째");
            if (position == 2) {    // the question that asks for a photo: one from the gallery, then viewed
                answer.findViewById(R.id.ib_photo_register).performClick();
                pickFromGallery(answer, galleryPicture("trip.png", 640, 480, 3));
                answer.findViewById(R.id.ib_photo1).performClick();
                // Tapping the registered photo opens the gallery viewer, which must show it as 1
                // of 1.
                Intent viewer = shadowOf(app).getNextStartedActivity();
                Activity gallery = Robolectric.buildActivity(GalleryActivity.class, viewer).setup().get();
                assertEquals("1 / 1", ((android.widget.TextView) gallery.findViewById(R.id.tv_photo_num)).getText().toString());
                android.widget.ImageView photo = gallery.findViewById(R.id.image);
                // The viewer loads the image in the background, so the test waits until the
                // ImageView holds a drawable.
                await(() -> photo.getDrawable() != null);
                assertNotNull(photo.getDrawable());
            }
            answer.findViewById(R.id.ib_confirm).performClick();
            // The answer's result goes back to the interview step by hand, and the list is then
            // looked up again.
            shadowOf(screen).receiveResult(ask.intent, shadowOf(answer).getResultCode(), shadowOf(answer).getResultIntent());
            questions = screen.findViewById(R.id.listView);
        }
        screen.findViewById(R.id.btn_next).performClick();
        next = nextScreen();
        // Fields are named after the question and the answer: interview_a11 is question 0's first
        // answer, and interview_a52 is question 4's second.
        assertEquals("답변 0의 첫째", field("interview_a11"));
        assertEquals("답변 4의 둘째", field("interview_a52"));
        assertEquals("5", field("steps"));

        screen = open(next, SignupPhotoSelectActivity.class);
        idle(10);    // the guide texts and the face-check allowance arrive
        // All three slots are filled with 900x700 pictures that differ by n, so each upload is a
        // distinct image.
        for (int slot = 0; slot < 3; slot++) choosePhoto(screen, slot, galleryPicture("photo" + slot + ".png", 900, 700, slot));
        screen.findViewById(R.id.ABtn_next).performClick();
        next = nextScreen();
        assertEquals(3, member.photos.size());
        // Three photos were uploaded but only one face check was counted, and steps jumps from "5"
        // to "7".
        assertEquals(1, server.state().faceChecks);
        assertEquals("7", field("steps"));
        // The second photo is decoded from the bytes the server stored. Its 900x700 source comes
        // back 700 by 700, a square the size of the shorter side.
        java.awt.image.BufferedImage uploaded = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(
                server.state().photoFiles.get(member.photos.get(1))));
        assertEquals(700, uploaded.getWidth());          // cropped to the square the crop step asks
        assertEquals(700, uploaded.getHeight());

        screen = open(next, SignupCompleteActivity.class);
        // On opening, the complete screen shows the event notice set up in login_config. Its
        // second button makes the server store alert_a_501 as 1, and the test waits for that.
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.ABtn_2).performClick();
        await(() -> member.profile.has("alert_a_501"));
        assertEquals(1, member.profile.get("alert_a_501").getAsInt());
        screen.findViewById(R.id.btn_survey).performClick();
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // getIntExtra defaults to 0 here, so a missing page_id fails the assert just as a wrong
        // value would.
        assertEquals(8, next.getIntExtra("page_id", 0));
    }

    @Test
    public void fewerPhotosThanRequiredAreNotUploaded() throws Exception {
        // The photo step is opened without any intent extras, straight after the login done in
        // setup.
        Activity screen = Robolectric.buildActivity(SignupPhotoSelectActivity.class).setup().get();
        idle(10);
        choosePhoto(screen, 0, galleryPicture("only.png", 800, 800, 1));
        screen.findViewById(R.id.ABtn_next).performClick();
        idle(10);
        // A single photo must bring up the "upload at least two" alert. The server must then hold
        // no photos, and steps must stay at "0".
        assertEquals(app.getString(R.string.please_upload_2_over_photo),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, member.photos.size());
        assertEquals("0", field("steps"));
    }

    /** A picture the device's gallery holds: a light background with a coloured block placed by n. */
    private static android.net.Uri galleryPicture(String name, int width, int height, int n) throws Exception {
        // The picture is written under DCIM/Camera in external storage; mkdirs makes no difference
        // if the folder already exists.
        java.io.File dir = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = picture.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, width, height);
        // The green channel is 120 + 40n: n 0 to 3 gives 120, 160, 200 and 240. An n of 4 or more
        // passes 255, and the Color constructor throws IllegalArgumentException.
        g.setColor(new java.awt.Color(200, 120 + 40 * n, 90));
        // The oval moves 20 px right for each step of n. For example, at 900x700 with n = 2 it
        // starts at x 340, y 175 and measures 300 by 350.
        g.fillOval(width / 3 + 20 * n, height / 4, width / 3, height / 2);
        g.dispose();
        java.io.File file = new java.io.File(dir, name);
        javax.imageio.ImageIO.write(picture, "png", file);
        // The file Uri becomes the data of the faked gallery result.
        return android.net.Uri.fromFile(file);
    }

    /** Taps the slot and picks "change photo" for a picture from the gallery. */
    private void choosePhoto(Activity screen, int slot, android.net.Uri picture) throws InterruptedException {
        // slot must be 0, 1 or 2, matching the three included photo views; any other value throws
        // ArrayIndexOutOfBoundsException.
        int[] slots = {R.id.include_photo_01, R.id.include_photo_02, R.id.include_photo_03};
        screen.findViewById(slots[slot]).findViewById(R.id.ib_photo1).performClick();
        // Item 0 of the slot's dialog is the choice that opens the device's gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        pickFromGallery(screen, picture);
    }

    /** The device's gallery answers with the picture, and the crop step crops it. */
    private void pickFromGallery(Activity screen, android.net.Uri picture) throws InterruptedException {
        // The first for-result start is the gallery request; its copy in the app queue is dropped
        // so nextScreen never returns it.
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(app).getNextStartedActivity();
        // The gallery is faked by answering RESULT_OK with the picture's Uri as the data.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));
        // The picked picture then goes to the uCrop screen, which is only created, not resumed,
        // before its result is read.
        org.robolectric.shadows.ShadowActivity.IntentForResult crop = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(app).getNextStartedActivity();
        Activity cropping = Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, crop.intent).create().get();
        Thread.sleep(1000);    // the user takes a while to crop: the photo step names its files by the second
        // Whatever result code and intent the created crop screen holds are handed back to the
        // step unchanged.
        shadowOf(screen).receiveResult(crop.intent, shadowOf(cropping).getResultCode(), shadowOf(cropping).getResultIntent());
        // Twelve looper slices, up to 1.2 s of looper time, let the step process the cropped file.
        idle(12);
    }

    /** Taps the field and picks the item in the list it opens. */
    private static void pick(Activity screen, int field, int item) {
        // item is an index into the alert list the field opens.
        screen.findViewById(field).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * JsonObject.get returns null for an absent key, so asking for a field the server never stored
     * throws NullPointerException.
     */
    private String field(String name) {
        return member.profile.get(name).getAsString();
    }

    /**
     * Checks that the intent names the expected screen, builds that screen from it, then idles
     * five slices so its first network calls can answer.
     */
    private Activity open(Intent next, Class<? extends Activity> screen) throws InterruptedException {
        assertEquals(screen.getName(), next.getComponent().getClassName());
        Activity opened = Robolectric.buildActivity(screen, next).setup().get();
        idle(5);
        return opened;
    }

    @Test
    public void nicknameWithAFilteredWordIsRefused() throws Exception {
        Activity screen = firstStep();
        type(screen, R.id.et_nickname, "카톡친구");
        pickArea(screen, R.id.AB_area1, 0, 1);
        screen.findViewById(R.id.AB_age).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lly_check1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        screen.findViewById(R.id.AB_next).performClick();
        // Waits until an alert is showing whose message contains the filtered word; none of the
        // step's choices may then reach the server.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("카톡"));
        assertEquals("", member.profile.get("nickname").getAsString());
        assertEquals("0", member.profile.get("steps").getAsString());
    }

    @Test
    public void aMembersReferralCodeGivesBothTheInvitesHeartsOnce() throws Exception {
        Activity screen = firstStep();
        type(screen, R.id.et_nickname, "봄날");
        pickArea(screen, R.id.AB_area1, 0, 1);
        screen.findViewById(R.id.AB_age).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.lly_check1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        type(screen, R.id.et_recommender_code, "MH8K2P5");    // minho's code
        for (int i = 0; i < 2; i++) {    // the step sent again gives nothing more
            screen.findViewById(R.id.AB_next).performClick();
            nextScreen();
        }
        // Member 1002, the code's owner, ends with 5 + 10 hearts and the new member with 10: the
        // reward is counted once, although the step was sent twice.
        assertEquals(5 + 10, server.state().member(1002).hearts);    // the invite's heart_counts[6]
        assertEquals(10, member.hearts);
    }

    /** The first step as the e-mail sign-up opens it, with the server's areas restored. */
    private Activity firstStep() throws InterruptedException {
        // The SignupUncomplete extra of 1 is the one the e-mail sign-up passes. Twenty idle
        // slices, up to 2 s of looper time, let the server's areas arrive.
        Intent intent = new Intent(app, SignupMainInfoInputActivity.class).putExtra("SignupUncomplete", 1);
        Activity screen = Robolectric.buildActivity(SignupMainInfoInputActivity.class, intent).setup().get();
        idle(20);
        return screen;
    }

    /** Taps the area button, picks the area, then the sub-area in the list that follows. */
    private void pickArea(Activity screen, int button, int area, int subArea) throws InterruptedException {
        // Clearing the latest alert makes the await below wait for this button's own area list
        // rather than an earlier dialog.
        ShadowAlertDialog.reset();
        screen.findViewById(button).performClick();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog areas = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(areas).clickOnItem(area);
        // Picking an area opens a second list; waiting until a different dialog is the latest
        // ensures the sub-area click goes to that list.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != areas);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(subArea);
        idle(2);
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private Intent nextScreen() throws InterruptedException {
        // A one-element array lets the lambda keep the intent it pops. Each call consumes exactly
        // one started intent, and it fails with "waited in vain" if none arrives.
        Intent[] next = {null};
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }

    private static void idle(int times) throws InterruptedException {
        // Each round moves the main looper's clock 100 ms and then sleeps 20 ms of real time, so
        // work on other threads can post back before the next round.
        for (int i = 0; i < times; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Runs the main looper, with the network's answers arriving, until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition before every slice, for up to 200 slices (20 s of looper time and
        // at least 4 s of real sleep); a condition that already holds returns at once.
        for (int i = 0; i < 200; i++) {
            if (condition.getAsBoolean()) return;
            idle(1);
        }
        throw new AssertionError("waited in vain");
    }
}
