package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * The stub server's "My info" operations: the main info (nickname, areas) read and saved, the phone
 * changed; the public switches (sub-areas, the "my secret" age, height and photo) and a card's
 * profile opened; My info's hints and couple rank.
 */
final class MainInfoOperations {

    private MainInfoOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("getMyProfile_Basic", MainInfoOperations::myProfileBasic);
        byName.put("modifyMainInfo", MainInfoOperations::modifyMainInfo);
        byName.put("changePhone", MainInfoOperations::changePhone);
        byName.put("area/changePublicStatus", MainInfoOperations::areaPublic);
        byName.put("setMySecretPublic", MainInfoOperations::secretPublic);
        byName.put("setProfilePublic_v2", MainInfoOperations::openProfile);
        byName.put("getWordMyInfo", MainInfoOperations::meetPreventHint);
        byName.put("getWordMyInfoPhoto", MainInfoOperations::photoHint);
        byName.put("star/couple_rank", MainInfoOperations::coupleRank);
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

    /** Saves nickname and areas (with the areas' names); 2 when another member already has the nickname. */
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
            state.nameAreas(member.profile);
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

    /** Whether the member's sub-area 1 (area_type 11) or 2 (12) shows (public_status 1): subArea1Public, subArea2Public. */
    private static JsonObject areaPublic(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        int areaType = request.integer("area_type", 0);
        if (member == null || (areaType != 11 && areaType != 12)) return Operations.result(1, "잘못된 요청입니다.");
        synchronized (state) {
            member.profile.addProperty(areaType == 11 ? "subArea1Public" : "subArea2Public", request.integer("public_status", 0) == 1);
        }
        JsonObject answer = Operations.result(0, "");
        answer.addProperty("area_type", areaType);
        answer.addProperty("public_status", request.integer("public_status", 0));
        return answer;
    }

    /**
     * The "my secret" of type age, height or photo: is_public 1 hides it (is_{type}_public true),
     * which takes a my_secret_30_day item in date; 0 shows it again.
     */
    private static JsonObject secretPublic(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        String type = request.string("type");
        if (member == null || !java.util.List.of("age", "height", "photo").contains(type)) return Operations.result(1, "잘못된 요청입니다.");
        boolean secret = request.integer("is_public", 0) == 1;
        synchronized (state) {
            String lastDay = member.items.get("my_secret_30_day");
            if (secret && (lastDay == null || lastDay.compareTo(LocalDate.now().toString()) < 0)) return Operations.result(1, "마이 시크릿 이용권이 필요합니다.");
            member.profile.addProperty("is_" + type + "_public", secret);
        }
        return Operations.result(0, "");
    }

    /**
     * The member opens partner_no's profile from a card (is_public 1), kept in openedProfiles;
     * hidden_p, so the card list is loaded again, when the partner is gone or suspended, or when
     * the card was a mosaic, which it no longer is for the member: the list loaded again then
     * starts with that card, whose profile the app opens (its first card's button).
     */
    private static JsonObject openProfile(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0), partnerNo = request.integer("partner_no", 0);
        if (state.member(userNo) == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = Operations.result(0, "");
        synchronized (state) {
            ServerState.Member partner = state.member(partnerNo);
            boolean hidden = partner == null || partner.profile.get("suspend_type").getAsInt() != 0;
            boolean unmasked = !hidden && request.integer("is_public", 0) == 1 && Operations.mosaic(state, userNo, partner);
            answer.addProperty("hidden_p", hidden || unmasked);
            if (unmasked) state.openingCards.put(userNo, partnerNo);
            if (!hidden && request.integer("is_public", 0) == 1
                    && state.openedProfiles.stream().noneMatch(l -> l.from == userNo && l.to == partnerNo)) state.openedProfiles.add(new ServerState.Like(userNo, partnerNo));
        }
        return answer;
    }

    /** My info's hint toward "friend meet prevent" (info: display_yn, title, message): shown while the member has none set. */
    private static JsonObject meetPreventHint(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        if (state.member(userNo) == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject info = new JsonObject();
        synchronized (state) {
            boolean none = state.meetPreventPhones.getOrDefault(userNo, java.util.List.of()).isEmpty()
                    && state.meetPreventCompanies.getOrDefault(userNo, java.util.List.of()).isEmpty();
            info.addProperty("display_yn", none ? "Y" : "N");
        }
        info.addProperty("title", "지인 만나지 않기");
        info.addProperty("message", "아는 사람을 소개받고 싶지 않다면 연락처나 회사를 등록해 보세요. 서로 소개되지 않아요.");
        JsonObject answer = Operations.result(0, "");
        answer.add("info", info);
        return answer;
    }

    /**
     * My info's photo hint (info: display_yn, title, message, btn_01, btn_02, id_need_to_open): shown
     * while the review asks the member to fix the photos (exam_fix holds "photo"); id_need_to_open is
     * the FAQ about photos, when there is one.
     */
    private static JsonObject photoHint(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject info = new JsonObject();
        synchronized (state) {
            boolean fix = member.profile.has("exam_fix") && java.util.Arrays.asList(member.profile.get("exam_fix").getAsString().split(",")).contains("photo");
            info.addProperty("display_yn", fix ? "Y" : "N");
            for (com.google.gson.JsonElement faq : state.faqs) {
                if (faq.getAsJsonObject().get("title").getAsString().contains("사진")) {
                    info.add("id_need_to_open", faq.getAsJsonObject().get("no"));
                    break;
                }
            }
        }
        info.addProperty("title", "사진을 수정해 주세요");
        info.addProperty("message", "심사에서 사진 수정을 요청드렸어요. 얼굴이 잘 나온 사진으로 바꿔 주시면 다시 심사해 드려요.");
        info.addProperty("btn_01", "승인 기준 보기");
        info.addProperty("btn_02", "사진 수정");
        JsonObject answer = Operations.result(0, "");
        answer.add("info", info);
        return answer;
    }

    /**
     * Where the member stands among the members of the same sex by matches made (message,
     * colored_arr: the rank and the count, which the message follows with "회"; bold_arr); no message
     * before the first match.
     */
    private static JsonObject coupleRank(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = Operations.result(0, "");
        synchronized (state) {
            java.util.function.ToLongFunction<ServerState.Member> matches = m -> state.matches.stream().filter(x -> x.userA == m.userNo || x.userB == m.userNo).count();
            long mine = matches.applyAsLong(member);
            if (mine == 0) return answer;
            int sex = member.profile.get("sex").getAsInt();
            long rank = 1 + state.members.values().stream().filter(m -> m.profile.get("sex").getAsInt() == sex && matches.applyAsLong(m) > mine).count();
            String place = rank + "위";
            answer.addProperty("message", (sex == 1 ? "남성" : "여성") + " 회원 중 매칭 " + place + "! 지금까지 " + mine + "회 매칭되었어요.");
            com.google.gson.JsonArray colored = new com.google.gson.JsonArray(), bold = new com.google.gson.JsonArray();
            colored.add(place);
            colored.add(String.valueOf(mine));
            bold.add(place);
            answer.add("colored_arr", colored);
            answer.add("bold_arr", bold);
        }
        return answer;
    }
}
