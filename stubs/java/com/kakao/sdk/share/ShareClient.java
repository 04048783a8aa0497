// Stand-in for the Kakao SDK v2 ShareClient (the Kakao SDK is not on Maven Central), with only the
// calls InviteFragment makes. Sharing is available when KakaoTalk is installed; a share hands back
// an ACTION_SEND intent for KakaoTalk carrying the template's text and link, for the caller to start.
package com.kakao.sdk.share;

import android.content.Context;
import android.content.Intent;

import com.kakao.sdk.share.model.SharingResult;
import com.kakao.sdk.template.model.TextTemplate;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class ShareClient {
    private static final String KAKAOTALK_PACKAGE = "com.kakao.talk";
    private static ShareClient instance;

    public static synchronized ShareClient getInstance() {
        if (instance == null) {
            instance = new ShareClient();
        }
        return instance;
    }

    public boolean isKakaoTalkSharingAvailable(Context context) {
        return context.getPackageManager().getLaunchIntentForPackage(KAKAOTALK_PACKAGE) != null;
    }

    public void shareDefault(Context context, TextTemplate template, Map<String, String> serverCallbackArgs,
                             Function2<? super SharingResult, ? super Throwable, Unit> callback) {
        if (!isKakaoTalkSharingAvailable(context)) {
            callback.invoke(null, new IllegalStateException("KakaoTalk not installed"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(KAKAOTALK_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, template.getText() + "\n" + template.getLink().getMobileWebUrl());
        callback.invoke(new SharingResult(intent), null);
    }
}
