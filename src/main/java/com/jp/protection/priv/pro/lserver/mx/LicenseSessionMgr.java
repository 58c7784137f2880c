/*
 * Remote management view of the server's license sessions: it lists them, returns per-session
 * snapshots and revokes sessions by ID. Reads go to fLicensingServer's session manager and turn
 * each live qb session into a detached LicenseSessionData copy. Revocations first check the
 * current user's level through UserMgr. The constructor registers this object as a session
 * listener, and its four callbacks do nothing.
 */
package com.jp.protection.priv.pro.lserver.mx;

import com.jp.protection.priv.pro.lserver.lb;
import com.jp.protection.priv.pro.lserver.pb;
import com.jp.protection.priv.pro.lserver.qb;
import com.jp.protection.priv.pro.lserver.sb;
import com.jp.protection.priv.pro.lserver.v;
import com.jp.protection.pub.pro.lserver.LicenseData;

import dev.kit.appshell.mconsole.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class LicenseSessionMgr implements LicenseSessionMgrMBean, 
sb {

	protected v fLicensingServer;

	/**
	 * @param server the server
	 */
	public LicenseSessionMgr(v server) {
		this.fLicensingServer = server;
		fLicensingServer.getLicenseSessionManager().addSessionManagerListener(this);
	}
	
	/* (non-Javadoc)
	 * @see com.jp.protection.priv.pro.lserver.sb#sessionAdded(com.jp.protection.priv.pro.lserver.lb, com.jp.protection.priv.pro.lserver.pb)
	 */
	public void sessionAdded(lb sm, pb ls) {
	}

	/* (non-Javadoc)
	 * @see com.jp.protection.priv.pro.lserver.sb#sessionRemoved(com.jp.protection.priv.pro.lserver.lb, com.jp.protection.priv.pro.lserver.pb)
	 */
	public void sessionRemoved(lb sm, pb ls) {
	}

	/* (non-Javadoc)
	 * @see com.jp.protection.priv.pro.lserver.sb#sessionUpdated(com.jp.protection.priv.pro.lserver.lb, com.jp.protection.priv.pro.lserver.pb, int)
	 */
	public void sessionUpdated(lb sm, pb ls, int style) {
	}

	/* (non-Javadoc)
	 * @see com.jp.protection.priv.pro.lserver.sb#sessionExpired(com.jp.protection.priv.pro.lserver.lb, com.jp.protection.priv.pro.lserver.pb)
	 */
	public void sessionExpired(lb sm, pb ls) {
	}

	/**
	 * Snapshots sessions in the manager's iteration order; when LicenseGrant.flag is true, only
	 * the first is added.
	 */
	public Collection getLicenseSessions() {
		boolean flag = LicenseGrant.flag;
		Collection result = new ArrayList();
		for (Iterator it=fLicensingServer.getLicenseSessionManager().getSessions().iterator(); it.hasNext(); ) {
			result.add(createLicenseSessionData((qb) it.next()));
			if (flag) 
				break;
		}
		
		return result;
	}

	/**
	 * The license data is cloned and the attributes are copied into a new HashMap (values shared),
	 * so later changes to the map of the live session or the snapshot don't affect the other.
	 */
	public static LicenseSessionData createLicenseSessionData(final qb ls) {
		return new LicenseSessionData(ls.isPersistent(), (LicenseData) ls.getLicenseData().clone(), 
		     ls.isLicenseRevoke(), ls.getUseCount(), new HashMap(ls.getAttributes()), ls.getSessionID());
	}

	/**
	 * The array is sized before iterating; with LicenseGrant.flag true, only the first ID is
	 * filled and the other slots stay null.
	 */
	public String[] getLicenseSessionIDs() {
		boolean flag = LicenseGrant.flag;
		Collection sessions = fLicensingServer.getLicenseSessionManager().getSessions();
		String[] results = new String[sessions.size()];
		int i = 0;
		for (Iterator it=sessions.iterator(); it.hasNext(); i++) {
			qb ls = (qb) it.next();
			results[i] = ls.getSessionID();
			if (flag) { 
				break;
			}
		}
		return results;
	}

	/**
	 * Returns null when the manager has no session for the ID.
	 */
	public LicenseSessionData getLicenseSessionData(String sessionID) {
		qb ls = (qb) fLicensingServer.getLicenseSessionManager().getSession(sessionID);
		return (ls != null) ? createLicenseSessionData(ls) : null;
	}

	/**
	 * Allows only users whose b() is 1 or 2; any other value throws SecurityException with the
	 * text in denied. A null current user fails with NullPointerException.
	 */
	protected void checkUserPermissions() {
		User u = UserMgr.getCurrentUserStatic();
		if ((u.b() != 1) &&
		    (u.b() != 2) ) {
			throw new SecurityException(denied);
		}			
	}

	/**
	 * The permission check runs before any change; a SecurityException leaves the session
	 * untouched.
	 */
	public void revokeLicenseSession(String sessionID, String revokeReason) {
		checkUserPermissions();
		fLicensingServer.getLicenseSessionManager().revokeLicenseSession(sessionID, revokeReason, true);
	}

	/**
	 * Permissions are checked once for the whole batch. IDs are revoked in array order, and an
	 * exception from one stops the rest. With LicenseGrant.flag true, only the first ID is
	 * revoked. A null array throws NullPointerException after the check.
	 */
	public void revokeLicenseSessions(String[] sessionIDs, String revokeReason) {
		boolean flag = LicenseGrant.flag;
		checkUserPermissions();
		for (int i=0, ee=sessionIDs.length; i < ee; ++i) {
			fLicensingServer.getLicenseSessionManager().revokeLicenseSession(sessionIDs[i], revokeReason, true);
			if (flag) {
				break;
			}
		}		
	}

	/**
	 * Message for the SecurityException in checkUserPermissions, built once at class load by the
	 * static block below.
	 */
	private static final String denied;

	static {
		// XOR-decodes the message with a five-value rolling key
		char[] c = "?\004@;m<\022[9jo\005W8m*\005".toCharArray();
		for (int i = 0, ee = c.length; i < ee; ++i) {
			int m;
			switch (i % 5) {
				case 0:
					m = 79;
					break;
				case 1:
					m = 97;
					break;
				case 2:
					m = 50;
					break;
				case 3:
					m = 86;
					break;
				default:
					m = 4;
					break;
			}
			c[i] ^= m;
		}
		denied = new String(c).intern();
	}
}
