/*
 * Answers every statistics query by forwarding it unchanged to the held fLicensingServer, so it
 * keeps no counts of its own. The scope argument is passed straight through, and StatisticsMBean
 * names two scope values.
 */
package com.jp.protection.priv.pro.lserver.mx;

import com.jp.protection.priv.pro.lserver.v;

import java.util.Date;

public class Statistics implements StatisticsMBean {
	
	// protected --------------------------------------------------
	
	protected v fLicensingServer;

	// constructor --------------------------------------------------
	
	public Statistics(v aLicensingServer) {
		fLicensingServer = aLicensingServer;
	}
	
	// public --------------------------------------------------

	public Date getStartTime() {
		return fLicensingServer.getStartTime();
	}

	public int getRequestSucceededCount(int aScope) {
		return fLicensingServer.getRequestsSucceededCount(aScope);
	}

	public int getRequestFailedCount(int aScope) {
		return fLicensingServer.getRequestsFailedCount(aScope);
	}

	public int getRequestErrorsCount(int aScope) {
		// Request errors are read through getErrorsCount, whose name differs from this method's.
		return fLicensingServer.getErrorsCount(aScope);
	}

	public int getActiveLicenseSessionCount() {
		// This is the only count here that takes no scope.
		return fLicensingServer.getActiveLicenseSessionCount();
	}

	public int getMaxLicenseSessionCount(int aScope) {
		return fLicensingServer.getMaxLicenseSessionCount(aScope);
	}
}
