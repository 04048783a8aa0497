/*
 * Builds a comparator that sorts contacts by name, and any other object by its string form. It
 * orders first by a group taken from the first character and then, inside a group, with a Korean
 * collator. A null name counts as empty, and an empty name goes to the last group.
 */
package app.util;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import app.contact.ContactItem;

/**
 * Orders contacts by name: Korean names first, then English, then digits, then the rest; names
 * of one group in dictionary order.
 */
public class WordComparator {

    public static Comparator<Object> getComparator() {
        final Collator collator = Collator.getInstance(Locale.KOREAN);
        return (first, second) -> {
            String name1 = nameOf(first);
            String name2 = nameOf(second);
            int group1 = group(name1);
            int group2 = group(name2);
            if (group1 != group2) {
                // Groups run from 0 to 3, so the difference cannot overflow; e.g. Korean (0)
                // against a digit (2) gives -2, putting the Korean name first.
                return group1 - group2;
            }
            return collator.compare(name1, name2);
        };
    }

    private static String nameOf(Object item) {
        String name = item instanceof ContactItem ? ((ContactItem) item).name : String.valueOf(item);
        return name == null ? "" : name;
    }

    private static int group(String name) {
        if (name.isEmpty()) {
            return 3;
        }
        char c = name.charAt(0);
        // The two ranges are the precomposed Hangul syllables and the compatibility letters from ㄱ
        // to ㅣ.
        if ((c >= 0xAC00 && c <= 0xD7A3) || (c >= 'ㄱ' && c <= 'ㅣ')) {
            return 0;
        }
        if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
            return 1;
        }
        if (c >= '0' && c <= '9') {
            return 2;
        }
        return 3;
    }
}
