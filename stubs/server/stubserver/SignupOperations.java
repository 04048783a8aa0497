package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * Stand-in for the app's server: the sign-up steps' operations. The area lists and the filtered
 * words come from the state's seed; checkUser_v3 checks an e-mail or nickname against the other
 * members; signup_step1_v2 stores each step's answers on the member (and the uploaded photos as
 * the member's photos) and moves the member's "steps" on to the step sent (the last, 6, to 7: finished).
 */
final class SignupOperations {

    /** Fields of a step request that name the request, not an answer to keep. */
    private static final Set<String> NOT_ANSWERS = Set.of("r", "user_no", "step", "attribution");

    private SignupOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("getAreas", SignupOperations::areas);
        byName.put("getAreaSub", SignupOperations::subAreas);
        byName.put("getWordFilter_v2", SignupOperations::wordFilter);
        byName.put("signup_step1_v2", SignupOperations::signupStep);
        byName.put("getInterviewLogin", SignupOperations::interviewQuestions);
        byName.put("getInterviewAnswerSample", SignupOperations::interviewAnswerSamples);
        byName.put("getWordPhoto_v2", SignupOperations::photoGuide);
        byName.put("getCallApiCount_v2", SignupOperations::faceCheckCount);
        byName.put("/nugufacecan/v1/detect", SignupOperations::detectFace);
        byName.put("setAlertStatus", SignupOperations::setAlertStatus);
    }

    /** The areas as list_datas [{no, name}]. */
    private static JsonObject areas(Request request, ServerState state) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.areas) list.add(noAndName(e.getAsJsonObject()));
        JsonObject answer = Operations.result(0, "");
        answer.add("list_datas", list);
        return answer;
    }

    /** The sub-areas of main_area_no as list_datas [{no, name}]; 1 for an unknown area. */
    private static JsonObject subAreas(Request request, ServerState state) {
        int main = request.integer("main_area_no", -1);
        for (JsonElement e : state.areas) {
            JsonObject area = e.getAsJsonObject();
            if (area.get("no").getAsInt() != main) continue;
            JsonArray list = new JsonArray();
            for (JsonElement sub : area.getAsJsonArray("subs")) list.add(noAndName(sub.getAsJsonObject()));
            JsonObject answer = Operations.result(0, "");
            answer.add("list_datas", list);
            return answer;
        }
        return Operations.result(1, "없는 지역입니다.");
    }

    /** The filtered words changed after lastUpdatedDate (all when it is empty), and today as currentDate. */
    private static JsonObject wordFilter(Request request, ServerState state) {
        String since = request.string("lastUpdatedDate") == null ? "" : request.string("lastUpdatedDate");
        JsonArray list = new JsonArray();
        for (JsonElement e : state.wordFilters) {
            JsonObject word = e.getAsJsonObject();
            if (word.get("f_updated").getAsString().compareTo(since) > 0) list.add(word.deepCopy());
        }
        JsonObject answer = Operations.result(0, "");
        answer.addProperty("currentDate", LocalDate.now().toString());
        answer.add("list", list);
        return answer;
    }

    /**
     * type "email": 2 with a message when another member signs in with the address; type
     * "nickname": 2 when another member (not uidx) goes by it; else 0.
     */
    static JsonObject checkUser(Request request, ServerState state) {
        String type = request.string("type");
        int asking = request.integer("uidx", 0);
        String value = "email".equals(type) ? request.string("email") : request.string("nickname");
        if (value == null || value.trim().isEmpty()) return Operations.result(1, type + " is missing");
        synchronized (state) {
            for (ServerState.Member m : state.members.values()) {
                if (m.userNo == asking || !m.profile.has(type)) continue;
                if (m.profile.get(type).getAsString().equalsIgnoreCase(value.trim())) {
                    JsonObject answer = Operations.result(2, "이미 사용 중입니다.");
                    answer.addProperty("message", "email".equals(type) ? "이미 가입된 이메일입니다." : "이미 사용 중인 닉네임입니다.");
                    return answer;
                }
            }
        }
        return Operations.result(0, "");
    }

    /**
     * One sign-up step for user_no: every answer field is stored on the member's profile (the job
     * as its code, job_code, as the login answer reads it back), uploaded files become the
     * member's photos (in the order sent), and "steps" becomes the step sent; the last step (the
     * photos, 6) finishes the sign-up: steps 7, which the app reads as finished. The main-info step's
     * areas are named after their codes, and its age choice (is_older/same_age/younger_check) is
     * also the ideal type's age (ideal_type_age), which the ideal-type editor reads.
     */
    private static JsonObject signupStep(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        int step = request.integer("step", 0);
        if (step == 6) step = 7;
        synchronized (state) {
            request.fields.forEach((name, value) -> {
                // The life step's own words (life_etc1..5) fill the member's five life_etc rows.
                if (name.matches("life_etc[1-5]")) member.profile.getAsJsonArray("life_etc").get(name.charAt(8) - '1').getAsJsonObject().addProperty("content", value);
                else if ("job".equals(name)) store(member.profile, "job_code", value);
                else if (!NOT_ANSWERS.contains(name)) store(member.profile, name, value);
            });
            if (request.fields.containsKey("area_code1")) state.nameAreas(member.profile);
            // A referral code that is another member's gives that member and the new one the invite's hearts, once.
            String code = request.string("recom_code");
            ServerState.Member referrer = code == null ? null : state.members.values().stream()
                    .filter(m -> m != member && code.equals(m.profile.get("user_code").getAsString())).findFirst().orElse(null);
            if (referrer != null && state.referralsRewarded.add(member.userNo)) {
                referrer.hearts += state.inviteHeartCnt;
                member.hearts += state.inviteHeartCnt;
            }
            if (request.fields.containsKey("is_same_age_check")) {
                StringBuilder age = new StringBuilder();
                for (String check : new String[]{"is_older_check", "is_same_age_check", "is_younger_check"}) {
                    age.append(age.length() == 0 ? "" : ",").append(member.profile.get(check).getAsBoolean() ? 1 : 0);
                }
                member.profile.addProperty("ideal_type_age", age.toString());
            }
            if (!request.files.isEmpty()) {
                member.photos.forEach(state.photoFiles::remove);
                member.photos.clear();
                int n = 0;
                for (byte[] file : request.files.values()) {
                    String url = "photos/" + member.userNo + "_" + (++n) + ".jpg";
                    member.photos.add(url);
                    state.photoFiles.put(url, file);
                }
                // The photos go up for approval now: the waiting page counts a day from here.
                member.profile.addProperty("photo_reg_date", java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            }
            if (step > Integer.parseInt(member.profile.get("steps").getAsString())) {
                member.profile.addProperty("steps", String.valueOf(step));
            }
        }
        JsonObject answer = Operations.result(0, "");
        answer.addProperty("steps", member.profile.get("steps").getAsString());
        return answer;
    }

    /**
     * The sign-up's interview questions (category 1, the first in the list) as list_data, each
     * with the member's answers so far (answer1..5 from the interview_a{position}{n} fields the
     * interview step stored) and its sample photos.
     */
    private static JsonObject interviewQuestions(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        JsonArray list = new JsonArray();
        synchronized (state) {
            int position = 0;
            for (JsonElement e : state.interviewQuestions) {
                JsonObject question = e.getAsJsonObject().deepCopy();
                if (question.has("category") && question.get("category").getAsInt() != 1) continue;
                question.remove("samples");
                position++;
                for (int n = 1; n <= 5; n++) {
                    JsonElement answer = member.profile.get("interview_a" + position + n);
                    question.addProperty("answer" + n, answer == null ? "" : answer.getAsString());
                }
                if (!question.has("photo")) question.add("photo", new JsonArray());
                list.add(question);
            }
        }
        JsonObject answer = Operations.result(0, "");
        answer.add("list_data", list);
        return answer;
    }

    /** The sample answers of question_no: info says for which sex samples are offered, list holds them. */
    private static JsonObject interviewAnswerSamples(Request request, ServerState state) {
        int number = request.integer("question_no", 0);
        for (JsonElement e : state.interviewQuestions) {
            JsonObject question = e.getAsJsonObject();
            if (question.get("no").getAsInt() != number) continue;
            JsonArray samples = question.has("samples") ? question.getAsJsonArray("samples") : new JsonArray();
            JsonObject info = new JsonObject();
            info.addProperty("f_man_myinfo", samples.size() > 0 ? "Y" : "N");
            info.addProperty("f_woman_myinfo", samples.size() > 0 ? "Y" : "N");
            JsonObject answer = Operations.result(0, "");
            answer.add("info", info);
            answer.add("list", samples.deepCopy());
            return answer;
        }
        return Operations.result(1, "없는 질문입니다.");
    }

    /** The photo screen's guide texts for "from" (info: text_01, text_02, text_04). */
    private static JsonObject photoGuide(Request request, ServerState state) {
        JsonElement guide = state.photoGuides.get(request.string("from"));
        if (guide == null) return Operations.result(1, "없는 안내입니다.");
        JsonObject answer = Operations.result(0, "");
        answer.add("info", guide.deepCopy());
        return answer;
    }

    /** How many face checks the server has made (counts) and how many it allows (max_count). */
    private static JsonObject faceCheckCount(Request request, ServerState state) {
        JsonObject answer = Operations.result(0, "");
        synchronized (state) {
            answer.addProperty("counts", state.faceChecks);
            answer.addProperty("max_count", state.faceCheckMax);
        }
        return answer;
    }

    /**
     * Stand-in for the face-check API: decodes the uploaded "image" and answers its size with one
     * face, boxed around the pixels that differ from the picture's corner (its background). A
     * file that does not decode, or a picture of one colour, gets the API's empty answer.
     */
    private static JsonObject detectFace(Request request, ServerState state) {
        synchronized (state) {
            state.faceChecks++;
        }
        byte[] file = request.files.get("image");
        java.awt.image.BufferedImage image = null;
        try {
            if (file != null) image = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(file));
        } catch (java.io.IOException e) {
            image = null;
        }
        if (image == null) return new JsonObject();
        int background = image.getRGB(0, 0);
        int left = image.getWidth(), top = image.getHeight(), right = -1, bottom = -1;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) == background) continue;
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
            }
        }
        if (right < 0) return new JsonObject();
        JsonObject box = new JsonObject();
        box.addProperty("faceX", left);
        box.addProperty("faceY", top);
        box.addProperty("faceWidth", right - left + 1);
        box.addProperty("faceHeight", bottom - top + 1);
        JsonObject face = new JsonObject();
        face.add("face_box", box);
        face.addProperty("face_score", 1.0);
        face.addProperty("attribute", "");
        JsonArray faces = new JsonArray();
        faces.add(face);
        JsonObject answer = new JsonObject();
        answer.addProperty("image_width", image.getWidth());
        answer.addProperty("image_height", image.getHeight());
        answer.add("faces", faces);
        return answer;
    }

    /**
     * Keeps user_no's answer (status) to the alert alert_type, as "alert_<type>" on the member; the notification
     * settings page's notification_on (1 on) is the member's notification_on, which the login and check_condition read.
     */
    private static JsonObject setAlertStatus(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        String type = request.string("alert_type");
        if (member == null || type == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        synchronized (state) {
            if ("notification_on".equals(type)) member.profile.addProperty("notification_on", request.integer("status", 0) == 1);
            else member.profile.addProperty("alert_" + type, request.integer("status", 0));
        }
        return Operations.result(0, "");
    }

    /** Keeps a sent value in the type the member's row holds the field in (flag, number or text). */
    private static void store(JsonObject profile, String name, String value) {
        JsonElement held = profile.get(name);
        if (held != null && held.isJsonPrimitive() && held.getAsJsonPrimitive().isBoolean()) {
            profile.addProperty(name, "1".equals(value) || "true".equalsIgnoreCase(value));
        } else if (held != null && held.isJsonPrimitive() && held.getAsJsonPrimitive().isNumber() && value.matches("-?\\d+")) {
            profile.addProperty(name, Long.parseLong(value));
        } else {
            profile.addProperty(name, value);
        }
    }

    private static JsonObject noAndName(JsonObject entry) {
        JsonObject item = new JsonObject();
        item.add("no", entry.get("no"));
        item.add("name", entry.get("name"));
        return item;
    }
}
