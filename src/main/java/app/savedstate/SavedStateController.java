/*
 * Wraps a SavedStateRegistry for a SavedStateOwner and drives it through the owner's lifecycle.
 * performAttach must run while the owner is still INITIALIZED; it registers a Recreator observer
 * and attaches the registry to the lifecycle. performRestore attaches first if that has not
 * happened yet and must run before the owner reaches STARTED, while performSave writes the
 * registry's state into a caller-supplied Bundle.
 */
package app.savedstate;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SavedStateController {

    @NonNull
    public static final Factory FACTORY = new Factory(null);

    @NonNull
    private final SavedStateOwner owner;

    @NonNull
    private final SavedStateRegistry savedStateRegistry;

    /**
     * Set once performAttach completes; lets performRestore attach lazily.
     */
    private boolean attached;

    /**
     * Ignores the marker and delegates to the private constructor; Factory creates instances
     * through it.
     */
    public SavedStateController(SavedStateOwner owner, DefaultConstructorMarker marker) {
        this(owner);
    }

    @NonNull
    public static final SavedStateController create(@NonNull SavedStateOwner owner) {
        return FACTORY.create(owner);
    }

    @NonNull
    public final SavedStateRegistry getSavedStateRegistry() {
        return savedStateRegistry;
    }

    public final void performAttach() {
        Lifecycle lifecycle = this.owner.getLifecycle();
        // Any state other than INITIALIZED throws, so attaching is tied to the owner's creation.
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage".toString());
        }

        lifecycle.addObserver(new Recreator(this.owner));
        this.savedStateRegistry.performAttach(lifecycle);
        this.attached = true;
    }

    public final void performRestore(@Nullable Bundle savedState) {
        if (!this.attached) {
            performAttach();
        }

        Lifecycle lifecycle = this.owner.getLifecycle();
        // Restoring is allowed only below STARTED, for example INITIALIZED or CREATED; STARTED or
        // RESUMED throws.
        if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            throw new IllegalStateException(("performRestore cannot be called when owner is " + lifecycle.getCurrentState()).toString());
        }

        this.savedStateRegistry.performRestore(savedState);
    }

    public final void performSave(@NonNull Bundle outBundle) {
        Intrinsics.checkNotNullParameter(outBundle, "outBundle");
        this.savedStateRegistry.performSave(outBundle);
    }

    private SavedStateController(SavedStateOwner owner) {
        this.owner = owner;
        // Each controller owns a fresh registry, exposed through getSavedStateRegistry.
        this.savedStateRegistry = new SavedStateRegistry();
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        @NonNull
        public final SavedStateController create(@NonNull SavedStateOwner owner) {
            Intrinsics.checkNotNullParameter(owner, "owner");
            return new SavedStateController(owner, null);
        }
    }
}
