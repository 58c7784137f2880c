/*
 * Callbacks that a session manager makes as sessions are added, removed, expired or updated.
 */
package com.jp.protection.priv.pro.lserver;

import java.util.EventListener;

public interface sb extends EventListener {

	public void sessionAdded(lb manager, pb session);

	public void sessionRemoved(lb manager, pb session);

	public void sessionExpired(lb manager, pb session);

        public void sessionUpdated(lb manager, pb session, int event);
}
