/*
 * Receives SMS Retriever results from Google Play services, pulls a bracketed code out of a
 * successful message and rebroadcasts it inside the app under action
 * com.peldavio.someday.sms_retriever with the extra "code".
 */
package com.peldavio.someday;

import app.util.Logger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BaseBundle;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class MySMSBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.gms.auth.api.phone.SMS_RETRIEVED".equals(intent.getAction())) {
            Logger.logError("onReceive..");
            BaseBundle extras = intent.getExtras();
            Status status = (Status) extras.get("com.google.android.gms.auth.api.phone.EXTRA_STATUS");
            int statusCode = status.getStatusCode();
            Logger.logError("onReceive..status : " + status.getStatusCode());
            // Only SUCCESS is handled; any other status code is logged above and then ignored.
            switch (statusCode) {
                case CommonStatusCodes.SUCCESS:
                    // Get SMS message contents
                    String message = (String) extras.get("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE");
                    Logger.logError("message : " + message);
                    Intent intentCode = new Intent("com.peldavio.someday.sms_retriever");
                    // setPackage limits the rebroadcast to receivers in this app's package.
                    intentCode.setPackage("com.peldavio.someday");

                    // Messages containing "Web" take the text after the third '[' instead of the
                    // second. For example, "x[a]y[1234]z" splits into "x", "a]y" and "1234]z";
                    // index 2 cut at ']' gives "1234". A message with too few '[' makes the index
                    // throw ArrayIndexOutOfBoundsException.
                    if (message.contains("Web")) {
                        String codeTemp = message.split("\\[")[3];
                        codeTemp = codeTemp.split("\\]")[0];
                        intentCode.putExtra("code", codeTemp);
                    } else {
                        String codeTemp = message.split("\\[")[2];
                        codeTemp = codeTemp.split("\\]")[0];
                        intentCode.putExtra("code", codeTemp);
                    }

                    context.sendBroadcast(intentCode);
                    break;
            }
        }
    }
}
