/*
 * A lifecycle owner that also exposes a SavedStateRegistry, as SavedStateController requires of
 * its owner.
 */
package app.savedstate;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.savedstate.SavedStateRegistry;

public interface SavedStateOwner extends LifecycleOwner {

    @NonNull
    SavedStateRegistry getSavedStateRegistry();
}
