package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Predicate;

/**
 * Stand-in for the app's server: the notification page's lists (all, unread, inquiry answers,
 * report answers) computed from the notifications it holds for the member (ServerState.notifications),
 * and marking one read (the check that both members can still be opened is ProfileOperations').
 */
final class NotificationOperations {

    private NotificationOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("notification/list_all", (request, state) -> list(request, state, n -> n.box.equals("all"), null));
        // The unread tab: every box's unread rows, as count_unread counts them and the app counts one down as any is read.
        byName.put("notification/list_unread", (request, state) -> list(request, state, n -> !n.read, null));
        byName.put("notification/list_ask_answers", (request, state) -> list(request, state, n -> n.box.equals("ask"),
                state.inquiries.stream().filter(i -> i.get("user_no").getAsInt() == request.integer("user_no", 0))));
        byName.put("notification/list_report_answers", (request, state) -> list(request, state, n -> n.box.equals("report"),
                state.reports.stream().filter(r -> r.get("sender_no").getAsInt() == request.integer("user_no", 0))));
        byName.put("notification/read", NotificationOperations::read);
    }

    /**
     * Page start_idx (from 1) of get_cnt rows of user_no's notifications that pass the filter, newest
     * first, each with its sender's nickname, photo, grade and join state (admYN "Y" on the service's
     * own, sender 0); with the texts by type. For the answer boxes, asked holds the member's
     * inquiries (or reports): registered_at is the latest one's date, and unanswered_exist tells
     * that it came after the box's latest answer.
     */
    private static JsonObject list(Request request, ServerState state, Predicate<ServerState.Notification> filter,
                                   java.util.stream.Stream<JsonObject> asked) {
        int userNo = request.integer("user_no", 0);
        if (state.member(userNo) == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        int page = Math.max(1, request.integer("start_idx", 1));
        int count = Math.max(1, request.integer("get_cnt", 50));
        JsonObject answer = Operations.result(0, "");
        JsonArray rows = new JsonArray();
        boolean unanswered = false;
        String askedAt = "";
        synchronized (state) {
            ServerState.Notification[] held = state.notifications.stream()
                    .filter(n -> n.userNo == userNo && filter.test(n))
                    .sorted((a, b) -> b.regDate.compareTo(a.regDate))
                    .toArray(ServerState.Notification[]::new);
            for (int i = (page - 1) * count; i < held.length && i < page * count; i++) {
                rows.add(row(held[i], state));
            }
            if (asked != null) {
                askedAt = asked.map(a -> a.has("date") ? a.get("date").getAsString() : "").max(String::compareTo).orElse("");
                String answeredAt = held.length == 0 ? "" : held[0].regDate;
                unanswered = !askedAt.isEmpty() && askedAt.compareTo(answeredAt) > 0;
            }
            answer.add("msg_format_arr", state.notificationFormats.deepCopy());
        }
        answer.add("list_datas", rows);
        answer.addProperty("unanswered_exist", unanswered);
        answer.addProperty("registered_at", askedAt.length() >= 10 ? askedAt.substring(0, 10) : askedAt);
        return answer;
    }

    private static JsonObject row(ServerState.Notification n, ServerState state) {
        JsonObject row = new JsonObject();
        row.addProperty("no", n.no);
        row.addProperty("type", Integer.parseInt(n.type));
        row.addProperty("sender_no", n.senderNo);
        row.addProperty("content", n.message);
        row.addProperty("link_url", n.linkUrl);
        row.addProperty("is_read", n.read ? 1 : 0);
        row.addProperty("reg_date", n.regDate);
        if (n.senderNo == 0) row.addProperty("admYN", "Y");
        ServerState.Member sender = state.member(n.senderNo);
        if (sender != null) {
            row.addProperty("nickname", text(sender.profile, "nickname"));
            row.addProperty("photo_url", state.url(sender.photos.isEmpty() ? state.noPhoto : sender.photos.get(0)));
            row.addProperty("grade", text(sender.profile, "grade"));
            row.addProperty("join_state", text(sender.profile, "join_state"));
        }
        return row;
    }

    private static String text(JsonObject profile, String name) {
        JsonElement value = profile.get(name);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** Marks user_no's notification noti_no read (1 when the member holds no such notification). */
    private static JsonObject read(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        int no = request.integer("noti_no", 0);
        synchronized (state) {
            for (ServerState.Notification n : state.notifications) {
                if (n.no == no && n.userNo == userNo) {
                    n.read = true;
                    return Operations.result(0, "");
                }
            }
        }
        return Operations.result(1, "없는 알림입니다.");
    }
}
