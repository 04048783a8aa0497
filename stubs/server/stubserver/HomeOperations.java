package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

import static stubserver.Operations.result;

/**
 * Stand-in for the app's server: the home's operations beside its cards (one more card with an
 * item or a present, the top-charm cards, banners, the update notice, the recommended item, the
 * photo-charm rank, group presents), the buttons and banners members tap, and the sign-up's A/B
 * tests. Answers are computed from the request and the server's state.
 */
final class HomeOperations {

    private HomeOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("matchSomePlus", HomeOperations::matchSomePlus);
        byName.put("matchCharmRateTop", HomeOperations::matchCharmTop);
        byName.put("banner/getBannerList", HomeOperations::banners);
        byName.put("banner/logBannerClickEvent", (request, state) -> click(request, state, "banner", "banner_no"));
        byName.put("Log/save_log", (request, state) -> click(request, state, "button", "save_type"));
        byName.put("app/check_version", HomeOperations::checkVersion);
        byName.put("store/recommendItem", HomeOperations::recommendItem);
        byName.put("get_photo_rate_info", HomeOperations::photoRateInfo);
        byName.put("group_present/ok_pressed", HomeOperations::acceptPresent);
        byName.put("ab_set/fetch_remote_config_v8", HomeOperations::abConfig);
        byName.put("ab_set/set_ab_result_v2", HomeOperations::abResult);
    }

    /**
     * Deals the member (f_no) amount_to_match more cards today, paid by a present a popup offered
     * (present_type) or by the today_some item of that amount (today_some, today_some_x_N), which is
     * used up: match_status 0; 2 without either; 4 when no member is left to deal.
     */
    private static JsonObject matchSomePlus(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("f_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        int present = request.integer("present_type", -1);
        int amount = Math.max(1, request.integer("amount_to_match", 1));
        synchronized (state) {
            Set<Integer> offered = state.presentsOffered.getOrDefault(member.userNo, new java.util.HashSet<>());
            String item = present > 0 ? null : heldItem(member, "today_some", amount);
            if (present > 0 ? !offered.contains(present) : item == null) return match(2, "오늘의 썸 + 이용권이 필요해요.");
            int dealt = Operations.deal(member, state, amount, Comparator.comparingInt(m -> m.userNo));
            if (dealt == 0) return match(4, "지금은 더 소개해 드릴 회원이 없어요.");
            if (present > 0) offered.remove(present);
            else member.items.remove(item);
            return match(0, dealt + "명을 더 소개해 드렸어요.");
        }
    }

    /**
     * The members with the highest charm rates (average received) not yet dealt to f_no. With
     * purpose "check": whether amount_to_match of them (1, or 5 for screen 5) can be introduced
     * (match_status 0 and matched_partners_expected, else 1 with the message). Otherwise deals
     * them today, paid by the charm_point_top item of that amount (2 without one; 4 when none is left).
     */
    private static JsonObject matchCharmTop(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("f_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        int amount = Math.max(1, request.integer("amount_to_match", 1));
        Comparator<ServerState.Member> byCharm = Comparator.comparingDouble((ServerState.Member m) -> -averageRate(state, m))
                .thenComparingInt(m -> m.userNo);
        synchronized (state) {
            if ("check".equals(request.string("purpose"))) {
                List<ServerState.Member> open = Operations.undealt(member, state);
                open.sort(byCharm);
                if (open.size() < amount) return match(1, "지금은 매력 지수 상위 회원을 " + amount + "명 소개해 드릴 수 없어요.\n오늘의 썸 +로 회원을 소개받아 보세요.");
                JsonObject answer = match(0, "");
                StringBuilder expected = new StringBuilder();
                for (int i = 0; i < amount; i++) expected.append(i == 0 ? "" : ",").append(open.get(i).userNo);
                answer.addProperty("matched_partners_expected", expected.toString());
                return answer;
            }
            String item = heldItem(member, "charm_point_top", amount);
            if (item == null) return match(2, "매력 지수 상위 이용권이 필요해요.");
            int dealt = Operations.deal(member, state, amount, byCharm);
            if (dealt == 0) return match(4, "지금은 더 소개해 드릴 회원이 없어요.");
            member.items.remove(item);
            return match(0, dealt + "명을 더 소개해 드렸어요.");
        }
    }

    /** The average of the charm rates the member has received (0 without any). */
    static double averageRate(ServerState state, ServerState.Member member) {
        synchronized (state) {
            return state.charmRates.entrySet().stream().filter(e -> e.getKey().get(1) == member.userNo)
                    .mapToInt(Map.Entry::getValue).average().orElse(0);
        }
    }

    private static JsonObject match(int status, String message) {
        JsonObject answer = result(0, "");
        answer.addProperty("match_status", status);
        answer.addProperty("match_msg", message);
        return answer;
    }

    /** The member's item of that amount (prefix for one, prefix_x_N for N), when its last day is today or later, or null. */
    private static String heldItem(ServerState.Member member, String prefix, int amount) {
        String sku = amount == 1 ? prefix : prefix + "_x_" + amount;
        return member.items.getOrDefault(sku, "").compareTo(LocalDate.now().toString()) >= 0 ? sku : null;
    }

    /** The member's item whose sku starts with prefix and whose last day is today or later, or null. */
    private static String heldItem(ServerState.Member member, String prefix) {
        String today = LocalDate.now().toString();
        for (Map.Entry<String, String> item : member.items.entrySet()) {
            if (item.getKey().startsWith(prefix) && item.getValue().compareTo(today) >= 0) return item.getKey();
        }
        return null;
    }

    /** The home's banners (seed banners) as list_data, each image as a full url. */
    private static JsonObject banners(Request request, ServerState state) {
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (JsonElement e : state.banners) {
                JsonObject banner = e.getAsJsonObject().deepCopy();
                banner.addProperty("img_path", state.url(banner.get("img_path").getAsString()));
                list.add(banner);
            }
        }
        JsonObject answer = result(0, "");
        answer.add("list_data", list);
        return answer;
    }

    /** Keeps what user_no tapped (a banner by banner_no, a logged button by save_type). */
    private static JsonObject click(Request request, ServerState state, String kind, String field) {
        int userNo = request.integer("user_no", 0);
        if (state.member(userNo) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        synchronized (state) {
            state.clicks.add(new Object[]{kind, userNo, request.integer(field, 0)});
        }
        return result(0, "");
    }

    /** Whether app_ver is older than the latest version (text 4, last_app_ver), with the update notice (seed app_update). */
    private static JsonObject checkVersion(Request request, ServerState state) {
        JsonObject answer = result(0, "");
        synchronized (state) {
            ServerState.Text latest = state.texts.get(4);
            boolean older = latest != null && compareVersions(request.string("app_ver"), latest.value) < 0;
            answer.addProperty("available", older);
            if (older) state.appUpdate.entrySet().forEach(e -> answer.add(e.getKey(), e.getValue().deepCopy()));
        }
        return answer;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parse(x[i]) : 0, q = i < y.length ? parse(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number.replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The today_some item recommended to a member who doesn't hold one, while the store sells it and a member is left to deal. */
    private static JsonObject recommendItem(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = result(0, "");
        synchronized (state) {
            JsonObject item = null;
            for (JsonElement e : state.storeItems) if ("today_some".equals(e.getAsJsonObject().get("sku").getAsString())) item = e.getAsJsonObject();
            boolean available = item != null && heldItem(member, "today_some") == null && !Operations.undealt(member, state).isEmpty();
            answer.addProperty("available", available);
            if (available) answer.addProperty("message", "오늘의 썸 카드가 아쉬우셨나요?\n" + item.get("name").getAsString()
                    + " 이용권(하트 " + item.get("buy_heart_cnt").getAsInt() + "개)으로 회원을 한 명 더 소개받아 보세요.");
        }
        return answer;
    }

    /** The member's photo-charm rank (photo_charm_info, photo_charm_more_info), as cards/first gives it. */
    private static JsonObject photoRateInfo(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = result(0, "");
        CharmOperations.addPhotoCharmRank(answer, member, state);
        return answer;
    }

    /** Keeps that user_no accepted the group present config_no (each once). */
    private static JsonObject acceptPresent(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        if (state.member(userNo) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        synchronized (state) {
            if (!state.presentsAccepted.computeIfAbsent(userNo, n -> new java.util.HashSet<>()).add(request.integer("config_no", 0))) {
                return result(2, "이미 받은 선물입니다.");
            }
        }
        return result(0, "");
    }

    /**
     * The A/B tests (seed ab_sets) as the device (temp_no) takes part in them: config_no of the
     * first and config_list [{config_no, case_id}], a case kept per device from its number.
     */
    private static JsonObject abConfig(Request request, ServerState state) {
        long tempNo = parseLong(request.string("temp_no"));
        JsonObject answer = result(0, "");
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (JsonElement e : state.abSets) {
                int config = e.getAsJsonObject().get("config_no").getAsInt(), cases = e.getAsJsonObject().get("cases").getAsInt();
                JsonObject entry = new JsonObject();
                entry.addProperty("config_no", config);
                entry.addProperty("case_id", state.abCases.computeIfAbsent(config + ":" + tempNo, k -> (int) (Math.abs(tempNo) % cases) + 1));
                list.add(entry);
            }
        }
        answer.addProperty("config_no", list.size() == 0 ? 0 : list.get(0).getAsJsonObject().get("config_no").getAsInt());
        answer.add("config_list", list);
        return answer;
    }

    /** Keeps the result (the app's score, sent as config_no) of the device's (temp_no) A/B case. */
    private static JsonObject abResult(Request request, ServerState state) {
        long tempNo = parseLong(request.string("temp_no"));
        if (tempNo == 0) return result(1, "temp_no is missing");
        synchronized (state) {
            state.abResults.add(new long[]{tempNo, request.integer("config_no", 0), request.integer("user_no", 0)});
        }
        return result(0, "");
    }

    private static long parseLong(String number) {
        try {
            return number == null ? 0 : Long.parseLong(number.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
