/*
 * Remote interface through which management clients list license sessions, read one as a snapshot,
 * and revoke one or several with a reason; every method can fail with RemoteException.
 */
package com.jp.protection.priv.pro.lserver.mx;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;

public interface LicenseSessionMgrMBean extends Remote {

	public Collection getLicenseSessions() throws RemoteException;

	public String[] getLicenseSessionIDs() throws RemoteException;

	public LicenseSessionData getLicenseSessionData(String sessionID) throws RemoteException;

	public void revokeLicenseSession(String sessionID, String revokeReason) throws RemoteException;

	public void revokeLicenseSessions(String[] sessionIDs, String revokeReason) throws RemoteException;

}
