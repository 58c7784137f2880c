/*
 * Anything that exposes a ticket string through getTicket.
 */
package com.jp.protection.priv.pro.lserver;

public interface hb {

	public String getTicket();
}
