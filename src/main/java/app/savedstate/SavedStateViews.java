/*
 * Stores a saved-state owner on a view as a tag under SavedStateIds.viewTreeOwnerId; passing null
 * clears that tag.
 */
package app.savedstate;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

public abstract class SavedStateViews {

    public static final void set(@NonNull View view, @Nullable SavedStateOwner savedStateOwner) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        view.setTag(SavedStateIds.viewTreeOwnerId, savedStateOwner);
    }
}
