package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Stand-in for the app's server: the operations it answers, by "r" value (or own path). Each
 * answer is a JSON object computed from the request and the state, with the app's common fields
 * result_value (0 = done) and result_msg.
 */
final class Operations {

    private final Map<String, BiFunction<Request, ServerState, JsonObject>> byName = new HashMap<>();
    /** The operations the app calls with a GET (on "/" with "r" in the query). */
    private final java.util.Set<String> byGet = new java.util.HashSet<>();

    Operations() {
        byName.put("user/get_user_profile_v2", Operations::userProfile);
        byName.put("text/fetch_text", Operations::fetchText);
        byName.put("registerPushTokenBeforeSign_v2", Operations::registerPushToken);
        byName.put("login", Operations::login);
        byName.put("cards/first", Operations::firstCards);
        byName.put("cards/rest", Operations::restCards);
        byName.put("notification/count_unread", Operations::countUnreadNotifications);
        PushAndLogOperations.register(byName, byGet);
        SignupOperations.register(byName);
        SigninOperations.register(byName);
        SettingsOperations.register(byName);
        ProfileOperations.register(byName);
        CharmOperations.register(byName);
        ReviewOperations.register(byName);
        MainInfoOperations.register(byName);
        CertOperations.register(byName);
        SurveyOperations.register(byName);
        NotificationOperations.register(byName);
        StoreOperations.register(byName);
        SearchOperations.register(byName);
        IdealTypeOperations.register(byName);
        LoveStyleOperations.register(byName);
        ProfileModifyOperations.register(byName);
        PhotoModifyOperations.register(byName);
        ApprovalOperations.register(byName);
        HomeOperations.register(byName);
    }

    /** The answer to the request, or null when the server has no such operation. */
    JsonObject answer(Request request, ServerState state) {
        String name = request.operation();
        BiFunction<Request, ServerState, JsonObject> operation = name == null ? null : byName.get(name);
        return operation == null ? null : operation.apply(request, state);
    }

    /** Whether the operation is one the app asks for with a GET. */
    boolean takesGet(Request request) {
        return byGet.contains(request.operation());
    }

    static JsonObject result(int value, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result_value", value);
        answer.addProperty("result_msg", message);
        return answer;
    }

    /** A member's profile as seen by login_user_no: fields, age today, photos, like and match state. */
    private static JsonObject userProfile(Request request, ServerState state) {
        int viewer = request.integer("login_user_no", 0);
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = result(0, "");
        synchronized (state) {
            // Everything but the member's sign-in address is shown to others.
            member.profile.entrySet().stream().filter(e -> !"email".equals(e.getKey()) && !"password".equals(e.getKey()))
                    .forEach(e -> answer.add(e.getKey(), e.getValue().deepCopy()));
            if (member.profile.has("birthday")) {
                LocalDate birthday = LocalDate.parse(member.profile.get("birthday").getAsString());
                answer.addProperty("age", Period.between(birthday, LocalDate.now()).getYears());
            }
            JsonArray photos = new JsonArray();
            for (int i = 0; i < member.photos.size(); i++) {
                JsonObject photo = new JsonObject();
                photo.addProperty("photo_no", i + 1);
                photo.addProperty("url", state.url(member.photos.get(i)));
                photo.addProperty("is_main", i == 0 ? "Y" : "N");
                photos.add(photo);
            }
            answer.add("photos", photos);
            answer.addProperty("photo_cnt", member.photos.size());
            answer.addProperty("is_liked", state.liked(viewer, member.userNo) ? 1 : 0);
            answer.addProperty("likes_me", state.liked(member.userNo, viewer) ? 1 : 0);
            answer.add("purchase_messages", state.purchaseMessages.deepCopy());
            ServerState.Match match = state.match(viewer, member.userNo);
            answer.addProperty("match_no", match == null ? 0 : match.matchNo);
            if (match != null) match.openedBy.add(viewer);
            // The profile pages (the editor, the physical tab) read the job as its code; the profile's "job" is the job's name.
            if (member.profile.has("job_code")) answer.add("job", member.profile.get("job_code"));
        }
        return answer;
    }

    /**
     * The texts held that changed after lastUpdatedSec (epoch seconds; 0 = all), only text_id when
     * it is given, each under its id: {id, tag_name, value_text, updated_at}.
     */
    private static JsonObject fetchText(Request request, ServerState state) {
        int since = request.integer("lastUpdatedSec", 0);
        int only = request.integer("text_id", 0);
        JsonObject answer = result(0, "");
        synchronized (state) {
            for (ServerState.Text text : state.texts.values()) {
                if (text.updatedAt <= since || (only != 0 && text.id != only)) continue;
                JsonObject t = new JsonObject();
                t.addProperty("id", text.id);
                t.addProperty("tag_name", text.tagName);
                t.addProperty("value_text", text.value);
                t.addProperty("updated_at", text.updatedAt);
                answer.add(String.valueOf(text.id), t);
            }
        }
        return answer;
    }

