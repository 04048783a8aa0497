/*
 * Helpers for checking installed packages and for starting external activities. getInstallState
 * compares a package's versionCode with a required minimum, and isInstalled reduces that to a
 * boolean. openInBrowser and downloadSeedApp start ACTION_VIEW intents from an Activity in a new
 * task. A failed package lookup is logged and returned as null, while downloadSeedApp throws
 * IapException when the product ID is empty.
 */
package com.lanrania.sdk.iap;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanrania.sdk.iap.Logger;
import com.lanrania.sdk.iap.ResponseMessages;

public abstract class PackageHelper {
    private static final String logTag = "a";

    enum InstallState { INSTALLED, NOT_INSTALLED, NEED_UPDATE }

    /**
     * Returns null for an empty package name, or for any exception from PackageManager, including
     * NameNotFoundException when the package is not installed.
     */
    static PackageInfo queryPackageInfo(Context context, String packageName, int flags) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getPackageInfo(packageName, flags);
        } catch (Exception e) {
            Logger.logException(logTag, "getPackageInfo", e);
            return null;
        }
    }

    static InstallState getInstallState(Context context, String packageName, long targetVerionCode) {
        PackageInfo info = queryPackageInfo(context, packageName, PackageManager.GET_META_DATA);
        if (info != null) {
            // A versionCode equal to the target counts as installed. For example, target 100 with
            // versionCode 99 gives NEED_UPDATE, and versionCode 100 gives INSTALLED.
            if (info.versionCode >= targetVerionCode) {
                return InstallState.INSTALLED;
            } else {
                return InstallState.NEED_UPDATE;
            }
        }
        return InstallState.NOT_INSTALLED;
    }

    static boolean isInstalled(Context context, String packageName, long targetVerionCode) {
        return getInstallState(context, packageName, targetVerionCode) == InstallState.INSTALLED;
    }

    static void openInBrowser(final Activity activity, String url) {
        try {
            Intent myWebLink = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            myWebLink.addCategory(Intent.CATEGORY_BROWSABLE);
            myWebLink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // run this activity in a new task
            activity.startActivity(myWebLink);
        } catch (ActivityNotFoundException e) {
            Logger.error(logTag, "Not found the browser app.", e);
            Toast.makeText(activity.getApplicationContext(), ResponseMessages.getDisplayText(101), Toast.LENGTH_SHORT).show();
        }
    }

    static void downloadSeedApp(Activity activity, String productID) throws IapException {
        if (TextUtils.isEmpty(productID)) {
            throw new IapException(1003);
        }
        Uri uri = Uri.parse("gaa://common/product/download_seedapp/" + productID);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // run this activity in a new task
        // If no app handles the URI, ActivityNotFoundException reaches the caller.
        activity.startActivity(intent);
    }
}
