/*
 * Read-only view of a licensing answer, with a numeric result, a ticket and a message, and a
 * sub-interface that adds a license response.
 */
package com.jp.protection.pub.pro.lserver;

public interface LicensingServiceResult {

	public int getResult();

	public String getTicket();

	public String getMessage();

	public interface LicenseResult extends LicensingServiceResult {

		public LicenseData.Response getResponse();
	}
}
