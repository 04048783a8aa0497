package com.peldavio.someday.room;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import app.text.TextRecord;
import app.text.TextRepository;

import kotlin.coroutines.EmptyCoroutineContext;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import java.lang.reflect.InvocationTargetException;

/**
 * The texts the server sends (text/fetch_text), cached in the Room t_text table, for the activities
 * and fragments that hold one through ViewModelProvider. Reads are LiveData that follow the table;
 * inserts run on the IO dispatcher in a scope that ends with this ViewModel.
 */
public class AppViewModel extends AndroidViewModel {

    private final CoroutineScope scope;

    private final TextRepository repository;

    public AppViewModel(@NonNull Application application) {
        super(application);
        this.scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(Dispatchers.getIO()));
        TextDatabase database;
        try {
            database = TextDatabase.Companion.getDatabase(application, this.scope, application.getResources());
        } catch (NoSuchMethodException | InvocationTargetException e) {
            throw new IllegalStateException("text_db could not be opened", e);
        }
        this.repository = new TextRepository(database.getTextDao());
    }

    /** The record updated last (highest updated_at), or null while the table is empty. */
    @NonNull
    public LiveData<TextRecord> getLatestText() {
        return this.repository.observeLatest();
    }

    /** The record whose text_id is textId, or null while there is none. */
    @NonNull
    public LiveData<TextRecord> getTextRecord(int textId) {
        return this.repository.observeByTextId(textId);
    }

    /** Stores the record; a record with the same text_id is replaced. */
    public void insertText(@NonNull TextRecord record) {
        BuildersKt.launch(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                (coroutineScope, continuation) -> this.repository.insert(record, continuation));
    }

    @Override
    protected void onCleared() {
        CoroutineScopeKt.cancel(this.scope, null);
        super.onCleared();
    }
}
