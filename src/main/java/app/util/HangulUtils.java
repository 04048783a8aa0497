package app.util;

/**
 * Initial-consonant (chosung) search over Korean names.
 */
public class HangulUtils {

    private static final char[] CHOSUNG = {
            'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
            'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
    };

    /**
     * The form of the name to search the keyword in: when the keyword holds initial consonants,
     * every Hangul syllable of the name becomes its initial consonant ("김민수" -> "ㄱㅁㅅ");
     * otherwise the name in lower case.
     */
    public static String toSearchable(String name, String keyword) {
        if (name == null) {
            return "";
        }
        if (keyword == null || !containsChosung(keyword)) {
            return name.toLowerCase();
        }
        StringBuilder builder = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c >= 0xAC00 && c <= 0xD7A3) {
                builder.append(CHOSUNG[(c - 0xAC00) / (21 * 28)]);
            } else {
                builder.append(Character.toLowerCase(c));
            }
        }
        return builder.toString();
    }

    private static boolean containsChosung(String text) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 'ㄱ' && c <= 'ㅎ') {
                return true;
            }
        }
        return false;
    }
}
