package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.function.BiFunction;

import static stubserver.Operations.result;

/**
 * Stand-in for the app's server: the settings and account operations of the "more" pages
 * (password change, the FAQ list and which entries a member opened), stored on the member.
 */
final class SettingsOperations {

    private SettingsOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("changePwd", SettingsOperations::changePassword);
        byName.put("getFaqList", SettingsOperations::faqList);
        byName.put("read_Faq", SettingsOperations::readFaq);
        byName.put("setLockSetting", SettingsOperations::setLock);
        byName.put("lock/checkLockPW", SettingsOperations::checkLock);
        byName.put("lock/setNewLockPW", SettingsOperations::newLockPassword);
        byName.put("getWordSignout", SettingsOperations::signoutWords);
        byName.put("search/recommend", SettingsOperations::recommend);
        byName.put("getMsgWithdraw", SettingsOperations::withdrawMessage);
        byName.put("setMsgWithdrawLog", SettingsOperations::withdrawLog);
        byName.put("user/userStatus", SettingsOperations::userStatus);
        byName.put("checkSignoutDefenseCondition", SettingsOperations::signoutDefense);
        byName.put("alert/check_alert", SettingsOperations::checkAlert);
        byName.put("signout", SettingsOperations::signOut);
        byName.put("requestHolding", SettingsOperations::holding);
        byName.put("getNoticeList", SettingsOperations::noticeList);
        byName.put("read_notice", SettingsOperations::readNotice);
        byName.put("getNoticeCount", SettingsOperations::noticeCount);
        byName.put("getAlertStatus", SettingsOperations::alertStatus);
        byName.put("getFaqQuickList", SettingsOperations::faqQuickList);
        byName.put("askProposal", SettingsOperations::askProposal);
        byName.put("Log/saveLogToCloud_v2", SettingsOperations::saveLog);
        byName.put("getMeetPreventCompanies", SettingsOperations::meetPreventCompanies);
        byName.put("registerMeetPreventCompany", SettingsOperations::registerMeetPreventCompanies);
        byName.put("getInviteMessage", SettingsOperations::inviteMessage);
        byName.put("getMeetPreventPhones", SettingsOperations::meetPreventPhones);
        byName.put("registerMeetPreventPhone", SettingsOperations::registerMeetPreventPhone);
        byName.put("registerMeetPreventPhone_v2", SettingsOperations::registerMeetPreventPhones);
        byName.put("getMeetPreventCount", SettingsOperations::meetPreventCount);
        byName.put("deleteMeetPreventPhone", (request, st) -> deleteMeetPrevent(st.meetPreventPhones, request.integer("phone_no", 0), st));
        byName.put("deleteMeetPreventCompany", (request, st) -> deleteMeetPrevent(st.meetPreventCompanies, request.integer("company_no", 0), st));
        byName.put("permissionUpdated", SettingsOperations::permissionUpdated);
        byName.put("checkUserLikeEach", SettingsOperations::likeEach);
        byName.put("report_v2", SettingsOperations::report);
        byName.put("give_present_to_user", SettingsOperations::givePresent);
        byName.put("user/user_status_type2", SettingsOperations::userStatusExamples);
    }

    /** Stores new_password (the app sends its SHA-1 hex) as the member's password. */
    private static JsonObject changePassword(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        String password = request.string("new_password");
        if (password == null || password.isEmpty()) return result(1, "new_password is missing");
        synchronized (state) {
            member.profile.addProperty("password", password);
        }
        return result(0, "");
    }

    /** A page of the FAQ list: get_cnt entries from start_idx, list_cnt being how many came. */
    private static JsonObject faqList(Request request, ServerState state) {
        int start = request.integer("start_idx", 0), count = request.integer("get_cnt", 50);
        JsonObject answer = result(0, "");
        JsonArray page = new JsonArray();
        synchronized (state) {
            for (int i = start; i < state.faqs.size() && page.size() < count; i++) page.add(state.faqs.get(i).deepCopy());
        }
        answer.addProperty("list_cnt", page.size());
        answer.add("list_datas", page);
        return answer;
    }

    /** Notes that the member opened the FAQ entry "no". */
    private static JsonObject readFaq(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0), no = request.integer("no", 0);
        if (state.member(userNo) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        synchronized (state) {
            if (state.faqs.asList().stream().noneMatch(f -> f.getAsJsonObject().get("no").getAsInt() == no)) return result(1, "없는 질문입니다.");
            state.faqReads.computeIfAbsent(userNo, u -> new LinkedHashSet<>()).add(no);
        }
        return result(0, "");
    }

    /** state 1 turns the member's PIN lock on with the 4-digit password, 0 turns it off (lock_on, lock_password). */
    private static JsonObject setLock(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        boolean on = request.integer("state", 0) == 1;
        String pin = request.string("password") == null ? "" : request.string("password");
        if (on && !pin.matches("[0-9]{4}")) return result(1, "잠금 암호는 숫자 4자리입니다.");
        synchronized (state) {
            member.profile.addProperty("lock_on", on);
            member.profile.addProperty("lock_password", on ? pin : "");
        }
        return result(0, "");
    }

    /** Whether pw is the member's lock PIN (matched), and whether the lock is on (lock_on). */
    private static JsonObject checkLock(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = result(0, "");
        synchronized (state) {
            boolean on = member.profile.get("lock_on").getAsBoolean();
            answer.addProperty("lock_on", on);
            answer.addProperty("matched", on && member.profile.get("lock_password").getAsString().equals(request.string("pw")));
        }
        return answer;
    }

    /** Sets a new random 4-digit lock PIN and mails it to the member's address (printed here). */
    private static JsonObject newLockPassword(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        String pin = String.format("%04d", new java.security.SecureRandom().nextInt(10000));
        synchronized (state) {
            member.profile.addProperty("lock_password", pin);
        }
        String mail = "MAIL to " + (member.profile.has("email") ? member.profile.get("email").getAsString() : "user " + member.userNo) + ": 썸데이 잠금해제 임시 암호 " + pin;
        synchronized (state) {
            state.sentMail.add(mail);
        }
        System.out.println(mail);
        return result(0, "");
    }

    /**
     * The account page's sign-out words: the fast-approval offer (is_show "Y") for a member still
     * waiting for approval (join_state 0), and the holding offer (show_holding_info) unless the
     * member is already holding.
     */
    private static JsonObject signoutWords(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = result(0, "");
        JsonObject info = new JsonObject();
        synchronized (state) {
            info.addProperty("is_show", member.profile.get("join_state").getAsInt() == 0 ? "Y" : "N");
            answer.addProperty("show_holding_info", member.profile.get("holding_date").getAsString().isEmpty());
        }
        answer.add("info", info);
        return answer;
    }

    /** The approved members of the other sex the member has not liked yet: whom the server can still recommend. */
    private static List<ServerState.Member> unmetMembers(ServerState.Member member, ServerState state) {
        List<ServerState.Member> unmet = new ArrayList<>();
        int sex = member.profile.get("sex").getAsInt();
        for (ServerState.Member m : state.members.values()) {
            if (m.profile.get("sex").getAsInt() != sex && m.profile.get("join_state").getAsInt() == 2 && !state.liked(member.userNo, m.userNo)) unmet.add(m);
        }
        return unmet;
    }

    /**
     * Before a sign-out (answer 0) a member with unmet members gets the warning (answer_from_server 0,
     * title and two buttons); asked again (answer 1: wants recommendations, 2: "nobody I like") the
     * recommendation (answer_from_server = answer, sub_title naming them, each name bold: sub_title_bold_arr). No unmet members: no title.
     */
    private static JsonObject recommend(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        int asked = request.integer("answer", 0);
        JsonObject answer = result(0, "");
        synchronized (state) {
            List<ServerState.Member> unmet = unmetMembers(member, state);
            if (unmet.isEmpty()) return answer;
            String count = unmet.size() + "명";
            answer.addProperty("answer_from_server", asked);
            if (asked == 0) {
                answer.addProperty("title", "아직 만나보지 않은 회원이 " + count + " 있어요.\n그래도 탈퇴하시겠어요?");
                JsonArray bold = new JsonArray();
                bold.add(count);
                answer.add("title_bold_arr", bold);
                answer.addProperty("button1", "계속 탈퇴하기");
                answer.addProperty("button2", "추천 받기");
            } else {
                StringBuilder names = new StringBuilder();
                JsonArray bold = new JsonArray();
                for (ServerState.Member m : unmet) {
                    names.append(names.length() == 0 ? "" : ", ").append(m.profile.get("nickname").getAsString());
                    bold.add(m.profile.get("nickname").getAsString());
                }
                answer.addProperty("title", "추천 회원");
                answer.addProperty("sub_title", names + " 님을 추천해 드려요. 홈에서 만나 보세요.");
                answer.add("sub_title_bold_arr", bold);
                answer.addProperty("button1", "확인");
            }
        }
        return answer;
    }

    /**
     * The withdraw message for the member's case (case_no): 1 not approved yet (join_state not 2),
     * 2 approved without a match, 0 with a match; the seed's message of that case, under "info".
     */
    private static JsonObject withdrawMessage(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = result(0, "");
        synchronized (state) {
            boolean matched = state.matches.stream().anyMatch(m -> m.userA == member.userNo || m.userB == member.userNo);
            int caseNo = member.profile.get("join_state").getAsInt() != 2 ? 1 : matched ? 0 : 2;
            answer.addProperty("case_no", caseNo);
            for (com.google.gson.JsonElement message : state.withdrawMessages) {
                if (message.getAsJsonObject().get("case_no").getAsInt() == caseNo) {
                    answer.add("info", message.deepCopy());
                    break;
                }
            }
        }
        return answer;
    }

    /** Notes the member's choice (choice_yn Y: went on toward withdrawal) on the withdraw message msg_withdraw_no. */
    private static JsonObject withdrawLog(Request request, ServerState state) {
        if (state.member(request.integer("user_no", 0)) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject log = new JsonObject();
        log.addProperty("user_no", request.integer("user_no", 0));
        log.addProperty("msg_withdraw_no", request.integer("msg_withdraw_no", 0));
        log.addProperty("choice_yn", request.string("choice_yn"));
        synchronized (state) {
            state.withdrawLogs.add(log);
        }
        return result(0, "");
    }

    /** no_need_pw: the member has no password of their own (an SNS sign-up), so none is asked before a sign-out. */
    private static JsonObject userStatus(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = result(0, "");
        synchronized (state) {
            answer.addProperty("no_need_pw", !member.profile.has("password") || member.profile.get("password").getAsString().isEmpty());
            answer.addProperty("join_state", member.profile.get("join_state").getAsInt());
        }
        return answer;
    }

    /** do_defense: the member has likes from others not answered yet, so the app shows what they would leave behind. */
    private static JsonObject signoutDefense(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        if (state.member(userNo) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = result(0, "");
        synchronized (state) {
            answer.addProperty("do_defense", state.likes.stream().anyMatch(l -> l.to == userNo && !state.liked(userNo, l.from)));
        }
        return answer;
    }

    /**
     * A check before an action ("from"): for "signout" the reason's detail (cnt_0, its length) must
     * have at least 10 characters, for "modify_photo" a main photo and two photos, for
     * "modify_interview" both of the first two answers (cnt_0); else available with the message to show.
     */
    private static JsonObject checkAlert(Request request, ServerState state) {
        if (state.member(request.integer("user_no", 0)) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = result(0, "");
        boolean shortReason = "signout".equals(request.string("from")) && request.integer("cnt_0", 0) < 10;
        // Before a photo save: a main photo (cnt_0) and at least two photos (cnt_all) are needed.
        boolean fewPhotos = "modify_photo".equals(request.string("from"))
                && (request.integer("cnt_0", 0) == 0 || request.integer("cnt_all", 0) < 2);
        boolean fewAnswers = "modify_interview".equals(request.string("from")) && request.integer("cnt_0", 0) < 2;
        answer.addProperty("available", shortReason || fewPhotos || fewAnswers);
        if (fewAnswers) answer.addProperty("msg", "인터뷰 답변은 2개 이상 입력해 주세요.");
        if (shortReason) answer.addProperty("msg", "탈퇴 사유를 10자 이상 적어 주세요. 서비스 개선에 참고하겠습니다.");
        if (fewPhotos) answer.addProperty("msg", "대표 사진을 포함해 사진을 2장 이상 올려 주세요.");
        answer.addProperty("skip_alert", 0);
        return answer;
    }

    /** Removes the member (and their likes, picks and matches), keeping the reason; withdraw_msg for the login page. */
    private static JsonObject signOut(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        ServerState.Member member = state.member(userNo);
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject withdrawal = new JsonObject();
        withdrawal.addProperty("user_no", userNo);
        withdrawal.add("email", member.profile.get("email"));
        withdrawal.addProperty("reason_code", request.integer("reason_code", -1));
        withdrawal.addProperty("reason_message", request.string("reason_message"));
        synchronized (state) {
            state.members.remove(userNo);
            state.likes.removeIf(l -> l.from == userNo || l.to == userNo);
            state.dibs.removeIf(l -> l.from == userNo || l.to == userNo);
            state.matches.removeIf(m -> m.userA == userNo || m.userB == userNo);
            state.withdrawals.add(withdrawal);
        }
        JsonObject answer = result(0, "");
        answer.addProperty("withdraw_msg", (member.profile.has("nickname") ? member.profile.get("nickname").getAsString() + "님, " : "") + "탈퇴가 완료되었습니다. 그동안 썸데이를 이용해 주셔서 감사합니다.");
        return answer;
    }

    /**
     * Holding (a pause of the introductions): holding_type "R" releases it (join_state back to 2),
     * else holding_duration days from today are stored on the member (join_state 3, holding_date,
     * holding_duration). Only an approved member can hold, only a holding one release.
     */
    private static JsonObject holding(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        boolean release = "R".equals(request.string("holding_type"));
        int days = request.integer("holding_duration", 0);
        synchronized (state) {
            int joinState = member.profile.get("join_state").getAsInt();
            if (release) {
                if (joinState != 3) return result(1, "홀딩 중이 아닙니다.");
                member.profile.addProperty("join_state", 2);
                member.profile.addProperty("holding_date", "");
                member.profile.addProperty("holding_duration", "");
                JsonObject answer = result(0, "홀딩이 해제되었습니다. 내일부터 다시 소개가 시작됩니다.");
                answer.addProperty("before_join_state", 2);
                return answer;
            }
            if (joinState != 2) return result(1, "승인 완료된 회원일 경우 홀딩할 수 있습니다.");
            if (days <= 0) return result(1, "홀딩 기간을 선택해 주세요.");
            java.time.LocalDate today = java.time.LocalDate.now();
            member.profile.addProperty("join_state", 3);
            member.profile.addProperty("holding_date", today.toString());
            member.profile.addProperty("holding_duration", String.valueOf(days));
            return result(0, days + "일 동안 홀딩됩니다. (" + today.plusDays(days) + "까지)");
        }
    }

    /** A page of the notices: get_cnt from start_idx, each with is_new 1 until the member opened it. */
    private static JsonObject noticeList(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        if (state.member(userNo) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        int start = request.integer("start_idx", 0), count = request.integer("get_cnt", 50);
        JsonArray page = new JsonArray();
        synchronized (state) {
            Set<Integer> read = state.noticeReads.getOrDefault(userNo, java.util.Collections.emptySet());
            for (int i = start; i < state.notices.size() && page.size() < count; i++) {
                JsonObject notice = state.notices.get(i).getAsJsonObject().deepCopy();
                notice.addProperty("is_new", read.contains(notice.get("no").getAsInt()) ? 0 : 1);
                page.add(notice);
            }
        }
        JsonObject answer = result(0, "");
        answer.addProperty("list_cnt", page.size());
        answer.add("list_datas", page);
        return answer;
    }

    /** Notes that the member opened the notice notice_no. */
    private static JsonObject readNotice(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0), no = request.integer("notice_no", 0);
        if (state.member(userNo) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        synchronized (state) {
            if (state.notices.asList().stream().noneMatch(n -> n.getAsJsonObject().get("no").getAsInt() == no)) return result(1, "없는 공지입니다.");
            state.noticeReads.computeIfAbsent(userNo, u -> new LinkedHashSet<>()).add(no);
        }
        return result(0, "");
    }

    /** newcnt: the notices the member has not opened yet. */
    private static JsonObject noticeCount(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        if (state.member(userNo) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = result(0, "");
        synchronized (state) {
            Set<Integer> read = state.noticeReads.getOrDefault(userNo, java.util.Collections.emptySet());
            answer.addProperty("newcnt", state.notices.asList().stream().filter(n -> !read.contains(n.getAsJsonObject().get("no").getAsInt())).count());
        }
        return answer;
    }

    /**
     * alert_status: the member's status of the alert "type" as setAlertStatus keeps it ("alert_<type>"; the more
     * page's b_100 "1" hides its notification settings; none kept: "0").
     */
    private static JsonObject alertStatus(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        String kept = "alert_" + request.string("type");
        JsonObject answer = result(0, "");
        synchronized (state) {
            answer.addProperty("alert_status", member.profile.has(kept) ? member.profile.get(kept).getAsString() : "0");
        }
        return answer;
    }

    /** The inquiry page's quick list: up to 5 FAQ entries the member has not opened yet. */
    private static JsonObject faqQuickList(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        if (state.member(userNo) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonArray quick = new JsonArray();
        synchronized (state) {
            Set<Integer> read = state.faqReads.getOrDefault(userNo, java.util.Collections.emptySet());
            for (int i = 0; i < state.faqs.size() && quick.size() < 5; i++) {
                if (!read.contains(state.faqs.get(i).getAsJsonObject().get("no").getAsInt())) quick.add(state.faqs.get(i).deepCopy());
            }
        }
        JsonObject answer = result(0, "");
        answer.add("list_datas", quick);
        return answer;
    }

    /** Keeps a 1:1 inquiry (type 0) or proposal (1) with its message and up to 5 photos (photo1..photo5). */
    private static JsonObject askProposal(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        if (state.member(userNo) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        String message = request.string("message") == null ? "" : request.string("message").trim();
        if (message.length() < 3) return result(1, "내용을 3자 이상 입력해 주세요.");
        int type = request.integer("type", 0);
        JsonObject inquiry = new JsonObject();
        JsonArray photos = new JsonArray();
        synchronized (state) {
            int no = state.inquiries.size() + 1;
            for (int i = 1; i <= 5; i++) {
                byte[] photo = request.files.get("photo" + i);
                if (photo == null) continue;
                String name = "inquiries/" + no + "_" + i + ".jpg";
                state.photoFiles.put(name, photo);
                photos.add(name);
            }
            inquiry.addProperty("no", no);
            inquiry.addProperty("user_no", userNo);
            inquiry.addProperty("type", type);
            inquiry.addProperty("message", message);
            inquiry.add("photos", photos);
            inquiry.addProperty("date", now());
            state.inquiries.add(inquiry);
        }
        return result(0, (type == 0 ? "문의가" : "제안이") + " 접수되었습니다." + (photos.size() > 0 ? " (사진 " + photos.size() + "장)" : "")
                + "\n답변은 알림의 문의 답변에서 확인하실 수 있습니다.");
    }

    /** Keeps the activity log file (file_user_activity) a member sent with an inquiry. */
    private static JsonObject saveLog(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        if (state.member(userNo) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        byte[] log = request.files.get("file_user_activity");
        if (log == null) return result(1, "file_user_activity is missing");
        synchronized (state) {
            state.uploadedLogs.add(Map.entry(userNo, log));
        }
        return result(0, "");
    }

    /** The member's companies to avoid: list_count and list_data [{no, company}]. */
    private static JsonObject meetPreventCompanies(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        if (state.member(userNo) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        return meetPreventList(state.meetPreventCompanies, userNo, state);
    }

    /**
     * Replaces the member's companies to avoid with company1..company8 (blank ones left out, each name once); a
     * company kept keeps its row number.
     */
    private static JsonObject registerMeetPreventCompanies(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        if (state.member(userNo) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        List<String> companies = new ArrayList<>();
        for (int i = 1; i <= 8; i++) {
            String company = request.string("company" + i);
            if (company == null || company.trim().isEmpty()) continue;
            if (company.trim().length() > 20) return result(1, "회사명은 20자까지 입력할 수 있습니다.");
            if (!companies.contains(company.trim())) companies.add(company.trim());
        }
        if (companies.isEmpty()) return result(1, "회사명을 입력해 주세요.");
        synchronized (state) {
            List<JsonObject> old = state.meetPreventCompanies.getOrDefault(userNo, List.of()), rows = new ArrayList<>();
            for (String company : companies) {
                JsonObject row = old.stream().filter(r -> r.get("company").getAsString().equals(company)).findFirst().orElse(null);
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("no", ++state.meetPreventNo);
                    row.addProperty("company", company);
                }
                rows.add(row);
            }
            state.meetPreventCompanies.put(userNo, rows);
        }
        return result(0, "");
    }

    /** The invite text the member sends friends (the app fills in [HEART_COUNT] and the member's [CODE]). */
    private static JsonObject inviteMessage(Request request, ServerState state) {
        if (state.member(request.integer("user_no", 0)) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = result(0, "");
        synchronized (state) {
            state.inviteMessage.entrySet().forEach(e -> answer.add(e.getKey(), e.getValue().deepCopy()));
        }
        return answer;
    }

    /** The acquaintances' phones the member registered to avoid: list_count and list_data [{no, name, phone}]. */
    private static JsonObject meetPreventPhones(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        if (state.member(userNo) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        return meetPreventList(state.meetPreventPhones, userNo, state);
    }

    private static JsonObject meetPreventList(Map<Integer, List<JsonObject>> rows, int userNo, ServerState state) {
        JsonArray list = new JsonArray();
        synchronized (state) {
            rows.getOrDefault(userNo, List.of()).forEach(row -> list.add(row.deepCopy()));
        }
        JsonObject answer = result(0, "");
        answer.addProperty("list_count", list.size());
        answer.add("list_data", list);
        return answer;
    }

    /** One phone typed in (name1, phone1): 0 kept, 2 the member has 50 already, 3 that number is registered already. */
    private static JsonObject registerMeetPreventPhone(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        if (state.member(userNo) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        String phone = request.string("phone1") == null ? "" : request.string("phone1").replaceAll("[^0-9]", "");
        if (phone.isEmpty()) return result(1, "전화번호를 입력해 주세요.");
        synchronized (state) {
            List<JsonObject> rows = state.meetPreventPhones.computeIfAbsent(userNo, u -> new ArrayList<>());
            if (rows.stream().anyMatch(r -> r.get("phone").getAsString().equals(phone))) return result(3, "이미 등록된 휴대폰 번호입니다.");
            if (rows.size() >= 50) return result(2, "전화번호는 최대 50개까지 등록할 수 있습니다.");
            addMeetPreventPhone(rows, request.string("name1"), phone, state);
        }
        return result(0, "");
    }

    /**
     * The contacts picked from the address book (phone_list and name_list, "|" between them): the numbers not
     * registered yet are kept (0; those registered already stay as they are), none when they would pass 50 (2).
     */
    private static JsonObject registerMeetPreventPhones(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        if (state.member(userNo) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        String[] phones = request.string("phone_list") == null ? new String[0] : request.string("phone_list").split("\\|");
        String[] names = request.string("name_list") == null ? new String[0] : request.string("name_list").split("\\|", -1);
        if (String.join("", phones).replaceAll("[^0-9]", "").isEmpty()) return result(1, "등록할 전화번호를 선택해 주세요.");
        synchronized (state) {
            List<JsonObject> rows = state.meetPreventPhones.computeIfAbsent(userNo, u -> new ArrayList<>());
            Map<String, String> added = new LinkedHashMap<>();
            for (int i = 0; i < phones.length; i++) {
                String phone = phones[i].replaceAll("[^0-9]", "");
                if (!phone.isEmpty() && rows.stream().noneMatch(r -> r.get("phone").getAsString().equals(phone))) {
                    added.putIfAbsent(phone, i < names.length ? names[i] : "");
                }
            }
            if (rows.size() + added.size() > 50) return result(2, "전화번호는 최대 50개까지 등록할 수 있습니다.");
            added.forEach((phone, name) -> addMeetPreventPhone(rows, name, phone, state));
        }
        return result(0, "");
    }

    private static void addMeetPreventPhone(List<JsonObject> rows, String name, String phone, ServerState state) {
        JsonObject row = new JsonObject();
        row.addProperty("no", ++state.meetPreventNo);
        row.addProperty("name", name == null ? "" : name.trim());
        row.addProperty("phone", phone);
        rows.add(row);
    }

    /** list_count1: the phones the member registered to avoid, list_count2: the companies. */
    private static JsonObject meetPreventCount(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        if (state.member(userNo) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = result(0, "");
        synchronized (state) {
            answer.addProperty("list_count1", state.meetPreventPhones.getOrDefault(userNo, List.of()).size());
            answer.addProperty("list_count2", state.meetPreventCompanies.getOrDefault(userNo, List.of()).size());
        }
        return answer;
    }

    /** Removes the phone or company row numbered no (the app sends only the row's number), from whichever member holds it. */
    private static JsonObject deleteMeetPrevent(Map<Integer, List<JsonObject>> rows, int no, ServerState state) {
        synchronized (state) {
            for (List<JsonObject> list : rows.values()) {
                if (list.removeIf(r -> r.get("no").getAsInt() == no)) return result(0, "");
            }
        }
        return result(1, "이미 삭제된 내역입니다.");
    }

    /** Keeps whether the member's device granted the permission permission_type (isGranted 1/0). */
    private static JsonObject permissionUpdated(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        if (state.member(userNo) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        synchronized (state) {
            state.permissions.computeIfAbsent(userNo, u -> new LinkedHashMap<>()).put(request.integer("permission_type", 0), request.integer("isGranted", 0) == 1);
        }
        return result(0, "");
    }

    /** count_like_each: 1 when the member and partner_no liked each other; contact_type_yours: the partner's contact type. */
    private static JsonObject likeEach(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0), partnerNo = request.integer("partner_no", 0);
        ServerState.Member partner = state.member(partnerNo);
        if (state.member(userNo) == null || partner == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = result(0, "");
        synchronized (state) {
            answer.addProperty("count_like_each", state.liked(userNo, partnerNo) && state.liked(partnerNo, userNo) ? 1 : 0);
            answer.addProperty("contact_type_yours", partner.profile.has("contact_type") ? partner.profile.get("contact_type").getAsInt() : 0);
        }
        return answer;
    }

    /**
     * A report of partner_no by sender_no. check_reportable 1 only asks: a block (reason 8) of a
     * member liked both ways is not taken (reportable false, msg). Else the report is kept with its
     * photos (photo1..photo5), once per partner.
     */
    private static JsonObject report(Request request, ServerState state) {
        int sender = request.integer("sender_no", 0), partner = request.integer("partner_no", 0), reason = request.integer("reason_code", -1);
        if (state.member(sender) == null || state.member(partner) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        synchronized (state) {
            boolean likedEachOther = state.liked(sender, partner) && state.liked(partner, sender);
            if (request.integer("check_reportable", 0) == 1) {
                JsonObject answer = result(0, "");
                answer.addProperty("reportable", !(reason == 8 && likedEachOther));
                if (reason == 8 && likedEachOther) answer.addProperty("msg", "서로 좋아요한 회원은 차단할 수 없어요. 비매너나 기타 사유로 신고해 주세요.");
                return answer;
            }
            if (state.reports.stream().anyMatch(r -> r.get("sender_no").getAsInt() == sender && r.get("partner_no").getAsInt() == partner)) {
                return result(1, "이미 신고한 회원입니다.");
            }
            JsonObject report = new JsonObject();
            int no = state.reports.size() + 1;
            report.addProperty("no", no);
            report.addProperty("sender_no", sender);
            report.addProperty("partner_no", partner);
            report.addProperty("reason_code", reason);
            report.addProperty("message", request.string("message"));
            report.addProperty("match_no", request.string("match_no"));
            JsonArray photos = new JsonArray();
            for (int i = 1; i <= 5; i++) {
                byte[] photo = request.files.get("photo" + i);
                if (photo == null) continue;
                String name = "reports/" + no + "_" + i + ".jpg";
                state.photoFiles.put(name, photo);
                photos.add(name);
            }
            report.add("photos", photos);
            report.addProperty("date", now());
            state.reports.add(report);
        }
        return result(0, "신고가 접수되었습니다. 검토 후 알림으로 결과를 알려드릴게요.");
    }

    /**
     * Gives user_no the present present_type once: its hearts (and a heart pack's, heart_sku, with
     * its bonus), its item, or the store items it lists as the page offering it shows them
     * (skus; skus_with_power_search while the member holds a power search pass). A period item is
     * held for its days (under its name without the store's "_f"); an item of N more cards
     * (today_some_x_N, charm_point_top_x_N) is held for today and answered as today_some_x /
     * charm_point_top_x, as many as can be introduced, for the app to deal at once.
     */
    private static JsonObject givePresent(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        int itemNo = request.integer("present_type", 0);
        synchronized (state) {
            JsonObject present = null;
            for (com.google.gson.JsonElement p : state.presents) if (p.getAsJsonObject().get("item_no").getAsInt() == itemNo) present = p.getAsJsonObject();
            if (present == null) return result(1, "없는 선물입니다.");
            if (!state.presentsGiven.computeIfAbsent(member.userNo, u -> new LinkedHashSet<>()).add(itemNo)) return result(1, "이미 받으신 선물입니다.");
            member.hearts += present.has("hearts") ? present.get("hearts").getAsInt() : 0;
            JsonObject pack = present.has("heart_sku") ? storeItem(state, present.get("heart_sku").getAsString()) : null;
            if (pack != null) member.hearts += pack.get("buy_heart_cnt").getAsInt() + pack.get("bonus_heart_cnt").getAsInt();
            boolean item = present.has("item_sku");
            String today = java.time.LocalDate.now().toString();
            if (item) member.items.put(present.get("item_sku").getAsString(), java.time.LocalDate.now().plusDays(present.get("days").getAsInt()).toString());
            int todaySome = 0, charmTop = 0;
            if (present.has("skus")) {
                boolean powerSearch = member.items.entrySet().stream().anyMatch(e -> e.getKey().startsWith("power_search_") && e.getValue().compareTo(today) >= 0);
                int open = Operations.undealt(member, state).size();
                for (com.google.gson.JsonElement sku : present.getAsJsonArray(powerSearch && present.has("skus_with_power_search") ? "skus_with_power_search" : "skus")) {
                    JsonObject offered = storeItem(state, sku.getAsString());
                    if (offered == null) continue;
                    String name = offered.get("sku").getAsString().replaceAll("_f$", "");
                    java.util.regex.Matcher more = java.util.regex.Pattern.compile("^(today_some|charm_point_top)_x_(\\d+)$").matcher(name);
                    if (more.matches()) {
                        int count = Math.min(Integer.parseInt(more.group(2)), open - todaySome - charmTop);
                        if (count <= 0) continue;
                        if (more.group(1).equals("today_some")) {
                            todaySome = count;
                            state.presentsOffered.computeIfAbsent(member.userNo, u -> new java.util.HashSet<>()).add(3);
                        } else {
                            charmTop = count;
                            member.items.put(name, today);
                        }
                    } else {
                        String held = member.items.get(name);
                        java.time.LocalDate from = held != null && held.compareTo(today) >= 0 ? java.time.LocalDate.parse(held) : java.time.LocalDate.now().minusDays(1);
                        member.items.put(name, from.plusDays(offered.get("days").getAsInt()).toString());
                    }
                    item = true;
                }
            }
            JsonObject answer = result(0, "");
            answer.addProperty("use_item", item);
            answer.addProperty("heart_count", member.hearts);
            answer.addProperty("today_some_x", todaySome);
            answer.addProperty("charm_point_top_x", charmTop);
            return answer;
        }
    }

    private static JsonObject storeItem(ServerState state, String sku) {
        for (com.google.gson.JsonElement e : state.storeItems) if (e.getAsJsonObject().get("sku").getAsString().equals(sku)) return e.getAsJsonObject();
        return null;
    }

    private static String now() {
        return java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    /**
     * q -1: the examples of what the member may find hard (the fast-approval one only while waiting
     * for approval, join_state 0). q 3 (ideal type) and 4 (age): the next code from the member's
     * state: x1 without the ideal type setting item, x2 with it and the conditions not set yet, x3
     * with them set (the priority next).
     */
    private static JsonObject userStatusExamples(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        int q = request.integer("q", -1);
        JsonObject answer = result(0, "");
        synchronized (state) {
            if (q == 3 || q == 4) {
                String lastDay = member.items.get("ideal_type_setting_30_day");
                boolean owned = lastDay != null && lastDay.compareTo(java.time.LocalDate.now().toString()) >= 0;
                boolean set = member.profile.entrySet().stream().anyMatch(e -> e.getKey().startsWith(q == 4 ? "ideal_type_min_age" : "ideal_type_")
                        && !e.getValue().equals(state.memberDefaults.get(e.getKey())));
                answer.addProperty("code", q * 10 + (!owned ? 1 : set ? 3 : 2));
                return answer;
            }
            JsonArray examples = new JsonArray();
            for (com.google.gson.JsonElement e : state.statusExamples) {
                if (e.getAsJsonObject().get("code").getAsInt() != 0 || member.profile.get("join_state").getAsInt() == 0) examples.add(e.deepCopy());
            }
            answer.add("examples", examples);
        }
        return answer;
    }
}
