package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * The store's operations: the item list, the member's hearts and owned items, buying an item with
 * hearts, and granting a store (Play) purchase the app reports. Hearts and items are the state's.
 */
final class StoreOperations {

    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private StoreOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("store/getItems_v7", StoreOperations::items);
        byName.put("getMyProfile", StoreOperations::myProfile);
        byName.put("getUserItems", StoreOperations::userItems);
        byName.put("checkBuyable_v2", StoreOperations::checkBuyable);
        byName.put("store/buy_item_v4", StoreOperations::buyItem);
        byName.put("verifyPurchase", StoreOperations::verifyPurchase);
        byName.put("getHeartHistory", StoreOperations::heartHistory);
    }

    /** The store's items; "owned" marks those the member holds today. */
    private static JsonObject items(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        JsonObject answer = Operations.result(0, "");
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (JsonElement e : state.storeItems) {
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("owned", member != null && owns(member, item.get("sku").getAsString()));
                list.add(item);
            }
        }
        answer.addProperty("list_count", list.size());
        answer.add("list_data", list);
        answer.addProperty("show_footer", false);
        return answer;
    }

    /**
     * The member's heart balance (star level 0: no star benefit), photos (photo_cnt, photo [{p_no,
     * url}], full urls) and, once photos are up for approval, photo_reg_date.
     */
    private static JsonObject myProfile(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = Operations.result(0, "");
        synchronized (state) {
            answer.addProperty("heart_cnt", member.hearts);
            JsonArray photos = new JsonArray();
            for (int i = 0; i < member.photos.size(); i++) {
                JsonObject photo = new JsonObject();
                photo.addProperty("p_no", String.valueOf(i + 1));
                photo.addProperty("url", state.baseUrl + member.photos.get(i));
                photos.add(photo);
            }
            answer.addProperty("photo_cnt", photos.size());
            answer.add("photo", photos);
            if (member.profile.has("photo_reg_date")) answer.add("photo_reg_date", member.profile.get("photo_reg_date"));
        }
        answer.addProperty("star_level", 0);
        return answer;
    }

    /** The member's owned items with their last day, as the app's getUserItems reader takes them. */
    private static JsonObject userItems(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = Operations.result(0, "");
        JsonArray items = new JsonArray();
        String today = LocalDate.now().toString();
        synchronized (state) {
            member.items.forEach((sku, lastDay) -> {
                JsonObject item = new JsonObject();
                item.addProperty("item_sku", sku);
                item.addProperty("is_valid", lastDay.compareTo(today) >= 0 ? 1 : 0);
                item.addProperty("buy_date", "");
                item.addProperty("expiration_date", lastDay + " 23:59:59");
                items.add(item);
            });
        }
        answer.add("own_items", items);
        answer.addProperty("own_item_cnt", items.size());
        return answer;
    }

    /** Whether item_sku can be bought; an item held today is extended, which the member confirms. */
    private static JsonObject checkBuyable(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        JsonObject item = storeItem(state, request.string("item_sku"));
        JsonObject answer = Operations.result(0, "");
        if (member == null || item == null) {
            answer.addProperty("available", false);
            answer.addProperty("message", "구매할 수 없는 아이템입니다.");
            return answer;
        }
        boolean extend = owns(member, item.get("sku").getAsString());
        answer.addProperty("available", true);
        answer.addProperty("extend_exp_date", extend);
        if (extend) answer.addProperty("message", "이미 보유한 아이템입니다. 기간을 연장할까요?");
        return answer;
    }

    /** Buys sku with buyer_no's hearts: 4 when the balance is short, else the item's new period. */
    private static JsonObject buyItem(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("buyer_no", 0));
        JsonObject item = storeItem(state, request.string("sku"));
        if (member == null || item == null) return Operations.result(1, "구매할 수 없는 아이템입니다.");
        synchronized (state) {
            int price = item.get("buy_heart_cnt").getAsInt();
            if (member.hearts < price) return Operations.result(4, "하트가 부족합니다.");
            member.hearts -= price;
            record(state, member, 0, item.get("name").getAsString(), price);
            JsonObject answer = grant(member, item);
            answer.addProperty("heart_current", member.hearts);
            return answer;
        }
    }

    /**
     * A store purchase the app reports (is_buy_with_heart -1): a known sku and a token not granted
     * before; a heart pack adds its hearts, an item its period. 1 = granted.
     */
    private static JsonObject verifyPurchase(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        JsonObject item = storeItem(state, request.string("sku"));
        String token = request.string("token");
        if (member == null || item == null || token == null || token.isEmpty()) return Operations.result(2, "확인할 수 없는 결제입니다.");
        synchronized (state) {
            if (!state.grantedPurchaseTokens.add(token)) return Operations.result(3, "이미 처리된 결제입니다.");
            if (item.get("type").getAsInt() == 1) {
                member.hearts += item.get("buy_heart_cnt").getAsInt() + item.get("bonus_heart_cnt").getAsInt();
                record(state, member, 2, item.get("name").getAsString(), item.get("buy_heart_cnt").getAsInt() + item.get("bonus_heart_cnt").getAsInt());
                JsonObject answer = Operations.result(1, "");
                answer.addProperty("heart_cnt", member.hearts);
                return answer;
            }
            JsonObject answer = grant(member, item);
            answer.addProperty("result_value", 1);
            return answer;
        }
    }

    /** Adds the item's days to the member's period (from today, or from its last day if held). */
    private static JsonObject grant(ServerState.Member member, JsonObject item) {
        String sku = item.get("sku").getAsString();
        LocalDate today = LocalDate.now();
        String held = member.items.get(sku);
        LocalDate from = held != null && held.compareTo(today.toString()) >= 0 ? LocalDate.parse(held) : today.minusDays(1);
        LocalDate lastDay = from.plusDays(item.get("days").getAsInt());
        member.items.put(sku, lastDay.toString());
        JsonObject answer = Operations.result(0, "");
        answer.addProperty("buy_date", LocalDateTime.now().format(DATE_TIME));
        answer.addProperty("expiration_date", lastDay + " 23:59:59");
        return answer;
    }

    /**
     * The member's heart history, newest first, filtered by type (-1 all, 0 use, 1 save, 2 buy),
     * get_cnt rows from start_idx; none at all answers 1001 with the filter's message.
     */
    private static JsonObject heartHistory(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        int type = request.integer("type", -1);
        int start = request.integer("start_idx", 0);
        int count = request.integer("get_cnt", 30);
        JsonArray rows = new JsonArray();
        synchronized (state) {
            List<JsonObject> mine = new ArrayList<>();
            for (JsonObject h : state.heartHistory) {
                if (h.get("user_no").getAsInt() == userNo && (type < 0 || h.get("type").getAsInt() == type)) mine.add(0, h);
            }
            if (mine.isEmpty()) {
                String[] kinds = {"사용", "적립", "구매"};
                return Operations.result(1001, "하트 " + (type < 0 || type > 2 ? "전체" : kinds[type]) + " 내역이 없습니다.");
            }
            for (int i = start; i < mine.size() && i < start + count; i++) {
                JsonObject h = mine.get(i);
                JsonObject row = new JsonObject();
                row.addProperty("type", String.valueOf(h.get("type").getAsInt()));
                row.addProperty("use_type", h.get("type").getAsInt() == 0 ? "1" : "0");
                row.addProperty("save_type", h.get("type").getAsInt() == 1 ? "1" : "0");
                row.addProperty("save_title", h.get("title").getAsString());
                row.addProperty("title", h.get("title").getAsString());
                row.addProperty("buy_type", h.get("type").getAsInt() == 2 ? "1" : "0");
                row.addProperty("heart_cnt", String.valueOf(h.get("heart_cnt").getAsInt()));
                row.addProperty("date", h.get("date").getAsString());
                rows.add(row);
            }
        }
        JsonObject answer = Operations.result(0, "");
        answer.add("history_list", rows);
        return answer;
    }

    /** Adds a heart history row for the member, dated now. */
    private static void record(ServerState state, ServerState.Member member, int type, String title, int hearts) {
        JsonObject row = new JsonObject();
        row.addProperty("user_no", member.userNo);
        row.addProperty("type", type);
        row.addProperty("title", title);
        row.addProperty("heart_cnt", hearts);
        row.addProperty("date", LocalDateTime.now().format(DATE_TIME));
        state.heartHistory.add(row);
    }

    private static boolean owns(ServerState.Member member, String sku) {
        String lastDay = member.items.get(sku);
        return lastDay != null && lastDay.compareTo(LocalDate.now().toString()) >= 0;
    }

    private static JsonObject storeItem(ServerState state, String sku) {
        synchronized (state) {
            for (JsonElement e : state.storeItems) {
                if (e.getAsJsonObject().get("sku").getAsString().equals(sku)) return e.getAsJsonObject();
            }
        }
        return null;
    }
}
