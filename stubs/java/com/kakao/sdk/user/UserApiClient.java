// Stand-in for the Kakao SDK v2 (com.kakao.sdk:v2-user), not on Maven Central. Only the members the
// app calls. Kakao's login page is not here: a login hands back the account the user chose on it
// (setTestAccount, as a test picks it), and ends cancelled when none was chosen; token and profile
// requests answer for the account logged in, and fail before a login.
package com.kakao.sdk.user;

import android.content.Context;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;
import com.kakao.sdk.user.model.AccessTokenInfo;
import com.kakao.sdk.user.model.User;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public class UserApiClient {
    public static final Companion Companion = new Companion();
    private static final UserApiClient INSTANCE = new UserApiClient();
    private static User chosenAccount;
    private User loggedIn;

    /** The account the user picks on Kakao's login page (null: the user closes the page); logs out. */
    public static void setTestAccount(User account) {
        chosenAccount = account;
        INSTANCE.loggedIn = null;
    }

    public static final class Companion {
        public UserApiClient getInstance() { return INSTANCE; }
    }

    public boolean isKakaoTalkLoginAvailable(Context context) {
        return false;
    }

    public void loginWithKakaoTalk(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        callback.invoke(null, new ClientError(ClientErrorCause.NotSupported, "KakaoTalk is not installed"));
    }

    public void loginWithKakaoAccount(Context context, Function2<? super OAuthToken, ? super Throwable, Unit> callback) {
        if (chosenAccount == null) {
            callback.invoke(null, new ClientError(ClientErrorCause.Cancelled, "login cancelled"));
            return;
        }
        loggedIn = chosenAccount;
        callback.invoke(new OAuthToken("kakao-" + loggedIn.getId() + "-" + System.currentTimeMillis()), null);
    }

    public void me(Function2<? super User, ? super Throwable, Unit> callback) {
        if (loggedIn == null) callback.invoke(null, new ClientError(ClientErrorCause.TokenNotFound, "not logged in"));
        else callback.invoke(loggedIn, null);
    }

    public void accessTokenInfo(Function2<? super AccessTokenInfo, ? super Throwable, Unit> callback) {
        if (loggedIn == null) callback.invoke(null, new ClientError(ClientErrorCause.TokenNotFound, "not logged in"));
        else callback.invoke(new AccessTokenInfo(loggedIn.getId()), null);
    }
}
