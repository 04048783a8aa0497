/*
 * Handles incoming FCM data messages in one of three ways: a launcher badge count, a server call,
 * or a notification. onMessageReceived reads fields from the data map and logs analytics events
 * for approval_state_3. It then branches: title "unopenedmatch" broadcasts a badge count; link
 * "12" with a stored phone number runs notifySignedEmail, which builds url and starts
 * SignedEmailTask to GET it; any other message goes to showNotification, which builds a
 * notification that opens PushMessageActivity. onNewToken sends the refreshed token as a local
 * broadcast, picking the action by whether a user number is stored.
 */
package com.peldavio.someday.fcm;

import app.util.Logger;
import app.util.PurchasePrefs;
import app.util.SomeDayPrefs;
import app.util.TextValidator;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.PushMessageActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import image.ProfileImageTransform;

public class MyFcmListenerService extends FirebaseMessagingService {

    /**
     * Request URL written by notifySignedEmail and read by SignedEmailTask when its background
     * work runs, not when the task is created.
     */
    private String url = "";
    /**
     * Returns the first launcher activity of this package, or null when none resolves.
     */
    private String getLauncherActivityName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(getPackageName());

        List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intent, 0);
        if (resolveInfoList != null && resolveInfoList.size() > 0) {
            return resolveInfoList.get(0).activityInfo.name;
        }

        return null;
    }

    /**
     * Sends the badge-count action with the package, launcher class and count as extras; the class
     * extra can be null if no launcher activity was found.
     */
    public void sendBadgeCount(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", getLauncherActivityName(context));
        intent.putExtra("badge_count", count);
        sendBroadcast(intent);
    }
    private void notifySignedEmail(String pushToken, String signedEmail) {
        // Both values are URL-encoded, so spaces or '&' cannot break the query, e.g. "a b&c"
        // becomes "a+b%26c".
        url = getString(R.string.server_url) + "?r=notifySignedEmail&push_token=" + encode(pushToken) + "&signed_email=" + encode(signedEmail);
        new SignedEmailTask().execute();
    }

    // 쿼리 파라미터 값 인코딩 (null 은 "null" 문자열로 전달)
    private static String encode(String value) {
        try {
            // UTF-8 is a charset every Java platform must support, so the raw-value fallback is
            // not expected to run.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Runs the GET request off the main thread, as Android requires for network access.
     */
    private class SignedEmailTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            HttpClient httpClient = new DefaultHttpClient();
            try {
                HttpGet httpGet = new HttpGet(url);
                HttpResponse httpResponse = httpClient.execute(httpGet);
                int responseCode = httpResponse.getStatusLine().getStatusCode();

                // A non-200 status ends the task silently, and any exception below is logged.
                if (responseCode != 200) return null;

                // Parsing the body as JSON makes a body that is not JSON throw, and that exception
                // is logged below.
                String response = EntityUtils.toString(httpResponse.getEntity());
                JSONObject result = new JSONObject(response);
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                // Runs in finally, so the connection is released after success, a non-200 status
                // or an exception.
                httpClient.getConnectionManager().shutdown();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String from = remoteMessage.getFrom();
        Map<String,String> data = remoteMessage.getData();
        Logger.logDebugTagged("MyFcmListenerService", "from : " + from);
        Logger.logDebugTagged("MyFcmListenerService", "data : " + data.toString());

        try {
            // getString throws when title or content is missing, which sends the message straight
            // to the catch; optString gives "" for the other missing keys.
            JSONObject jsonObject = new JSONObject(data);

            String title = jsonObject.getString("title");
            String content = jsonObject.getString("content");
            String mUf_nm = jsonObject.optString("uf_nm");
            String mUf_no = jsonObject.optString("uf_no");
            String mLink = jsonObject.optString("link");
            String mLog_type = jsonObject.optString("log_type");
            String profile_url = jsonObject.optString("profile_url");
            String type = jsonObject.optString("type");
            String gender = jsonObject.optString("gender");

            String is_photo_public = jsonObject.optString("is_photo_public");
            String is_photo_public_admin = jsonObject.optString("is_photo_public_admin");

            //남녀 구분
            if(gender.equals("1")) {
                // Values other than "1" or "2" are kept as they are, so the second event name
                // becomes "sign_complete_" plus the raw value, e.g. "sign_complete_" when gender
                // is absent.
                gender = "male";
            } else if(gender.equals("2")) {
                gender = "female";
            }

            // 서명성공의 경우 이벤트 기록
            if(type.equals("approval_state_3"))
            {
                // Both events are logged without parameters.
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);

                // 전체 서명성공 횟수
                firebaseAnalytics.logEvent("sign_complete_all",null);

                // 서명것 남녀
                firebaseAnalytics.logEvent("sign_complete_"+gender,null);

            }

            // Carries the fields into showNotification and, through the intent extra "push", on to
            // PushMessageActivity.
            Bundle data1 = new Bundle();
            data1.putString("title", title);
            data1.putString("content", content);
            data1.putString("uf_nm", mUf_nm);
            data1.putString("uf_no", mUf_no);
            data1.putString("link", mLink);
            data1.putString("log_type", mLog_type);
            data1.putString("profile_url", profile_url);

            data1.putString("is_photo_public", is_photo_public);
            data1.putString("is_photo_public_admin", is_photo_public_admin);

            // Falls back to 0 when sender_no is missing or not a number.
            int sender_no = jsonObject.optInt("sender_no",0);
            data1.putInt("sender_no", sender_no);

            if("unopenedmatch".equals(title)) {
                // Content must be an integer string here, e.g. "3" sets the badge to 3; any other
                // content throws NumberFormatException, which is logged below, and no notification
                // is shown.
                int num = Integer.parseInt(content);
                sendBadgeCount( this, num );
            } else {
                PurchasePrefs pp = new PurchasePrefs(getApplicationContext());
                String phoneNumber = pp.getPrefs().getString("phone_number", "");

                // With link "12" and a non-empty stored phone number, the phone number is sent to
                // the server as signed_email in place of a notification; with an empty phone
                // number the message is shown as a notification.
                if(mLink.equals("12") && !TextValidator.isEmpty(phoneNumber)) {
                    String pushToken = SomeDayPrefs.getFcmToken(getApplicationContext());
                    notifySignedEmail(pushToken, phoneNumber);

                } else {
                    showNotification(data1);
                }
            }

        } catch (Exception e) {
            Logger.logException(e);
        }

    }
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Log.d("MyFcmListenerService", "Refreshed token: " + s);
        int mUserNo = SomeDayPrefs.getUserNo(this);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
        // A stored user number above 0 selects "tokenReceiver", otherwise "tokenReceiver_fresh";
        // both carry the token in the "token" extra.
        if(mUserNo > 0) {
            Intent intent = new Intent("tokenReceiver");

            intent.putExtra("token", s);
            manager.sendBroadcast(intent);
        } else {
            Intent intent = new Intent("tokenReceiver_fresh");

            intent.putExtra("token", s);
            manager.sendBroadcast(intent);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param data FCM message received.
     */
    private void showNotification(Bundle data) {

        Intent intent = new Intent(this, PushMessageActivity.class);
        intent.putExtra("push", data);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        // A request code taken from the current millisecond time gives each notification its own
        // PendingIntent, so extras from an earlier push are not reused; the cast keeps only the
        // low 32 bits.
        int uniquePendingIntentId = (int)System.currentTimeMillis();
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // only on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, uniquePendingIntentId, intent, PendingIntent.FLAG_ONE_SHOT| PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, uniquePendingIntentId, intent, PendingIntent.FLAG_ONE_SHOT);
        }
        String channelId = "someday_channel_id_01";
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Channels exist only from Android 8; calling createNotificationChannel again with the
        // same id does not create a second channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel_name = "Channel human readable title";
            String channel_des = "description";

            NotificationChannel channel = new NotificationChannel(channelId, channel_name, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channel_des);
            manager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder b = new NotificationCompat.Builder(this, channelId);

        b.setChannelId(channelId)
                .setSmallIcon(R.drawable.ic_noti_48)
                .setVibrate(new long[]{300, 100, 300 })
                .setContentTitle(data.getString("title"))
                .setContentText(data.getString("content"))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .setColor(ContextCompat.getColor(this, R.color.noti_color))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(data.getString("content")))
                .setWhen(System.currentTimeMillis());


        // Large icon choice: an empty profile_url gives the app icon; a non-empty URL gives the
        // secret-photo image when either flag is "1", and otherwise the profile image passed
        // through ProfileImageTransform.
        String profileUrl = data.getString("profile_url","");

        String is_photo_public = data.getString("is_photo_public","");
        String is_photo_public_admin = data.getString("is_photo_public_admin","");

        Logger.logDebug("sendNotification, profile_url : " + profileUrl);
        Logger.logDebug("sendNotification, is_photo_public : " + is_photo_public);
        Logger.logDebug("sendNotification, is_photo_public_admin : " + is_photo_public_admin);

        //첨부 이미지
        if( !profileUrl.equals("")) {
            // 비공개 설정된 프로필은 비공개 이미지로 표시
            if( "1".equals(is_photo_public) || "1".equals(is_photo_public_admin)) {
                try {
                    //지정된 이미지 첨부
                    b.setLargeIcon(Picasso.get()
                            .load(R.drawable.img_secret_photo)
                            .placeholder(R.drawable.somedayicon)
                            .error(R.drawable.somedayicon)
                            .get());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    //지정된 이미지 첨부
                    b.setLargeIcon(Picasso.get()
                            .load(data.getString("profile_url"))
                            .placeholder(R.drawable.somedayicon)
                            .error(R.drawable.somedayicon)
                            .transform(new ProfileImageTransform())
                            .get());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            try {
                //지정된 이미지 첨부
                b.setLargeIcon(Picasso.get()
                        .load(R.drawable.somedayicon)
                        .placeholder(R.drawable.somedayicon)
                        .error(R.drawable.somedayicon)
                        .get());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Notification n = b.build();

        NotificationManagerCompat managerCompat = NotificationManagerCompat.from(this);
        // The fixed id 0 makes each new notification replace the previous one rather than stack.
        managerCompat.notify(0, n);
    }
}
