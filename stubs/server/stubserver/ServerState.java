package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app's server: the state the stub server keeps and answers from. Members with
 * their profiles, photos, hearts and items; likes and the matches they make; notifications; the
 * server's texts. It starts from a seed file of other members and changes as operations run.
 */
public final class ServerState {

    public static final class Member {
        public final int userNo;
        /** Profile fields as the app sends and reads them (nickname, sex, birthday, area, job...). */
        public final JsonObject profile;
        public final List<String> photos = new ArrayList<>();
        /** Owned items: sku to the last day it is active (yyyy-MM-dd). */
        public final Map<String, String> items = new LinkedHashMap<>();
        public int hearts;

        public Member(int userNo, JsonObject profile) {
            this.userNo = userNo;
            this.profile = profile;
        }
    }

    public static final class Like {
        public final int from, to;
        /** When it was made (yyyy-MM-dd): the seed's "date", else the day the server made it. */
        public String date = java.time.LocalDate.now().toString();

        public Like(int from, int to) {
            this.from = from;
            this.to = to;
        }
    }

    public static final class Match {
        public final long matchNo;
        public final int userA, userB;
        /** The members who have opened the match (viewed the partner's profile since it formed). */
        public final Set<Integer> openedBy = new java.util.HashSet<>();

        public Match(long matchNo, int userA, int userB) {
            this.matchNo = matchNo;
            this.userA = userA;
            this.userB = userB;
        }
    }

    public static final class Notification {
        public final int no, userNo;
        public final String type, message;
        public boolean read;
        /** Who it is about (sender_no), the app's link_url, when it came (reg_date), and its box: all, ask (an inquiry's answer) or report (a report's answer). */
        public int senderNo;
        public String linkUrl = "0", regDate = "", box = "all";

        public Notification(int no, int userNo, String type, String message) {
            this.no = no;
            this.userNo = userNo;
            this.type = type;
            this.message = message;
        }
    }

    /** One of the server's texts, as the app's t_text table keeps it (updated_at in epoch seconds). */
    public static final class Text {
        public final int id;
        public final String tagName, value;
        public final int updatedAt;

        public Text(int id, String tagName, String value, int updatedAt) {
            this.id = id;
            this.tagName = tagName;
            this.value = value;
            this.updatedAt = updatedAt;
        }
    }

    /** A device's push token as registered, before sign-in (userNo 0) or at login. */
    public static final class Device {
        public final String pushToken, model, osVersion, appVersion;
        public final int sdkInt;
        public int userNo;
        /** The phone number the app reported for this token after a link-12 push (notifySignedEmail). */
        public String signedEmail;

        public Device(String pushToken, String model, String osVersion, int sdkInt, String appVersion) {
            this.pushToken = pushToken;
            this.model = model;
            this.osVersion = osVersion;
            this.sdkInt = sdkInt;
            this.appVersion = appVersion;
        }
    }

    /** A phone certification in progress: the code texted to the phone and the identity given. */
    public static final class PhoneCert {
        public final String requestKey, code, name, birthday, phone;
        public final int gender, channel;

        public PhoneCert(String requestKey, String code, String name, String birthday, int gender, String phone, int channel) {
            this.requestKey = requestKey;
            this.code = code;
            this.name = name;
            this.birthday = birthday;
            this.gender = gender;
            this.phone = phone;
            this.channel = channel;
        }
    }

