package com.peldavio.someday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.os.IBinder;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.service.UserActivityInPhoneAuthService;
import com.peldavio.someday.service.UserInOutService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.util.AppUtils;
import app.util.PurchasePrefs;
import stubserver.StubServer;

/**
 * The README's start command: brings up stubs/server on the app's server address and runs the app
 * on the Robolectric host from its launcher activity, IntroActivity, with the real SomeDayApp.
 * Each screen it reaches is printed (class and visible texts) and drawn to target/screens/.
 * With -Dstart.login=EMAIL:PASSWORD the account is stored first, as a past login leaves it
 * (PurchasePrefs "email", and "password" as its SHA-1), so Intro logs in with it.
 * Not a test (surefire runs it only when named): mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = startServer(app);
        try {
            String login = System.getProperty("start.login", "");
            if (login.contains(":")) {
                storeLogin(app, login.substring(0, login.indexOf(':')), login.substring(login.indexOf(':') + 1));
            }
            hostBoundService(app, UserInOutService.class);
            hostBoundService(app, UserActivityInPhoneAuthService.class);
            Activity screen = Robolectric.buildActivity(IntroActivity.class).setup().get();
            for (int n = 1; n <= 6 && screen != null; n++) {
                Intent next = settle(app);
                show(n, screen);
                if (next == null) break;
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
            }
        } finally {
            server.stop();
        }
    }

    /** Brings up stubs/server, with seed.json's state, on the port of the app's server address. */
    public static StubServer startServer(Application app) throws IOException {
        int port = URI.create(app.getString(R.string.server_url)).getPort();
        return StubServer.start(port, Paths.get("stubs/server/seed.json"));
    }

    /** Stores the account as a past login leaves it: PurchasePrefs "email", and "password" as its SHA-1. */
    public static void storeLogin(Application app, String email, String password) throws Exception {
        PurchasePrefs account = new PurchasePrefs(app);
        account.savePref("email", email);
        account.savePref("password", AppUtils.sha1Hex(password));
    }

    /** Starts the app from IntroActivity with the account stored and returns the home it reaches, settled. */
    public static MainActivity signInToHome(Application app, String email, String password) throws Exception {
        storeLogin(app, email, password);
        hostBoundService(app, UserInOutService.class);
        Robolectric.buildActivity(IntroActivity.class).setup();
        Intent next = settle(app);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle(app);
        return main;
    }

    /** The host hands bindService the real service's binder, as the system would. */
    public static void hostBoundService(Application app, Class<? extends Service> type) {
        Intent intent = new Intent(app, type);
        IBinder binder = Robolectric.setupService(type).onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, type), binder);
    }

    /** Runs the main looper, with the network's answers arriving, until the screen opens another or goes quiet. */
    public static Intent settle(Application app) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(50);
        }
        return null;
    }

    private static void show(int n, Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("SCREEN " + n + ": " + screen.getClass().getName() + " " + texts);
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + screen.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
