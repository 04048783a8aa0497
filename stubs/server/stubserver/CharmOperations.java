package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

/**
 * Stand-in for the app's server: a member's own charm figures (the charm rate page), the photo
 * charm (members scoring each other's photos; a photo's number is its owner's user_no times 100
 * plus its place in the owner's photos) and the member's state the screens check first
 * (user_detail). Answers are computed from the charm rates, photo scores, likes and members the
 * server holds.
 */
final class CharmOperations {

    private CharmOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("user_detail", CharmOperations::userDetail);
        byName.put("getUserCharmRate", CharmOperations::userCharmRate);
        byName.put("getNextPhotoCharmTarget_v2", CharmOperations::nextPhotoCharmTarget);
        byName.put("getPhotoCharm_My", CharmOperations::myPhotoCharms);
        byName.put("getPhotoCharm", CharmOperations::photoCharms);
        byName.put("setPhotoCharm", CharmOperations::setPhotoCharm);
    }

    /**
     * The member's state (data: f_join_state, f_postpone_reason, f_off_type) and whether the
     * screen may open: only for an approved member (join_state 2) who is not suspended. For a
     * member whose approval stopped (join_state 1) the stopped page's texts: type 3 for a dormant
     * member (suspend_type 3, who can lift it), else 1 (held back by the review: the reason, and the
     * way to ask), with the day it began (suspend_date) and whether couple reviews are there to see.
     */
    private static JsonObject userDetail(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject data = new JsonObject();
        JsonObject answer = Operations.result(0, "");
        synchronized (state) {
            data.addProperty("f_join_state", member.profile.get("join_state").getAsString());
            data.addProperty("f_postpone_reason", member.profile.get("postpone_reason").getAsString());
            data.addProperty("f_off_type", member.profile.get("suspend_type").getAsString());
            boolean available = member.profile.get("join_state").getAsInt() == 2 && member.profile.get("suspend_type").getAsInt() == 0;
            answer.addProperty("screen_available", available);
            answer.addProperty("msg", available ? "" : "프로필 승인 후 이용하실 수 있습니다.");
            if (member.profile.get("join_state").getAsInt() == 1) {
                boolean dormant = ApprovalOperations.dormant(member);
                String since = member.profile.has("suspend_date") ? member.profile.get("suspend_date").getAsString() : "";
                String reason = member.profile.get("postpone_reason").getAsString();
                answer.addProperty("type", dormant ? 3 : 1);
                answer.addProperty("title", dormant ? "휴면 상태예요" : "프로필 승인이 보류되었어요");
                answer.addProperty("date_msg", since.isEmpty() ? "" : (dormant ? "휴면 전환일 : " : "보류일 : ") + since);
                answer.addProperty("content", dormant ? "오랫동안 접속하지 않아 휴면 회원으로 전환되었어요. 휴면 중에는 오늘의 썸 소개가 멈춰요."
                        : reason.isEmpty() ? "심사 기준에 맞지 않는 부분이 있어 승인이 보류되었어요." : reason);
                answer.addProperty("info", dormant ? "휴면을 해제하면 다음 날 낮 12시부터 소개가 다시 시작돼요."
                        : "프로필을 수정하시면 다시 심사해 드려요. 궁금한 점은 1:1 문의로 알려 주세요.");
                answer.addProperty("btn_title", dormant ? "휴면 해제하기" : "1:1 문의하기");
                answer.addProperty("show_couple_review", state.coupleReviews.size() > 0);
            }
        }
        answer.add("data", data);
        return answer;
    }

    /**
     * The member's charm figures from the rates received (sex "M": from men only, "": from all):
     * charmrate (average, "?" without a charm point item in date), the bands cp1..cp5 (percent of
     * rates in 1~2 ... 9~10), and where the member stands (top percent): rate_per among all rated
     * members, sexavg among the same sex, ageavg among the same sex in the same decade of age
     * (agerate, agetype 1..3 for its early, middle and late years), favrate by likes received.
     */
    private static JsonObject userCharmRate(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        Predicate<Integer> rater = "M".equals(request.string("sex")) ? n -> sex(state.member(n)) == 1 : n -> true;
        JsonObject answer = Operations.result(0, "");
        synchronized (state) {
            boolean shown = member.items.entrySet().stream().anyMatch(i -> i.getKey().contains("charm_point")
                    && !LocalDate.parse(i.getValue()).isBefore(LocalDate.now()));
            List<Integer> rates = new ArrayList<>();
            state.charmRates.forEach((pair, rate) -> {
                if (pair.get(1) == member.userNo && rater.test(pair.get(0))) rates.add(rate);
            });
            double average = rates.stream().mapToInt(Integer::intValue).average().orElse(0);
            answer.addProperty("charmrate", !shown ? "?" : rates.isEmpty() ? "0" : String.format("%.1f", average));
            for (int band = 1; band <= 5; band++) {
                int low = band * 2 - 1;
                long inBand = rates.stream().filter(r -> r == low || r == low + 1).count();
                answer.addProperty("cp" + band, !shown ? "?" : String.valueOf(rates.isEmpty() ? 0 : Math.round(inBand * 100.0 / rates.size())));
            }
            int age = age(member);
            answer.addProperty("sex", String.valueOf(sex(member)));
            answer.addProperty("agerate", String.valueOf(age / 10 * 10));
            answer.addProperty("agetype", age % 10 <= 3 ? "1" : age % 10 <= 6 ? "2" : "3");
            ToDoubleFunction<ServerState.Member> charm = m -> state.charmRates.entrySet().stream()
                    .filter(e -> e.getKey().get(1) == m.userNo && rater.test(e.getKey().get(0))).mapToInt(Map.Entry::getValue).average().orElse(-1);
            answer.addProperty("rate_per", top(state, member, charm, m -> charm.applyAsDouble(m) >= 0));
            answer.addProperty("sexavg", top(state, member, charm, m -> sex(m) == sex(member)));
            answer.addProperty("ageavg", top(state, member, charm, m -> sex(m) == sex(member) && age(m) / 10 == age / 10));
            answer.addProperty("favrate", top(state, member, m -> state.likes.stream().filter(l -> l.to == m.userNo).count(), m -> sex(m) == sex(member)));
        }
        return answer;
    }

    /**
     * The next member of the other sex with a photo the member has not scored: target_user_no,
     * photo (the photos' numbers, comma-separated) and photo_list ({url} in the same order).
     */
    private static JsonObject nextPhotoCharmTarget(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        synchronized (state) {
            for (ServerState.Member target : state.members.values()) {
                if (sex(target) == sex(member) || target.photos.isEmpty()) continue;
                List<String> numbers = new ArrayList<>();
                JsonArray photos = new JsonArray();
                boolean unscored = false;
                for (int i = 0; i < target.photos.size(); i++) {
                    int photoNo = target.userNo * 100 + i + 1;
                    numbers.add(String.valueOf(photoNo));
                    JsonObject photo = new JsonObject();
                    photo.addProperty("url", state.url(target.photos.get(i)));
                    photos.add(photo);
                    unscored |= !state.photoCharms.containsKey(List.of(member.userNo, photoNo));
                }
                if (!unscored) continue;
                JsonObject answer = Operations.result(0, "");
                answer.addProperty("target_user_no", target.userNo);
                answer.addProperty("photo", String.join(",", numbers));
                answer.add("photo_list", photos);
                return answer;
            }
        }
        return Operations.result(1, "지금은 평가할 사진이 없습니다. 다음에 다시 찾아 주세요.");
    }

    /** The member's own scores (f_charm, 0 when not scored) of the photos in photo_no_list ("|"), and how many the member has scored. */
    private static JsonObject myPhotoCharms(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (int photoNo : photoNumbers(request)) {
                JsonObject row = new JsonObject();
                row.addProperty("photo_no", photoNo);
                row.addProperty("f_charm", state.photoCharms.getOrDefault(List.of(userNo, photoNo), 0));
                list.add(row);
            }
        }
        JsonObject answer = Operations.result(0, "");
        answer.add("list", list);
        answer.addProperty("st_counts_msg", scoredMessage(state, userNo));
        return answer;
    }

    /** The average score (avg_charm) and the number of scores (counts) of each photo in photo_no_list ("|"). */
    private static JsonObject photoCharms(Request request, ServerState state) {
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (int photoNo : photoNumbers(request)) {
                List<Integer> scores = new ArrayList<>();
                state.photoCharms.forEach((key, score) -> {
                    if (key.get(1) == photoNo) scores.add(score);
                });
                JsonObject row = new JsonObject();
                row.addProperty("photo_no", photoNo);
                row.addProperty("avg_charm", Math.round(scores.stream().mapToInt(Integer::intValue).average().orElse(0) * 10) / 10.0);
                row.addProperty("counts", scores.size());
                list.add(row);
            }
        }
        JsonObject answer = Operations.result(0, "");
        answer.add("list", list);
        return answer;
    }

    /** Keeps the member's score (1..10) of another member's photo; a later score replaces it. */
    private static JsonObject setPhotoCharm(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0), owner = request.integer("photo_user_no", 0);
        int photoNo = request.integer("photo_no", 0), charm = request.integer("charm", 0);
        ServerState.Member target = state.member(owner);
        if (target == null || photoNo / 100 != owner || photoNo % 100 < 1 || photoNo % 100 > target.photos.size()) {
            return Operations.result(1, "없는 사진입니다.");
        }
        if (owner == userNo) return Operations.result(2, "내 사진은 평가할 수 없습니다.");
        if (charm < 1 || charm > 10) return Operations.result(3, "점수가 올바르지 않습니다.");
        JsonObject answer = Operations.result(0, "");
        synchronized (state) {
            state.photoCharms.put(List.of(userNo, photoNo), charm);
            answer.addProperty("st_counts_msg", scoredMessage(state, userNo));
        }
        return answer;
    }

    private static List<Integer> photoNumbers(Request request) {
        List<Integer> numbers = new ArrayList<>();
        String list = request.string("photo_no_list");
        if (list != null) {
            for (String part : list.split("\\|")) {
                if (!part.trim().isEmpty()) numbers.add(Integer.parseInt(part.trim()));
            }
        }
        return numbers;
    }

    private static String scoredMessage(ServerState state, int userNo) {
        return "지금까지 사진 " + state.photoCharms.keySet().stream().filter(k -> k.get(0) == userNo).count() + "장을 평가했어요.";
    }

    /**
     * The home's photo-scoring standing: photo_charm_info (total_count: the photos the member has
     * scored, rank: the member's place among the members by photos scored) and
     * photo_charm_more_info (the place above and the photos scored there).
     */
    static void addPhotoCharmRank(JsonObject answer, ServerState.Member member, ServerState state) {
        synchronized (state) {
            ToDoubleFunction<ServerState.Member> scored = m -> state.photoCharms.keySet().stream().filter(k -> k.get(0) == m.userNo).count();
            long mine = (long) scored.applyAsDouble(member);
            List<Long> above = new ArrayList<>();
            state.members.values().forEach(m -> {
                long count = (long) scored.applyAsDouble(m);
                if (m != member && count > mine) above.add(count);
            });
            JsonObject info = new JsonObject();
            info.addProperty("total_count", mine);
            info.addProperty("rank", above.size() + 1);
            JsonObject more = new JsonObject();
            more.addProperty("rank", Math.max(above.size(), 1));
            more.addProperty("total_count", above.stream().mapToLong(Long::longValue).min().orElse(mine));
            answer.add("photo_charm_info", info);
            answer.add("photo_charm_more_info", more);
        }
    }

    /** The member's place among the group's members by the figure, as a top percent ("%.1f"). */
    private static String top(ServerState state, ServerState.Member member, ToDoubleFunction<ServerState.Member> figure, Predicate<ServerState.Member> group) {
        double mine = figure.applyAsDouble(member);
        long size = state.members.values().stream().filter(m -> m == member || group.test(m)).count();
        long above = state.members.values().stream().filter(m -> m != member && group.test(m) && figure.applyAsDouble(m) > mine).count();
        return String.format("%.1f", (above + 1) * 100.0 / size);
    }

    private static int sex(ServerState.Member member) {
        return member == null ? 0 : member.profile.get("sex").getAsInt();
    }

    private static int age(ServerState.Member member) {
        if (!member.profile.has("birthday")) return 0;
        return Period.between(LocalDate.parse(member.profile.get("birthday").getAsString()), LocalDate.now()).getYears();
    }
}
