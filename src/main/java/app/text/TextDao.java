/*
 * Data access contract for TextRecord rows: a suspending insert that takes a Continuation, plus
 * LiveData queries that look up a row by text id or return the newest row.
 */
package app.text;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import kotlin.coroutines.Continuation;

public interface TextDao {

    @Nullable
    Object insert(@NonNull TextRecord item, @NonNull Continuation continuation);

    @NonNull
    LiveData observeByTextId(int textId);

    @NonNull
    LiveData observeFirstByTextId(int textId);

    @NonNull
    LiveData observeLatest();
}
