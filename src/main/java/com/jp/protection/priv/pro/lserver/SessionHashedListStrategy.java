/*
 * Keys each session in a HashedBoundList by its session ID, casting it to pb.
 */
package com.jp.protection.priv.pro.lserver;

import dev.util.collections.HashedBoundList;

public class SessionHashedListStrategy implements HashedBoundList.KeyStrategy {

	public Object getKey(Object session) {
		return ((pb) session).getSessionID();
	}
}
