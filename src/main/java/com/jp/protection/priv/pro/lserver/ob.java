package com.jp.protection.priv.pro.lserver;

/**
 * The garbage collector of a session manager: collects expired sessions while it is the manager's thread.
 */
class ob implements Runnable {

	protected static final long INTERVAL = 1000;

	protected lb manager;

	ob(lb theManager) {
		manager = theManager;
	}

	public void run() {
		while (manager.gcThread == Thread.currentThread()) {
			try {
				Thread.sleep(INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
			if (manager.gcThread == Thread.currentThread())
				manager.collectGarbage();
		}
	}
}
