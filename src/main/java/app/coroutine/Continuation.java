/*
 * Callback that exposes a coroutine's context and receives its resumption result.
 */
package app.coroutine;

import kotlin.coroutines.CoroutineContext;

public interface Continuation<T> {
    CoroutineContext getContext();

    public void resumeWith(Object result);
}
