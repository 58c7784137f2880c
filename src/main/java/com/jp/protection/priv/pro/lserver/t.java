/*
 * Pairs a pattern string with a value taken from a licensing server.
 */
package com.jp.protection.priv.pro.lserver;

public interface t {

	public String getPattern();

	public String getValue(v licensingServer);

}
