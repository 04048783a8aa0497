package app.notification;

class ReadRefreshDelayedRunnable implements Runnable {
	final MarkReadCallback owner;
	ReadRefreshDelayedRunnable(MarkReadCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.fragment.openItem(owner.position, true);
	}
}
