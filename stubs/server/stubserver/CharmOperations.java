package stubserver;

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
 * Stand-in for the app's server: a member's own charm figures (the charm rate page) and the
 * member's state the screens check first (user_detail). Answers are computed from the charm
 * rates, likes and members the server holds.
 */
final class CharmOperations {

    private CharmOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("user_detail", CharmOperations::userDetail);
        byName.put("getUserCharmRate", CharmOperations::userCharmRate);
    }

    /**
     * The member's state (data: f_join_state, f_postpone_reason, f_off_type) and whether the
     * screen may open: only for an approved member (join_state 2) who is not suspended.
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
