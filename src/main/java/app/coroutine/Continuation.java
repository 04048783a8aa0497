package app.coroutine;

public interface Continuation<T> {
    CoroutineContext getContext();

    /**
     * result is the Result-wrapped outcome, passed as a plain Object.
     */
    public void resumeWith(Object result);
}
