/*
 * Pairs a view model class with the function that creates it from CreationExtras.
 * InitializerViewModelFactory matches on the class and invokes the function.
 */
package app.viewmodel;

import kotlin.jvm.functions.Function1;

public final class Initializer {
    private final Class<?> clazz;
    private final Function1<? super CreationExtras, ?> initializer;

    public Initializer(Class<?> clazz, Function1<? super CreationExtras, ?> initializer) {
        this.clazz = clazz;
        this.initializer = initializer;
    }

    public final Function1<? super CreationExtras, ?> getInitializer() {
        return this.initializer;
    }

    public final Class<?> getClazz() {
        return this.clazz;
    }
}
