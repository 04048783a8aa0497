package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import static stubserver.Operations.result;

/**
 * Stand-in for the app's server: the survey operations (the survey list by category with the
 * member's vote marks, the hearts each policy gives, a vote, and the votes per option by sex).
 */
final class SurveyOperations {

    private SurveyOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("getSurveyQuestions", SurveyOperations::surveyQuestions);
        byName.put("heart_savelist", SurveyOperations::heartPolicies);
        byName.put("voteSurvey", SurveyOperations::vote);
        byName.put("getSurveyVotePercents", SurveyOperations::votePercents);
        byName.put("survey/next_survey", SurveyOperations::nextSurvey);
    }

    /** Surveys of category type ("-1": all) from start_idx, at most get_cnt, with is_vote for user_no. */
    private static JsonObject surveyQuestions(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        int category = request.integer("type", -1);
        int from = request.integer("start_idx", 0);
        int count = request.integer("get_cnt", 10);
        JsonArray list = new JsonArray();
        synchronized (state) {
            int index = 0;
            for (JsonElement e : state.surveys) {
                JsonObject survey = e.getAsJsonObject();
                if (category != -1 && survey.get("category").getAsInt() != category) continue;
                if (index++ < from || list.size() >= count) continue;
                JsonObject item = survey.deepCopy();
                item.addProperty("is_vote", voted(state, survey.get("no").getAsInt(), userNo));
                list.add(item);
            }
        }
        JsonObject answer = result(0, "");
        answer.add("list_data", list);
        return answer;
    }

    /** The hearts each policy gives ("1".."3"), each as {heart_cnt}. */
    private static JsonObject heartPolicies(Request request, ServerState state) {
        JsonObject answer = result(0, "");
        state.heartPolicies.entrySet().forEach(p -> {
            JsonObject policy = new JsonObject();
            policy.addProperty("heart_cnt", p.getValue().getAsString());
            answer.add(p.getKey(), policy);
        });
        return answer;
    }

    /**
     * Counts the member's vote for the options in vote_option_no ("3,7"), kept secret per vote by
     * vote_secret 1; the first vote earns policy 3's hearts and marks the member as one who took part
     * (is_survey_vote, which the login and the profile answer). A vote already cast, sent again with
     * its own options (the profile editor's 비공개 mark), changes only its secret.
     */
    private static JsonObject vote(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        int surveyNo = request.integer("survey_no", 0);
        synchronized (state) {
            ServerState.Member member = state.member(userNo);
            JsonObject survey = survey(state, surveyNo);
            if (member == null || survey == null) return result(1, "없는 설문입니다.");
            List<Integer> cast = new ArrayList<>();
            for (int[] v : state.surveyVotes) if (v[0] == surveyNo && v[1] == userNo) cast.add(v[2]);
            List<Integer> chosen = new ArrayList<>();
            for (String part : request.string("vote_option_no").split(",")) {
                int optionNo = Integer.parseInt(part.trim());
                boolean known = false;
                for (JsonElement o : survey.getAsJsonArray("vote_option")) known |= o.getAsJsonObject().get("no").getAsInt() == optionNo;
                if (!known) return result(1, "없는 항목입니다.");
                chosen.add(optionNo);
            }
            if (chosen.size() > 1 && survey.get("vote_type").getAsInt() == 0) return result(1, "하나만 선택해 주세요.");
            if (!cast.isEmpty() && !new java.util.HashSet<>(cast).equals(new java.util.HashSet<>(chosen))) return result(1, "이미 투표한 설문입니다.");
            List<Integer> vote = List.of(surveyNo, userNo);
            if ("1".equals(request.string("vote_secret"))) state.secretVotes.add(vote); else state.secretVotes.remove(vote);
            if (cast.isEmpty()) {
                for (int optionNo : chosen) state.surveyVotes.add(new int[]{surveyNo, userNo, optionNo});
                member.hearts += state.heartPolicies.has("3") ? state.heartPolicies.get("3").getAsInt() : 0;
                member.profile.addProperty("is_survey_vote", true);
            }
            JsonObject answer = result(0, "");
            answer.addProperty("heart_cnt", member.hearts);
            return answer;
        }
    }

    /** Per option in option_nos order: men's and women's votes and whether user_no chose it; the totals of voters. */
    private static JsonObject votePercents(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        int surveyNo = request.integer("survey_no", 0);
        JsonArray rows = new JsonArray();
        List<Integer> men = new ArrayList<>(), women = new ArrayList<>();
        synchronized (state) {
            for (int[] v : state.surveyVotes) {
                if (v[0] != surveyNo || men.contains(v[1]) || women.contains(v[1])) continue;
                (sex(state, v[1]) == 1 ? men : women).add(v[1]);
            }
            for (String part : request.string("option_nos").split(",")) {
                if (part.trim().isEmpty()) continue;
                int optionNo = Integer.parseInt(part.trim());
                int manCount = 0, womanCount = 0;
                boolean mine = false;
                for (int[] v : state.surveyVotes) {
                    if (v[0] != surveyNo || v[2] != optionNo) continue;
                    if (sex(state, v[1]) == 1) manCount++; else womanCount++;
                    mine |= v[1] == userNo;
                }
                JsonObject row = new JsonObject();
                row.addProperty("man_cnt", manCount);
                row.addProperty("woman_cnt", womanCount);
                row.addProperty("is_my_select", mine);
                rows.add(row);
            }
        }
        JsonObject answer = result(0, "");
        answer.addProperty("total_user_cnt", men.size() + women.size());
        answer.addProperty("total_man_cnt", men.size());
        answer.addProperty("total_woman_cnt", women.size());
        answer.add("list_datas", rows);
        return answer;
    }

    /**
     * The next survey of category survey_type (-1: all) that user_no hasn't voted in, looking on
     * from survey_no and round the list: next_no, question, vote_option, voted false. When none is
     * left, next_no 0 and whether user_no voted in survey_no (the app then shows that one's result).
     */
    private static JsonObject nextSurvey(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        int surveyNo = request.integer("survey_no", 0);
        int category = request.integer("survey_type", -1);
        JsonObject answer = result(0, "");
        synchronized (state) {
            java.util.List<JsonObject> ofType = new java.util.ArrayList<>();
            int at = -1;
            for (JsonElement e : state.surveys) {
                JsonObject survey = e.getAsJsonObject();
                if (category != -1 && survey.get("category").getAsInt() != category) continue;
                if (survey.get("no").getAsInt() == surveyNo) at = ofType.size();
                ofType.add(survey);
            }
            for (int i = 1; i <= ofType.size(); i++) {
                JsonObject survey = ofType.get((at + i) % ofType.size());
                int no = survey.get("no").getAsInt();
                if (no == surveyNo || voted(state, no, userNo)) continue;
                answer.addProperty("next_no", no);
                answer.add("question", survey.get("question"));
                answer.add("vote_option", survey.get("vote_option").deepCopy());
                answer.addProperty("voted", false);
                return answer;
            }
            answer.addProperty("next_no", 0);
            answer.add("vote_option", new JsonArray());
            answer.addProperty("voted", voted(state, surveyNo, userNo));
        }
        return answer;
    }

    private static boolean voted(ServerState state, int surveyNo, int userNo) {
        for (int[] v : state.surveyVotes) if (v[0] == surveyNo && v[1] == userNo) return true;
        return false;
    }

    private static JsonObject survey(ServerState state, int surveyNo) {
        for (JsonElement e : state.surveys) if (e.getAsJsonObject().get("no").getAsInt() == surveyNo) return e.getAsJsonObject();
        return null;
    }

    private static int sex(ServerState state, int userNo) {
        ServerState.Member member = state.member(userNo);
        return member == null || !member.profile.has("sex") ? 0 : member.profile.get("sex").getAsInt();
    }
}
