/*
 * Opens the callback's stored row position on its fragment when run on the activity's UI thread.
 */
package app.notification;

class OpenItemRunnable implements Runnable {
    final AnswerReadCallback callback;

    OpenItemRunnable(AnswerReadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.fragment.openItem(callback.position);
    }
}
