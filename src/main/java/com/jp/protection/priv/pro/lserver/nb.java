/*
 * Session manager that creates service sessions and checks each one against two access-list rules
 * as it is made. Rule 4 runs first, and only when it allows does rule 0 decide. A refusal marks
 * the session as denied but still returns it.
 */
package com.jp.protection.priv.pro.lserver;

import java.util.Map;

/**
 * The server session manager: makes the service sessions {@link rb} of the licensing clients.
 */
public class nb extends lb {

	public static final String MSG_ACCESS_DENIED = mb.bundle.getString("accessDenied");
	public static final String MSG_ACCESS_DENIED_BY_CONFIG = mb.bundle.getString("accessDeniedByConfig");
	public static final String MSG_ACTIVITIES_DISABLED = mb.bundle.getString("activitiesDisabled");
	public static final String MSG_LICENSE_SESSION_LIMIT = mb.bundle.getString("licenseSessionLimit");

	public nb(v licensingServer) {
		super(licensingServer);
	}

	protected pb newSession(Map attributes) {
		return new rb(this, nextSessionId(), attributes);
	}

	/**
	 * Synchronized on the manager, so sessions are created and checked one at a time.
	 */
	public synchronized pb createSession(Map attributes) {
		rb service = (rb) super.createSession(attributes);
		LicenseServerRules rules = licensingServer.getLicenseServerRules();
		jb context = new jb(service, service.getTicket(), attributes);
		dev.util.rule.j result = rules.getAccessListRule(4).execute(context);
		if (result.d())
			result = rules.getAccessListRule(0).execute(context);
		// Denied when either rule refuses; e.g. rule 4 allows and rule 0 refuses gives
		// accessDenied true.
		service.setAccessDenied(!result.d());
		return service;
	}
}
