package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * The stub server's profile editor operations (My info > profile): the physical tab read and saved,
 * an interview answer saved (with its photos) and the review's word on it, the life tab's
 * activities and own words read and saved.
 */
final class ProfileModifyOperations {

    private static final Set<String> NOT_FIELDS = Set.of("r", "user_no");

    private ProfileModifyOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("getMyBodyHistory", ProfileModifyOperations::bodyHistory);
        byName.put("modifyPhysical", ProfileModifyOperations::modifyPhysical);
        byName.put("modifyInterview", ProfileModifyOperations::modifyInterview);
        byName.put("check_exam_msg", ProfileModifyOperations::examMessage);
        byName.put("getMylifeHistory", ProfileModifyOperations::lifeHistory);
        byName.put("modifyLife", ProfileModifyOperations::modifyLife);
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

    /**
     * modifyInterview (/?r=): the answers answer1..5 of question_no, stored as the member's
     * interview_a{position}{n} (position: the question's place in the list); slot n keeps the photo
     * whose url comes as part photoN or takes the file sent as photoN, deleted_photoN files are
     * dropped. The first time every question is answered, heart policy 1's hearts are given.
     * Answers the photo urls kept (photo) and the member's hearts (heart_cnt).
     */
    private static JsonObject modifyInterview(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        synchronized (state) {
            int position = 0;
            for (int i = 0; i < state.interviewQuestions.size(); i++) {
                if (state.interviewQuestions.get(i).getAsJsonObject().get("no").getAsInt() == request.integer("question_no", 0)) position = i + 1;
            }
            if (position == 0) return Operations.result(1, "없는 질문입니다.");
            for (int n = 1; n <= 5; n++) {
                String text = request.string("answer" + n);
                member.profile.addProperty("interview_a" + position + n, text == null ? "" : text.trim());
            }
            JsonElement held = member.profile.get("interview_p" + position);
            JsonArray photos = new JsonArray();
            for (int n = 1; n <= 5; n++) {
                byte[] file = request.files.get("photo" + n);
                String kept = request.string("photo" + n);
                if (file != null) {
                    String name = "interviews/" + member.userNo + "_" + position + "_" + n + ".jpg";
                    for (int k = 2; state.photoFiles.containsKey(name); k++) name = "interviews/" + member.userNo + "_" + position + "_" + n + "_" + k + ".jpg";
                    state.photoFiles.put(name, file);
                    photos.add(state.baseUrl + name);
                } else if (kept != null && held != null && held.getAsJsonArray().contains(new JsonPrimitive(kept))) {
                    photos.add(kept);
                }
            }
            for (int n = 1; n <= 5; n++) {
                String deleted = request.string("deleted_photo" + n);
                if (deleted != null && !photos.contains(new JsonPrimitive(deleted))) state.photoFiles.remove(deleted.replace(state.baseUrl, ""));
            }
            member.profile.add("interview_p" + position, photos);
            boolean all = true;
            for (int p = 1; p <= state.interviewQuestions.size(); p++) {
                boolean answered = false;
                for (int n = 1; n <= 5; n++) {
                    JsonElement text = member.profile.get("interview_a" + p + n);
                    answered |= text != null && !text.getAsString().isEmpty();
                }
                all &= answered;
            }
            if (all && !member.profile.has("interview_rewarded")) {
                member.profile.addProperty("interview_rewarded", true);
                member.hearts += state.heartPolicies.has("1") ? state.heartPolicies.get("1").getAsInt() : 0;
            }
            JsonObject answer = Operations.result(0, "");
            answer.add("photo", photos);
            answer.addProperty("heart_cnt", member.hearts);
            return answer;
        }
    }

    /**
     * After a member held back by the review (join_state 1) fixed a part of the profile (exam_type
     * "photo" or "interview"): that part leaves the member's exam_fix list (the parts the review
     * asked to fix). A part still to fix is named (next_page_id its editor); with none left the
     * profile goes back to review (join_state 0) and the result will come as a notification
     * (ALRIM). No message for other members or for a part the review did not ask about.
     */
    private static JsonObject examMessage(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        String part = request.string("exam_type");
        JsonObject answer = Operations.result(0, "");
        synchronized (state) {
            java.util.List<String> fix = new java.util.ArrayList<>(java.util.Arrays.asList(
                    (member.profile.has("exam_fix") ? member.profile.get("exam_fix").getAsString() : "").split(",")));
            fix.removeIf(String::isEmpty);
            if (member.profile.get("join_state").getAsInt() != 1 || !fix.remove(part)) return answer;
            member.profile.addProperty("exam_fix", String.join(",", fix));
            if (fix.isEmpty()) {
                member.profile.addProperty("join_state", 0);
                member.profile.addProperty("photo_reg_date", java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
                answer.addProperty("msg", "수정하신 프로필로 다시 심사를 요청했어요. 결과는 알림으로 알려 드릴게요.");
                answer.addProperty("next_page_id", "ALRIM");
            } else {
                boolean photo = fix.contains("photo");
                answer.addProperty("msg", (photo ? "사진" : "인터뷰 답변") + "도 수정해 주셔야 다시 심사를 받을 수 있어요.");
                answer.addProperty("next_page_id", photo ? "MYINFO_EDIT_PHOTO" : "MYINFO_EDIT_INTERVIEW");
            }
        }
        return answer;
    }

    /** The member's own words for the life tab (life_etc [{no, content}], five rows). */
    private static JsonObject lifeHistory(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = Operations.result(0, "");
        synchronized (state) {
            answer.add("life_etc", member.profile.get("life_etc").deepCopy());
        }
        return answer;
    }

    /**
     * Saves the life tab: life (five groups of nine states 0..2, 0 none, 1 liked, 2 liked most) and
     * the own words etc_content{i} into the member's life_etc row numbered etc_no{i}.
     */
    private static JsonObject modifyLife(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        String life = request.string("life") == null ? "" : request.string("life");
        if (!life.matches("[0-2](,[0-2]){8}(:[0-2](,[0-2]){8}){4}")) return Operations.result(1, "잘못된 요청입니다.");
        synchronized (state) {
            member.profile.addProperty("life", life);
            for (int i = 1; i <= 5; i++) {
                String no = request.string("etc_no" + i), content = request.string("etc_content" + i);
                for (JsonElement row : member.profile.getAsJsonArray("life_etc")) {
                    if (no != null && content != null && row.getAsJsonObject().get("no").getAsString().equals(no)) row.getAsJsonObject().addProperty("content", content.trim());
                }
            }
        }
        return Operations.result(0, "");
    }
}
