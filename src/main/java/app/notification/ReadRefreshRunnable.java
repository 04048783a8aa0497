package app.notification;

class ReadRefreshRunnable implements Runnable {
	final MarkReadCallback owner;
	ReadRefreshRunnable(MarkReadCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.fragment.openItem(owner.position, true);
	}
}
