package app.savedstate;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.savedstate.Recreator;
import androidx.savedstate.SavedStateRegistry;

import runtime.Checks;
import runtime.ConstructorMarker;

/**
 * Owns one SavedStateRegistry per owner and attaches it to the owner's lifecycle only while that
 * lifecycle is still INITIALIZED.
 */
public final class SavedStateController {

    @NonNull
    public static final Factory FACTORY = new Factory(null);

    @NonNull
    private final SavedStateOwner owner;

    @NonNull
    private final SavedStateRegistry savedStateRegistry;

    private boolean attached;

    /**
     * Public constructor used by Factory.create; the marker is ignored.
     */
    public SavedStateController(SavedStateOwner owner, ConstructorMarker marker) {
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
        // Attaching is only allowed when lifecycle.b() is INITIALIZED; calling this any later
        // throws.
        if (lifecycle.b() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage".toString());
        }

        lifecycle.a(new Recreator(this.owner));
        this.savedStateRegistry.performAttach(lifecycle);
        // Lets performRestore attach on demand when performAttach was not called first.
        this.attached = true;
    }

    /**
     * Attaches first if needed, so the INITIALIZED rule applies here too. A null savedState is
     * passed on to the registry unchanged.
     */
    public final void performRestore(@Nullable Bundle savedState) {
        if (!this.attached) {
            performAttach();
        }

        Lifecycle lifecycle = this.owner.getLifecycle();
        // Restoring is refused once lifecycle.b() has reached STARTED.
        if (lifecycle.b().isAtLeast(Lifecycle.State.STARTED)) {
            throw new IllegalStateException(("performRestore cannot be called when owner is " + lifecycle.b()).toString());
        }

        this.savedStateRegistry.f(savedState);
    }

    public final void performSave(@NonNull Bundle outBundle) {
        Checks.checkNotNullParameter(outBundle, "outBundle");
        this.savedStateRegistry.g(outBundle);
    }

    private SavedStateController(SavedStateOwner owner) {
        this.owner = owner;
        this.savedStateRegistry = new SavedStateRegistry();
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(ConstructorMarker marker) {
            this();
        }

        @NonNull
        public final SavedStateController create(@NonNull SavedStateOwner owner) {
            Checks.checkNotNullParameter(owner, "owner");
            return new SavedStateController(owner, null);
        }
    }
}
