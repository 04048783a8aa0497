/*
 * Creates a view model by running the initializer registered for the requested class. It throws
 * IllegalArgumentException when none yields a ViewModel. The one-argument create passes the empty
 * extras singleton.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

public final class InitializerViewModelFactory implements ViewModelProvider.Factory {
    private final Initializer[] initializers;

    public InitializerViewModelFactory(Initializer... initializers) {
        this.initializers = initializers;
    }

    public ViewModel create(Class modelClass, CreationExtras extras) {
        ViewModel viewModel = null;
        // Every initializer is scanned, and the last one whose class is identical to modelClass
        // wins, so subclasses never match. A result that is not a ViewModel sets the result back
        // to null.
        for (Initializer initializer : this.initializers) {
            if (initializer.getClazz() == modelClass) {
                Object invoke = initializer.getInitializer().invoke(extras);
                if (invoke instanceof ViewModel) {
                    viewModel = (ViewModel) invoke;
                } else {
                    viewModel = null;
                }
            }
        }
        if (viewModel != null) {
            return viewModel;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("No initializer set for given class ");
        String name = modelClass.getName();
        sb.append(name);
        throw new IllegalArgumentException(sb.toString());
    }

    @Override
    public ViewModel create(Class modelClass) {
        return create(modelClass, CreationExtras.EmptyCreationExtras.INSTANCE);
    }
}
