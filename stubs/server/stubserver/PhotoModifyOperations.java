package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

/** The stub server's photo editor operations (My info > photos): the upload (SettingsOperations' alert/check_alert checks first). */
final class PhotoModifyOperations {

    private PhotoModifyOperations() {
    }

    static void register(Map<String, BiFunction<Request, ServerState, JsonObject>> byName) {
        byName.put("modifyPhoto_v2", PhotoModifyOperations::modifyPhoto);
    }

    /**
     * modifyPhoto_v2 (/?r=): slot n keeps the photo whose url comes as part photoN, or takes the file
     * sent as photoN; deleted_photoN urls are dropped. Answers the new list (photo_cnt, photo [url]).
     */
    private static JsonObject modifyPhoto(Request request, ServerState state) {
        ServerState.Member member = state.member(request.integer("user_no", 0));
        if (member == null) return Operations.result(1, "탈퇴했거나 없는 회원입니다.");
        JsonObject answer = Operations.result(0, "");
        JsonArray list = new JsonArray();
        synchronized (state) {
            List<String> photos = new ArrayList<>();
            for (int n = 1; n <= 6; n++) {
                byte[] file = request.files.get("photo" + n);
                String kept = request.string("photo" + n);
                if (file != null) {
                    int free = 1;
                    while (state.photoFiles.containsKey("photos/" + member.userNo + "_" + free + ".jpg")) free++;
                    String url = "photos/" + member.userNo + "_" + free + ".jpg";
                    state.photoFiles.put(url, file);
                    photos.add(url);
                } else if (kept != null && member.photos.contains(kept.replace(state.baseUrl, ""))) {
                    photos.add(kept.replace(state.baseUrl, ""));
                }
            }
            for (int n = 1; n <= 6; n++) {
                String deleted = request.string("deleted_photo" + n);
                if (deleted != null && !photos.contains(deleted.replace(state.baseUrl, ""))) state.photoFiles.remove(deleted.replace(state.baseUrl, ""));
            }
            member.photos.clear();
            member.photos.addAll(photos);
            photos.forEach(url -> list.add(state.baseUrl + url));
        }
        answer.addProperty("photo_cnt", list.size());
        answer.add("photo", list);
        return answer;
    }
}
