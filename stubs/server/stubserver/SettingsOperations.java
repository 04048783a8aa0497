package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.function.BiFunction;

import static stubserver.Operations.result;

/**
 * Stand-in for the app's server: the settings and account operations of the "more" pages
 * (password change, the FAQ list and which entries a member opened), stored on the member.
 */
final class SettingsOperations {

    private SettingsOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("changePwd", SettingsOperations::changePassword);
        byName.put("getFaqList", SettingsOperations::faqList);
        byName.put("read_Faq", SettingsOperations::readFaq);
        byName.put("setLockSetting", SettingsOperations::setLock);
        byName.put("lock/checkLockPW", SettingsOperations::checkLock);
        byName.put("lock/setNewLockPW", SettingsOperations::newLockPassword);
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

    /** A page of the FAQ list: get_cnt entries from start_idx, list_cnt being how many came. */
    private static JsonObject faqList(Request request, ServerState state) {
        int start = request.integer("start_idx", 0), count = request.integer("get_cnt", 50);
        JsonObject answer = result(0, "");
        JsonArray page = new JsonArray();
        synchronized (state) {
            for (int i = start; i < state.faqs.size() && page.size() < count; i++) page.add(state.faqs.get(i).deepCopy());
        }
        answer.addProperty("list_cnt", page.size());
        answer.add("list_datas", page);
        return answer;
    }

    /** Notes that the member opened the FAQ entry "no". */
    private static JsonObject readFaq(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0), no = request.integer("no", 0);
        if (state.member(userNo) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        synchronized (state) {
            if (state.faqs.asList().stream().noneMatch(f -> f.getAsJsonObject().get("no").getAsInt() == no)) return result(1, "없는 질문입니다.");
            state.faqReads.computeIfAbsent(userNo, u -> new LinkedHashSet<>()).add(no);
        }
        return result(0, "");
    }

    /** state 1 turns the member's PIN lock on with the 4-digit password, 0 turns it off (lock_on, lock_password). */
    private static JsonObject setLock(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        boolean on = request.integer("state", 0) == 1;
        String pin = request.string("password") == null ? "" : request.string("password");
        if (on && !pin.matches("[0-9]{4}")) return result(1, "잠금 암호는 숫자 4자리입니다.");
        synchronized (state) {
            member.profile.addProperty("lock_on", on);
            member.profile.addProperty("lock_password", on ? pin : "");
        }
        return result(0, "");
    }

    /** Whether pw is the member's lock PIN (matched), and whether the lock is on (lock_on). */
    private static JsonObject checkLock(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = result(0, "");
        synchronized (state) {
            boolean on = member.profile.get("lock_on").getAsBoolean();
            answer.addProperty("lock_on", on);
            answer.addProperty("matched", on && member.profile.get("lock_password").getAsString().equals(request.string("pw")));
        }
        return answer;
    }

    /** Sets a new random 4-digit lock PIN and mails it to the member's address (printed here). */
    private static JsonObject newLockPassword(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        String pin = String.format("%04d", new java.security.SecureRandom().nextInt(10000));
        synchronized (state) {
            member.profile.addProperty("lock_password", pin);
        }
        System.out.println("MAIL to " + (member.profile.has("email") ? member.profile.get("email").getAsString() : "user " + member.userNo) + ": 썸데이 잠금해제 임시 암호 " + pin);
        return result(0, "");
    }
}
