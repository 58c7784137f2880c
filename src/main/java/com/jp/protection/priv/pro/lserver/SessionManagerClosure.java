/*
 * Forwards add and remove notifications from a HashedBoundList to the session manager's listener
 * events, casting each element to a session.
 */
package com.jp.protection.priv.pro.lserver;

import dev.util.collections.HashedBoundList;

public class SessionManagerClosure implements HashedBoundList.Closure {

	protected lb manager;

	public SessionManagerClosure(lb theManager) {
		manager = theManager;
	}

	public void added(Object session) {
		manager.fireSessionAdded((pb) session);
	}

	public void removed(Object session) {
		manager.fireSessionRemoved((pb) session);
	}
}
