// Stand-in for the Kakao SDK v2 entry point (com.kakao.sdk:v2-common), not served by Maven Central.
// Only the members the app calls; it keeps the app key, no Kakao service is reached.
package com.kakao.sdk.common;

import android.content.Context;

public final class KakaoSdk {
    private static String appKey;

    private KakaoSdk() {}

    public static void init(Context context, String key) {
        appKey = key;
    }

    public static String getAppKey() {
        return appKey;
    }
}
