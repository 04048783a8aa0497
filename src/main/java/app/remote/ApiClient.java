package app.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.peldavio.someday.R;

import org.json.JSONObject;

import java.util.concurrent.TimeUnit;

import app.converter.gson.GsonConverterFactory;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Builds the Retrofit that creates ApiService: OkHttp underneath, the app's Gson converter for the
 * bodies, and callbacks delivered on the main thread. The server address is the app's setting
 * R.string.server_url, read once init(Context) has been called (SomeDayApp.onCreate does). The
 * other hosts the code names (phone certificate, face detection, upload hosts) are served by that
 * same server here, so the forms taking a URL keep only their timeout; every ApiService path is
 * absolute, so Retrofit uses no more than the host of a base URL anyway.
 */
public class ApiClient {

    private static final int DEFAULT_TIMEOUT_SECONDS = 30;

    private static HttpUrl serverUrl;
    private static Retrofit defaultRetrofit;

    /** Implemented by TodaySomeFragment; it declares no callbacks. */
    public interface ResponseListener {
    }

    /**
     * The common fields of a server answer: result_value (0 = done), result_msg (a message to
     * show, may be empty) and the whole answer for the operation's own fields.
     */
    public static class ApiResult {
        public final int resultValue;
        public final String resultMsg;
        public final JSONObject resultJson;

        ApiResult(int resultValue, String resultMsg, JSONObject resultJson) {
            this.resultValue = resultValue;
            this.resultMsg = resultMsg;
            this.resultJson = resultJson;
        }
    }

    /** Reads the server address from the app's setting. */
    public static synchronized void init(Context context) {
        HttpUrl url = HttpUrl.parse(context.getApplicationContext().getString(R.string.server_url));
        if (url == null) throw new IllegalArgumentException("R.string.server_url is not an http(s) URL");
        if (!url.equals(serverUrl)) {
            serverUrl = url;
            defaultRetrofit = null;
        }
    }

    public static synchronized Retrofit getInstance() {
        if (defaultRetrofit == null) {
            defaultRetrofit = build(server(), DEFAULT_TIMEOUT_SECONDS);
        }
        return defaultRetrofit;
    }

    public static Retrofit getRetrofit() {
        return getInstance();
    }

    public static Retrofit getClient() {
        return getInstance();
    }

    public static Retrofit getDefault() {
        return getInstance();
    }

    public static Retrofit getRetrofitFor(String url) {
        return getRetrofitFor(url, DEFAULT_TIMEOUT_SECONDS);
    }

    public static Retrofit getRetrofitForUrl(String url) {
        return getRetrofitFor(url, DEFAULT_TIMEOUT_SECONDS);
    }

    public static Retrofit forBaseUrl(String url) {
        return getRetrofitFor(url, DEFAULT_TIMEOUT_SECONDS);
    }

    public static Retrofit withTimeout(String url, int timeoutSeconds) {
        return getRetrofitFor(url, timeoutSeconds);
    }

    /** A Retrofit for the host named by url (served by the app's server), timing out after timeoutSeconds. */
    public static Retrofit getRetrofitFor(String url, int timeoutSeconds) {
        return build(server(), timeoutSeconds);
    }

    public static ApiResult parseResult(JSONObject json) {
        return new ApiResult(json.optInt("result_value", -1), json.optString("result_msg", ""), json);
    }

    private static synchronized HttpUrl server() {
        if (serverUrl == null) throw new IllegalStateException("ApiClient.init(Context) has not been called");
        return serverUrl;
    }

    private static Retrofit build(HttpUrl baseUrl, int timeoutSeconds) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                .build();
        Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.createDefault())
                .callbackExecutor(mainThread::post)
                .build();
    }
}
