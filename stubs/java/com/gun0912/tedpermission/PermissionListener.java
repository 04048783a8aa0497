/*
 * Stand-in for TedPermission's listener (io.github.ParkSangGwon:tedpermission, not served by the
 * registry): the callback a permission request answers, as the app's contacts-permission
 * callbacks implement it.
 */
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
