/*
 * Collects view model initializers, keyed by Java class, and builds an InitializerViewModelFactory
 * from them. Each Kotlin class is converted to its Java class when added. build hands over a
 * copied array, so initializers added afterwards do not reach that factory.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function1;
import kotlin.reflect.KClass;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class FactoryBuilder {
    private final List<Initializer> initializers = new ArrayList();

    public final <VM extends ViewModel> void addInitializer(KClass<VM> clazz, Function1<? super CreationExtras, ? extends VM> initializer) {
        this.initializers.add(new Initializer(JvmClassMappingKt.getJavaClass(clazz), initializer));
    }

    public final ViewModelProvider.Factory build() {
        Initializer[] initializerArr = this.initializers.toArray(new Initializer[0]);
        return new InitializerViewModelFactory(Arrays.copyOf(initializerArr, initializerArr.length));
    }
}
