/*
 * A session with an ID, attributes, an owning manager and an alive flag. It counts as alive while
 * flagged and used within the manager's timeout.
 */
package com.jp.protection.priv.pro.lserver;

import java.util.Map;

/**
 * A session kept by a session manager {@link lb}.
 */
public class pb {

	protected String b;
	protected lb c;
	protected Map attributes;
	protected boolean alive = true;
	protected long lastUsed = System.currentTimeMillis();

	public pb(lb theManager, String theID, Map theAttributes) {
		c = theManager;
		b = theID;
		attributes = theAttributes;
	}

	public String getSessionID() {
		return b;
	}

	public Map getAttributes() {
		return attributes;
	}

	public lb getSessionManager() {
		return c;
	}

	public long getTimeout() {
		return c.getTimeout();
	}

	public void setAlive(boolean theAlive) {
		alive = theAlive;
		// Only setting alive refreshes the last-use time; clearing it leaves the time unchanged.
		if (theAlive)
			lastUsed = System.currentTimeMillis();
	}

	public boolean checkAlive() {
		// With a 30000 ms timeout, a last use exactly 30000 ms ago still counts as alive; 30001 ms
		// does not.
		return alive && System.currentTimeMillis() - lastUsed <= getTimeout();
	}

	public void release() {
	}
}
