// Stand-in for TedPermission's listener (io.github.ParkSangGwon:tedpermission), not served by the
// registry. Only the interface the app's permission callbacks implement.
package com.gun0912.tedpermission;

import java.util.List;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