    /** Keeps the device's push token (one entry per token; a new registration replaces it). */
    private static JsonObject registerPushToken(Request request, ServerState state) {
        String token = request.string("push_token");
        if (token == null || token.isEmpty()) return result(1, "push_token is missing");
        synchronized (state) {
            state.devices.removeIf(d -> d.pushToken.equals(token));
            state.devices.add(new ServerState.Device(token, request.string("device_model"), request.string("os_ver"),
                    request.integer("sdk_int", 0), request.string("app_ver")));
        }
        return result(0, "");
    }

    /**
     * E-mail sign-in (login_type 0, or 6 with the user number in "email") with the SHA-1 hex of the
     * password as the app sends it, or SNS sign-in (login_type 1-5 with the service's sns_id). 2: no such member; 3: wrong password; 0: the member's own
     * profile, photos, hearts and items, as SomeDayApp.saveUserInfo2 reads them.
     */
    private static JsonObject login(Request request, ServerState state) {
        int loginType = request.integer("login_type", 0);
        String email = request.string("email") == null ? "" : request.string("email").trim();
        String password = request.string("password") == null ? "" : request.string("password");
        synchronized (state) {
            ServerState.Member member = loginType == 6 ? state.member(parseOr0(email))
                    : loginType == 0 ? state.memberByEmail(email) : SigninOperations.memberBySns(state, loginType, request.string("sns_id"));
            if (member == null) return result(2, "가입되지 않은 계정입니다.");
            JsonElement stored = member.profile.get("password");
            if ((loginType == 0 || loginType == 6) && (stored == null || !stored.getAsString().equalsIgnoreCase(password))) {
                return result(3, "이메일 또는 비밀번호가 일치하지 않습니다.");
            }
            String token = request.string("push_token");
            if (token != null && !token.isEmpty()) {
                for (ServerState.Device d : state.devices) if (d.pushToken.equals(token)) d.userNo = member.userNo;
            }
            state.lastAccess.put(member.userNo, java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '));
            JsonObject answer = result(0, "");
            member.profile.entrySet().stream().filter(e -> !"password".equals(e.getKey()))
                    .forEach(e -> answer.add(e.getKey(), e.getValue().deepCopy()));
            // The app reads the job as its code here; the profile's "job" is the job's name.
            answer.add("job", member.profile.get("job_code"));
            JsonArray photos = new JsonArray();
            for (String url : member.photos) {
                JsonObject photo = new JsonObject();
                photo.addProperty("url", state.url(url));
                photos.add(photo);
            }
            answer.add("photo", photos);
            answer.addProperty("photo_cnt", member.photos.size());
            answer.addProperty("heart_cnt", member.hearts);
            JsonArray items = StoreOperations.ownItems(state, member);
            answer.add("own_items", items);
            answer.addProperty("own_item_cnt", items.size());
            return answer;
        }
    }

    /**
     * The count of user_no's cards (today's first dealt, see cards): cards_cnt, today_some_cnt,
     * the like-filter tabs' counts (filter_like_count_1..4: like_state_2 1, 2, 3 not refused, and
     * refused), the age range of those cards (some_age_min, some_age_max: the youngest and oldest
     * card's age, the filter page's age bar), what a tap on a mosaic card shows while one of those
     * cards is a mosaic (mosaic_photo_press_title, _message), and the ideal-type item's texts for a
     * member holding it.
     */
    private static JsonObject firstCards(Request request, ServerState state) {
        ServerState.Member viewer = state.member(request.integer("user_no", 0));
        if (viewer == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = result(0, "");
        synchronized (state) {
            Map<ServerState.Member, String> cards = cards(viewer, state);
            int[] tabs = new int[5];
            for (ServerState.Member m : cards.keySet()) tabs[refused(state, viewer, m) ? 4 : likeState(state, viewer, m)]++;
            answer.addProperty("cards_cnt", cards.size());
            answer.addProperty("today_some_cnt", cards.values().stream().filter(LocalDate.now().toString()::equals).count());
            for (int tab = 1; tab <= 4; tab++) answer.addProperty("filter_like_count_" + tab, tabs[tab]);
            cards.keySet().stream().mapToInt(Operations::age).min().ifPresent(age -> answer.addProperty("some_age_min", age));
            cards.keySet().stream().mapToInt(Operations::age).max().ifPresent(age -> answer.addProperty("some_age_max", age));
            if (cards.keySet().stream().anyMatch(m -> mosaic(state, viewer.userNo, m))) {
                state.mosaicPhotoPress.entrySet().forEach(e -> answer.add("mosaic_photo_press_" + e.getKey(), e.getValue().deepCopy()));
            }
            IdealTypeOperations.addItemTexts(answer, viewer);
        }
        answer.addProperty("item_exp_popup_limit", state.itemExpPopupLimit);
        CharmOperations.addPhotoCharmRank(answer, viewer, state);
        return answer;
    }

    /**
     * The cards for user_no after last_match_no (a member number), newest day first (from the
     * start, a mosaic card just opened first, see openingCards), as the card list reads them: the member's card fields and its two lines (from its interview answers), age today, the day it was dealt (reg_date;
     * isTodaySome), first photo, photo_mosaic, and the like state between the two (like_state -1
     * none; 0 one side, sender_no names who; 1 both, with the contact; like_state_2 as the filter
     * tabs count it, like_refused when the viewer refused the member's like).
     */
    private static JsonObject restCards(Request request, ServerState state) {
        ServerState.Member viewer = state.member(request.integer("user_no", 0));
        if (viewer == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        int after = request.integer("last_match_no", 0);
        JsonArray list = new JsonArray();
        int last = after;
        synchronized (state) {
            List<Map.Entry<ServerState.Member, String>> dealtCards = new ArrayList<>(cards(viewer, state).entrySet());
            Integer opening = after == 0 ? state.openingCards.remove(viewer.userNo) : null;
            if (opening != null) dealtCards.sort(Comparator.comparing(d -> d.getKey().userNo != opening));
            for (Map.Entry<ServerState.Member, String> dealt : dealtCards) {
                ServerState.Member member = dealt.getKey();
                if (member.userNo <= after) continue;
                JsonObject p = member.profile;
                JsonObject card = new JsonObject();
                card.addProperty("user_no", member.userNo);
                card.addProperty("matching_type", 0);
                for (String field : new String[]{"name", "nickname", "birthday", "height", "area_code1", "area_code2",
                        "sub_area_code1", "sub_area_code2", "is_profile_public", "is_age_public"}) {
                    if (p.has(field)) card.add(field, p.get(field).deepCopy());
                }
                state.addCardLines(card, p);
                // A profile the viewer opened from its card (setProfilePublic_v2) is public to the viewer.
                if (state.openedProfiles.stream().anyMatch(l -> l.from == viewer.userNo && l.to == member.userNo)) card.addProperty("is_profile_public", true);
                card.addProperty("age", age(member));
                card.addProperty("f_join_state", p.get("join_state").getAsString());
                card.addProperty("reg_date", dealt.getValue() + " 00:00:00");
                card.addProperty("isTodaySome", dealt.getValue().equals(LocalDate.now().toString()));
                card.addProperty("photo_url", member.photos.isEmpty() ? "" : state.url(member.photos.get(0)));
                card.addProperty("is_photo_public", p.get("is_photo_public").getAsBoolean() ? 1 : 0);
                card.addProperty("is_photo_public_admin", p.get("is_photo_public_admin").getAsBoolean() ? 1 : 0);
                card.addProperty("photo_mosaic", mosaic(state, viewer.userNo, member));
                int likeState = likeState(state, viewer, member);
                ServerState.Match match = state.match(viewer.userNo, member.userNo);
                card.addProperty("match_no", match == null ? 0 : match.matchNo);
                card.addProperty("like_state_2", likeState);
                card.addProperty("like_refused", refused(state, viewer, member));
                if (likeState == 2) {
                    card.addProperty("like_state", 1);
                    card.addProperty("sender_no", firstLiker(state, viewer.userNo, member.userNo));
                    card.addProperty("contact_type", "1");
                    card.addProperty("contact_value", p.get("phone").getAsString());
                } else if (likeState != 0) {
                    card.addProperty("like_state", 0);
                    card.addProperty("sender_no", likeState == 1 ? viewer.userNo : member.userNo);
                } else {
                    card.addProperty("like_state", -1);
                }
                list.add(card);
                last = Math.max(last, member.userNo);
            }
        }
        JsonObject answer = result(0, "");
        answer.add("list_data", list);
        answer.addProperty("last_match_no", last);
        answer.addProperty("more_cards_exist", false);
        return answer;
    }

    /**
     * A member may show the photo on cards mosaicked until the card is opened (profile
     * photo_mosaic; none: not): whether it is a mosaic on the viewer's card, not yet opened.
     */
    static boolean mosaic(ServerState state, int viewer, ServerState.Member member) {
        return member.profile.has("photo_mosaic") && member.profile.get("photo_mosaic").getAsBoolean()
                && state.openedProfiles.stream().noneMatch(l -> l.from == viewer && l.to == member.userNo);
    }

    /** The member's age today, as a card gives it. */
    private static int age(ServerState.Member member) {
        return Period.between(LocalDate.parse(member.profile.get("birthday").getAsString()), LocalDate.now()).getYears();
    }

    /** The like between the viewer and the card's member as the filter tabs number it: 0 none, 1 the viewer's, 2 both, 3 the member's. */
    private static int likeState(ServerState state, ServerState.Member viewer, ServerState.Member member) {
        boolean mine = state.liked(viewer.userNo, member.userNo), theirs = state.liked(member.userNo, viewer.userNo);
        return mine && theirs ? 2 : mine ? 1 : theirs ? 3 : 0;
    }

    /** Whether the viewer refused the member's like. */
    private static boolean refused(ServerState state, ServerState.Member viewer, ServerState.Member member) {
        return state.likeRefusals.stream().anyMatch(r -> r.get("user_no").getAsInt() == viewer.userNo && r.get("partner_no").getAsInt() == member.userNo);
    }

    /** How many of user_no's notifications are unread (noti_count), in every box: the rows list_unread lists. */
    private static JsonObject countUnreadNotifications(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        if (state.member(userNo) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = result(0, "");
        synchronized (state) {
            answer.addProperty("noti_count", state.notifications.stream().filter(n -> n.userNo == userNo && !n.read).count());
        }
        return answer;
    }

    /**
     * The viewer's cards that still fit the viewer's ideal type, to the day each was dealt, newest
     * day first (then in dealing order). The first call of a day deals that day's cards: up to
     * daily_cards approved members (0: all) of the other sex fitting the ideal type and not dealt before,
     * by member number.
     */
    static Map<ServerState.Member, String> cards(ServerState.Member viewer, ServerState state) {
        synchronized (state) {
            Map<Integer, String> dealt = state.cards.computeIfAbsent(viewer.userNo, n -> new java.util.LinkedHashMap<>());
            String today = LocalDate.now().toString();
            if (!dealt.containsValue(today)) deal(viewer, state, state.dailyCards == 0 ? Integer.MAX_VALUE : state.dailyCards, Comparator.comparingInt(m -> m.userNo));
            List<Map.Entry<Integer, String>> days = new ArrayList<>(dealt.entrySet());
            days.sort((a, b) -> b.getValue().compareTo(a.getValue()));
            Map<ServerState.Member, String> cards = new java.util.LinkedHashMap<>();
            for (Map.Entry<Integer, String> card : days) {
                ServerState.Member m = state.member(card.getKey());
                if (m != null && IdealTypeOperations.fits(viewer, m)) cards.put(m, card.getValue());
            }
            return cards;
        }
    }

    /** Deals the viewer up to count more cards today, in the order given, of the members not dealt before; answers how many. */
    static int deal(ServerState.Member viewer, ServerState state, int count, Comparator<ServerState.Member> order) {
        synchronized (state) {
            List<ServerState.Member> open = undealt(viewer, state);
            open.sort(order);
            int n = 0;
            for (; n < count && n < open.size(); n++) state.cards.get(viewer.userNo).put(open.get(n).userNo, LocalDate.now().toString());
            return n;
        }
    }

    /** The approved members (join_state 2) of the other sex fitting the viewer's ideal type whose cards the viewer has not been dealt. */
    static List<ServerState.Member> undealt(ServerState.Member viewer, ServerState state) {
        synchronized (state) {
            Map<Integer, String> dealt = state.cards.computeIfAbsent(viewer.userNo, n -> new java.util.LinkedHashMap<>());
            int sex = viewer.profile.get("sex").getAsInt();
            List<ServerState.Member> open = new ArrayList<>();
            for (ServerState.Member m : state.members.values()) {
                if (m.userNo != viewer.userNo && m.profile.get("sex").getAsInt() != sex && m.profile.get("join_state").getAsInt() == 2 && !dealt.containsKey(m.userNo)
                        && IdealTypeOperations.fits(viewer, m)) open.add(m);
            }
            return open;
        }
    }

    private static int firstLiker(ServerState state, int a, int b) {
        for (ServerState.Like l : state.likes) {
            if ((l.from == a && l.to == b) || (l.from == b && l.to == a)) return l.from;
        }
        return 0;
    }

    private static int parseOr0(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
