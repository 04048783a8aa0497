package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Stand-in for the app's server: the approval-stopped page's operations (a member with join_state
 * 1): a dormant member (suspend_type 3) lifts the dormancy, with the comeback reward (a present of
 * the seed's presents) when claimed first; store/get_reward also gives the owned tab's usage-review
 * guide's reward. CharmOperations' user_detail answers the page's texts.
 */
final class ApprovalOperations {

    private ApprovalOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("unsuspend", ApprovalOperations::unsuspend);
        byName.put("store/get_reward", ApprovalOperations::reward);
    }

    static boolean dormant(ServerState.Member member) {
        return member.profile.get("join_state").getAsInt() == 1 && member.profile.get("suspend_type").getAsInt() == 3;
    }

    /** A dormant member becomes an approved one again (join_state 2, suspend_type 0); the cards start again. */
    private static JsonObject unsuspend(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        synchronized (state) {
            if (!dormant(member)) return Operations.result(1, "휴면 상태가 아닙니다.");
            member.profile.addProperty("join_state", 2);
            member.profile.addProperty("suspend_type", 0);
            member.profile.addProperty("suspend_date", "");
        }
        return Operations.result(0, "");
    }

    /**
     * The reward "type" (a present's item_no) given once to a dormant member, or, the owned tab's
     * usage-review guide's (16), to any member: its hearts (heart_cnt after) and item, and the
     * message the store shows.
     */
    private static JsonObject reward(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        int type = request.integer("type", 0);
        synchronized (state) {
            JsonObject present = null;
            for (JsonElement p : state.presents) if (p.getAsJsonObject().get("item_no").getAsInt() == type) present = p.getAsJsonObject();
            if (present == null || (type != 16 && !dormant(member))) return Operations.result(1, "받을 수 없는 보상입니다.");
            if (!state.presentsGiven.computeIfAbsent(member.userNo, u -> new LinkedHashSet<>()).add(type)) return Operations.result(1, "이미 받으신 보상입니다.");
            member.hearts += present.get("hearts").getAsInt();
            if (present.has("item_sku")) member.items.put(present.get("item_sku").getAsString(), java.time.LocalDate.now().plusDays(present.get("days").getAsInt()).toString());
            JsonObject answer = Operations.result(0, "");
            answer.addProperty("heart_cnt", member.hearts);
            answer.addProperty("message", present.get("title").getAsString() + ": 하트 " + present.get("hearts").getAsInt() + "개를 드렸어요.");
            return answer;
        }
    }
}
