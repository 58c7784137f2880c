/*
 * Mutable, serializable holder for a licensing answer's numeric result code, message and ticket,
 * with a nested variant that also carries a license response. The shorter constructors chain to
 * the three-argument one. getResultStr turns a result code into the name used in answers.
 */
package com.jp.protection.pub.pro.lserver;

import java.io.Serializable;

public class LicensingServiceResultImpl implements LicensingServiceResult, Serializable {
	public static final long serialVersionUID = 1L;

	/**
	 * Indexed by result code. Null slots and codes outside the array have no name, so getResultStr
	 * falls back to the digits: 4 gives "revoked", while 3 and -1 give "3" and "-1".
	 */
	private static final String[] RESULT_NAMES = { null, "success", "refused", null, "revoked", "noLicenseSession" };

	/**
	 * Starts at 1, the "success" slot, so an instance made with the no-argument constructor
	 * reports success until setResult changes it.
	 */
	protected int result = 1;
	protected String message;
	protected String ticket;

	public LicensingServiceResultImpl() {
	}

	public LicensingServiceResultImpl(int theResult) {
		this(theResult, null, null);
	}

	public LicensingServiceResultImpl(int theResult, String theMessage) {
		this(theResult, theMessage, null);
	}

	public LicensingServiceResultImpl(int theResult, String theMessage, String theTicket) {
		result = theResult;
		message = theMessage;
		ticket = theTicket;
	}

	public static String getResultStr(int theResult) {
		// The range check runs before the array read, so a negative or too-large code never
		// indexes the array.
		String name = theResult >= 0 && theResult < RESULT_NAMES.length ? RESULT_NAMES[theResult] : null;
		return name != null ? name : String.valueOf(theResult);
	}

	public int getResult() {
		return result;
	}

	public void setResult(int theResult) {
		result = theResult;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String theMessage) {
		message = theMessage;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String theTicket) {
		ticket = theTicket;
	}

	public static class LicenseResultImpl extends LicensingServiceResultImpl implements LicensingServiceResult.LicenseResult {
		public static final long serialVersionUID = 1L;

		/**
		 * Null when built with the two-argument constructor.
		 */
		protected LicenseData.Response response;

		public LicenseResultImpl(LicenseData.Response theResponse, int theResult, String theMessage) {
			super(theResult, theMessage);
			response = theResponse;
		}

		public LicenseResultImpl(int theResult, String theMessage) {
			this(null, theResult, theMessage);
		}

		public LicenseData.Response getResponse() {
			return response;
		}
	}
}
