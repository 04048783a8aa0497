package app.model;

/**
 * One word of the server's word filter. type tells which check uses it, checkType whether the
 * word must match whole (1) or be contained (2), page the comma-separated screen codes it
 * applies to.
 */
public class WordEntry {
    public int no;
    public int type;
    public int checkType;
    public String page = "";
    public String word = "";

    /**
     * Whether the entry applies to the screen code, e.g. page "DM" applies to "D" and to "M".
     */
    public boolean matchesCategory(String category) {
        return page != null && category != null && page.contains(category);
    }
}
