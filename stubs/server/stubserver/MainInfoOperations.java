package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.Map;
import java.util.function.BiFunction;

/** The stub server's "My info" operations: the main info (nickname, areas) read and saved, the phone changed. */
final class MainInfoOperations {

    private MainInfoOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("getMyProfile_Basic", MainInfoOperations::myProfileBasic);
        byName.put("modifyMainInfo", MainInfoOperations::modifyMainInfo);
        byName.put("changePhone", MainInfoOperations::changePhone);
    }

    /** The member's nickname, birth year, age, age-secret flag and both areas with districts. */
    private static JsonObject myProfileBasic(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = Operations.result(0, "");
        synchronized (state) {
            JsonObject profile = member.profile;
            answer.addProperty("nickname", profile.has("nickname") ? profile.get("nickname").getAsString() : "");
            if (profile.has("birthday")) {
                LocalDate birthday = LocalDate.parse(profile.get("birthday").getAsString());
                answer.addProperty("birthyear", String.valueOf(birthday.getYear()));
                answer.addProperty("global_age", Period.between(birthday, LocalDate.now()).getYears());
            }
            answer.addProperty("is_age_public", profile.has("is_age_public") && profile.get("is_age_public").getAsBoolean());
            for (String key : new String[]{"area_code1", "sub_area_code1", "area_code2", "sub_area_code2"}) {
                answer.addProperty(key, profile.has(key) ? profile.get(key).getAsString() : "0");
            }
        }
        return answer;
    }

    /** Saves nickname and areas; 2 when another member already has the nickname. */
    private static JsonObject modifyMainInfo(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        String nickname = request.string("nickname");
        if (member == null || nickname == null || nickname.isEmpty()) return Operations.result(1, "잘못된 요청입니다.");
        synchronized (state) {
            for (ServerState.Member other : state.members.values()) {
                if (other != member && other.profile.has("nickname") && nickname.equals(other.profile.get("nickname").getAsString())) {
                    return Operations.result(2, "");
                }
            }
            member.profile.addProperty("nickname", nickname);
            for (String key : new String[]{"area_code1", "sub_area_code1", "area_code2", "sub_area_code2"}) {
                member.profile.addProperty(key, request.integer(key, 0));
            }
        }
        return Operations.result(0, "");
    }

    /** A certified phone change: the member's phone (digits) and name; 1 when another member holds the phone. */
    private static JsonObject changePhone(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        String phone = request.string("phone_number") == null ? "" : request.string("phone_number").replaceAll("[^0-9]", "");
        if (member == null || phone.isEmpty()) return Operations.result(1, "잘못된 요청입니다.");
        synchronized (state) {
            ServerState.Member holder = state.memberByPhone(phone);
            if (holder != null && holder != member) return Operations.result(1, "이미 다른 회원이 사용 중인 번호입니다.");
            member.profile.addProperty("phone", phone);
            if (request.string("name") != null && !request.string("name").isEmpty()) member.profile.addProperty("name", request.string("name"));
            JsonObject answer = Operations.result(0, "");
            answer.addProperty("phone", phone);
            answer.addProperty("name", member.profile.get("name").getAsString());
            answer.addProperty("sex", request.integer("sex", 0));
            answer.addProperty("birthdate", request.string("birthday") == null ? "" : request.string("birthday"));
            return answer;
        }
    }
}