    public final Map<Integer, Member> members = new LinkedHashMap<>();
    public final List<Like> likes = new ArrayList<>();
    /** Dibs (a member keeping another for later): from the member, to the one kept. */
    public final List<Like> dibs = new ArrayList<>();
    /** Profiles a member opened from a card (setProfilePublic_v2): from the member, to the one opened. */
    public final List<Like> openedProfiles = new ArrayList<>();
    /** Per member, the mosaic card just opened (setProfilePublic_v2's hidden_p): first on the member's card list loaded again. */
    public final Map<Integer, Integer> openingCards = new LinkedHashMap<>();
    /** The reviews couples wrote (seed couple_reviews: no, f_nickname, f_sex, global_age, f_area_code1, f_review_day, marriage, f_review_msg), in the service's order. */
    public final JsonArray coupleReviews = new JsonArray();
    public final List<Match> matches = new ArrayList<>();
    public final List<Notification> notifications = new ArrayList<>();
    /** The notification lists' texts by type ("nn" stands for the nickname), from the seed's notification_formats. */
    public final JsonArray notificationFormats = new JsonArray();
    public final Map<Integer, Text> texts = new LinkedHashMap<>();
    public final List<Device> devices = new ArrayList<>();
    /** Activity logs the app sends (push touches, time in the app, phone-cert steps): operation plus its fields. */
    public final List<Map<String, String>> activityLogs = new ArrayList<>();
    /** Areas (no, name) each with its sub-areas ("subs": no, name), as the sign-up pickers list them. */
    public final JsonArray areas = new JsonArray();
    /** Filtered words (f_no, f_gugun_type, f_check_type, f_page, f_word, f_updated yyyy-MM-dd). */
    public final JsonArray wordFilters = new JsonArray();
    /** Interview questions (no, question, detail, answer_sample(_f), is_need_photo, samples). */
    public final JsonArray interviewQuestions = new JsonArray();
    /** Uploaded files by the url a member's photo list holds. */
    public final Map<String, byte[]> photoFiles = new LinkedHashMap<>();
    /** The server's own address ("http://127.0.0.1:PORT/"), for answers that give a photo's full url. */
    public String baseUrl = "";
    /** The photo screens' guide texts by screen ("from"), from the seed's photo_guides. */
    public final JsonObject photoGuides = new JsonObject();
    /** The star levels' table (seed star_benefit): item_price, benefit and couple_count per level 1 to 8. */
    public JsonObject starBenefit = new JsonObject();
    /** What a tap on a mosaic card shows (seed mosaic_photo_press: title, message). */
    public JsonObject mosaicPhotoPress = new JsonObject();
    /** Face checks made so far, and how many the face-check service allows (seed face_check_max). */
    public int faceChecks, faceCheckMax;
    /** A new member's row before sign-up fills it in (seed member_defaults). */
    public JsonObject memberDefaults = new JsonObject();
    /** Phone certifications started and not yet verified, by request key (req_seq). */
    public final Map<String, PhoneCert> phoneCerts = new LinkedHashMap<>();
    /** Click, screen-access and phone-certification log lines as the app sends them. */
    public final List<String> logs = new ArrayList<>();
    /** Text messages the server sent out, "phone: message", oldest first. */
    public final List<String> sentSms = new ArrayList<>();
    /** Certification codes mailed and not yet verified, by "user_no:cert_type": {e-mail, code}. */
    public final Map<String, String[]> certCodes = new LinkedHashMap<>();
    /** Mails the server sent out, "address: message", oldest first. */
    public final List<String> sentMail = new ArrayList<>();
    /** Surveys (seed surveys): no, question, vote_type, category, vote_option [{no, content}]. */
    public final JsonArray surveys = new JsonArray();
    /** Votes cast: {survey_no, user_no, option_no}, one per chosen option (seed survey_votes). */
    public final List<int[]> surveyVotes = new ArrayList<>();
    /** The votes their members keep secret (voteSurvey's vote_secret 1): {survey_no, user_no}. */
    public final Set<List<Integer>> secretVotes = new java.util.HashSet<>();
    /** Hearts given per policy ("1".."3"; "3": a survey vote), as heart_savelist tells (seed heart_policies). */
    public final JsonObject heartPolicies = new JsonObject();
    /** The reasons table of the phone-certification screen (seed phone_necessity_reason), or null. */
    public JsonObject phoneNecessityReason;
    /** The FAQ entries (no, title, detail, title_color_02, link), from the seed's faqs, in list order. */
    public final JsonArray faqs = new JsonArray();
    /** The FAQ entries each member has opened: user_no to the entries' no. */
    public final Map<Integer, Set<Integer>> faqReads = new LinkedHashMap<>();
    /** The messages shown to a member about to withdraw (f_no, case_no, f_subject, f_title, f_content, f_text_confirm, f_text_cancel). */
    public final JsonArray withdrawMessages = new JsonArray();
    /** Each withdraw message answered: user_no, msg_withdraw_no, choice_yn. */
    public final List<JsonObject> withdrawLogs = new ArrayList<>();
    /** Each member who signed out: user_no, email, reason_code, reason_message. */
    public final List<JsonObject> withdrawals = new ArrayList<>();
    /** The notices (no, title, detail, date, link), from the seed's notices, newest first. */
    public final JsonArray notices = new JsonArray();
    /** The notices each member opened. */
    public final Map<Integer, Set<Integer>> noticeReads = new LinkedHashMap<>();
    /** Each 1:1 inquiry (type 0) or proposal (1): no, user_no, type, message, photos (names in photoFiles), date (yyyy-MM-dd HH:mm:ss). */
    public final List<JsonObject> inquiries = new ArrayList<>();
    /** The companies each member doesn't want to be introduced to members of (up to 8, in field order): rows {no, company}. */
    public final Map<Integer, List<JsonObject>> meetPreventCompanies = new LinkedHashMap<>();
    /** The acquaintances' phones each member doesn't want to be introduced to (up to 50): rows {no, name, phone (digits)}. */
    public final Map<Integer, List<JsonObject>> meetPreventPhones = new LinkedHashMap<>();
    /** The last row number given to a company or phone above (one count for both, so a delete finds its row by no alone). */
    public int meetPreventNo;
    /** Each member's device permissions as the app reports them: permission_type to granted. */
    public final Map<Integer, Map<Integer, Boolean>> permissions = new LinkedHashMap<>();
    /** The invite text (invite_message_type, invite_message with [HEART_COUNT] and [CODE], text_add_to_sms), from the seed. */
    public JsonObject inviteMessage = new JsonObject();
    /** Each report of a member: no, sender_no, partner_no, reason_code, message, match_no, photos, date (yyyy-MM-dd HH:mm:ss). */
    public final List<JsonObject> reports = new ArrayList<>();
    /**
     * The presents the server gives, from the seed's presents: item_no, hearts, item_sku and days;
     * or, for what a page offers, heart_sku (a heart pack whose hearts and bonus it gives) and skus
     * (store items; skus_with_power_search instead while the member holds a power search pass).
     */
    public final JsonArray presents = new JsonArray();
    /** The present numbers each member has been given (each once). */
    public final Map<Integer, Set<Integer>> presentsGiven = new LinkedHashMap<>();
    /** What a member may find hard (code, text, bold_arr), listed on the account page, from the seed's status_examples. */
    public final JsonArray statusExamples = new JsonArray();
    /** The activity logs members sent with an inquiry: user_no and the file's bytes. */
    public final List<Map.Entry<Integer, byte[]>> uploadedLogs = new ArrayList<>();
    /** Charm rates given (1..10), by [sender, receiver]. */
    public final Map<List<Integer>, Integer> charmRates = new LinkedHashMap<>();
    /** Photo scores given (1..10), by [member, photo number (owner's user_no * 100 + place)]. */
    public final Map<List<Integer>, Integer> photoCharms = new LinkedHashMap<>();
    /** Hearts a like costs a member holding no like item (seed like_heart_cost). */
    public int likeHeartCost;
    /** Hearts a referral gives the member whose code a new member signed up with, and the new member (seed invite_heart_cnt: the app's heart_counts[6], which the invite names). */
    public int inviteHeartCnt;
    /** The new members whose referral code has given its hearts (once each). */
    public final Set<Integer> referralsRewarded = new java.util.HashSet<>();
    /** Hearts a no-miss message costs a member holding no no-miss item (seed no_miss_heart_cost). */
    public int noMissHeartCost;
    /** The profile's purchase texts per item (seed purchase_messages), which the profile answer carries. */
    public JsonObject purchaseMessages = new JsonObject();
    /** No-miss messages sent: sender_no, receiver_no, message, like_refuse_value. */
    public final List<JsonObject> messages = new ArrayList<>();
    /** Whether a member lets a partner refuse with reasons, by [member, partner]. */
    public final Map<List<Integer>, Boolean> likeRefuseSettings = new LinkedHashMap<>();
    /** The reasons a like may be refused with (seed like_refuse_reasons: data {guide_text, at_least}, examples [{code, text, show}]). */
    public JsonObject likeRefuseReasons = new JsonObject();
    /** Likes refused: user_no (who refused), partner_no, reason_code1, reason_code2, reason_msg. */
    public final List<JsonObject> likeRefusals = new ArrayList<>();
    /** A member's contact setting toward a match partner (name_public, contact_type, contact_value), by [member, partner]. */
    public final Map<List<Integer>, JsonObject> contacts = new LinkedHashMap<>();
    /** The store's items as store/getItems_v7 lists them (sku, type 1 = heart pack, price, buy_heart_cnt, days...). */
    public final JsonArray storeItems = new JsonArray();
    /** Store purchase tokens the server has already granted (verifyPurchase). */
    public final java.util.Set<String> grantedPurchaseTokens = new java.util.HashSet<>();
    /** Where each sub-area lies (latitude, longitude), by sub-area no (seed sub_area_positions), for the power search's distances. */
    public final Map<Integer, double[]> subAreaPositions = new LinkedHashMap<>();
    /** Heart history rows, oldest first: user_no, type (0 use, 1 save, 2 buy), title, heart_cnt, date. */
    public final List<JsonObject> heartHistory = new ArrayList<>();
    /** The tasks that earn hearts (seed heart_actions): save_type, title, message, url, heart_cnt, gender (0 all). */
    public final JsonArray heartActions = new JsonArray();
    /** The heart actions each member has been rewarded for: user_no to save types. */
    public final Map<Integer, Set<Integer>> heartRewards = new LinkedHashMap<>();
    /** The review flow's popups by review type (seed review_popups), as popup_arr lists them. */
    public final JsonObject reviewPopups = new JsonObject();
    /** Limited-time offers by member (seed limited_offers): target_sku, texts, hours_1, hours_2, options; start once asked for. */
    public final Map<Integer, JsonObject> limitedOffers = new LinkedHashMap<>();
    /** How many item-expiry popups the app may show a day (seed item_exp_popup_limit), sent with the cards. */
    public int itemExpPopupLimit;
    /**
     * The service's own web pages by path (terms, privacy and religious policies; a GET of "/?r=NAME"
     * answers the page NAME, e.g. phone_cert_terms), from the seed's pages, and the files its
     * page_files name (the identity service's stand-in page, kcb/request.php).
     */
    public final Map<String, String> pages = new LinkedHashMap<>();
    /** The love-style test's questions (seed): no, type (the love style it measures: 0 friend, 1 devotion, 2 logic, 3 ownership, 4 passion, 5 play), content, bold_arr. */
    public final JsonArray loveStyleQuestions = new JsonArray();
    /** A member's last love-style answers, by member: one "1" (yes) or "0" per question, in question order. */
    public final Map<Integer, String[]> loveStyleAnswers = new LinkedHashMap<>();
    /** Certification documents sent for review (publishCertFile): user_no, cert_type (0 single, 1 job, 2 academic), email, the file. */
    public final List<CertFile> certFiles = new ArrayList<>();
    /** The screens' server popups by the code the app asks with (seed popups): title, message, btn1_title... and show_popup. */
    public final JsonObject popups = new JsonObject();
    /** The popups shown, as "code:user_no" (before sign-up "code:secId"): each shows once. */
    public final Set<String> popupsShown = new java.util.HashSet<>();
    /** How often the like's need-item dialog opens before a plain alert (seed allowed_popup_open_cnt). */
    public int allowedPopupOpenCount;
    /** The need-item dialog's note for a man (seed need_item_note_for_men): runs [{text, font, color}] and show_contact_us. */
    public JsonObject needItemNoteForMen = new JsonObject();
    /** The presents (present_type) a popup offered each member and that have not been used. */
    public final Map<Integer, Set<Integer>> presentsOffered = new LinkedHashMap<>();
    /** The group presents (config_no) each member accepted. */
    public final Map<Integer, Set<Integer>> presentsAccepted = new LinkedHashMap<>();
    /** The cards dealt to each member: the member on the card to the day it was dealt (yyyy-MM-dd), in dealing order (seed cards). */
    public final Map<Integer, Map<Integer, String>> cards = new LinkedHashMap<>();
    /** How many cards a member is dealt a day (seed daily_cards). */
    public int dailyCards;
    /** The home's banners (seed banners): no, row_1_html, row_2_html, btn_title, btn_color, img_path, redirect_to(_detail). */
    public final JsonArray banners = new JsonArray();
    /** What members tapped: banners ("banner", no) and logged buttons ("button", save_type), as [kind, user_no, no]. */
    public final List<Object[]> clicks = new ArrayList<>();
    /** The app's latest version and its update notice (seed app_update: version, title, msg, btn, btn2, cancelable). */
    public JsonObject appUpdate = new JsonObject();
    /** The A/B tests (seed ab_sets: config_no, cases) and each temp number's case per test, by "config_no:temp_no"; results as [temp_no, config_no, user_no]. */
    public final JsonArray abSets = new JsonArray();
    public final Map<String, Integer> abCases = new LinkedHashMap<>();
    public final List<long[]> abResults = new ArrayList<>();
    /** The review flows' dialogs by review type (seed review_guides): base (the write-a-review dialog), info_list, to_go. */
    public final JsonObject reviewGuides = new JsonObject();
    /** What each member has paid in the store (won), by member. */
    public final Map<Integer, Integer> paid = new LinkedHashMap<>();
    /** When each member last signed in (yyyy-MM-dd HH:mm:ss; seed last_access), by member. */
    public final Map<Integer, String> lastAccess = new LinkedHashMap<>();

