/*
 * Declares the remotely callable statistics queries, each of which may throw RemoteException,
 * along with two named scope values.
 */
package com.jp.protection.priv.pro.lserver.mx;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

public interface StatisticsMBean extends Remote {

	// constants --------------------------------------------------

	public final static int SCOPE_TODAY = 0;

	/**
	 * Integer.MAX_VALUE marks the overall scope, which keeps it well apart from 0 for today.
	 */
	public final static int SCOPE_OVERALL = Integer.MAX_VALUE;


	// public --------------------------------------------------


	public Date getStartTime() throws RemoteException;

	public int getRequestSucceededCount(int aScope) throws RemoteException;

	public int getRequestFailedCount(int aScope) throws RemoteException;

	public int getRequestErrorsCount(int aScope) throws RemoteException;

	public int getActiveLicenseSessionCount() throws RemoteException;

	public int getMaxLicenseSessionCount(int aScope) throws RemoteException;
}
