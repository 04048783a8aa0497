package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the app's server: one request as the app sends it. Query parameters, form fields
 * and multipart parts all land in one map of fields; uploaded files keep their bytes.
 */
public final class Request {
    public final String path;
    public final Map<String, String> fields = new LinkedHashMap<>();
    public final Map<String, byte[]> files = new LinkedHashMap<>();

    Request(String path, String query, String contentType, byte[] body) {
        this.path = path;
        if (query != null) parseForm(query);
        if (contentType == null) return;
        String type = contentType.toLowerCase();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        } else if (type.startsWith("multipart/")) {
            int at = contentType.indexOf("boundary=");
            if (at >= 0) parseMultipart(body, contentType.substring(at + 9).replace("\"", "").trim());
        }
    }

    /** The operation: the "r" field on "/", else the path itself (e.g. "/nugufacecan/v1/detect"). */
    public String operation() {
        return "/".equals(path) ? fields.get("r") : path;
    }

    public String string(String name) {
        return fields.get(name);
    }

    public int integer(String name, int missing) {
        String v = fields.get(name);
        if (v == null || v.isEmpty()) return missing;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return missing;
        }
    }

    private void parseForm(String form) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            fields.put(name, value);
        }
    }

    /** Parts sent through the Gson converter arrive as JSON (a String part in quotes). */
    private void parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            if (headersStart > body.length || body[start + delimiter.length] == '-') break;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            int contentEnd = next - 2;
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, contentEnd));
            String name = headerParam(headers, "name");
            if (name != null) {
                if (headerParam(headers, "filename") != null) {
                    files.put(name, content);
                } else {
                    String value = new String(content, StandardCharsets.UTF_8);
                    if (headers.toLowerCase().contains("content-type: application/json")) {
                        JsonElement json = JsonParser.parseString(value);
                        value = json.isJsonPrimitive() ? json.getAsString() : json.toString();
                    }
                    fields.put(name, value);
                }
            }
            start = next;
        }
    }

    private static String headerParam(String headers, String param) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + param + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
