package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import static stubserver.Operations.result;

/**
 * Stand-in for the app's server: the power search (result pages and counts for the filter sent),
 * dibs (kept per member) and the likes list, from the members the server holds.
 */
final class SearchOperations {

    /** Profiles per result page; the app sends the number it already holds as profile_amount. */
    static final int PAGE_SIZE = 10;

    private SearchOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("search/result", SearchOperations::searchResult);
        byName.put("search/result_count", SearchOperations::resultCount);
        byName.put("search/dibs", SearchOperations::setDibs);
        byName.put("search/dibs_list", SearchOperations::dibsList);
        byName.put("search/dibs_count", SearchOperations::dibsCount);
        byName.put("search/like_list", SearchOperations::likeList);
        byName.put("search/likes_count", SearchOperations::likesCount);
    }

    /** One page (from profile_amount) of the other-sex members matching the filter, with total_amt. */
    private static JsonObject searchResult(Request request, ServerState state) {
        int viewer = request.integer("user_no", 0);
        synchronized (state) {
            if (state.member(viewer) == null) return result(1, "no such member");
            List<ServerState.Member> found = matching(request, state, viewer);
            int from = Math.max(0, request.integer("profile_amount", 0));
            JsonArray list = new JsonArray();
            for (int i = from; i < found.size() && i < from + PAGE_SIZE; i++) {
                list.add(profileRow(found.get(i), viewer, state));
            }
            JsonObject answer = result(0, "");
            answer.addProperty("total_amt", String.valueOf(found.size()));
            answer.add("list_data", list);
            return answer;
        }
    }

    /** How many members the filter finds (the form's live count). */
    private static JsonObject resultCount(Request request, ServerState state) {
        int viewer = request.integer("user_no", 0);
        synchronized (state) {
            if (state.member(viewer) == null) return result(1, "no such member");
            JsonObject answer = result(0, "");
            answer.addProperty("count", matching(request, state, viewer).size());
            return answer;
        }
    }

    /** Turns the viewer's dib on a member on (dibs 1) or off (0); answers the stored state and the viewer's dib count. */
    private static JsonObject setDibs(Request request, ServerState state) {
        int viewer = request.integer("user_no", 0);
        int partner = request.integer("partner_no", 0);
        synchronized (state) {
            if (state.member(viewer) == null || state.member(partner) == null) return result(1, "no such member");
            state.dibs.removeIf(d -> d.from == viewer && d.to == partner);
            if (request.integer("dibs", 0) == 1) state.dibs.add(new ServerState.Like(viewer, partner));
            JsonObject answer = result(0, "");
            answer.addProperty("dibs_on", dibbed(state, viewer, partner) ? 1 : 0);
            answer.addProperty("total_cnt", String.valueOf(dibCount(state, viewer)));
            return answer;
        }
    }

    /** One page (from profile_amount) of the members the viewer dibbed, latest first. */
    private static JsonObject dibsList(Request request, ServerState state) {
        int viewer = request.integer("user_no", 0);
        synchronized (state) {
            List<ServerState.Member> dibbed = new ArrayList<>();
            for (int i = state.dibs.size() - 1; i >= 0; i--) {
                ServerState.Like d = state.dibs.get(i);
                if (d.from == viewer && state.member(d.to) != null) dibbed.add(state.member(d.to));
            }
            return page(request, state, viewer, dibbed);
        }
    }

    private static JsonObject dibsCount(Request request, ServerState state) {
        synchronized (state) {
            JsonObject answer = result(0, "");
            answer.addProperty("total_cnt", String.valueOf(dibCount(state, request.integer("user_no", 0))));
            return answer;
        }
    }

    /** One page (from profile_amount) of the members who liked the viewer or whom the viewer liked, latest first. */
    private static JsonObject likeList(Request request, ServerState state) {
        int viewer = request.integer("user_no", 0);
        synchronized (state) {
            return page(request, state, viewer, likedWith(state, viewer));
        }
    }

    private static JsonObject likesCount(Request request, ServerState state) {
        synchronized (state) {
            JsonObject answer = result(0, "");
            answer.addProperty("total_cnt", String.valueOf(likedWith(state, request.integer("user_no", 0)).size()));
            return answer;
        }
    }

    private static JsonObject page(Request request, ServerState state, int viewer, List<ServerState.Member> members) {
        int from = Math.max(0, request.integer("profile_amount", 0));
        JsonArray list = new JsonArray();
        for (int i = from; i < members.size() && i < from + PAGE_SIZE; i++) {
            list.add(profileRow(members.get(i), viewer, state));
        }
        JsonObject answer = result(0, "");
        answer.addProperty("total_amt", String.valueOf(members.size()));
        answer.add("list_data", list);
        return answer;
    }

    private static List<ServerState.Member> likedWith(ServerState state, int viewer) {
        List<ServerState.Member> members = new ArrayList<>();
        for (int i = state.likes.size() - 1; i >= 0; i--) {
            ServerState.Like l = state.likes.get(i);
            int other = l.from == viewer ? l.to : l.to == viewer ? l.from : 0;
            ServerState.Member m = state.member(other);
            if (m != null && !members.contains(m)) members.add(m);
        }
        return members;
    }

    /**
     * The other-sex members the filter lets through, by member number. A bound of 0 (or below), an
     * empty list and -1 leave that condition out; selected_area lists area codes (first or sub-area).
     */
    private static List<ServerState.Member> matching(Request request, ServerState state, int viewer) {
        int sex = state.member(viewer).profile.get("sex").getAsInt();
        int ageFrom = request.integer("age_from", 0), ageTo = request.integer("age_to", 0);
        int heightFrom = request.integer("height_from", 0), heightTo = request.integer("height_to", 0);
        List<String> areas = codes(request.string("selected_area"));
        List<String> jobs = codes(request.string("job"));
        List<ServerState.Member> found = new ArrayList<>();
        for (ServerState.Member m : state.members.values()) {
            JsonObject p = m.profile;
            if (m.userNo == viewer || !p.has("sex") || p.get("sex").getAsInt() == sex) continue;
            int age = age(p);
            int height = p.has("height") ? p.get("height").getAsInt() : 0;
            if ((ageFrom > 0 && age < ageFrom) || (ageTo > 0 && age > ageTo)) continue;
            if ((heightFrom > 0 && height < heightFrom) || (heightTo > 0 && height > heightTo)) continue;
            if (!areas.isEmpty() && !areas.contains(text(p, "area_code1")) && !areas.contains(text(p, "sub_area_code1"))) continue;
            if (!jobs.isEmpty() && !jobs.contains(text(p, "job_code"))) continue;
            found.add(m);
        }
        found.sort((a, b) -> Integer.compare(a.userNo, b.userNo));
        return found;
    }

    private static JsonObject profileRow(ServerState.Member m, int viewer, ServerState state) {
        JsonObject p = m.profile;
        JsonObject row = new JsonObject();
        row.addProperty("user_no", m.userNo);
        row.addProperty("matching_type", 0);
        for (String field : new String[]{"name", "nickname", "birthday", "height", "job", "area_code1", "area_code2",
                "interview_1", "interview_2", "is_profile_public", "is_age_public"}) {
            if (p.has(field)) row.add(field, p.get(field).deepCopy());
        }
        row.addProperty("age", age(p));
        row.addProperty("f_join_state", p.has("join_state") ? p.get("join_state").getAsString() : "");
        row.addProperty("photo_url", m.photos.isEmpty() ? "" : m.photos.get(0));
        row.addProperty("photo_nos", m.photos.size());
        row.addProperty("dibs_on", dibbed(state, viewer, m.userNo) ? 1 : 0);
        return row;
    }

    private static boolean dibbed(ServerState state, int viewer, int partner) {
        return state.dibs.stream().anyMatch(d -> d.from == viewer && d.to == partner);
    }

    private static long dibCount(ServerState state, int viewer) {
        return state.dibs.stream().filter(d -> d.from == viewer).count();
    }

    private static int age(JsonObject p) {
        String birthday = text(p, "birthday");
        return birthday.isEmpty() ? 0 : Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
    }

    private static String text(JsonObject p, String field) {
        return p.has(field) && !p.get(field).isJsonNull() ? p.get(field).getAsString() : "";
    }

    private static List<String> codes(String list) {
        List<String> codes = new ArrayList<>();
        if (list == null) return codes;
        for (String code : list.split(",")) {
            if (!code.trim().isEmpty() && !code.trim().equals("-1")) codes.add(code.trim());
        }
        return codes;
    }
}
