package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * Stand-in for the app's server: the sign-up steps' operations. The area lists and the filtered
 * words come from the state's seed; checkUser_v3 checks an e-mail or nickname against the other
 * members; signup_step1_v2 stores each step's answers on the member (and the uploaded photos as
 * the member's photos) and moves the member's "steps" on to the step sent.
 */
final class SignupOperations {

    /** Fields of a step request that name the request, not an answer to keep. */
    private static final Set<String> NOT_ANSWERS = Set.of("r", "user_no", "step", "attribution");

    private SignupOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("getAreas", SignupOperations::areas);
        byName.put("getAreaSub", SignupOperations::subAreas);
        byName.put("getWordFilter_v2", SignupOperations::wordFilter);
        byName.put("checkUser_v3", SignupOperations::checkUser);
        byName.put("signup_step1_v2", SignupOperations::signupStep);
        byName.put("getInterviewLogin", SignupOperations::interviewQuestions);
        byName.put("getInterviewAnswerSample", SignupOperations::interviewAnswerSamples);
    }

    /** The areas as list_datas [{no, name}]. */
    private static JsonObject areas(Request request, ServerState state) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.areas) list.add(noAndName(e.getAsJsonObject()));
        JsonObject answer = Operations.result(0, "");
        answer.add("list_datas", list);
        return answer;
    }

    /** The sub-areas of main_area_no as list_datas [{no, name}]; 1 for an unknown area. */
    private static JsonObject subAreas(Request request, ServerState state) {
        int main = request.integer("main_area_no", -1);
        for (JsonElement e : state.areas) {
            JsonObject area = e.getAsJsonObject();
            if (area.get("no").getAsInt() != main) continue;
            JsonArray list = new JsonArray();
            for (JsonElement sub : area.getAsJsonArray("subs")) list.add(noAndName(sub.getAsJsonObject()));
            JsonObject answer = Operations.result(0, "");
            answer.add("list_datas", list);
            return answer;
        }
        return Operations.result(1, "없는 지역입니다.");
    }

    /** The filtered words changed after lastUpdatedDate (all when it is empty), and today as currentDate. */
    private static JsonObject wordFilter(Request request, ServerState state) {
        String since = request.string("lastUpdatedDate") == null ? "" : request.string("lastUpdatedDate");
        JsonArray list = new JsonArray();
        for (JsonElement e : state.wordFilters) {
            JsonObject word = e.getAsJsonObject();
            if (word.get("f_updated").getAsString().compareTo(since) > 0) list.add(word.deepCopy());
        }
        JsonObject answer = Operations.result(0, "");
        answer.addProperty("currentDate", LocalDate.now().toString());
        answer.add("list", list);
        return answer;
    }

    /**
     * type "email": 2 with a message when another member signs in with the address; type
     * "nickname": 2 when another member (not uidx) goes by it; else 0.
     */
    private static JsonObject checkUser(Request request, ServerState state) {
        String type = request.string("type");
        int asking = request.integer("uidx", 0);
        String value = "email".equals(type) ? request.string("email") : request.string("nickname");
        if (value == null || value.trim().isEmpty()) return Operations.result(1, type + " is missing");
        synchronized (state) {
            for (ServerState.Member m : state.members.values()) {
                if (m.userNo == asking || !m.profile.has(type)) continue;
                if (m.profile.get(type).getAsString().equalsIgnoreCase(value.trim())) {
                    JsonObject answer = Operations.result(2, "이미 사용 중입니다.");
                    answer.addProperty("message", "email".equals(type) ? "이미 가입된 이메일입니다." : "이미 사용 중인 닉네임입니다.");
                    return answer;
                }
            }
        }
        return Operations.result(0, "");
    }

    /**
     * One sign-up step for user_no: every answer field is stored on the member's profile, uploaded
     * files become the member's photos (in the order sent), and "steps" becomes the step sent.
     */
    private static JsonObject signupStep(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        int step = request.integer("step", 0);
        synchronized (state) {
            request.fields.forEach((name, value) -> {
                if (!NOT_ANSWERS.contains(name)) member.profile.addProperty(name, value);
            });
            if (!request.files.isEmpty()) {
                member.photos.forEach(state.photoFiles::remove);
                member.photos.clear();
                int n = 0;
                for (byte[] file : request.files.values()) {
                    String url = "photos/" + member.userNo + "_" + (++n) + ".jpg";
                    member.photos.add(url);
                    state.photoFiles.put(url, file);
                }
            }
            if (step > Integer.parseInt(member.profile.get("steps").getAsString())) {
                member.profile.addProperty("steps", String.valueOf(step));
            }
        }
        JsonObject answer = Operations.result(0, "");
        answer.addProperty("steps", member.profile.get("steps").getAsString());
        return answer;
    }

    /**
     * The interview questions as list_data, each with the member's answers so far (answer1..5 from
     * the interview_a{position}{n} fields the interview step stored) and its sample photos.
     */
    private static JsonObject interviewQuestions(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        JsonArray list = new JsonArray();
        synchronized (state) {
            int position = 0;
            for (JsonElement e : state.interviewQuestions) {
                JsonObject question = e.getAsJsonObject().deepCopy();
                question.remove("samples");
                position++;
                for (int n = 1; n <= 5; n++) {
                    JsonElement answer = member.profile.get("interview_a" + position + n);
                    question.addProperty("answer" + n, answer == null ? "" : answer.getAsString());
                }
                if (!question.has("photo")) question.add("photo", new JsonArray());
                list.add(question);
            }
        }
        JsonObject answer = Operations.result(0, "");
        answer.add("list_data", list);
        return answer;
    }

    /** The sample answers of question_no: info says for which sex samples are offered, list holds them. */
    private static JsonObject interviewAnswerSamples(Request request, ServerState state) {
        int number = request.integer("question_no", 0);
        for (JsonElement e : state.interviewQuestions) {
            JsonObject question = e.getAsJsonObject();
            if (question.get("no").getAsInt() != number) continue;
            JsonArray samples = question.has("samples") ? question.getAsJsonArray("samples") : new JsonArray();
            JsonObject info = new JsonObject();
            info.addProperty("f_man_myinfo", samples.size() > 0 ? "Y" : "N");
            info.addProperty("f_woman_myinfo", samples.size() > 0 ? "Y" : "N");
            JsonObject answer = Operations.result(0, "");
            answer.add("info", info);
            answer.add("list", samples.deepCopy());
            return answer;
        }
        return Operations.result(1, "없는 질문입니다.");
    }

    private static JsonObject noAndName(JsonObject entry) {
        JsonObject item = new JsonObject();
        item.add("no", entry.get("no"));
        item.add("name", entry.get("name"));
        return item;
    }
}
