/*
 * Names the view tag id used to store a view's saved-state owner.
 */
package app.savedstate;

import androidx.annotation.IdRes;
import androidx.savedstate.R;

public abstract class SavedStateIds {

    @IdRes
    public static final int viewTreeOwnerId = R.id.view_tree_saved_state_registry_owner;
}
