/*
 * Follows the same flow as the other contacts callback, but for the SMS invite screen. Both
 * outcomes report slot 2 to MainActivity.updatePermission, and a grant posts a main-thread task
 * that opens AddressBookInviteSmsFragment with the stored page and arguments.
 */
package com.peldavio.someday.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.peldavio.someday.R;

import com.gun0912.tedpermission.PermissionListener;

import java.util.List;

class ContactsPermissionCallback implements PermissionListener {
    final Bundle args;
    final MainActivity activity;
    final int page;

    ContactsPermissionCallback(MainActivity activity, int page, Bundle args) {
        this.activity = activity;
        this.page = page;
        this.args = args;
    }

    @Override
    public void onPermissionGranted() {
        // A grant passes 0 as the message resource; only the denial passes a string resource.
        MainActivity.updatePermission(activity, 2, true, 0);
        new Handler(Looper.getMainLooper()).post(new ContactsPermissionGrantedTask(this));
    }

    @Override
    public void onPermissionDenied(List<String> deniedPermissions) {
        MainActivity.updatePermission(activity, 2, false, R.string.you_need_to_allow_permission_to_access_contacts);
    }
}
