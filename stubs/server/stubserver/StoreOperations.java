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
        byName.put("store/getHeartActionList_v5", StoreOperations::heartActions);
        byName.put("updateUserHeartCnt", StoreOperations::rewardHeartAction);
        byName.put("review/getWordPleaseReview_v4", StoreOperations::reviewPopups);
        byName.put("compareLikeOnce30_v2", StoreOperations::compareLikeOnce);
        byName.put("getLimitedOfferTimer_v2", StoreOperations::limitedOfferTimer);
        byName.put("getLimitedOfferOptions_v2", StoreOperations::limitedOfferOptions);
        byName.put("item_exp/exp_popup", StoreOperations::itemExpirePopup);
        byName.put("star/star_benefit", StoreOperations::starBenefit);
        byName.put("loadTodaySomeProducts", (request, state) -> options(request, state, "today_some"));
        byName.put("loadCharmPointTopProducts", (request, state) -> options(request, state, "charm_point_top"));
        byName.put("loadPowerSearchProducts", (request, state) -> options(request, state, "power_search"));
        byName.put("store/paid_amount", StoreOperations::paidAmount);
        byName.put("added_area/event_for_20s", StoreOperations::eventFor20s);
    }

    /**
     * The store's items sold to the member (see sellsTo); "owned" marks those the member holds
     * today, a heart pack (type 1) has its price_per_heart (won; other items show none), and
     * show_footer (the same price per heart in every pack) tells whether the packs all price a
     * heart alike.
     */
    private static JsonObject items(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        JsonObject answer = Operations.result(0, "");
        JsonArray list = new JsonArray();
        java.util.Set<Integer> perHeart = new java.util.HashSet<>();
        synchronized (state) {
            for (JsonElement e : state.storeItems) {
                if (!sellsTo(state, e.getAsJsonObject().get("sku").getAsString(), member)) continue;
                JsonObject item = e.getAsJsonObject().deepCopy();
                item.addProperty("owned", member != null && owns(member, item.get("sku").getAsString()));
                if (item.get("type").getAsInt() == 1) {
                    int price = item.get("price").getAsInt() / (item.get("buy_heart_cnt").getAsInt() + item.get("bonus_heart_cnt").getAsInt());
                    item.addProperty("price_per_heart", price);
                    perHeart.add(price);
                } else {
                    item.addProperty("show_price_per_heart", false);
                }
                list.add(item);
            }
        }
        answer.addProperty("list_count", list.size());
        answer.add("list_data", list);
        answer.addProperty("show_footer", perHeart.size() == 1);
        return answer;
    }

    /**
     * The options of an item sold in amounts (the skus starting with prefix, in store order): each
     * with its sku, title, description, price, hearts (hearts_to_buy at the first option's rate,
     * hearts_to_buy_discounted its own), discount_rate against that rate and price_per_partner
     * (won per member or, for power search, per month).
     */
    private static JsonObject options(Request request, ServerState state, String prefix) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        JsonArray list = new JsonArray();
        synchronized (state) {
            double heartsPerUnit = 0;
            for (JsonElement e : state.storeItems) {
                JsonObject item = e.getAsJsonObject();
                String sku = item.get("sku").getAsString();
                if (!sku.startsWith(prefix) || !sellsTo(state, sku, member)) continue;
                java.util.regex.Matcher amount = java.util.regex.Pattern.compile("_x_(\\d+)$|_(\\d+)_day$").matcher(itemOf(sku));
                int units = !amount.find() ? 1 : amount.group(1) != null ? Integer.parseInt(amount.group(1)) : Integer.parseInt(amount.group(2)) / 30;
                int hearts = item.get("buy_heart_cnt").getAsInt(), price = item.get("price").getAsInt();
                if (heartsPerUnit == 0) heartsPerUnit = (double) hearts / units;
                int full = (int) Math.round(heartsPerUnit * units);
                JsonObject option = new JsonObject();
                option.addProperty("sku", sku);
                option.add("title", item.get("name"));
                option.add("description", item.get("description"));
                option.addProperty("price", String.format("%,d원", price));
                option.addProperty("hearts_to_buy", full);
                option.addProperty("hearts_to_buy_discounted", hearts);
                option.addProperty("discount_rate", hearts < full ? Math.round(100.0 * (full - hearts) / full) + "% 할인" : "");
                option.addProperty("price_per_partner", String.format("%,d", price / units));
                list.add(option);
            }
        }
        JsonObject answer = Operations.result(0, "");
        answer.add("list_data", list);
        return answer;
    }

    /**
     * The store's header: the member's paid amount (show_header once the member has paid), the
     * couples the service has made and what was paid per couple (paid_per_couple_below once
     * there is a couple), else the payment policy; star_level, and review_available for a member
     * in a couple.
     */
    private static JsonObject paidAmount(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = Operations.result(0, "");
        synchronized (state) {
            int paid = state.paid.getOrDefault(member.userNo, 0), couples = state.matches.size();
            int allPaid = state.paid.values().stream().mapToInt(Integer::intValue).sum();
            answer.addProperty("show_header", paid > 0);
            answer.addProperty("paid_per_couple_below", couples > 0);
            answer.addProperty("show_payment_policy_header", true);
            String paidText = String.format("%,d원", paid), couplesText = String.format("%,d쌍", couples);
            answer.addProperty("paid_amount", "지금까지 결제하신 금액 " + paidText);
            answer.add("paid_amount_color_part", single(paidText));
            answer.addProperty("coupled_count", "썸데이에서 커플이 된 회원 " + couplesText);
            answer.add("coupled_count_color_part", single(couplesText));
            answer.addProperty("couple_count", String.format("%,d", couples));
            answer.addProperty("paid_per_couple", String.format("%,d", couples == 0 ? 0 : allPaid / couples));
            answer.addProperty("star_level", member.profile.has("star_level") ? member.profile.get("star_level").getAsInt() : 0);
            answer.addProperty("review_available", state.matches.stream().anyMatch(m -> m.userA == member.userNo || m.userB == member.userNo));
        }
        return answer;
    }

    private static JsonArray single(String text) {
        JsonArray array = new JsonArray();
        array.add(text);
        return array;
    }

    /**
     * The 20s members' event (what a member in their twenties paid comes back as couples form):
     * available to a member aged 20 to 29; total what the member paid in the store, count the
     * couples formed, received what came back so far (profile event_20s_received, 0 without) and
     * coming the rest.
     */
    private static JsonObject eventFor20s(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = Operations.result(0, "");
        synchronized (state) {
            String birthday = member.profile.has("birthday") ? member.profile.get("birthday").getAsString() : "";
            int age = birthday.isEmpty() ? 0 : java.time.Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
            answer.addProperty("available", age >= 20 && age <= 29);
            if (age < 20 || age > 29) return answer;
            int total = state.paid.getOrDefault(member.userNo, 0);
            int received = member.profile.has("event_20s_received") ? member.profile.get("event_20s_received").getAsInt() : 0;
            answer.addProperty("total", String.format("%,d", total));
            answer.addProperty("received", String.format("%,d", received));
            answer.addProperty("coming", String.format("%,d", Math.max(0, total - received)));
            answer.addProperty("count", String.valueOf(state.matches.size()));
        }
        return answer;
    }

    /**
     * The member's nickname, profile completeness (share of filled profile fields, in percent), item
     * count, heart balance, star level and couple count (profile star_level, star_couple_count; 0
     * without), photos (photo_cnt, photo [{p_no,
     * url}], full urls) and photo_reg_date, when the member's photos went up for approval (the
     * sign-up's upload, a held-back member's fix, or the seed's; the waiting page counts a day
     * from it).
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
                photo.addProperty("url", state.url(member.photos.get(i)));
                photos.add(photo);
            }
            answer.addProperty("photo_cnt", photos.size());
            answer.add("photo", photos);
            if (member.profile.has("photo_reg_date")) answer.add("photo_reg_date", member.profile.get("photo_reg_date"));
            answer.add("nickname", member.profile.get("nickname"));
            long filled = member.profile.entrySet().stream().filter(e -> !e.getValue().isJsonNull() && !e.getValue().toString().matches("\"?\"?|\\[]|\\{}")).count();
            answer.addProperty("profile_complete", member.profile.size() == 0 ? 0 : 100 * filled / member.profile.size());
            answer.addProperty("item_cnt", member.items.size());
            answer.addProperty("star_level", member.profile.has("star_level") ? member.profile.get("star_level").getAsInt() : 0);
            answer.addProperty("star_couple_count", member.profile.has("star_couple_count") ? member.profile.get("star_couple_count").getAsInt() : 0);
        }
        return answer;
    }

    /** The star levels' benefits (seed star_benefit): item_price, benefit and couple_count, level 1 first. */
    private static JsonObject starBenefit(Request request, ServerState state) {
        JsonObject answer = Operations.result(0, "");
        state.starBenefit.entrySet().forEach(e -> answer.add(e.getKey(), e.getValue().deepCopy()));
        return answer;
    }

    /** The member's owned items with their last day, as the app's getUserItems reader takes them. */
    private static JsonObject userItems(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = Operations.result(0, "");
        JsonArray items;
        synchronized (state) {
            items = ownItems(state, member);
        }
        answer.add("own_items", items);
        answer.addProperty("own_item_cnt", items.size());
        return answer;
    }

    /**
     * The member's owned items (own_items), as getUserItems and the login answer give them; an item
     * a present the member was given holds (its item_sku or its skus) is free, with the present's
     * title as free_text, its faq and whether it is the 20s men's event's (male_20s_event).
     */
    static JsonArray ownItems(ServerState state, ServerState.Member member) {
        JsonArray items = new JsonArray();
        String today = LocalDate.now().toString();
        member.items.forEach((sku, lastDay) -> {
            JsonObject item = new JsonObject();
            item.addProperty("item_sku", sku);
            item.addProperty("is_valid", lastDay.compareTo(today) >= 0 ? 1 : 0);
            item.addProperty("buy_date", itemStart(state, member, sku, lastDay));
            item.addProperty("expiration_date", lastDay + " 23:59:59");
            JsonObject present = presentGiving(state, member, sku);
            item.addProperty("free", present != null);
            item.addProperty("free_text", present == null ? "" : present.get("title").getAsString());
            item.addProperty("faq", present != null && present.has("faq") ? present.get("faq").getAsInt() : 0);
            item.addProperty("male_20s_event", present != null && present.has("male_20s_event") && present.get("male_20s_event").getAsBoolean());
            items.add(item);
        });
        return items;
    }

    /** The present the member was given that holds the item (sku as the member holds it), or null. */
    private static JsonObject presentGiving(ServerState state, ServerState.Member member, String sku) {
        java.util.Set<Integer> given = state.presentsGiven.getOrDefault(member.userNo, java.util.Set.of());
        for (JsonElement e : state.presents) {
            JsonObject present = e.getAsJsonObject();
            if (!given.contains(present.get("item_no").getAsInt())) continue;
            if (present.has("item_sku") && present.get("item_sku").getAsString().equals(sku)) return present;
            for (String list : new String[]{"skus", "skus_with_power_search"}) {
                if (present.has(list) && present.getAsJsonArray(list).asList().stream().anyMatch(s -> itemOf(s.getAsString()).equals(sku))) return present;
            }
        }
        return null;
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
            state.paid.merge(member.userNo, item.get("price").getAsInt(), Integer::sum);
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

    /**
     * Adds the item's days to the member's period (from today, or from its last day if held),
     * kept under the item's name without the sku's sex marker (itemOf), as the app keeps it.
     */
    private static JsonObject grant(ServerState.Member member, JsonObject item) {
        String sku = itemOf(item.get("sku").getAsString());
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

    /**
     * The tasks that earn hearts (seed heart_actions) for the member's gender (an action's gender
     * 0 = everyone); "gray" marks those already rewarded to the member.
     */
    private static JsonObject heartActions(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        int gender = request.integer("gender", 0);
        JsonArray list = new JsonArray();
        synchronized (state) {
            java.util.Set<Integer> rewarded = state.heartRewards.getOrDefault(userNo, java.util.Collections.emptySet());
            for (JsonElement e : state.heartActions) {
                JsonObject action = e.getAsJsonObject().deepCopy();
                int forGender = action.has("gender") ? action.remove("gender").getAsInt() : 0;
                if (forGender != 0 && forGender != gender) continue;
                action.addProperty("gray", rewarded.contains(action.get("save_type").getAsInt()));
                list.add(action);
            }
        }
        JsonObject answer = Operations.result(0, "");
        answer.add("list_datas", list);
        return answer;
    }

    /**
     * Rewards the member once for a heart action (save_type): the action's hearts are added and
     * recorded as saved; an action already rewarded, or none of that type, adds nothing.
     */
    private static JsonObject rewardHeartAction(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        int saveType = request.integer("save_type", 0);
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        synchronized (state) {
            JsonObject action = null;
            for (JsonElement e : state.heartActions) {
                if (e.getAsJsonObject().get("save_type").getAsInt() == saveType) action = e.getAsJsonObject();
            }
            if (action == null) return Operations.result(2, "하트를 받을 수 없는 항목입니다.");
            if (!state.heartRewards.computeIfAbsent(member.userNo, n -> new java.util.HashSet<>()).add(saveType)) {
                return Operations.result(3, "이미 하트를 받으셨습니다.");
            }
            int hearts = action.get("heart_cnt").getAsInt();
            member.hearts += hearts;
            record(state, member, 1, action.get("title").getAsString(), hearts);
            JsonObject answer = Operations.result(0, "");
            answer.addProperty("heart_cnt", member.hearts);
            return answer;
        }
    }

    /**
     * The review flow's popups for type (USE_REVIEW / COUPLE_REVIEW, seed review_popups): the
     * present popup carries the hearts of the review's heart action (save_type 6 / 5), and
     * heart_received tells whether the member has been rewarded for it.
     */
    private static JsonObject reviewPopups(Request request, ServerState state) {
        String type = request.string("type");
        int saveType = "USE_REVIEW".equals(type) ? 6 : 5;
        if (!state.reviewPopups.has(type)) return Operations.result(1, "알 수 없는 리뷰입니다.");
        JsonObject answer = Operations.result(0, "");
        // The store's use-review guide (USE_REVIEW from "store") steps through info_list and lists
        // popup_arr in its write-a-review dialog; the other pages read the two the other way round.
        boolean storeGuide = "USE_REVIEW".equals(type) && "store".equals(request.string("from"));
        synchronized (state) {
            JsonArray popups = state.reviewPopups.getAsJsonArray(type).deepCopy();
            for (JsonElement e : state.heartActions) {
                JsonObject action = e.getAsJsonObject();
                if (action.get("save_type").getAsInt() == saveType) {
                    popups.get(0).getAsJsonObject().addProperty("present_heart_amount", "하트 " + action.get("heart_cnt").getAsInt() + "개");
                }
            }
            answer.addProperty("heart_received", state.heartRewards.getOrDefault(request.integer("user_no", 0),
                    java.util.Collections.emptySet()).contains(saveType));
            answer.add(storeGuide ? "info_list" : "popup_arr", popups);
        }
        JsonObject guide = state.reviewGuides.has(type) ? state.reviewGuides.getAsJsonObject(type) : new JsonObject();
        String review = "USE_REVIEW".equals(type) ? "usage_review" : "couple_review";
        if (guide.has("base")) answer.add(review + "_base", guide.get("base").deepCopy());
        if (guide.has("to_go")) answer.add(("USE_REVIEW".equals(type) ? "use_review" : "couple_review") + "_to_go", guide.get("to_go").deepCopy());
        answer.add(storeGuide ? "popup_arr" : "info_list", guide.has("info_list") ? guide.get("info_list").deepCopy() : new JsonArray());
        JsonObject faq = new JsonObject();
        faq.addProperty("man", 41);
        faq.addProperty("woman", 41);
        answer.add("go_to_faq", faq);
        return answer;
    }

    /**
     * like_once set against like_30_day, from the store's items: price, hearts and period of each,
     * and from how many likes the 30-day item costs less; available when the store also sells the
     * 90-day item (the store list's compare dialog).
     */
    private static JsonObject compareLikeOnce(Request request, ServerState state) {
        JsonObject once = storeItem(state, "like_once"), month = storeItem(state, "like_30_day");
        JsonObject answer = Operations.result(0, "");
        answer.addProperty("is_view", once != null && month != null ? "Y" : "N");
        // The store's compare dialog sets like_once against the 30- and 90-day items.
        answer.addProperty("available", once != null && month != null && storeItem(state, "like_90_day") != null);
        if (once == null || month == null) return answer;
        int oncePrice = once.get("price").getAsInt(), monthPrice = month.get("price").getAsInt();
        JsonArray list = new JsonArray();
        list.add(compareRow("가격", String.format("%,d원", oncePrice), String.format("%,d원", monthPrice),
                String.format("하루 약 %,d원", monthPrice / month.get("days").getAsInt())));
        list.add(compareRow("하트", once.get("buy_heart_cnt").getAsInt() + "개", month.get("buy_heart_cnt").getAsInt() + "개", ""));
        list.add(compareRow("기간", "1회", month.get("days").getAsInt() + "일", ""));
        answer.add("list", list);
        answer.addProperty("desc", "좋아요를 " + (monthPrice / oncePrice + 1) + "번 이상 보낸다면 30일 이용권이 더 이득이에요.");
        return answer;
    }

    private static JsonObject compareRow(String title, String once, String month, String monthDesc) {
        JsonObject row = new JsonObject();
        row.addProperty("title", title);
        row.addProperty("once", once);
        row.addProperty("30_day", month);
        row.addProperty("30_day_desc", monthDesc);
        return row;
    }

    /**
     * The member's limited-time offer (state limitedOffers): it starts when first asked for, its
     * first price holds hours_1 and the offer hours_2; available while running and the member
     * doesn't hold target_sku; the popup shows once.
     */
    private static JsonObject limitedOfferTimer(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        JsonObject answer = Operations.result(0, "");
        synchronized (state) {
            JsonObject offer = member == null ? null : state.limitedOffers.get(member.userNo);
            long now = System.currentTimeMillis() / 1000;
            if (offer != null && !offer.has("start")) offer.addProperty("start", now);
            boolean available = offer != null && now < offerEnd(offer, "hours_2")
                    && !owns(member, offer.get("target_sku").getAsString());
            answer.addProperty("available", available);
            if (!available) return answer;
            answer.addProperty("show_popup", !offer.has("popup_shown"));
            offer.addProperty("popup_shown", true);
            for (String key : new String[]{"target_item_name", "target_sku", "banner_text_1", "banner_text_2", "banner_text_3",
                    "offer_value", "offer_value_2nd", "offer_value_number_1", "offer_value_number_2", "price_gift_1", "price_gift_2",
                    "img_resource_name"}) {
                if (offer.has(key)) answer.add(key, offer.get(key));
            }
            answer.addProperty("offer_1_end", offerEnd(offer, "hours_1"));
            answer.addProperty("offer_2_end", offerEnd(offer, "hours_2"));
        }
        return answer;
    }

    /** The offer's options (offer_id: the member's number), the first price's while status 1. */
    private static JsonObject limitedOfferOptions(Request request, ServerState state) {
        JsonObject answer = Operations.result(0, "");
        synchronized (state) {
            JsonObject offer = state.limitedOffers.get(request.integer("offer_id", 0));
            boolean available = offer != null && offer.has("start") && System.currentTimeMillis() / 1000 < offerEnd(offer, "hours_2");
            answer.addProperty("available", available);
            if (!available) return answer;
            offer.getAsJsonObject("options").entrySet().forEach(o -> answer.add(o.getKey(), o.getValue()));
            if (request.integer("status", 1) == 2) answer.addProperty("left_title_4", "종료");
        }
        return answer;
    }

    private static long offerEnd(JsonObject offer, String hours) {
        return offer.get("start").getAsLong() + offer.get(hours).getAsInt() * 3600L;
    }

    /**
     * Recommends renewing the member's like_30_day (item 1) and ideal_type_setting_30_day (item 2)
     * when its period ended within the last 7 days or ends within 3 and the store sells the member
     * that item; each card named after the member's own sku of it (sellsTo), as the store lists it.
     */
    private static JsonObject itemExpirePopup(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        JsonObject answer = Operations.result(0, "");
        if (member == null) return answer;
        String[] items = {"like_30_day", "ideal_type_setting_30_day"};
        LocalDate today = LocalDate.now();
        synchronized (state) {
            for (int i = 0; i < items.length; i++) {
                String lastDay = null;
                for (Map.Entry<String, String> held : member.items.entrySet()) {
                    if (itemOf(held.getKey()).equals(items[i]) && (lastDay == null || held.getValue().compareTo(lastDay) > 0)) lastDay = held.getValue();
                }
                LocalDate end = lastDay == null ? null : LocalDate.parse(lastDay);
                JsonObject item = storeItemFor(state, member, items[i]);
                boolean recommend = item != null && end != null && !end.isBefore(today.minusDays(7)) && !end.isAfter(today.plusDays(3));
                answer.addProperty(i == 0 ? "recommend_like_30" : "recommend_ideal_30", recommend);
                if (!recommend) continue;
                String n = "item_" + (i + 1) + "_";
                String name = item.get("name").getAsString();
                boolean expired = end.isBefore(today);
                answer.addProperty(n + "expired", expired);
                answer.addProperty(n + "bonus", false);
                answer.addProperty(n + "title_1", name + (expired ? " 이용권이 만료되었어요" : " 이용권이 곧 만료돼요"));
                answer.addProperty(n + "item_name", name);
                answer.addProperty(n + "expire_info_1_1", "만료일");
                answer.addProperty(n + "expire_info_1_2", lastDay);
            }
        }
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
        String lastDay = member.items.get(itemOf(sku));
        return lastDay != null && lastDay.compareTo(LocalDate.now().toString()) >= 0;
    }

    /**
     * The item a store sku sells: the sku without its sex marker, as the app's removeMarkers
     * strips it (a man's skus end in _m_l, _m_m or _m_h, a woman's in _f; an unmarked sku is sold
     * to both unless the store has the item under the member's own sku), and under which a member
     * holds the item.
     */
    static String itemOf(String sku) {
        return sku.replaceAll("(_m_[lmh]|_f)$", "");
    }

    /**
     * Whether the store sells the sku to the member: a man's sku to a man (sex 1), a woman's to a
     * woman, an unmarked one when the member has no sku of the item of its own; all to a guest.
     */
    static boolean sellsTo(ServerState state, String sku, ServerState.Member member) {
        if (member == null) return true;
        if (sku.equals(itemOf(sku))) return storeItemFor(state, member, sku).get("sku").getAsString().equals(sku);
        return sku.endsWith("_f") == (member.profile.get("sex").getAsInt() == 2);
    }

    /** The store item of the member's own sku for the item (the sku of the member's sex before an unmarked one), or null. */
    static JsonObject storeItemFor(ServerState state, ServerState.Member member, String item) {
        JsonObject found = null;
        synchronized (state) {
            for (JsonElement e : state.storeItems) {
                String sku = e.getAsJsonObject().get("sku").getAsString();
                if (!itemOf(sku).equals(item) || !sku.equals(item) && !sellsTo(state, sku, member)) continue;
                if (!sku.equals(item)) return e.getAsJsonObject();
                if (found == null) found = e.getAsJsonObject();
            }
        }
        return found;
    }

    /** When the member's current period of the item began: its last day less the days the store sells it for. */
    static String itemStart(ServerState state, ServerState.Member member, String item, String lastDay) {
        JsonObject sold = storeItemFor(state, member, item);
        int days = sold == null ? 1 : sold.get("days").getAsInt();
        return LocalDate.parse(lastDay).minusDays(Math.max(days - 1, 0)) + " 00:00:00";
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
