package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.function.BiFunction;

import static stubserver.Operations.result;

/**
 * Stand-in for the app's server: the ideal-type operations (the member's conditions, their save,
 * the item that lets a member edit them, the priority of the set conditions) and the rule by which
 * the ideal type filters the member's cards. Conditions are kept in the member's profile under
 * ideal_type_*; the priority under ideal_type_priority ("k-k-", keys = condition rows 0..12).
 */
final class IdealTypeOperations {

    /** The condition rows in the app's order; a key is the index. */
    private static final String[] CONDITIONS = {"결혼 여부", "나이", "키", "체중", "체형", "혈액형", "흡연", "음주 빈도",
            "주량", "학력", "직업", "연봉", "종교"};
    /** The save's list fields (comma flags, slot 0 = no matter) and single values, by condition row. */
    private static final String[] FIELDS = {"marriage", "age", "height", "weight", "body", "blood", "smoke",
            "drinking_count", "drinking_amount", "academic_ability", "job", "annual_income", "religion"};

    private IdealTypeOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("getIdealTypeInfo", IdealTypeOperations::idealTypeInfo);
        byName.put("checkIfUserHasItems", IdealTypeOperations::hasItem);
        byName.put("modifyIdealTypeInfo", IdealTypeOperations::modify);
        byName.put("getIdealTypePrioritySet", IdealTypeOperations::prioritySet);
        byName.put("setIdealTypePriority", IdealTypeOperations::setPriority);
    }

    /** The member's ideal-type fields (ideal_type_*). */
    private static JsonObject idealTypeInfo(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = result(0, "");
        synchronized (state) {
            member.profile.entrySet().stream().filter(e -> e.getKey().startsWith("ideal_type_"))
                    .forEach(e -> answer.add(e.getKey(), e.getValue().deepCopy()));
        }
        return answer;
    }

    /** available: the member holds item_sku until today or later; else a message on how to get it. */
    private static JsonObject hasItem(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        String lastDay;
        synchronized (state) {
            lastDay = member.items.get(request.string("item_sku"));
        }
        boolean available = lastDay != null && lastDay.compareTo(LocalDate.now().toString()) >= 0;
        JsonObject answer = result(0, "");
        answer.addProperty("available", available);
        answer.addProperty("message", available ? "" : "이용권이 필요한 기능입니다. 스토어에서 이용권을 구매하시겠습니까?");
        return answer;
    }

    /**
     * Saves every condition (the age options older/same/younger also as the member's is_*_check,
     * which the app reads as the same choice); 100: more than six conditions set.
     */
    private static JsonObject modify(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject saved = new JsonObject();
        saved.addProperty("ideal_type_marriage", request.integer("marriage", 0));
        saved.addProperty("ideal_type_age", request.string("age"));
        String[] age = request.string("age").split(",");
        String[] checks = {"is_older_check", "is_same_age_check", "is_younger_check"};
        for (int i = 0; i < checks.length && i < age.length; i++) saved.addProperty(checks[i], "1".equals(age[i]));
        for (String bound : new String[]{"min_age1", "min_age2", "max_age1", "max_age2", "min_height", "max_height",
                "min_weight", "max_weight", "smoke", "annual_income"}) {
            saved.addProperty("ideal_type_" + bound, request.integer(bound, 0));
        }
        for (String list : new String[]{"body", "blood", "drinking_count", "drinking_amount", "academic_ability", "job", "religion"}) {
            saved.addProperty("ideal_type_" + list, request.string(list));
        }
        if (setConditions(saved).size() > 6) return result(100, "이상형 조건은 최대 6개까지 설정할 수 있어요.");
        synchronized (state) {
            saved.entrySet().forEach(e -> member.profile.add(e.getKey(), e.getValue()));
            // A condition no longer set leaves the priority.
            String priority = "";
            for (String key : priority(member.profile).split("-")) {
                if (!key.isEmpty() && setConditions(member.profile).contains(Integer.parseInt(key))) priority += key + "-";
            }
            member.profile.addProperty("ideal_type_priority", priority);
        }
        return result(0, "이상형 설정이 저장되었습니다.");
    }

    /** ideal_type_list: the set conditions {key, title}; priority_set: the ranked ones in order. */
    private static JsonObject prioritySet(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonArray all = new JsonArray(), ranked = new JsonArray();
        synchronized (state) {
            for (int key : setConditions(member.profile)) all.add(condition(key));
            for (String key : priority(member.profile).split("-")) if (!key.isEmpty()) ranked.add(condition(Integer.parseInt(key)));
        }
        JsonObject answer = result(0, "");
        answer.add("ideal_type_list", all);
        answer.add("priority_set", ranked);
        return answer;
    }

    /** Keeps priority_set ("k-k-") of the keys that are set conditions, each once. */
    private static JsonObject setPriority(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        String priority = "";
        synchronized (state) {
            java.util.List<Integer> set = setConditions(member.profile);
            for (String key : request.string("priority_set").split("-")) {
                if (key.isEmpty() || !set.contains(Integer.parseInt(key)) || priority.contains(key + "-")) continue;
                priority += key + "-";
            }
            member.profile.addProperty("ideal_type_priority", priority);
        }
        return result(0, "");
    }

    /**
     * The home's ideal-type item texts (ideal_type_item_text_1..4) for a member holding the item
     * (ideal_type_setting_30_day): its last day, whether the filter is on (a condition set), and
     * the button (ranking the conditions when they are set and not yet ranked; priority_set).
     */
    static void addItemTexts(JsonObject answer, ServerState.Member member) {
        String lastDay = member.items.get("ideal_type_setting_30_day");
        if (lastDay == null || lastDay.compareTo(LocalDate.now().toString()) < 0) return;
        boolean on = !setConditions(member.profile).isEmpty(), ranked = !priority(member.profile).isEmpty();
        LocalDate end = LocalDate.parse(lastDay);
        answer.addProperty("ideal_type_item_text_1", "이상형 설정 이용권 " + end.getMonthValue() + "/" + end.getDayOfMonth() + "까지");
        answer.addProperty("ideal_type_item_text_2", on ? "이상형 필터 ON 상태" : "이상형 필터 OFF 상태");
        answer.addProperty("ideal_type_item_text_3", on ? "설정한 이상형 조건에 맞는 회원만 소개해 드려요." : "이상형 조건을 설정하면 맞는 회원만 소개해 드려요.");
        JsonArray bold = new JsonArray();
        bold.add("이상형 조건");
        answer.add("ideal_type_item_text_3_bold_arr", bold);
        answer.addProperty("ideal_type_item_text_4", on && !ranked ? "우선순위 정하기" : "이상형 설정하기");
        answer.addProperty("priority_set", ranked);
    }

    /**
     * Whether the member fits the viewer's ideal type: within the height and weight ranges where
     * they are set (both ends 0 = no matter), and of a chosen blood type where one is chosen.
     */
    static boolean fits(ServerState.Member viewer, ServerState.Member member) {
        JsonObject ideal = viewer.profile, p = member.profile;
        // A member mid-sign-up holds "" (not chosen) for height and weight.
        int height = p.has("height") && p.get("height").getAsString().matches("-?\\d+") ? p.get("height").getAsInt() : 0;
        int weight = p.has("weight") && p.get("weight").getAsString().matches("-?\\d+") ? p.get("weight").getAsInt() : 0;
        if (!within(height, number(ideal, "ideal_type_min_height"), number(ideal, "ideal_type_max_height"))) return false;
        if (!within(weight, number(ideal, "ideal_type_min_weight"), number(ideal, "ideal_type_max_weight"))) return false;
        String[] blood = ideal.has("ideal_type_blood") ? ideal.get("ideal_type_blood").getAsString().split(",") : new String[]{"1"};
        int bloodType = p.has("blood_type") ? p.get("blood_type").getAsInt() : 0;
        return "1".equals(blood[0]) || (bloodType >= 0 && bloodType + 1 < blood.length && "1".equals(blood[bloodType + 1]));
    }

    private static boolean within(int value, int min, int max) {
        return (min == 0 && max == 0) || (value >= min && value <= max);
    }

    /** The condition rows that are set (not "no matter"), in row order. */
    private static java.util.List<Integer> setConditions(JsonObject ideal) {
        java.util.List<Integer> set = new java.util.ArrayList<>();
        for (int key = 0; key < FIELDS.length; key++) {
            String field = FIELDS[key];
            boolean isSet;
            if (key == 1) isSet = number(ideal, "ideal_type_min_age1") != 0 || number(ideal, "ideal_type_min_age2") != 0;
            else if (key == 2 || key == 3) isSet = number(ideal, "ideal_type_min_" + field) != 0 || number(ideal, "ideal_type_max_" + field) != 0;
            else if (key == 0 || key == 6 || key == 11) isSet = number(ideal, "ideal_type_" + field) != 0;
            else isSet = ideal.has("ideal_type_" + field) && ideal.get("ideal_type_" + field).getAsString().matches("0,.*1.*");
            if (isSet) set.add(key);
        }
        return set;
    }

    private static JsonObject condition(int key) {
        JsonObject condition = new JsonObject();
        condition.addProperty("key", key);
        condition.addProperty("title", CONDITIONS[key]);
        return condition;
    }

    private static String priority(JsonObject profile) {
        return profile.has("ideal_type_priority") ? profile.get("ideal_type_priority").getAsString() : "";
    }

    private static int number(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsInt() : 0;
    }
}
