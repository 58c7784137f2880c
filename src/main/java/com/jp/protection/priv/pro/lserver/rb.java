/*
 * Serves one client's licensing requests and keeps the license sessions that client holds. Each
 * public request method runs the pre-process rule for its phase and then the access checks in
 * a(request, map, boolean). It does its work against the storage module or the session manager,
 * then runs the post-process rule; getLicense and lockLicense also update the server's request
 * counters. Any throwable runs the error rule for the phase and is rethrown as a RuntimeException.
 * Sessions won by lockLicense go into the sessions list, where confirmLicenseLock and
 * unlockLicense find them by ticket. The constructor registers the object as a session-manager
 * listener, and release() removes it again.
 */
package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.pro.ls.LicenseStorage;
import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.LicensingServiceResultImpl;

import dev.util.collections.HashedBoundList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class rb extends pb implements hb, sb {
	
	/**
	 * When true, getLicense, lockLicense and canLockLicense fail whatever the rules decide.
	 */
	protected boolean accessDenied = false;
	
	protected boolean flag = false;
	
	/**
	 * Holds the license sessions of this client, looked up by ticket or session ID string. Entries
	 * are added only by a successful lockLicense and dropped by unlockLicense or a sessionRemoved
	 * callback.
	 */
	protected HashedBoundList sessions = new HashedBoundList(new ArrayList(), new SessionHashedListStrategy());
	
	public boolean isAccessDenied() {
		return accessDenied;
	}

	public void setAccessDenied(boolean theAccessDenied) {
		accessDenied = theAccessDenied;
	}

	public mb getLicenseSessionManager() {
		return c.getLicensingServer().getLicenseSessionManager();
	}

	public rb(lb theManager, String theTicket, Map theAttributes) {
		super(theManager, theTicket, theAttributes);

		// Registering here lets sessionRemoved keep the sessions list in step with the manager;
		// release() undoes it.
		getLicenseSessionManager().addSessionManagerListener(this);
	}

	/**
	 * Lowers the use count of every held session once, removes or updates each one under the same
	 * rules as unlockLicense, and then stops listening.
	 */
	public void release() {
		boolean end = d.c;

		// Iterates a copy, so the loop stays valid if removeSession calls back sessionRemoved,
		// which removes from the sessions list.
		Iterator iterator = new ArrayList(sessions).iterator();

		while (iterator.hasNext()) {
			qb session = (qb) iterator.next();
			session.decUseCount();

			if (session.getUseCount() <= 0) {
				// A session that is no longer used is removed unless it is persistent and not
				// revoked; such a session stays and only an update is fired.
				if (!session.isPersistent() || session.isPersistent() && session.isLicenseRevoke()) {
					getLicenseSessionManager().removeSession(session.getSessionID());
					if (end) {
						getLicenseSessionManager().fireSessionUpdated(session, mb.UPDATE_TYPE_SESSION_DATA);
					}
				}
				else {
					getLicenseSessionManager().fireSessionUpdated(session, mb.UPDATE_TYPE_SESSION_DATA);
				}
			}
			else {
				getLicenseSessionManager().fireSessionUpdated(session, mb.UPDATE_TYPE_SESSION_DATA);
			}

			// When d.c is set, only the first session is handled.
			if (end) {
				break;
			}
		}

		// The listener is removed only after the loop, so removal callbacks made during the loop
		// still reach this object.
		getLicenseSessionManager().removeSessionManagerListener(this);
	}

	/**
	 * Access check: the result starts as the default j.a, the access-list rule 4 runs first, and
	 * the request-specific rule runs only if that result passes d(). With no rules configured, j.a
	 * is returned unchanged.
	 */
	protected dev.util.rule.j a(LicenseData.Request request, Map theRequest, boolean canCreateSession) {
		dev.util.rule.j result = dev.util.rule.j.a;
		// The current use count goes into the rule context, so rules can limit how many uses a
		// license has.
		int usage = getLicenseSessionManager().getLicenseUseCount(this, request, theRequest);
		jb context = new jb(this, request, theRequest, usage);

		dev.util.rule.d rule = c.getLicensingServer().getLicenseServerRules().getAccessListRule(4);

		if (rule != null) {
			result = rule.execute(context);
		}

		if (result.d()) {
			rule = c.getLicensingServer().getLicenseServerRules().getAccessListRule(request, canCreateSession);

			if (rule != null) {
				result = rule.execute(context);
			}
		}

		return result;
	}

	/**
	 * Runs the error rule for the phase, or returns j.a if none is configured. The overloads below
	 * follow the same shape for the pre- and post-process rules and differ only in the jb context
	 * they build.
	 */
	protected dev.util.rule.j a(int phase, LicenseData.Request request, Map theRequest, Throwable cause) {
		dev.util.rule.d rule = c.getLicensingServer().getLicenseServerRules().getErrorRule(phase);

		return rule != null ? rule.execute(new jb(this, request, theRequest, cause)) : dev.util.rule.j.a;
	}

	protected dev.util.rule.j a(int phase, String theTicket, Map theRequest, Throwable cause) {
		dev.util.rule.d rule = c.getLicensingServer().getLicenseServerRules().getErrorRule(phase);

		return rule != null ? rule.execute(new jb(this, theTicket, theRequest, cause)) : dev.util.rule.j.a;
	}

	protected dev.util.rule.j a(int phase, LicenseData.Request request, Map theRequest) {
		dev.util.rule.d rule = c.getLicensingServer().getLicenseServerRules().getPreProcessRule(phase);

		// The pre-process context passes a usage of 0, because no count is taken at this stage.
		return rule != null ? rule.execute(new jb(this, request, theRequest, 0)) : dev.util.rule.j.a;
	}

	protected dev.util.rule.j a(int phase, String theTicket, Map theRequest) {
		dev.util.rule.d rule = c.getLicensingServer().getLicenseServerRules().getPreProcessRule(phase);

		return rule != null ? rule.execute(new jb(this, theTicket, theRequest)) : dev.util.rule.j.a;
	}

	protected dev.util.rule.j a(int phase, LicenseData.Request request, Map theRequest, LicensingServiceResult theResult) {
		dev.util.rule.d rule = c.getLicensingServer().getLicenseServerRules().getPostProcessRule(phase);

		return rule != null ? rule.execute(new jb(this, request, theRequest, theResult)) : dev.util.rule.j.a;
	}

	protected dev.util.rule.j a(int phase, LicenseData.Request request, LicenseData.Response theResponse, Map theRequest, LicensingServiceResult theResult) {
		dev.util.rule.d rule = c.getLicensingServer().getLicenseServerRules().getPostProcessRule(phase);

		return rule != null ? rule.execute(new jb(this, request, theResponse, theRequest, theResult)) : dev.util.rule.j.a;
	}

	protected dev.util.rule.j a(int phase, String theTicket, Map theRequest, LicensingServiceResult theResult) {
		dev.util.rule.d rule = c.getLicensingServer().getLicenseServerRules().getPostProcessRule(phase);

		return rule != null ? rule.execute(new jb(this, theTicket, theRequest, theResult)) : dev.util.rule.j.a;
	}

	/**
	 * Phase 2. Returns the stored license response without creating a session: result 1 carrying
	 * the response, or 2 if there is no entry or response.
	 */
	public synchronized LicensingServiceResult.LicenseResult getLicense(LicenseData.Request request, Map theRequest) {
		LicensingServiceResultImpl.LicenseResultImpl result = null;
		LicenseData.Response response = null;

		try {
			a(2, request, theRequest);

			dev.util.rule.j ruleResult = a(request, theRequest, true);
			v server = getSessionManager().getLicensingServer();

			// The server must allow this request, the access rules must pass, and the client must
			// not be marked denied.
			if (server.isEnabled(request) && ruleResult.d() && !isAccessDenied()) {
				LicenseStorage.LicenseEntry entry = server.getLicenseStorageModule().getLicenseEntry(request, theRequest);

				if (entry != null) {
					response = server.getLicenseStorageModule().getResponse(entry);
				}

				result = response != null && !d.c ? new LicensingServiceResultImpl.LicenseResultImpl(response, 1, null) : new LicensingServiceResultImpl.LicenseResultImpl(2, null);
			}
			else {
				// A denial message from a rule takes priority over the server-derived one from
				// a(request).
				result = new LicensingServiceResultImpl.LicenseResultImpl(2, ruleResult.a() != null ? ruleResult.a() : a(request));
			}
		}
		catch (Throwable e) {
			a(2, request, theRequest, e);
			throw new RuntimeException(e.getMessage());
		}

		a(2, request, response, theRequest, result);
		a(result);

		return result;
	}

	/**
	 * Picks the denial text: a fully disabled server gives the disabled message plus its reason, a
	 * request the server config disables gives the config message, and anything else gives the
	 * generic denied message.
	 */
	protected String a(LicenseData.Request request) {
		String message = null;
		v server = getSessionManager().getLicensingServer();

		if (!server.isEnabled()) {
			message = a();
		}
		else if (!server.isEnabled(request)) {
			message = nb.MSG_ACCESS_DENIED_BY_CONFIG;
		}
		else {
			message = nb.MSG_ACCESS_DENIED;
		}

		return message;
	}

	protected String a() {
		String reason = getSessionManager().getLicensingServer().getDisabledReason();

		// With a reason "x", the result is the disabled message, a newline, then "x".
		return reason != null ? nb.MSG_ACTIVITIES_DISABLED + "\n" + reason : nb.MSG_ACTIVITIES_DISABLED;
	}

	/**
	 * Phase 3. Obtains a license session from the session manager and, on result 1, records it in
	 * sessions so later confirm and unlock calls by ticket can find it.
	 */
	public synchronized LicensingServiceResult lockLicense(LicenseData.Request request, Map theRequest) {
		boolean end = d.c;
		LicensingServiceResult result = null;

		try {
			a(3, request, theRequest);

			dev.util.rule.j ruleResult = a(request, theRequest, false);
			v server = getSessionManager().getLicensingServer();

			if (server.isEnabled(request) && ruleResult.d() && !isAccessDenied()) {
				// The limit must be strictly greater than the active count: with a limit of 10 and
				// 10 active, the call fails with the session-limit message.
				if (server.getLicenseSessionLimit() > server.getActiveLicenseSessionCount()) {
					mb sessionManager = getLicenseSessionManager();
					result = sessionManager.obtainSession(this, request, theRequest);
					if (result.getResult() == 1) {						
						qb session = (qb) sessionManager.getSession(result.getTicket());				
						sessions.add(session);
					}
				}
				else {
					result = new LicensingServiceResultImpl(2, nb.MSG_LICENSE_SESSION_LIMIT);
				}

				if (end) {
					result = new LicensingServiceResultImpl(2, ruleResult.a() != null ? ruleResult.a() : a(request));
				}
			}
			else {
				result = new LicensingServiceResultImpl(2, ruleResult.a() != null ? ruleResult.a() : a(request));
			}
		}
		catch (Throwable e) {
			a(3, request, theRequest, e);
			throw new RuntimeException(e.getMessage());
		}

		a(3, request, theRequest, result);
		a(result);

		return result;
	}

	/**
	 * On result 1, adds a success and records the current active session count as a possible new
	 * maximum; any other result counts as a failure.
	 */
	protected void a(LicensingServiceResult theResult) {
		v server = getLicenseSessionManager().getLicensingServer();

		if (theResult.getResult() == 1) {
			server.incRequestsSucceededCount();
			server.updateMaxLicenseSessionCount(getLicenseSessionManager().getActiveSessionCount());

			if (d.c) {
				server.incRequestsFailedCount();
			}
		}
		else {
			server.incRequestsFailedCount();
		}
	}

	/**
	 * Phase 6. Runs the same checks as lockLicense and asks whether a session could be obtained,
	 * but keeps no session.
	 */
	public synchronized LicensingServiceResult canLockLicense(LicenseData.Request request, Map theRequest) {
		boolean end = d.c;
		LicensingServiceResult result = null;

		try {
			a(6, request, theRequest);

			dev.util.rule.j ruleResult = a(request, theRequest, false);
			v server = getSessionManager().getLicensingServer();

			if (server.isEnabled(request) && ruleResult.d() && !isAccessDenied()) {
				if (server.getLicenseSessionLimit() > server.getActiveLicenseSessionCount()) {
					result = getLicenseSessionManager().canObtainSession(this, request, theRequest);
				}
				else {
					result = new LicensingServiceResultImpl(2, nb.MSG_LICENSE_SESSION_LIMIT);
				}

				if (end) {
					result = new LicensingServiceResultImpl(2, ruleResult.a() != null ? ruleResult.a() : a(request));
				}
			}
			else {
				result = new LicensingServiceResultImpl(2, ruleResult.a() != null ? ruleResult.a() : a(request));
			}
		}
		catch (Throwable e) {
			a(6, request, theRequest, e);
			throw new RuntimeException(e.getMessage());
		}

		// Unlike lockLicense, this does not call a(result), so the request counters stay the same.
		a(6, request, theRequest, result);

		return result;
	}

	/**
	 * Phase 4. Keeps a held session alive. Result 4 with the revoke reason means the session is
	 * revoked; result 5 means the ticket is not among this client's sessions.
	 */
	public synchronized LicensingServiceResult confirmLicenseLock(String theTicket, Map theRequest) {
		boolean end = d.c;
		// The client is marked alive before the lookup, so even an unknown ticket keeps it alive.
		setAlive(true);
		LicensingServiceResultImpl result;

		try {
			a(4, theTicket, theRequest);

			result = new LicensingServiceResultImpl();
			result.setTicket(theTicket);

			// Only this client's own sessions are searched, so a ticket held by another client
			// gives 5.
			qb session = (qb) sessions.get(theTicket);

			if (session != null) {
				if (session.isLicenseRevoke()) {
					result.setResult(4);
					result.setMessage(session.getLicenseRevokeReason());
					// A revoked session is still marked alive, so it is not dropped for inactivity
					// before the client reads the revoke result.
					session.setAlive(true);

					if (end) {
						session.setAlive(true);
					}
				}
				else {
					session.setAlive(true);
				}
			}
			else {
				result.setResult(5);
			}
		}
		catch (Exception e) {
			a(4, theTicket, theRequest, e);
			throw new RuntimeException(e.getMessage());
		}

		a(4, theTicket, theRequest, result);

		return result;
	}

	/**
	 * Phase 5. Releases one held session by ticket, or gives result 5 if the ticket is unknown.
	 */
	public synchronized LicensingServiceResult unlockLicense(String theTicket, Map theRequest) {
		boolean end = d.c;
		LicensingServiceResultImpl result;

		try {
			a(5, theTicket, theRequest);

			result = new LicensingServiceResultImpl();
			result.setTicket(theTicket);

			qb session = (qb) sessions.get(theTicket);
			
			if (session != null) {
				session.decUseCount();

				if (session.getUseCount() <= 0) {
					if (!session.isPersistent() || session.isPersistent() && session.isLicenseRevoke()) {
						getLicenseSessionManager().removeSession(session.getSessionID());
						if (end) {
							getLicenseSessionManager().fireSessionUpdated(session, mb.UPDATE_TYPE_SESSION_DATA);
						}
					}
					else {
						getLicenseSessionManager().fireSessionUpdated(session, mb.UPDATE_TYPE_SESSION_DATA);
					}
				}
				else {
					getLicenseSessionManager().fireSessionUpdated(session, mb.UPDATE_TYPE_SESSION_DATA);
				}
				
				// The session always leaves this client's list, even when it stays in the manager
				// because it is persistent or still in use.
				sessions.remove(session);
			}
			else {
				result.setResult(5);
			}
		}
		catch (Exception e) {
			a(5, theTicket, theRequest, e);
			throw new RuntimeException(e.getMessage());
		}

		a(5, theTicket, theRequest, result);

		return result;
	}

	public String getTicket() {
		return getSessionID();
	}

	public void sessionAdded(lb manager, pb session) {}
	/**
	 * Drops a session that the manager removed, if this client holds it.
	 */
	public void sessionRemoved(lb manager, pb session) {
		if (sessions.get(session.getSessionID()) != null) {
			sessions.remove(session);
		}
	}
	public void sessionExpired(lb manager, pb session) {}

	public void sessionUpdated(lb manager, pb session, int event) {}

	public long getTimeout() {
		return c.getTimeout();
	}

}
