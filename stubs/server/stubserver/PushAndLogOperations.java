package stubserver;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * Stand-in for the app's server: what push messages lead the app to send (the push-touch log, the
 * phone number reported after a link-12 push, a signed-in member's new push token) and the activity logs of its background services
 * (time spent in the app, phone-cert steps). Logs are kept in ServerState.activityLogs.
 */
final class PushAndLogOperations {

    private PushAndLogOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName, Set<String> byGet) {
        byName.put("Log/pushTouchAction", PushAndLogOperations::pushTouchAction);
        byName.put("notifySignedEmail", PushAndLogOperations::notifySignedEmail);
        byGet.add("notifySignedEmail");
        byName.put("registerPushToken", PushAndLogOperations::registerPushToken);
        byName.put("log_user_in_out", PushAndLogOperations::logUserInOut);
        byName.put("phone/cert_result_v2", PushAndLogOperations::phoneCertResult);
    }

    /** A tapped push: log_type names the push, user_no who tapped it, partner_no its sender. */
    private static JsonObject pushTouchAction(Request request, ServerState state) {
        String logType = request.string("log_type");
        if (logType == null || logType.isEmpty()) return Operations.result(1, "log_type is missing");
        return log(request, state);
    }

    /**
     * The phone number (sent as signed_email) the app holds for the device with push_token: kept on
     * that device. 1 when no device registered the token.
     */
    private static JsonObject notifySignedEmail(Request request, ServerState state) {
        String token = request.string("push_token");
        synchronized (state) {
            for (ServerState.Device device : state.devices) {
                if (device.pushToken.equals(token)) {
                    device.signedEmail = request.string("signed_email");
                    return Operations.result(0, "");
                }
            }
        }
        return Operations.result(1, "unknown push_token");
    }

    /** A signed-in member's new push token: the member's device from now on (1 for no such member). */
    private static JsonObject registerPushToken(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        String token = request.string("push_token");
        if (state.member(userNo) == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        if (token == null || token.isEmpty()) return Operations.result(1, "push_token is missing");
        synchronized (state) {
            state.devices.removeIf(d -> d.pushToken.equals(token));
            ServerState.Device device = new ServerState.Device(token, null, null, 0, null);
            device.userNo = userNo;
            state.devices.add(device);
        }
        return Operations.result(0, "");
    }

    /** Time in the app of user_no: begin_at..end_at (ms); 1 for no such member. */
    private static JsonObject logUserInOut(Request request, ServerState state) {
        if (state.member(request.integer("user_no", 0)) == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        if (millis(request, "begin_at") > millis(request, "end_at")) return Operations.result(1, "begin_at after end_at");
        return log(request, state);
    }

    /** One phone-cert step of a sign-up (resultCode: the step's outcome; over 100 a failed code request). */
    private static JsonObject phoneCertResult(Request request, ServerState state) {
        if (request.string("resultCode") == null) return Operations.result(1, "resultCode is missing");
        return log(request, state);
    }

    private static long millis(Request request, String name) {
        String value = request.string(name);
        try {
            return value == null ? 0L : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    private static JsonObject log(Request request, ServerState state) {
        Map<String, String> entry = new LinkedHashMap<>(request.fields);
        entry.put("r", request.operation());
        synchronized (state) {
            state.activityLogs.add(entry);
        }
        return Operations.result(0, "");
    }
}
