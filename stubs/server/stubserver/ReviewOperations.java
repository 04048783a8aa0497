package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;
import java.util.function.BiFunction;

/**
 * Stand-in for the app's server: the best reviews block of the heart gathering page. The best
 * reviews are the server's text 36 (best_review: list of periods, each with start_end_date and
 * its reviews), which the best review screen reads through text/fetch_text; the block shows the
 * latest period's. The couple reviews (seed couple_reviews) are listed whole or as the pages' block.
 */
final class ReviewOperations {

    private ReviewOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("getWordBestReview_v2", ReviewOperations::bestReviewBlock);
        byName.put("getCoupleReview", ReviewOperations::coupleReviews);
    }

    /**
     * The block (is_display "Y" when there are best reviews, title, best_reviews of the latest
     * period), whether the whole list may open (can_best_review, else can_best_review_msg), and
     * the Facebook comment task's (save_type 18) no_review and message as review_facebook.
     */
    private static JsonObject bestReviewBlock(Request request, ServerState state) {
        if (state.member(request.integer("user_no", 0)) == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        JsonArray latest = new JsonArray();
        synchronized (state) {
            ServerState.Text text = state.texts.get(36);
            if (text != null) {
                JsonArray periods = JsonParser.parseString(text.value).getAsJsonObject().getAsJsonArray("list");
                if (periods != null && periods.size() > 0) latest = periods.get(0).getAsJsonObject().getAsJsonArray("reviews").deepCopy();
            }
        }
        JsonObject answer = Operations.result(0, "");
        answer.addProperty("is_display", latest.size() > 0 ? "Y" : "N");
        answer.addProperty("title", "이번 주 베스트 리뷰");
        answer.add("best_reviews", latest);
        answer.addProperty("can_best_review", latest.size() > 0 ? "Y" : "N");
        answer.addProperty("can_best_review_msg", latest.size() > 0 ? "" : "아직 베스트 리뷰가 없습니다.");
        synchronized (state) {
            for (JsonElement e : state.heartActions) {
                JsonObject action = e.getAsJsonObject();
                if (action.get("save_type").getAsInt() != 18) continue;
                answer.addProperty("no_review", action.has("no_review") && action.get("no_review").getAsBoolean() ? "Y" : "N");
                answer.addProperty("review_facebook", action.has("message") ? action.get("message").getAsString() : "");
            }
        }
        return answer;
    }

    /**
     * The couple reviews as list: is_main "Y" the pages' block (the latest three); else page (from
     * 1) of ten, seq_type 1 latest first, 2 the married couples' first, each by date. A guest
     * (user_no 0, before sign-in) gets them as a member does.
     */
    private static JsonObject coupleReviews(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        if (userNo != 0 && state.member(userNo) == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        java.util.List<JsonObject> reviews = new java.util.ArrayList<>();
        synchronized (state) {
            state.coupleReviews.forEach(r -> reviews.add(r.getAsJsonObject().deepCopy()));
        }
        java.util.Comparator<JsonObject> latest = java.util.Comparator.comparing((JsonObject r) -> r.get("f_review_day").getAsString()).reversed();
        boolean main = "Y".equals(request.string("is_main"));
        reviews.sort(main || request.integer("seq_type", 1) != 2 ? latest
                : java.util.Comparator.comparing((JsonObject r) -> !r.get("marriage").getAsBoolean()).thenComparing(latest));
        int from = main ? 0 : (Math.max(request.integer("page", 1), 1) - 1) * 10;
        JsonArray list = new JsonArray();
        for (int i = from; i < reviews.size() && i < from + (main ? 3 : 10); i++) list.add(reviews.get(i));
        JsonObject answer = Operations.result(0, "");
        answer.add("list", list);
        return answer;
    }
}
