/*
 * Carries a service session, a license session, the requested license and its attributes into a
 * rule. init must be called before the getters, which return null until then.
 */
package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.pro.lserver.LicenseData;

import java.util.Map;

/**
 * The context of the license-equals rule: a license session compared with a requested license.
 */
public class kb {

	protected rb service;
	protected qb session;
	protected LicenseData licenseData;
	protected Map attributes;

	public void init(rb theService, qb theSession, LicenseData theLicenseData, Map theAttributes) {
		service = theService;
		session = theSession;
		licenseData = theLicenseData;
		attributes = theAttributes;
	}

	public rb getService() {
		return service;
	}

	public qb getSession() {
		return session;
	}

	public LicenseData getLicenseData() {
		return licenseData;
	}

	public Map getAttributes() {
		return attributes;
	}
}
