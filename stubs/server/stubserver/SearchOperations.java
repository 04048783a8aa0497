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

    /** Rows per page of the dibs list (the app takes a total of up to 15 as one page). */
    static final int DIBS_PAGE_SIZE = 15;

    /** Days a like stays on the likes list's D-day count ("D-7" on the day it was made). */
    static final int LIKE_DAYS = 7;

    private SearchOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("search/result", SearchOperations::searchResult);
        byName.put("search/result_count", SearchOperations::resultCount);
        byName.put("search/initial_data", SearchOperations::initialData);
        byName.put("search/dibs", SearchOperations::setDibs);
        byName.put("search/dibs_list", SearchOperations::dibsList);
        byName.put("search/dibs_count", SearchOperations::dibsCount);
        byName.put("search/like_list", SearchOperations::likeList);
        byName.put("search/likes_count", SearchOperations::likesCount);
    }

    /**
     * One page (from profile_amount) of the other-sex members matching the filter, with total_amt,
     * in the order sort names (the app's sort_option_arr): 0 nearest to the viewer's sub-area, 1
     * latest access, 2 highest charm rate, 3 newest member; then by member number.
     */
    private static JsonObject searchResult(Request request, ServerState state) {
        int viewer = request.integer("user_no", 0);
        synchronized (state) {
            if (state.member(viewer) == null) return result(1, "no such member");
            List<ServerState.Member> found = matching(request, state, viewer);
            JsonObject me = state.member(viewer).profile;
            switch (request.integer("sort", 0)) {
                case 0: found.sort(java.util.Comparator.comparingDouble(m -> km(state, number(me, "sub_area_code1"), m.profile))); break;
                case 1: found.sort(java.util.Comparator.comparing((ServerState.Member m) -> state.lastAccess.getOrDefault(m.userNo, "")).reversed()); break;
                case 2: found.sort(java.util.Comparator.comparingDouble(m -> -HomeOperations.averageRate(state, m))); break;
                case 3: found.sort(java.util.Comparator.comparingInt(m -> -m.userNo)); break;
                default: break;
            }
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

    /**
     * The form's start: the viewer's sub-areas the distances are counted from (the second empty
     * when there is none) and the distances offered.
     */
    private static JsonObject initialData(Request request, ServerState state) {
        int viewer = request.integer("user_no", 0);
        synchronized (state) {
            if (state.member(viewer) == null) return result(1, "no such member");
            JsonObject me = state.member(viewer).profile, answer = result(0, "");
            answer.addProperty("area1_title", subAreaName(state, number(me, "sub_area_code1"), text(me, "sub_area")));
            answer.addProperty("area2_title", subAreaName(state, number(me, "sub_area_code2"), ""));
            JsonObject options = new JsonObject();
            JsonArray distance = new JsonArray();
            for (int km : DISTANCES) distance.add(km);
            options.add("distance", distance);
            answer.add("options", options);
            return answer;
        }
    }

    private static String subAreaName(ServerState state, int code, String otherwise) {
        for (com.google.gson.JsonElement a : state.areas) {
            for (com.google.gson.JsonElement sub : a.getAsJsonObject().getAsJsonArray("subs")) {
                if (sub.getAsJsonObject().get("no").getAsInt() == code) return sub.getAsJsonObject().get("name").getAsString();
            }
        }
        return otherwise;
    }

    /** How many members the filter finds (the form's live count), and per option of each choice how many it would find with that option. */
    private static JsonObject resultCount(Request request, ServerState state) {
        int viewer = request.integer("user_no", 0);
        synchronized (state) {
            if (state.member(viewer) == null) return result(1, "no such member");
            JsonObject answer = result(0, "");
            answer.addProperty("count", matching(request, state, viewer).size());
            for (int row = 1; row <= 2; row++) {
                JsonArray km = new JsonArray();
                for (int distance : DISTANCES) km.add(matching(request, state, viewer, "km_from_subarea" + row, String.valueOf(distance)).size());
                answer.add("km_from_sub_area_" + row, km);
            }
            JsonArray areas = new JsonArray();
            areas.add(matching(request, state, viewer, "selected_area", "").size());
            for (int i = 0; i < AREA_NAMES.length; i++) areas.add(matching(request, state, viewer, "selected_area", String.valueOf((char) ('a' + i))).size());
            answer.add("area", areas);
            for (Object[] option : OPTIONS) {
                JsonArray counts = new JsonArray();
                for (int i = 0; i < ((int[][]) option[2]).length; i++) counts.add(matching(request, state, viewer, (String) option[0], String.valueOf(i)).size());
                answer.add((String) option[3], counts);
            }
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

    /** One page (from profile_amount) of the members the viewer dibbed, latest first (not those the viewer sent 좋아요!). */
    private static JsonObject dibsList(Request request, ServerState state) {
        int viewer = request.integer("user_no", 0);
        synchronized (state) {
            List<ServerState.Member> dibbed = new ArrayList<>();
            for (int i = state.dibs.size() - 1; i >= 0; i--) {
                ServerState.Like d = state.dibs.get(i);
                if (d.from == viewer && state.member(d.to) != null && !state.liked(viewer, d.to)) dibbed.add(state.member(d.to));
            }
            return page(request, state, viewer, dibbed, DIBS_PAGE_SIZE);
        }
    }

    private static JsonObject dibsCount(Request request, ServerState state) {
        synchronized (state) {
            JsonObject answer = result(0, "");
            answer.addProperty("total_cnt", String.valueOf(dibCount(state, request.integer("user_no", 0))));
            return answer;
        }
    }

    /**
     * One page (from profile_amount) of the members who liked the viewer or whom the viewer liked,
     * latest like first, each with the like's date, its D-day, and for a like both ways
     * (like_state 1) the partner's phone and their match.
     */
    private static JsonObject likeList(Request request, ServerState state) {
        int viewer = request.integer("user_no", 0);
        synchronized (state) {
            List<ServerState.Member> members = likedWith(state, viewer);
            JsonObject answer = page(request, state, viewer, members, PAGE_SIZE);
            for (com.google.gson.JsonElement e : answer.getAsJsonArray("list_data")) {
                JsonObject row = e.getAsJsonObject();
                int other = row.get("user_no").getAsInt();
                String date = likeDate(state, viewer, other);
                long days = java.time.temporal.ChronoUnit.DAYS.between(LocalDate.parse(date), LocalDate.now());
                row.addProperty("like_date", date);
                row.addProperty("d_day", "D-" + (LIKE_DAYS - days));
                boolean both = state.liked(viewer, other) && state.liked(other, viewer);
                row.addProperty("like_state", both ? 1 : 0);
                if (both) {
                    row.addProperty("contact_type", 1);
                    row.addProperty("contact_value", text(state.member(other).profile, "phone"));
                    ServerState.Match match = state.match(viewer, other);
                    if (match != null) row.addProperty("match_no", match.matchNo);
                }
            }
            return answer;
        }
    }

    private static JsonObject likesCount(Request request, ServerState state) {
        synchronized (state) {
            JsonObject answer = result(0, "");
            answer.addProperty("total_cnt", String.valueOf(likedWith(state, request.integer("user_no", 0)).size()));
            return answer;
        }
    }

    private static JsonObject page(Request request, ServerState state, int viewer, List<ServerState.Member> members, int size) {
        int from = Math.max(0, request.integer("profile_amount", 0));
        JsonArray list = new JsonArray();
        for (int i = from; i < members.size() && i < from + size; i++) {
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
        members.sort((a, b) -> likeDate(state, viewer, b.userNo).compareTo(likeDate(state, viewer, a.userNo)));
        return members;
    }

    /** The day of the latest like between the two members (either way). */
    private static String likeDate(ServerState state, int viewer, int other) {
        String date = "";
        for (ServerState.Like l : state.likes) {
            if (((l.from == viewer && l.to == other) || (l.from == other && l.to == viewer)) && l.date.compareTo(date) > 0) date = l.date;
        }
        return date;
    }

    /**
     * The approved (join_state 2) other-sex members the filter lets through (not those the viewer
     * sent 좋아요!, which leave the results), by member number. A bound of 0 (or below), an
     * empty choice and -1 leave that condition out. The form sends each list of choices as the
     * options' positions run together ("02"), areas as letters (a = 서울 ... in AREA_NAMES' order),
     * and distances in km from the viewer's first or second sub-area. One field can be given
     * another value (override) for the per-option counts.
     */
    private static List<ServerState.Member> matching(Request request, ServerState state, int viewer, String... override) {
        Map<String, String> sent = new java.util.HashMap<>(request.fields);
        for (int i = 0; i + 1 < override.length; i += 2) sent.put(override[i], override[i + 1]);
        JsonObject me = state.member(viewer).profile;
        int sex = me.get("sex").getAsInt();
        List<ServerState.Member> found = new ArrayList<>();
        for (ServerState.Member m : state.members.values()) {
            JsonObject p = m.profile;
            if (m.userNo == viewer || !p.has("sex") || p.get("sex").getAsInt() == sex || p.get("join_state").getAsInt() != 2
                    || state.liked(viewer, m.userNo)) continue;
            if (!within(sent, "age_from", "age_to", age(p)) || !within(sent, "height_from", "height_to", number(p, "height"))
                    || !within(sent, "weight_from", "weight_to", number(p, "weight"))) continue;
            if (!near(sent.get("km_from_subarea1"), state, me, "sub_area_code1", p) || !near(sent.get("km_from_subarea2"), state, me, "sub_area_code2", p)) continue;
            String areas = sent.getOrDefault("selected_area", "");
            if (!areas.isEmpty() && !areas.equals("-1") && !areas.contains(areaLetter(state, p))) continue;
            boolean passes = true;
            for (Object[] option : OPTIONS) {
                String chosen = sent.getOrDefault((String) option[0], "");
                if (chosen.isEmpty() || chosen.equals("-1")) continue;
                boolean any = false;
                for (char c : chosen.toCharArray()) {
                    int[][] codes = (int[][]) option[2];
                    int at = c - '0';
                    if (at >= 0 && at < codes.length && takes(codes[at], (String) option[1], p)) any = true;
                }
                passes &= any;
            }
            if (passes) found.add(m);
        }
        found.sort((a, b) -> Integer.compare(a.userNo, b.userNo));
        return found;
    }

    /** The form's areas in its letters' order (a, b, c ...). */
    static final String[] AREA_NAMES = {"서울", "경기", "인천", "부산", "대구", "울산", "대전", "광주", "세종", "충북", "충남",
            "경북", "경남", "전북", "전남", "강원", "제주"};

    /** Distances the form offers around a sub-area (km). */
    static final int[] DISTANCES = {15, 20, 30, 40, 50};

    /**
     * The form's option lists: the field it sends, the profile field, per option (position) the
     * profile codes it takes in, and the count's key in search/result_count. checked: 1 if the
     * viewer opened the profile; the server keeps no record of that, so it is 0 for everyone.
     */
    static final Object[][] OPTIONS = {
            {"marriage", "marriage2", new int[][]{{0}, {1}}, "marriage"},
            {"blood_types", "blood_type", new int[][]{{0}, {1}, {2}, {3}}, "blood_type"},
            {"smoke", "smoke", new int[][]{{0, 2}, {1}}, "smoke"},
            {"drink_count", "drinking_count", new int[][]{{0}, {1}, {2}, {3}, {4}}, "drinking_count"},
            {"drink_amount", "drinking_amount", new int[][]{{0}, {1}, {2}, {3}, {4}, {4}}, "drinking_amount"},
            {"education", "academic_ability", new int[][]{{0}, {1}, {2}, {3}, {4}}, "academic_ability"},
            {"job", "job_code", new int[][]{{11}, {1, 4, 5, 6, 7}, {3}, {2}, {8, 9}, {10, 12}}, "job"},
            {"salary", "annual_income", new int[][]{{2, 3, 4, 5, 6, 7}, {3, 4, 5, 6, 7}, {4, 5, 6, 7}, {5, 6, 7}, {6, 7}, {6, 7}}, "salary"},
            {"religion", "religion", new int[][]{{1}, {2}, {3}, {4}, {0}}, "religion"},
            {"checked", "", new int[][]{{1}, {0}}, "checked"},
    };

    private static boolean takes(int[] codes, String field, JsonObject p) {
        int value = field.isEmpty() ? 0 : number(p, field);
        for (int code : codes) if (value == code) return true;
        return false;
    }

    private static boolean within(Map<String, String> sent, String from, String to, int value) {
        int low = integer(sent.get(from)), high = integer(sent.get(to));
        return !(low > 0 && value < low) && !(high > 0 && value > high);
    }

    /** Whether the member's sub-area lies within the km sent of the viewer's sub-area (no km: yes). */
    private static boolean near(String km, ServerState state, JsonObject me, String mySubArea, JsonObject p) {
        int limit = integer(km);
        return limit <= 0 || km(state, number(me, mySubArea), p) <= limit;
    }

    /** The km from the sub-area to the member's sub-area (an unknown position: infinitely far). */
    private static double km(ServerState state, int subArea, JsonObject p) {
        double[] from = state.subAreaPositions.get(subArea), to = state.subAreaPositions.get(number(p, "sub_area_code1"));
        if (from == null || to == null) return Double.MAX_VALUE;
        double dLat = Math.toRadians(to[0] - from[0]), dLng = Math.toRadians(to[1] - from[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }

    /** The form's letter of the member's area (by the server's area list, else the profile's area name). */
    private static String areaLetter(ServerState state, JsonObject p) {
        String name = text(p, "area");
        for (com.google.gson.JsonElement a : state.areas) {
            if (a.getAsJsonObject().get("no").getAsInt() == number(p, "area_code1")) name = a.getAsJsonObject().get("name").getAsString();
        }
        int at = java.util.Arrays.asList(AREA_NAMES).indexOf(name);
        return at < 0 ? "?" : String.valueOf((char) ('a' + at));
    }

    private static int integer(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int number(JsonObject p, String field) {
        return p.has(field) && p.get(field).isJsonPrimitive() ? integer(p.get(field).getAsString()) : 0;
    }

    private static JsonObject profileRow(ServerState.Member m, int viewer, ServerState state) {
        JsonObject p = m.profile;
        JsonObject row = new JsonObject();
        row.addProperty("user_no", m.userNo);
        row.addProperty("matching_type", 0);
        for (String field : new String[]{"name", "nickname", "birthday", "height", "job", "area_code1", "area_code2",
                "is_profile_public", "is_age_public"}) {
            if (p.has(field)) row.add(field, p.get(field).deepCopy());
        }
        state.addCardLines(row, p);
        row.addProperty("age", age(p));
        row.addProperty("f_join_state", p.has("join_state") ? p.get("join_state").getAsString() : "");
        row.addProperty("photo_url", m.photos.isEmpty() ? "" : state.url(m.photos.get(0)));
        row.addProperty("photo_nos", m.photos.size());
        row.addProperty("dibs_on", dibbed(state, viewer, m.userNo) ? 1 : 0);
        return row;
    }

    private static boolean dibbed(ServerState state, int viewer, int partner) {
        return state.dibs.stream().anyMatch(d -> d.from == viewer && d.to == partner);
    }

    private static long dibCount(ServerState state, int viewer) {
        return state.dibs.stream().filter(d -> d.from == viewer && !state.liked(viewer, d.to)).count();
    }

    private static int age(JsonObject p) {
        String birthday = text(p, "birthday");
        return birthday.isEmpty() ? 0 : Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
    }

    private static String text(JsonObject p, String field) {
        return p.has(field) && !p.get(field).isJsonNull() ? p.get(field).getAsString() : "";
    }
}
