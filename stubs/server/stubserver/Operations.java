package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Stand-in for the app's server: the operations it answers, by "r" value (or own path). Each
 * answer is a JSON object computed from the request and the state, with the app's common fields
 * result_value (0 = done) and result_msg. Each issue adds the operations its jobs call.
 */
final class Operations {

    private final Map<String, BiFunction<Request, ServerState, JsonObject>> byName = new HashMap<>();

    Operations() {
        byName.put("user/get_user_profile_v2", Operations::userProfile);
    }

    /** The answer to the request, or null when the server has no such operation. */
    JsonObject answer(Request request, ServerState state) {
        String name = request.operation();
        BiFunction<Request, ServerState, JsonObject> operation = name == null ? null : byName.get(name);
        return operation == null ? null : operation.apply(request, state);
    }

    static JsonObject result(int value, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result_value", value);
        answer.addProperty("result_msg", message);
        return answer;
    }

    /** A member's profile as seen by login_user_no: fields, age today, photos, like and match state. */
    private static JsonObject userProfile(Request request, ServerState state) {
        int viewer = request.integer("login_user_no", 0);
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = result(0, "");
        synchronized (state) {
            // Everything but the member's sign-in address is shown to others.
            member.profile.entrySet().stream().filter(e -> !"email".equals(e.getKey()))
                    .forEach(e -> answer.add(e.getKey(), e.getValue().deepCopy()));
            if (member.profile.has("birthday")) {
                LocalDate birthday = LocalDate.parse(member.profile.get("birthday").getAsString());
                answer.addProperty("age", Period.between(birthday, LocalDate.now()).getYears());
            }
            JsonArray photos = new JsonArray();
            for (int i = 0; i < member.photos.size(); i++) {
                JsonObject photo = new JsonObject();
                photo.addProperty("photo_no", i + 1);
                photo.addProperty("url", member.photos.get(i));
                photo.addProperty("is_main", i == 0 ? "Y" : "N");
                photos.add(photo);
            }
            answer.add("photos", photos);
            answer.addProperty("photo_cnt", member.photos.size());
            answer.addProperty("is_liked", state.liked(viewer, member.userNo) ? 1 : 0);
            answer.addProperty("likes_me", state.liked(member.userNo, viewer) ? 1 : 0);
            ServerState.Match match = state.match(viewer, member.userNo);
            answer.addProperty("match_no", match == null ? 0 : match.matchNo);
        }
        return answer;
    }
}
