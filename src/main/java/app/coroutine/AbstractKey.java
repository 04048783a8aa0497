/*
 * Coroutine context key that can sit below a base key: isSubKey accepts this key itself or the
 * root key of its chain, and tryCast runs the supplied cast function on an element.
 */
package app.coroutine;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.coroutines.CoroutineContext;

public abstract class AbstractKey implements CoroutineContext.Key {
    private final CoroutineContext.Key topKey;
    private final Function1 safeCast;

    public final boolean isSubKey(CoroutineContext.Key key) {
        Intrinsics.checkNotNullParameter(key, "key");
        return key == this || this.topKey == key;
    }

    public final CoroutineContext.Element tryCast(CoroutineContext.Element element) {
        Intrinsics.checkNotNullParameter(element, "element");
        return (CoroutineContext.Element)this.safeCast.invoke(element);
    }

    public AbstractKey(CoroutineContext.Key baseKey, Function1 safeCast) {
        Intrinsics.checkNotNullParameter(baseKey, "baseKey");
        Intrinsics.checkNotNullParameter(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Chains collapse to one root: if the base key is itself an AbstractKey, its topKey is
        // taken, so keys built on keys all point at the same root.
        this.topKey = baseKey instanceof AbstractKey ? ((AbstractKey)baseKey).topKey : baseKey;
    }
}
