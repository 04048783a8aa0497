package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.BiFunction;

import static stubserver.Operations.result;

/**
 * Stand-in for the app's server: the love-style test (its questions, the member's answers saved,
 * and the history the profile computes each style's share from: per question its style and
 * whether the member answered yes).
 */
final class LoveStyleOperations {

    private LoveStyleOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("getLoveStylesQuestions", LoveStyleOperations::questions);
        byName.put("saveLoveStylesVoteResult", LoveStyleOperations::save);
        byName.put("getLoveStylesVoteHistory", LoveStyleOperations::history);
    }

    /** list_data: the questions {no, content, bold_arr} in order. */
    private static JsonObject questions(Request request, ServerState state) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.loveStyleQuestions) {
            JsonObject question = e.getAsJsonObject().deepCopy();
            question.remove("type");
            list.add(question);
        }
        JsonObject answer = result(0, "");
        answer.add("list_data", list);
        return answer;
    }

    /** Keeps the member's answers (one 0/1 per question) and marks the test done; heart_cnt: the member's hearts. */
    private static JsonObject save(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        String[] answers = request.string("answers") == null ? new String[0] : request.string("answers").split(",");
        if (answers.length != state.loveStyleQuestions.size()) return result(1, "모든 질문에 답해 주세요.");
        for (String a : answers) if (!a.equals("0") && !a.equals("1")) return result(1, "모든 질문에 답해 주세요.");
        JsonObject answer = result(0, "");
        synchronized (state) {
            state.loveStyleAnswers.put(member.userNo, answers);
            member.profile.addProperty("is_love_styles_vote", true);
            answer.addProperty("heart_cnt", member.hearts);
        }
        return answer;
    }

    /** list_data: per question of the member's last test {no, type, is_check (1 = yes)}; empty before a test. */
    private static JsonObject history(Request request, ServerState state) {
        JsonArray list = new JsonArray();
        synchronized (state) {
            String[] answers = state.loveStyleAnswers.get(request.integer("user_no", 0));
            for (int i = 0; answers != null && i < answers.length; i++) {
                JsonObject question = state.loveStyleQuestions.get(i).getAsJsonObject();
                JsonObject row = new JsonObject();
                row.add("no", question.get("no"));
                row.add("type", question.get("type"));
                row.addProperty("is_check", Integer.parseInt(answers[i]));
                list.add(row);
            }
        }
        JsonObject answer = result(0, "");
        answer.add("list_data", list);
        return answer;
    }
}