    public static final class CertFile {
        public final int userNo, certType;
        public final String email;
        public final byte[] file;

        public CertFile(int userNo, int certType, String email, byte[] file) {
            this.userNo = userNo;
            this.certType = certType;
            this.email = email;
            this.file = file;
        }
    }

    /**
     * Reads the seed file: members (with photos, hearts, items; the member_defaults fields fill in
     * what a member doesn't set, as a new member's row would hold them), likes and texts.
     */
    public static ServerState load(Path seed) throws IOException {
        ServerState state = new ServerState();
        try (Reader in = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(in).getAsJsonObject();
            JsonObject defaults = root.has("member_defaults") ? root.getAsJsonObject("member_defaults") : new JsonObject();
            state.memberDefaults = defaults;
            state.phoneNecessityReason = root.has("phone_necessity_reason") ? root.getAsJsonObject("phone_necessity_reason") : null;
            if (root.has("store_items")) state.storeItems.addAll(root.getAsJsonArray("store_items").deepCopy());
            if (root.has("review_popups")) root.getAsJsonObject("review_popups").entrySet().forEach(r -> state.reviewPopups.add(r.getKey(), r.getValue().deepCopy()));
            if (root.has("item_exp_popup_limit")) state.itemExpPopupLimit = root.get("item_exp_popup_limit").getAsInt();
            if (root.has("heart_actions")) state.heartActions.addAll(root.getAsJsonArray("heart_actions").deepCopy());
            if (root.has("pages")) root.getAsJsonObject("pages").entrySet().forEach(p -> state.pages.put(p.getKey(), p.getValue().getAsString()));
            if (root.has("page_files")) {
                for (Map.Entry<String, JsonElement> p : root.getAsJsonObject("page_files").entrySet()) {
                    state.pages.put(p.getKey(), Files.readString(seed.toAbsolutePath().getParent().resolve(p.getValue().getAsString()), StandardCharsets.UTF_8));
                }
            }
            if (root.has("limited_offers")) root.getAsJsonObject("limited_offers").entrySet().forEach(o -> state.limitedOffers.put(Integer.valueOf(o.getKey()), o.getValue().getAsJsonObject().deepCopy()));
            if (root.has("heart_history")) root.getAsJsonArray("heart_history").forEach(h -> state.heartHistory.add(h.getAsJsonObject().deepCopy()));
            if (root.has("couple_reviews")) state.coupleReviews.addAll(root.getAsJsonArray("couple_reviews").deepCopy());
            for (JsonElement e : root.getAsJsonArray("members")) {
                JsonObject m = e.getAsJsonObject().deepCopy();
                defaults.entrySet().forEach(d -> {
                    if (!m.has(d.getKey())) m.add(d.getKey(), d.getValue().deepCopy());
                });
                Member member = new Member(m.get("user_no").getAsInt(), m);
                JsonArray photos = (JsonArray) m.remove("photos");
                if (photos != null) photos.forEach(p -> member.photos.add(p.getAsString()));
                JsonElement hearts = m.remove("hearts");
                member.hearts = hearts == null ? 0 : hearts.getAsInt();
                JsonObject items = (JsonObject) m.remove("items");
                if (items != null) items.entrySet().forEach(i -> member.items.put(i.getKey(), i.getValue().getAsString()));
                state.members.put(member.userNo, member);
            }
            if (root.has("likes")) {
                for (JsonElement e : root.getAsJsonArray("likes")) {
                    JsonObject l = e.getAsJsonObject();
                    state.likes.add(new Like(l.get("from").getAsInt(), l.get("to").getAsInt()));
                    if (l.has("date")) state.likes.get(state.likes.size() - 1).date = l.get("date").getAsString();
                }
            }
            if (root.has("notification_formats")) state.notificationFormats.addAll(root.getAsJsonArray("notification_formats").deepCopy());
            if (root.has("notifications")) {
                for (JsonElement e : root.getAsJsonArray("notifications")) {
                    JsonObject n = e.getAsJsonObject();
                    Notification notification = new Notification(n.get("no").getAsInt(), n.get("user_no").getAsInt(),
                            n.get("type").getAsString(), n.get("content").getAsString());
                    notification.senderNo = n.get("sender_no").getAsInt();
                    notification.linkUrl = n.get("link_url").getAsString();
                    notification.regDate = n.get("reg_date").getAsString();
                    if (n.has("box")) notification.box = n.get("box").getAsString();
                    notification.read = n.has("is_read") && n.get("is_read").getAsInt() == 1;
                    state.notifications.add(notification);
                }
            }
            for (String key : new String[]{"areas", "word_filters", "interview_questions"}) {
                JsonArray into = key.equals("areas") ? state.areas : key.equals("word_filters") ? state.wordFilters : state.interviewQuestions;
                if (root.has(key)) into.addAll(root.getAsJsonArray(key).deepCopy());
            }
            if (root.has("photo_guides")) root.getAsJsonObject("photo_guides").entrySet().forEach(g -> state.photoGuides.add(g.getKey(), g.getValue().deepCopy()));
            if (root.has("faqs")) state.faqs.addAll(root.getAsJsonArray("faqs").deepCopy());
            if (root.has("withdraw_messages")) state.withdrawMessages.addAll(root.getAsJsonArray("withdraw_messages").deepCopy());
            if (root.has("notices")) state.notices.addAll(root.getAsJsonArray("notices").deepCopy());
            if (root.has("invite_message")) state.inviteMessage = root.getAsJsonObject("invite_message").deepCopy();
            if (root.has("presents")) state.presents.addAll(root.getAsJsonArray("presents").deepCopy());
            if (root.has("status_examples")) state.statusExamples.addAll(root.getAsJsonArray("status_examples").deepCopy());
            if (root.has("like_heart_cost")) state.likeHeartCost = root.get("like_heart_cost").getAsInt();
            if (root.has("invite_heart_cnt")) state.inviteHeartCnt = root.get("invite_heart_cnt").getAsInt();
            if (root.has("no_miss_heart_cost")) state.noMissHeartCost = root.get("no_miss_heart_cost").getAsInt();
            if (root.has("purchase_messages")) state.purchaseMessages = root.getAsJsonObject("purchase_messages").deepCopy();
            if (root.has("like_refuse_reasons")) state.likeRefuseReasons = root.getAsJsonObject("like_refuse_reasons").deepCopy();
            if (root.has("face_check_max")) state.faceCheckMax = root.get("face_check_max").getAsInt();
            if (root.has("star_benefit")) state.starBenefit = root.getAsJsonObject("star_benefit").deepCopy();
            if (root.has("mosaic_photo_press")) state.mosaicPhotoPress = root.getAsJsonObject("mosaic_photo_press").deepCopy();
            if (root.has("presents_given")) root.getAsJsonObject("presents_given").entrySet().forEach(g -> g.getValue().getAsJsonArray().forEach(
                    n -> state.presentsGiven.computeIfAbsent(Integer.valueOf(g.getKey()), u -> new java.util.LinkedHashSet<>()).add(n.getAsInt())));
            if (root.has("surveys")) state.surveys.addAll(root.getAsJsonArray("surveys").deepCopy());
            if (root.has("survey_votes")) root.getAsJsonArray("survey_votes").forEach(v -> state.surveyVotes.add(new int[]{
                    v.getAsJsonObject().get("survey_no").getAsInt(), v.getAsJsonObject().get("user_no").getAsInt(), v.getAsJsonObject().get("option_no").getAsInt()}));
            if (root.has("love_style_questions")) state.loveStyleQuestions.addAll(root.getAsJsonArray("love_style_questions").deepCopy());
            if (root.has("heart_policies")) root.getAsJsonObject("heart_policies").entrySet().forEach(h -> state.heartPolicies.add(h.getKey(), h.getValue().deepCopy()));
            if (root.has("sub_area_positions")) root.getAsJsonObject("sub_area_positions").entrySet().forEach(a -> state.subAreaPositions.put(
                    Integer.valueOf(a.getKey()), new double[]{a.getValue().getAsJsonArray().get(0).getAsDouble(), a.getValue().getAsJsonArray().get(1).getAsDouble()}));
            if (root.has("popups")) root.getAsJsonObject("popups").entrySet().forEach(e -> state.popups.add(e.getKey(), e.getValue().deepCopy()));
            if (root.has("allowed_popup_open_cnt")) state.allowedPopupOpenCount = root.get("allowed_popup_open_cnt").getAsInt();
            if (root.has("need_item_note_for_men")) state.needItemNoteForMen = root.getAsJsonObject("need_item_note_for_men").deepCopy();
            if (root.has("daily_cards")) state.dailyCards = root.get("daily_cards").getAsInt();
            if (root.has("cards")) root.getAsJsonArray("cards").forEach(c -> state.cards.computeIfAbsent(c.getAsJsonObject().get("user_no").getAsInt(),
                    n -> new LinkedHashMap<>()).put(c.getAsJsonObject().get("partner_no").getAsInt(),
                    java.time.LocalDate.now().minusDays(c.getAsJsonObject().get("days_ago").getAsInt()).toString()));
            if (root.has("banners")) state.banners.addAll(root.getAsJsonArray("banners").deepCopy());
            if (root.has("app_update")) state.appUpdate = root.getAsJsonObject("app_update").deepCopy();
            if (root.has("ab_sets")) state.abSets.addAll(root.getAsJsonArray("ab_sets").deepCopy());
            if (root.has("last_access")) root.getAsJsonObject("last_access").entrySet().forEach(e -> state.lastAccess.put(Integer.valueOf(e.getKey()), e.getValue().getAsString()));
            if (root.has("review_guides")) root.getAsJsonObject("review_guides").entrySet().forEach(e -> state.reviewGuides.add(e.getKey(), e.getValue().deepCopy()));
            // The files the seed's photos and images name, beside the seed file.
            for (Member m : state.members.values()) for (String photo : m.photos) state.loadFile(seed, photo);
            for (JsonElement b : state.banners) state.loadFile(seed, b.getAsJsonObject().get("img_path").getAsString());
            if (root.has("no_photo")) state.noPhoto = root.get("no_photo").getAsString();
            state.loadFile(seed, state.noPhoto);
            if (root.has("texts")) {
                for (JsonElement e : root.getAsJsonArray("texts")) {
                    JsonObject t = e.getAsJsonObject();
                    int id = t.get("id").getAsInt();
                    state.texts.put(id, new Text(id, t.get("tag_name").getAsString(), t.get("value_text").getAsString(),
                            t.get("updated_at").getAsInt()));
                }
            }
        }
        return state;
    }

