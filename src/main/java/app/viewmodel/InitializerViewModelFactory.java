package app.viewmodel;

import androidx.lifecycle.f0_2;
import androidx.lifecycle.h0_2;
import androidx.lifecycle.i0_2;

public final class InitializerViewModelFactory implements h0_2.b_2 {
    private final Initializer[] initializers;

    public InitializerViewModelFactory(Initializer... initializers) {
        this.initializers = initializers;
    }

    @Override
    public f0_2 a(Class modelClass, CreationExtras extras) {
        f0_2 viewModel = null;
        // Every initializer is scanned; if several share the class, the last one's result wins.
        for (Initializer initializer : this.initializers) {
            // Identity comparison, so a subclass or superclass of modelClass never matches.
            if (initializer.getClazz() == modelClass) {
                Object invoke = initializer.getInitializer().invoke(extras);
                // A result of another type counts as no match and ends in the exception below.
                if (invoke instanceof f0_2) {
                    viewModel = (f0_2) invoke;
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
    public f0_2 b(Class modelClass) {
        return i0_2.a(this, modelClass);
    }
}
