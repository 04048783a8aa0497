/*
 * A thin layer over TextDao: each observe method returns the DAO's LiveData unchanged, and insert
 * forwards its Continuation to the suspending DAO insert.
 */
package app.text;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import kotlin.Unit;

import kotlin.coroutines.Continuation;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.intrinsics.IntrinsicsKt;

public final class TextRepository {

    @NonNull
    private final TextDao dao;

    /**
     * textDao must be non-null; checkNotNullParameter throws otherwise.
     */
    public TextRepository(@NonNull TextDao textDao) {
        Intrinsics.checkNotNullParameter(textDao, "textDao");
        this.dao = textDao;
    }

    @NonNull
    public final LiveData<TextRecord> observeLatest() {
        return this.dao.observeLatest();
    }

    @NonNull
    public final LiveData<TextRecord> observeFirstByTextId(int textId) {
        return this.dao.observeFirstByTextId(textId);
    }

    @NonNull
    public final LiveData<TextRecord> observeByTextId(int textId) {
        // With TextDaoImpl this matches observeFirstByTextId: both yield the first row for the id,
        // or null.
        return this.dao.observeByTextId(textId);
    }

    @Nullable
    public final Object insert(@NonNull TextRecord record, @NonNull Continuation continuation) {
        Object result = this.dao.insert(record, continuation);
        // Hand the suspension marker back unchanged; otherwise report completion.
        return result == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? result : Unit.INSTANCE;
    }
}
