/*
 * Tests ApiCallback through a real Retrofit call built by ApiClient. With a stub server on the
 * port from the server_url resource, the profile answer reaches onSuccess. With nothing listening,
 * an IOException reaches onFailure. requestProfile enqueues the call, then runs the Robolectric
 * main looper until one of the callback's two fields is set or 15 seconds pass.
 */
package app.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.peldavio.someday.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.Period;

import okhttp3.HttpUrl;
import retrofit2.Call;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ApiCallbackTest {

    /** The screens' way of handling an answer: a subclass overriding the success and failure paths. */
    static class ProfileCallback extends ApiCallback {
        /**
         * Only one of these is set, on success or on failure; requestProfile polls both to tell
         * when the call has ended.
         */
        JSONObject profile;
        Throwable failure;

        ProfileCallback(Context context) {
            super(context, "user/get_user_profile_v2");
        }

        @Override
        public void onSuccess(JSONObject result) {
            // ApiCallback's own handling runs first, and the result is stored afterwards.
            super.onSuccess(result);
            profile = result;
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            super.onFailure(call, t);
            failure = t;
        }
    }

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // ApiClient has to be initialised with the context before requestProfile calls
        // getInstance.
        ApiClient.init(context);
    }

    private ProfileCallback requestProfile(int viewer, int member) throws InterruptedException {
        ProfileCallback callback = new ProfileCallback(context);
        ApiClient.getInstance().create(ApiService.class)
                .getProfileView("user/get_user_profile_v2", viewer, member, 0, 0).enqueue(callback);
        // Answers are delivered on the main looper, which Robolectric holds, so idling it delivers
        // them. If neither field is set within 15 seconds the callback is returned unchanged and
        // the assertions fail.
        long end = System.currentTimeMillis() + 15000;
        while (callback.profile == null && callback.failure == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return callback;
    }

    @Test
    public void profileAnswerIsComputedFromTheMemberTheServerHolds() throws Exception {
        // The server must listen on the port the app calls, taken from the server_url string.
        int port = HttpUrl.parse(context.getString(R.string.server_url)).port();
        StubServer server = StubServer.start(port, Paths.get("stubs/server/seed.json"));
        try {
            // With this photo added, photo_cnt for member 1001 is expected to be 3.
            server.state().member(1001).photos.add("photos/1001_3.jpg");
            ProfileCallback callback = requestProfile(1002, 1001);

            assertNull(callback.failure);
            assertEquals(0, ApiClient.parseResult(callback.profile).resultValue);
            assertEquals("지우", callback.profile.getString("nickname"));
            // Age counts whole years from the birth date to today, so the expected value is
            // computed at run time instead of being fixed.
            assertEquals(Period.between(LocalDate.of(1994, 3, 21), LocalDate.now()).getYears(), callback.profile.getInt("age"));
            assertEquals(3, callback.profile.getInt("photo_cnt"));
            assertEquals(1, callback.profile.getInt("is_liked"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverNotListeningReachesOnFailure() throws Exception {
        // No server is started here, so the connection fails and onFailure receives an
        // IOException.
        ProfileCallback callback = requestProfile(1002, 1001);

        assertNull(callback.profile);
        assertTrue(String.valueOf(callback.failure), callback.failure instanceof IOException);
    }
}
