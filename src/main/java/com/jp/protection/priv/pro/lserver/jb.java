/*
 * Carries the inputs or the outcome of one service call to the rules that run on it. Each public
 * constructor fills one combination: a request or a ticket, plus attributes and then a usage
 * value, a cause or a result. Every field a constructor does not take is null or 0, and with no
 * setters the values read back are those given at construction.
 */
package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;

import java.util.Map;

/**
 * The context that access-list, pre/post-process and error rules of a service request get.
 */
public class jb {

	protected rb service;
	protected String ticket;
	protected LicenseData.Request request;
	protected LicenseData.Response response;
	protected Map attributes;
	protected int usage;
	protected Throwable cause;
	protected LicensingServiceResult result;

	/**
	 * The one place fields are set; the public constructors only choose which arguments are null
	 * or zero.
	 */
	private jb(rb theService, String theTicket, LicenseData.Request theRequest, LicenseData.Response theResponse, Map theAttributes,
			int theUsage, Throwable theCause, LicensingServiceResult theResult) {
		service = theService;
		ticket = theTicket;
		request = theRequest;
		response = theResponse;
		attributes = theAttributes;
		usage = theUsage;
		cause = theCause;
		result = theResult;
	}

	/**
	 * Request with a usage value; ticket, response, cause and result stay null.
	 */
	public jb(rb theService, LicenseData.Request theRequest, Map theAttributes, int theUsage) {
		this(theService, null, theRequest, null, theAttributes, theUsage, null, null);
	}

	public jb(rb theService, LicenseData.Request theRequest, Map theAttributes, Throwable theCause) {
		this(theService, null, theRequest, null, theAttributes, 0, theCause, null);
	}

	public jb(rb theService, LicenseData.Request theRequest, Map theAttributes, LicensingServiceResult theResult) {
		this(theService, null, theRequest, null, theAttributes, 0, null, theResult);
	}

	public jb(rb theService, LicenseData.Request theRequest, LicenseData.Response theResponse, Map theAttributes, LicensingServiceResult theResult) {
		this(theService, null, theRequest, theResponse, theAttributes, 0, null, theResult);
	}

	/**
	 * Ticket forms leave request and response null, so a rule reading getRequest gets null for
	 * these contexts.
	 */
	public jb(rb theService, String theTicket, Map theAttributes) {
		this(theService, theTicket, null, null, theAttributes, 0, null, null);
	}

	public jb(rb theService, String theTicket, Map theAttributes, Throwable theCause) {
		this(theService, theTicket, null, null, theAttributes, 0, theCause, null);
	}

	public jb(rb theService, String theTicket, Map theAttributes, LicensingServiceResult theResult) {
		this(theService, theTicket, null, null, theAttributes, 0, null, theResult);
	}

	public rb getService() {
		return service;
	}

	public String getTicket() {
		return ticket;
	}

	public LicenseData.Request getRequest() {
		return request;
	}

	public LicenseData.Response getResponse() {
		return response;
	}

	public Map getAttributes() {
		return attributes;
	}

	/**
	 * Non-zero only when built through the request-with-usage constructor; every other form passes
	 * 0.
	 */
	public int getUsage() {
		return usage;
	}

	public Throwable getCause() {
		return cause;
	}

	public LicensingServiceResult getResult() {
		return result;
	}
}
