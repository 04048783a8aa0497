/*
 * Checks TextValidator.findAllBannedWords under category "D". Well-formed, distinct answers pass.
 * A failing list reports its offending answers in one comma-separated string.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.validation.ValidationResult;

/** The answer checks the interview and life screens run before they send (findAllBannedWords). */
@RunWith(RobolectricTestRunner.class)
public class TextValidatorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void answersPassUnlessMalformedOrRepeated() {
        assertTrue(TextValidator.findAllBannedWords(context, "D", Arrays.asList("등산", "영화 보기")).valid);

        ValidationResult bad = TextValidator.findAllBannedWords(context, "D", Arrays.asList("ㅋㅋ", "여행", "여행", "ab"));
        assertFalse(bad.valid);
        // The two rejected answers appear in input order, then the repeated "여행" appears once.
        assertEquals("ㅋㅋ, ab, 여행", bad.word);
    }
}
