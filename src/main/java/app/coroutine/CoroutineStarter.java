/*
 * Starts a coroutine from a block with a receiver: the coroutine is created unintercepted, wrapped
 * by the context's interceptor, then resumed once to run its first step.
 */
package app.coroutine;

import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlin.Result;
import kotlin.Unit;

public abstract class CoroutineStarter {

    public static final void startCoroutine(Function2 block, Object receiver, Continuation completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        Continuation c = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
        Result.Companion companion = Result.Companion;
        // Unit stands as the successful resume value; resuming with it begins the block's body.
        Object result = Unit.INSTANCE;
        c.resumeWith(result);
    }
}