    /** The server's image for a member without photos (seed no_photo), a path as photos are. */
    public String noPhoto = "";

    private void loadFile(Path seed, String path) throws IOException {
        if (path.isEmpty()) return;
        Path file = seed.toAbsolutePath().getParent().resolve(path);
        if (Files.exists(file)) photoFiles.put(path, Files.readAllBytes(file));
    }

    /** A photo's or image's full url on this server ("" stays ""). */
    public String url(String path) {
        return path == null || path.isEmpty() ? "" : baseUrl + path;
    }

    /** Adds a member as a new sign-up's row holds it: the given fields over the defaults, and a member code of its own. */
    public synchronized Member addMember(JsonObject fields) {
        JsonObject profile = memberDefaults.deepCopy();
        fields.entrySet().forEach(f -> profile.add(f.getKey(), f.getValue().deepCopy()));
        if (!profile.has("user_code") || profile.get("user_code").getAsString().isEmpty()) profile.addProperty("user_code", newUserCode());
        Member member = new Member(profile.get("user_no").getAsInt(), profile);
        members.put(member.userNo, member);
        return member;
    }

    /** A member code (the code a member's invites carry, a referral code at sign-up) that no member has: seven letters and digits, at least one of each. */
    public synchronized String newUserCode() {
        String letters = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 7; i++) code.append(letters.charAt(CODES.nextInt(letters.length())));
            if (code.toString().matches("[A-Z]+|[0-9]+")) continue;
            if (members.values().stream().noneMatch(m -> m.profile.has("user_code") && code.toString().equals(m.profile.get("user_code").getAsString()))) {
                return code.toString();
            }
        }
    }

    private static final java.security.SecureRandom CODES = new java.security.SecureRandom();

    /** Adds a member's two card lines (interview_1, interview_2): the first answers of the first two interview questions it answered. */
    public synchronized void addCardLines(JsonObject into, JsonObject profile) {
        int line = 0;
        for (int position = 1; position <= interviewQuestions.size() && line < 2; position++) {
            JsonElement answer = profile.get("interview_a" + position + "1");
            if (answer != null && !answer.getAsString().isEmpty()) into.addProperty("interview_" + (++line), answer.getAsString());
        }
    }

    /** Names the member's areas (area, sub_area) after its area codes (area_code1, sub_area_code1) by the area list; "" for a code not in it. */
    public synchronized void nameAreas(JsonObject profile) {
        int area = profile.has("area_code1") ? profile.get("area_code1").getAsInt() : 0;
        int sub = profile.has("sub_area_code1") ? profile.get("sub_area_code1").getAsInt() : 0;
        String areaName = "", subName = "";
        for (JsonElement a : areas) {
            if (a.getAsJsonObject().get("no").getAsInt() != area) continue;
            areaName = a.getAsJsonObject().get("name").getAsString();
            for (JsonElement s : a.getAsJsonObject().getAsJsonArray("subs")) {
                if (s.getAsJsonObject().get("no").getAsInt() == sub) subName = s.getAsJsonObject().get("name").getAsString();
            }
        }
        profile.addProperty("area", areaName);
        profile.addProperty("sub_area", subName);
    }

    public synchronized Member member(int userNo) {
        return members.get(userNo);
    }

    /** The member signing in with this e-mail address, or null. */
    public synchronized Member memberByEmail(String email) {
        for (Member m : members.values()) {
            if (m.profile.has("email") && m.profile.get("email").getAsString().equalsIgnoreCase(email)) return m;
        }
        return null;
    }

    /** The member whose phone number this is (digits only), or null. */
    public synchronized Member memberByPhone(String phone) {
        for (Member m : members.values()) {
            if (!phone.isEmpty() && m.profile.has("phone") && m.profile.get("phone").getAsString().replaceAll("[^0-9]", "").equals(phone)) return m;
        }
        return null;
    }

    public synchronized boolean liked(int from, int to) {
        for (Like l : likes) if (l.from == from && l.to == to) return true;
        return false;
    }

    public synchronized Match match(int a, int b) {
        for (Match m : matches) {
            if ((m.userA == a && m.userB == b) || (m.userA == b && m.userB == a)) return m;
        }
        return null;
    }
}
