package app.coroutine;

import functions.Function2;

import internal.Intrinsics;

import intrinsics.IntrinsicsKt;

import runtime.Result;
import runtime.Unit;

public abstract class CoroutineStarter {

    public static final void startCoroutine(Function2 block, Object receiver, Continuation completion) {
        Intrinsics.checkNotNullParameter(block, "<this>");
        Intrinsics.checkNotNullParameter(completion, "completion");
        // Built unintercepted, then intercepted, so the context's interceptor controls where the
        // first step runs.
        Continuation c = IntrinsicsKt.intercepted(IntrinsicsKt.createCoroutineUnintercepted(block, receiver, completion));
        Result.Companion companion = Result.Companion;
        // The coroutine starts by being resumed with a successful Unit result.
        Object result = Result.constructorImpl(Unit.INSTANCE);
        c.resumeWith(result);
    }
}
