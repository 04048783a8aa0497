/*
 * Inflates two of the app's data-binding layouts under Robolectric and checks the generated
 * classes: which concrete type is chosen, that view fields and included layouts are bound as
 * nested bindings, and that pending bindings run once the main looper is idled.
 */
package app.databinding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.LayoutInflater;

import androidx.databinding.DataBindingUtil;

import com.peldavio.someday.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {
    /**
     * An application-context inflater is enough; no activity is created.
     */
    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void powerSearchBindingFindsItsViewsAndIncludedRows() {
        // Inflating through the base class shows at 920 which generated subclass is picked.
        PsSearchBindingBase binding = PsSearchBindingBase.inflate(inflater, null, false);

        assertTrue(binding instanceof PowerSearchBinding);
        assertNotNull(binding.searchRangeAge);
        assertNotNull(binding.searchHeader.LLEducation0);
        assertTrue(binding.searchSmokePanel instanceof SmokeBindingImpl);
        assertNotNull(binding.searchSmokePanel.smoke1Count);
        // getBinding on the root gives back the same object, so the binding is registered on its
        // root view.
        assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));

        // A fresh binding still has work pending; idling the main looper runs it.
        assertTrue(binding.hasPendingBindings());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(binding.hasPendingBindings());
        // Running the outer binding also clears the included smoke panel's pending work.
        assertFalse(binding.searchSmokePanel.hasPendingBindings());
    }

    @Test
    public void dataBindingUtilInflatesTheTabsScreen() {
        // Inflating by layout id through DataBindingUtil must also give the generated
        // implementation class.
        PsMainBindingBase binding = DataBindingUtil.inflate(inflater, R.layout.ps_main, null, false);

        assertTrue(binding instanceof PsMainBindingImpl);
        assertNotNull(binding.viewPager);
        assertNotNull(binding.searchTabText);
    }
}
