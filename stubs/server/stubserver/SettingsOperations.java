package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.BiFunction;

import static stubserver.Operations.result;

/**
 * Stand-in for the app's server: the settings and account operations of the "more" pages
 * (password change), stored on the member.
 */
final class SettingsOperations {

    private SettingsOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("changePwd", SettingsOperations::changePassword);
    }

    /** Stores new_password (the app sends its SHA-1 hex) as the member's password. */
    private static JsonObject changePassword(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        String password = request.string("new_password");
        if (password == null || password.isEmpty()) return result(1, "new_password is missing");
        synchronized (state) {
            member.profile.addProperty("password", password);
        }
        return result(0, "");
    }
}
