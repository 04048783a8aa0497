/*
 * Opens the callback's stored row position on its fragment when the delayed main-thread post runs.
 */
package app.notification;

class OpenItemDelayedRunnable implements Runnable {
    final AnswerReadCallback callback;

    OpenItemDelayedRunnable(AnswerReadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.openItem(callback.position);
    }
}
