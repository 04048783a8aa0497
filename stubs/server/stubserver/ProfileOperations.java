package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Stand-in for the app's server: the operations of another member's profile (the check before it
 * opens, charm rates, likes). Answers are computed from the request and the server's state.
 */
final class ProfileOperations {

    private ProfileOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("user/user_status_v2", ProfileOperations::userStatus);
        byName.put("get_charm_rate_v2", ProfileOperations::charmRate);
        byName.put("set_charm_rate_v2", ProfileOperations::setCharmRate);
        byName.put("check_available_popup_v9", ProfileOperations::checkAvailable);
        byName.put("like/set_like", ProfileOperations::setLike);
        byName.put("no_miss/send_message", ProfileOperations::sendMessage);
        byName.put("like/setLikeRefuse", ProfileOperations::setLikeRefuse);
        byName.put("like/refuse_info", ProfileOperations::refuseInfo);
        byName.put("like/refuseToLike", ProfileOperations::refuseLike);
        byName.put("match/contact_info", ProfileOperations::contactInfo);
        byName.put("match/update_contact", ProfileOperations::updateContact);
        byName.put("getUnOpenMatchedUserCnt", ProfileOperations::unopenedMatches);
        byName.put("getInterviewQuestions", ProfileOperations::interviewQuestions);
        byName.put("getMyInterviewHistory", ProfileOperations::interviewHistory);
        byName.put("getInterviewHistory", ProfileOperations::interviewHistory);
        byName.put("getMatchingState_v2", ProfileOperations::matchingState);
        byName.put("getSurveyVoteAllHistory_v2", ProfileOperations::surveyVoteHistory);
    }

    /** Whether the member (available_u) and the partner (available_p) are both there and not suspended. */
    private static JsonObject userStatus(Request request, ServerState state) {
        ServerState.Member user = state.member(request.integer("user_no", 0));
        ServerState.Member partner = state.member(request.integer("partner_no", 0));
        JsonObject answer = Operations.result(0, "");
        answer.addProperty("available_u", available(user));
        answer.addProperty("available_p", available(partner));
        answer.addProperty("msg", available(user) ? "" : user == null ? "없는 회원입니다." : "이용이 정지된 회원입니다.");
        return answer;
    }

    private static boolean available(ServerState.Member member) {
        return member != null && member.profile.get("suspend_type").getAsInt() == 0;
    }

    /**
     * The rate the sender gave the receiver (have_rate, rate 1..10) and the receiver's charm figures
     * from every rate received: rate_percent (average as a percent of 10) and appeal_point.
     */
    private static JsonObject charmRate(Request request, ServerState state) {
        int sender = request.integer("sender_no", 0), receiver = request.integer("receiver_no", 0);
        JsonObject answer = Operations.result(0, "");
        synchronized (state) {
            Integer given = state.charmRates.get(List.of(sender, receiver));
            answer.addProperty("have_rate", given == null ? "N" : "Y");
            answer.addProperty("rate", given == null ? 0 : given);
            double average = state.charmRates.entrySet().stream().filter(e -> e.getKey().get(1) == receiver)
                    .mapToInt(Map.Entry::getValue).average().orElse(0);
            answer.addProperty("rate_percent", average * 10);
            answer.addProperty("appeal_point", String.format("%.1f", average));
            ServerState.Member member = state.member(sender);
            answer.addProperty("heart_zero", member != null && member.hearts == 0);
        }
        return answer;
    }

    /** Records the sender's rate (1..10) of the receiver; a member rates another once. */
    private static JsonObject setCharmRate(Request request, ServerState state) {
        int sender = request.integer("sender_no", 0), receiver = request.integer("receiver_no", 0);
        int rate = request.integer("rate", 0);
        if (state.member(receiver) == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        if (rate < 1 || rate > 10) return Operations.result(2, "평가 점수가 올바르지 않습니다.");
        synchronized (state) {
            if (state.charmRates.putIfAbsent(List.of(sender, receiver), rate) != null) {
                return Operations.result(3, "이미 평가한 회원입니다.");
            }
        }
        return Operations.result(0, "");
    }

    /**
     * Whether the member may use the item ("code": like or no_miss) now: an item of that kind
     * still in date or the hearts it costs. The answer's message asks to go on, or names what is
     * missing. Any other code is a screen asking for its server popup (serverPopup).
     */
    private static JsonObject checkAvailable(Request request, ServerState state) {
        String code = request.string("code");
        if (!"like".equals(code) && !"no_miss".equals(code)) return serverPopup(request, state, code == null ? "" : code);
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "없는 회원입니다.");
        JsonObject answer = Operations.result(0, "");
        synchronized (state) {
            boolean like = "like".equals(code);
            int cost = like ? state.likeHeartCost : state.noMissHeartCost;
            boolean item = hasItem(member, like ? "like_" : "no_miss");
            boolean available = item || member.hearts >= cost;
            answer.addProperty("available", available);
            answer.addProperty("show_popup", false);
            answer.addProperty("allowed_popup_open_cnt", state.allowedPopupOpenCount);
            answer.addProperty("heart_cnt_have", member.hearts);
            answer.addProperty("heart_cnt_need", cost);
            if (!available) {
                answer.addProperty("message", "하트가 부족합니다. " + (like ? "좋아요" : "메시지") + "에는 하트 " + cost
                        + "개 또는 " + (like ? "좋아요" : "메시지") + " 이용권이 필요합니다.");
                if (like) needItemTexts(answer, member, state);
            } else if (!like) {
                answer.addProperty("message", item ? "메시지 이용권으로 메시지를 보낼까요?" : "하트 " + cost + "개로 메시지를 보낼까요?");
            }
        }
        return answer;
    }

    /**
     * What the like's need-item dialog reads: a day of the member's own like_30_day item (the
     * store's sku of the member's sex) in won (price_like_30_per_day) and hearts
     * (heart_like_30_per_day, to a tenth); for a man, the note for men (txt_man_etc, its runs
     * txt_man_etc_info with their font and colour, and show_contact_us for its 1:1 inquiry button).
     */
    private static void needItemTexts(JsonObject answer, ServerState.Member member, ServerState state) {
        JsonObject like30 = StoreOperations.storeItemFor(state, member, "like_30_day");
        if (like30 != null && like30.get("days").getAsInt() > 0) {
            int days = like30.get("days").getAsInt();
            answer.addProperty("price_like_30_per_day", Math.round(like30.get("price").getAsDouble() / days));
            answer.addProperty("heart_like_30_per_day", Math.round(10 * like30.get("buy_heart_cnt").getAsDouble() / days) / 10.0);
        }
        JsonObject note = state.needItemNoteForMen;
        if (member.profile.get("sex").getAsInt() != 1 || !note.has("runs")) return;
        StringBuilder text = new StringBuilder();
        note.getAsJsonArray("runs").forEach(run -> text.append(run.getAsJsonObject().get("text").getAsString()));
        answer.addProperty("txt_man_etc", text.toString());
        answer.add("txt_man_etc_info", note.getAsJsonArray("runs").deepCopy());
        answer.addProperty("show_contact_us", note.has("show_contact_us") && note.get("show_contact_us").getAsBoolean());
    }

    /**
     * The screen's popup (seed popups by code): available once per member (before sign-up, per
     * device secId) when the popup has a message, with its fields (title, message, cancellable,
     * btn1_title, go_to...); show_popup is the code's own flag (the phone pages' security image).
     * A popup that offers a present (use_item with present_type) keeps it for the member's match.
     * A page's header (header_info: the owned tab's usage-review guide, whose steps the app runs for
     * a man) shows to a man on every visit, with its review part while the member has not been
     * rewarded for the review (usage_review_available) and rewarded_16 once the guide's reward
     * (present 16) was given.
     */
    private static JsonObject serverPopup(Request request, ServerState state, String code) {
        int userNo = request.integer("user_no", 0);
        JsonObject popup = state.popups.has(code) ? state.popups.getAsJsonObject(code) : new JsonObject();
        JsonObject answer = Operations.result(0, "");
        synchronized (state) {
            String who = userNo > 0 ? String.valueOf(userNo) : "sec" + request.string("secId");
            // The comeback popup (user_sleep, reactivate: its button claims the reward) is a dormant member's.
            boolean dormant = state.member(userNo) != null && ApprovalOperations.dormant(state.member(userNo));
            boolean available = popup.has("message") && (dormant || !"user_sleep".equals(code)) && state.popupsShown.add(code + ":" + who);
            answer.addProperty("available", available);
            answer.addProperty("show_popup", popup.has("show_popup") && popup.get("show_popup").getAsBoolean());
            answer.addProperty("allowed_popup_open_cnt", state.allowedPopupOpenCount);
            answer.addProperty("title", "");
            answer.addProperty("message", "");
            answer.addProperty("cancellable", true);
            if (popup.has("header_info") && state.member(userNo) != null && state.member(userNo).profile.get("sex").getAsInt() == 1) {
                answer.addProperty("header_available", true);
                answer.addProperty("usage_review_available", !state.heartRewards.getOrDefault(userNo, java.util.Set.of()).contains(6));
                answer.addProperty("rewarded_16", state.presentsGiven.getOrDefault(userNo, java.util.Set.of()).contains(16));
                answer.add("header_info", popup.get("header_info").deepCopy());
            }
            if (!available) return answer;
            popup.entrySet().forEach(e -> answer.add(e.getKey(), e.getValue().deepCopy()));
            if (popup.has("present_type")) state.presentsOffered.computeIfAbsent(userNo, n -> new java.util.HashSet<>()).add(popup.get("present_type").getAsInt());
        }
        return answer;
    }

    /**
     * Keeps the sender's message to the receiver (with like_refuse_value: whether the receiver
     * may refuse it with reasons), paid by a no-miss item or the hearts it costs.
     */
    private static JsonObject sendMessage(Request request, ServerState state) {
        int sender = request.integer("sender_no", 0), receiver = request.integer("receiver_no", 0);
        ServerState.Member member = state.member(sender);
        if (member == null || state.member(receiver) == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        String text = request.string("message") == null ? "" : request.string("message").trim();
        if (text.isEmpty()) return Operations.result(2, "메시지를 입력해 주세요.");
        synchronized (state) {
            if (!hasItem(member, "no_miss")) {
                if (member.hearts < state.noMissHeartCost) return Operations.result(3, "하트가 부족합니다.");
                member.hearts -= state.noMissHeartCost;
            }
            JsonObject message = new JsonObject();
            message.addProperty("sender_no", sender);
            message.addProperty("receiver_no", receiver);
            message.addProperty("message", text);
            message.addProperty("like_refuse_value", request.integer("like_refuse_value", 0));
            state.messages.add(message);
            JsonObject answer = Operations.result(0, "");
            answer.addProperty("heart_cnt", member.hearts);
            return answer;
        }
    }

    /** Whether user_no lets partner_no refuse with reasons (like_refuse_value 1) or not (0). */
    private static JsonObject setLikeRefuse(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0), partnerNo = request.integer("partner_no", 0);
        if (state.member(userNo) == null || state.member(partnerNo) == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        synchronized (state) {
            state.likeRefuseSettings.put(List.of(userNo, partnerNo), request.integer("like_refuse_value", 0) == 1);
        }
        return Operations.result(0, "");
    }

    /**
     * Records the member's like of the partner, paid by a like item or the hearts it costs; when
     * the partner already likes the member, a match forms and its match_no is answered.
     */
    private static JsonObject setLike(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0), partnerNo = request.integer("partner_no", 0);
        ServerState.Member member = state.member(userNo);
        if (member == null || state.member(partnerNo) == null) return Operations.result(1, "없는 회원입니다.");
        synchronized (state) {
            if (state.liked(userNo, partnerNo)) return Operations.result(2, "이미 좋아요를 보낸 회원입니다.");
            if (!hasItem(member, "like_")) {
                if (member.hearts < state.likeHeartCost) return Operations.result(3, "하트가 부족합니다.");
                member.hearts -= state.likeHeartCost;
            }
            state.likes.add(new ServerState.Like(userNo, partnerNo));
            JsonObject answer = Operations.result(0, "");
            if (state.liked(partnerNo, userNo)) {
                ServerState.Match match = state.match(userNo, partnerNo);
                if (match == null) {
                    match = new ServerState.Match(state.matches.size() + 1, partnerNo, userNo);
                    state.matches.add(match);
                }
                answer.addProperty("match_no", match.matchNo);
            }
            answer.addProperty("heart_cnt", member.hearts);
            return answer;
        }
    }


    /**
     * What the member (user_no) may answer to the partner's like: the refuse reasons (data:
     * guide_text, at_least; examples: code, text, show), the refusals the member has sent
     * (refuse_cnt) and the likes received (like_cnt). Only a like received and not yet refused.
     */
    private static JsonObject refuseInfo(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0), partnerNo = request.integer("partner_no", 0);
        synchronized (state) {
            if (!state.liked(partnerNo, userNo)) return Operations.result(1, "좋아요를 받은 회원만 거절할 수 있습니다.");
            if (refusal(state, userNo, partnerNo) != null) return Operations.result(2, "이미 거절한 회원입니다.");
            JsonObject answer = Operations.result(0, "");
            answer.add("data", state.likeRefuseReasons.get("data").deepCopy());
            answer.add("examples", state.likeRefuseReasons.get("examples").deepCopy());
            answer.addProperty("refuse_cnt", state.likeRefusals.stream().filter(r -> r.get("user_no").getAsInt() == userNo).count());
            answer.addProperty("like_cnt", state.likes.stream().filter(l -> l.to == userNo).count());
            return answer;
        }
    }

    /** Keeps the member's refusal of the partner's like with one or two reasons (-1: none) and a message. */
    private static JsonObject refuseLike(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0), partnerNo = request.integer("partner_no", 0);
        int first = request.integer("reason_code1", -1), second = request.integer("reason_code2", -1);
        synchronized (state) {
            if (!state.liked(partnerNo, userNo)) return Operations.result(1, "좋아요를 받은 회원만 거절할 수 있습니다.");
            if (refusal(state, userNo, partnerNo) != null) return Operations.result(2, "이미 거절한 회원입니다.");
            if (first < 0) return Operations.result(3, "거절 사유를 선택해 주세요.");
            JsonObject refusal = new JsonObject();
            refusal.addProperty("user_no", userNo);
            refusal.addProperty("partner_no", partnerNo);
            refusal.addProperty("reason_code1", first);
            refusal.addProperty("reason_code2", second);
            refusal.addProperty("reason_msg", request.string("reason_msg") == null ? "" : request.string("reason_msg"));
            state.likeRefusals.add(refusal);
        }
        return Operations.result(0, "");
    }

    private static JsonObject refusal(ServerState state, int userNo, int partnerNo) {
        for (JsonObject r : state.likeRefusals) {
            if (r.get("user_no").getAsInt() == userNo && r.get("partner_no").getAsInt() == partnerNo) return r;
        }
        return null;
    }

    /**
     * The contact setting of a match as the member sees it (info): contact_set_id (the match),
     * the member's own name_public_mine, contact_type_mine (1 or 2 with a KakaoTalk ID) and
     * contact_value_mine, and the partner's name (when made public) and contact.
     */
    private static JsonObject contactInfo(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0), partnerNo = request.integer("partner_no", 0);
        synchronized (state) {
            ServerState.Match match = state.match(userNo, partnerNo);
            if (match == null) return Operations.result(1, "매칭된 회원만 연락처를 설정할 수 있습니다.");
            JsonObject mine = contact(state, userNo, partnerNo), partners = contact(state, partnerNo, userNo);
            JsonObject info = new JsonObject();
            info.addProperty("contact_set_id", String.valueOf(match.matchNo));
            info.add("name_public_mine", mine.get("name_public"));
            info.add("contact_type_mine", mine.get("contact_type"));
            info.add("contact_value_mine", mine.get("contact_value"));
            ServerState.Member partner = state.member(partnerNo);
            info.addProperty("name_partner", partners.get("name_public").getAsInt() == 1 ? partner.profile.get("name").getAsString() : "");
            info.add("contact_type_partner", partners.get("contact_type"));
            info.addProperty("contact_value_partner", partners.get("contact_type").getAsInt() == 2
                    ? partners.get("contact_value").getAsString() : partner.profile.get("phone").getAsString());
            JsonObject answer = Operations.result(0, "");
            answer.add("info", info);
            return answer;
        }
    }

    /** Saves the member's contact setting of the match: name_public, contact_type 1, or 2 with a KakaoTalk ID (4 to 15 characters). */
    private static JsonObject updateContact(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0), partnerNo = request.integer("partner_no", 0);
        String type = request.string("contact_type"), kakaoId = request.string("kakao_id") == null ? "" : request.string("kakao_id").trim();
        synchronized (state) {
            ServerState.Match match = state.match(userNo, partnerNo);
            if (match == null || !String.valueOf(match.matchNo).equals(request.string("contact_set_id"))) {
                return Operations.result(1, "매칭된 회원만 연락처를 설정할 수 있습니다.");
            }
            if ("2".equals(type) && (kakaoId.length() < 4 || kakaoId.length() > 15)) {
                return Operations.result(2, "카카오톡 ID는 4~15자로 입력해 주세요.");
            }
            JsonObject contact = contact(state, userNo, partnerNo);
            contact.addProperty("name_public", request.integer("name_public", 0));
            contact.addProperty("contact_type", "2".equals(type) ? 2 : 1);
            contact.addProperty("contact_value", "2".equals(type) ? kakaoId : "");
        }
        return Operations.result(0, "");
    }

    /** The member's contact setting toward the partner, made (name private, contact type 1) on first use. */
    private static JsonObject contact(ServerState state, int userNo, int partnerNo) {
        return state.contacts.computeIfAbsent(List.of(userNo, partnerNo), k -> {
            JsonObject contact = new JsonObject();
            contact.addProperty("name_public", 0);
            contact.addProperty("contact_type", 1);
            contact.addProperty("contact_value", "");
            return contact;
        });
    }

    /** How many of the member's matches the member has not opened yet (user_cnt). */
    private static JsonObject unopenedMatches(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        if (state.member(userNo) == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = Operations.result(0, "");
        synchronized (state) {
            answer.addProperty("user_cnt", state.matches.stream()
                    .filter(m -> (m.userA == userNo || m.userB == userNo) && !m.openedBy.contains(userNo)).count());
        }
        return answer;
    }

    /** The interview questions as list_data (no, question, detail, answer_sample(_f), is_need_photo). */
    private static JsonObject interviewQuestions(Request request, ServerState state) {
        JsonArray list = new JsonArray();
        synchronized (state) {
            for (JsonElement e : state.interviewQuestions) {
                JsonObject question = e.getAsJsonObject().deepCopy();
                question.remove("samples");
                list.add(question);
            }
        }
        JsonObject answer = Operations.result(0, "");
        answer.add("list_data", list);
        return answer;
    }

    /**
     * user_no's interview answers as list_data, one row per question answered: no, question_no,
     * question, answer1..5 (from the interview_a{position}{n} fields the interview steps store)
     * and photo (the answer's photo urls).
     */
    private static JsonObject interviewHistory(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        JsonArray list = new JsonArray();
        synchronized (state) {
            int position = 0;
            for (JsonElement e : state.interviewQuestions) {
                JsonObject question = e.getAsJsonObject();
                position++;
                JsonObject row = new JsonObject();
                boolean answered = false;
                for (int n = 1; n <= 5; n++) {
                    JsonElement text = member.profile.get("interview_a" + position + n);
                    row.addProperty("answer" + n, text == null ? "" : text.getAsString());
                    answered |= text != null && !text.getAsString().isEmpty();
                }
                if (!answered) continue;
                row.addProperty("no", member.userNo * 100 + position);
                row.add("question_no", question.get("no"));
                row.add("question", question.get("question"));
                JsonElement photos = member.profile.get("interview_p" + position);
                row.add("photo", photos == null ? new JsonArray() : photos.deepCopy());
                list.add(row);
            }
        }
        JsonObject answer = Operations.result(0, "");
        answer.add("list_data", list);
        return answer;
    }

    /** Whether sender and receiver like each other (state 1, with their match_no) or not (0). */
    private static JsonObject matchingState(Request request, ServerState state) {
        int sender = request.integer("sender_no", 0), receiver = request.integer("receiver_no", 0);
        if (state.member(receiver) == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = Operations.result(0, "");
        synchronized (state) {
            ServerState.Match match = state.match(sender, receiver);
            boolean both = state.liked(sender, receiver) && state.liked(receiver, sender);
            answer.addProperty("state", both ? 1 : 0);
            answer.addProperty("match_no", match == null ? 0 : match.matchNo);
        }
        return answer;
    }

    /**
     * The surveys the partner (partner_no) voted in, of category type ("-1": all), from start_idx
     * and at most get_cnt: each with the member's (user_no) and the partner's choices, whether the
     * partner keeps its vote secret (vote_secret), and the voters per option.
     */
    private static JsonObject surveyVoteHistory(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0), partnerNo = request.integer("partner_no", 0);
        int category = request.integer("type", -1);
        int from = request.integer("start_idx", 0), count = request.integer("get_cnt", 30);
        JsonArray list = new JsonArray();
        synchronized (state) {
            int index = 0;
            for (JsonElement e : state.surveys) {
                JsonObject survey = e.getAsJsonObject();
                int surveyNo = survey.get("no").getAsInt();
                if (category != -1 && survey.get("category").getAsInt() != category) continue;
                if (!chose(state, surveyNo, partnerNo, -1)) continue;
                if (index++ < from || list.size() >= count) continue;
                JsonObject item = new JsonObject();
                item.addProperty("no", surveyNo);
                item.add("question", survey.get("question"));
                item.add("vote_type", survey.get("vote_type"));
                item.addProperty("vote_secret", state.secretVotes.contains(List.of(surveyNo, partnerNo)) ? "1" : "0");
                item.addProperty("is_my_vote", chose(state, surveyNo, userNo, -1));
                item.addProperty("is_partner_vote", true);
                item.addProperty("vote_user_cnt", state.surveyVotes.stream().filter(v -> v[0] == surveyNo).map(v -> v[1]).distinct().count());
                JsonArray options = new JsonArray();
                for (JsonElement o : survey.getAsJsonArray("vote_option")) {
                    int optionNo = o.getAsJsonObject().get("no").getAsInt();
                    JsonObject option = new JsonObject();
                    option.addProperty("no", optionNo);
                    option.add("content", o.getAsJsonObject().get("content"));
                    option.addProperty("is_my_selected", chose(state, surveyNo, userNo, optionNo));
                    option.addProperty("is_partner_selected", chose(state, surveyNo, partnerNo, optionNo));
                    option.addProperty("selected_user_cnt", state.surveyVotes.stream().filter(v -> v[0] == surveyNo && v[2] == optionNo).count());
                    options.add(option);
                }
                item.add("vote_option", options);
                list.add(item);
            }
        }
        JsonObject answer = Operations.result(0, "");
        answer.add("list_data", list);
        return answer;
    }

    /** Whether the member voted in the survey (optionNo -1) or chose that option. */
    private static boolean chose(ServerState state, int surveyNo, int userNo, int optionNo) {
        for (int[] v : state.surveyVotes) if (v[0] == surveyNo && v[1] == userNo && (optionNo == -1 || v[2] == optionNo)) return true;
        return false;
    }
    /** An item whose sku starts with prefix ("like_", "no_miss") and whose last day is today or later. */
    private static boolean hasItem(ServerState.Member member, String prefix) {
        return member.items.entrySet().stream().anyMatch(i -> i.getKey().startsWith(prefix)
                && !LocalDate.parse(i.getValue()).isBefore(LocalDate.now()));
    }
}
