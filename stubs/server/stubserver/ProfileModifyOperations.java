package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

/** The stub server's profile editor operations (My info > profile): the physical tab read and saved. */
final class ProfileModifyOperations {

    private static final Set<String> NOT_FIELDS = Set.of("r", "user_no");

    private ProfileModifyOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("getMyBodyHistory", ProfileModifyOperations::bodyHistory);
        byName.put("modifyPhysical", ProfileModifyOperations::modifyPhysical);
    }

    /** The member's school, work and company names with the certification flags. */
    private static JsonObject bodyHistory(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = Operations.result(0, "");
        synchronized (state) {
            for (String key : new String[]{"school_name", "work", "company_name", "is_single_cert", "is_job_cert", "is_academic_cert"}) {
                answer.add(key, member.profile.get(key).deepCopy());
            }
        }
        return answer;
    }

    /** Saves the physical tab's fields to the member: the job as its code, public flags as booleans. */
    private static JsonObject modifyPhysical(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        synchronized (state) {
            request.fields.forEach((name, value) -> {
                if (NOT_FIELDS.contains(name)) return;
                String key = "job".equals(name) ? "job_code" : name;
                JsonElement held = member.profile.get(key);
                if (held != null && held.isJsonPrimitive() && held.getAsJsonPrimitive().isBoolean()) {
                    member.profile.addProperty(key, "1".equals(value));
                } else if (held != null && held.isJsonPrimitive() && held.getAsJsonPrimitive().isNumber() && value.matches("-?\\d+")) {
                    member.profile.addProperty(key, Long.parseLong(value));
                } else {
                    member.profile.addProperty(key, value);
                }
            });
        }
        return Operations.result(0, "");
    }
}
