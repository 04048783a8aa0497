/*
 * Checks that HangulUtils builds search text that matches initial-consonant queries on Korean
 * names. It also checks the order that WordComparator gives contact names.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.contact.ContactItem;

public class AddressBookSearchTest {

    @Test
    public void namesAreFoundByInitialConsonants() {
        assertTrue(HangulUtils.toSearchable("김민수", "ㅁㅅ").contains("ㅁㅅ"));
        // Latin input comes back lower-cased, with the query not reflected in the result.
        assertEquals("kim", HangulUtils.toSearchable("Kim", "ki"));
    }

    @Test
    public void contactsSortKoreanThenEnglishThenDigitsThenOthers() {
        List<Object> items = new ArrayList<>();
        for (String name : Arrays.asList("#x", "Bob", "9a", "박", "Ann", "가")) {
            ContactItem item = new ContactItem();
            item.name = name;
            items.add(item);
        }
        Collections.sort(items, WordComparator.getComparator());
        StringBuilder order = new StringBuilder();
        for (Object item : items) order.append(((ContactItem) item).name).append(' ');
        // Hangul names come first (가 before 박), then Latin, then digit-led, then others; the
        // trailing space comes from the loop's separator.
        assertEquals("가 박 Ann Bob 9a #x ", order.toString());
    }
}
