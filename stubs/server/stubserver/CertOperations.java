package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.function.BiFunction;

import static stubserver.Operations.result;

/**
 * Stand-in for the app's server: the certification operations (a member's certification marks,
 * the company/school mail code request and its check). The mail the server would send is printed
 * to stdout. cert_type 0: job (marks is_job_cert), 1: academic (marks is_academic_cert).
 */
final class CertOperations {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final String[] MARKS = {"is_job_cert", "is_academic_cert"};

    private CertOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("getMyProfile_Cert", CertOperations::certStatus);
        byName.put("requestCertCode", CertOperations::requestCertCode);
        byName.put("certCodeValidCheck", CertOperations::certCodeValidCheck);
        byName.put("publishCertFile", CertOperations::publishCertFile);
    }

    /** The member's single, job and academic certification marks. */
    private static JsonObject certStatus(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = result(0, "");
        for (String mark : new String[]{"is_single_cert", "is_job_cert", "is_academic_cert"}) {
            answer.addProperty(mark, member.profile.has(mark) && member.profile.get(mark).getAsBoolean());
        }
        return answer;
    }

    /** Mails a new six-digit code to the address for the member's cert_type; message: what to do next. */
    private static JsonObject requestCertCode(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        int certType = request.integer("cert_type", -1);
        String email = request.string("email") == null ? "" : request.string("email").trim();
        if (state.member(userNo) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        if (certType < 0 || certType >= MARKS.length || !email.contains("@")) return result(1, "이메일 주소를 확인해 주세요.");
        String code = String.format("%06d", RANDOM.nextInt(1_000_000));
        synchronized (state) {
            state.certCodes.put(userNo + ":" + certType, new String[]{email, code});
            String mail = email + ": [썸데이] 인증번호 [" + code + "]를 입력해 주세요.";
            state.sentMail.add(mail);
            System.out.println("MAIL to " + mail);
        }
        JsonObject answer = result(0, "");
        answer.addProperty("message", email + " 으로 인증번호를 보내드렸습니다. 메일을 확인해 주세요.");
        return answer;
    }

    /** 0: the code mailed to this address matches (the certification is marked); 2: it does not. */
    private static JsonObject certCodeValidCheck(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        int certType = request.integer("cert_type", -1);
        synchronized (state) {
            ServerState.Member member = state.member(userNo);
            String[] sent = state.certCodes.get(userNo + ":" + certType);
            if (member == null || sent == null || !sent[0].equals(request.string("email"))
                    || !sent[1].equals(request.string("cert_code"))) {
                return result(2, "인증번호가 일치하지 않습니다.");
            }
            state.certCodes.remove(userNo + ":" + certType);
            member.profile.addProperty(MARKS[certType], true);
        }
        return result(0, "");
    }

    /**
     * Keeps a certification document (cert_type 0 single, 1 job, 2 academic) for the staff's
     * review, which marks the certification later; the file must be an image (JPEG or PNG).
     */
    private static JsonObject publishCertFile(Request request, ServerState state) {
        int userNo = request.integer("user_no", 0);
        int certType = request.integer("cert_type", -1);
        byte[] file = request.files.isEmpty() ? null : request.files.values().iterator().next();
        if (state.member(userNo) == null) return result(1, "탈퇴했거나 없는 회원입니다.");
        if (certType < 0 || certType > 2) return result(1, "인증 종류를 확인해 주세요.");
        boolean image = file != null && file.length > 4 && ((file[0] == (byte) 0xFF && file[1] == (byte) 0xD8)
                || (file[0] == (byte) 0x89 && file[1] == 'P' && file[2] == 'N' && file[3] == 'G'));
        if (!image) return result(1, "사진 파일을 첨부해 주세요.");
        synchronized (state) {
            state.certFiles.add(new ServerState.CertFile(userNo, certType, request.string("email"), file));
        }
        return result(0, "서류가 접수되었습니다. 확인 후 인증을 완료해 드립니다.");
    }
}
