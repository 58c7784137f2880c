/*
 * Runs the licensing server: main builds it from a configuration path, starts it and registers a
 * shutdown hook that stops it. start creates the license session manager, the rules, the
 * authenticator and the persisted sessions, then initializes the four modules in array order and
 * turns on session garbage collection; stop undoes this in reverse. It also keeps request, error
 * and session-peak statistics, each as a pair of today's count and a running total, with today's
 * count zeroed when the calendar day changes.
 */
package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.utils.ProtectionLogger;

import java.io.IOException;
import java.time.LocalDate;
import java.util.Date;

/**
 * The licensing server: builds its managers and modules from the configuration file given to main, and keeps its statistics.
 */
public class v {

	public static boolean w = false;

	protected LicensingServerConfig licensingServerConfig;
	protected ProtectionLogger logger = new ProtectionLogger("com.jp.protection.lserver");
	protected mb licenseSessionManager;
	protected nb serverSessionManager;
	protected LicenseServerRules licenseServerRules;
	protected LicensingServerAuthenticator licensingServerAuthenticator;
	protected LicenseStorageModule licenseStorageModule = new LicenseStorageModule();
	protected e launcherStorageModule = new e();
	/**
	 * Order matters: init runs first to last and stop last to first, so the network module r,
	 * listed last, comes up after the storage modules and goes down first.
	 */
	protected d[] modules = { new s(), licenseStorageModule, launcherStorageModule, new r() };
	protected ManagementSupport managementSupport;
	protected Date startTime;

	protected long statisticsDay;
	/**
	 * Index 0 counts the current day and index 1 the running total; the same holds for the three
	 * arrays below.
	 */
	protected int[] requestsSucceeded = new int[2];
	protected int[] requestsFailed = new int[2];
	protected int[] errors = new int[2];
	protected int[] maxLicenseSessions = new int[2];

	public v(LicensingServerConfig theConfig) {
		licensingServerConfig = theConfig;
	}

	public static void main(String[] args) throws Exception {
		// With no argument the configuration is read from conf/lserver.properties.
		final v server = new v(new LicensingServerConfig(args.length > 0 ? args[0] : "conf/lserver.properties"));
		server.start();
		// The hook is added only after start returns, so a start that throws leaves no hook
		// behind.
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("licensing server listening on port " + server.getLicensingServerConfig().getPort());
	}

	public synchronized void start() throws Exception {
		startTime = new Date();
		// The license session manager and rules are built before the modules, so they are already
		// available through the getters when each module's init runs.
		licenseSessionManager = new mb(this);
		licenseServerRules = new LicenseServerRules(this);
		licensingServerAuthenticator = new LicensingServerAuthenticator(licensingServerConfig.getPath("users"));
		new PersistentSessions(this).load();
		for (int i = 0; i < modules.length; i++)
			modules[i].init(this, licensingServerConfig.getProperties());
		// Relies on serverSessionManager having been set through setServerSessionManager during
		// the steps above; if it is still null this throws NullPointerException.
		serverSessionManager.setCollectGarbage(true);
		if (isRemoteManagementEnabled()) {
			managementSupport = new ManagementSupport(this);
			managementSupport.start();
		}
	}

	public synchronized void stop() {
		for (int i = modules.length - 1; i >= 0; i--)
			modules[i].stop();
		// The null checks let stop run even after a start that failed midway.
		if (serverSessionManager != null)
			serverSessionManager.setCollectGarbage(false);
		try {
			if (managementSupport != null)
				managementSupport.stop();
		} catch (IOException e) {
			logger.error(e);
		}
		managementSupport = null;
	}

	public ProtectionLogger getLogger() {
		return logger;
	}

	public LicensingServerConfig getLicensingServerConfig() {
		return licensingServerConfig;
	}

	public mb getLicenseSessionManager() {
		return licenseSessionManager;
	}

	public nb getServerSessionManager() {
		return serverSessionManager;
	}

	public void setServerSessionManager(nb theServerSessionManager) {
		serverSessionManager = theServerSessionManager;
	}

	public LicenseServerRules getLicenseServerRules() {
		return licenseServerRules;
	}

	public LicensingServerAuthenticator getLicensingServerAuthenticator() {
		return licensingServerAuthenticator;
	}

	public LicenseStorageModule getLicenseStorageModule() {
		return licenseStorageModule;
	}

	public e getLauncherStorageModule() {
		return launcherStorageModule;
	}

	public ManagementSupport getManagementSupport() {
		return managementSupport;
	}

	public boolean isRemoteManagementEnabled() {
		return licensingServerConfig.isRemoteManagement();
	}

	public boolean isEnabled() {
		return licensingServerConfig.isEnabled();
	}

	public boolean isEnabled(LicenseData.Request request) {
		return isEnabled() && !licensingServerConfig.getDisabledProducts().contains(request.getProduct());
	}

	public String getDisabledReason() {
		return licensingServerConfig.getDisabledReason();
	}

	public int getLicenseSessionLimit() {
		return licensingServerConfig.getLicenseSessionLimit();
	}

	public int getActiveLicenseSessionCount() {
		return licenseSessionManager.getActiveSessionCount();
	}

	public Date getStartTime() {
		return startTime;
	}

	protected int[] today(int[] counts) {
		// Uses the epoch day of the local date; the first call on a new day zeroes index 0 of all
		// four arrays, whichever array was passed. Example: 5 succeeded requests on day 100, then
		// a call on day 101 resets that count to 0 before the caller adds one.
		long day = LocalDate.now().toEpochDay();
		if (day != statisticsDay) {
			statisticsDay = day;
			requestsSucceeded[0] = requestsFailed[0] = errors[0] = maxLicenseSessions[0] = 0;
		}
		return counts;
	}

	protected void increment(int[] counts) {
		today(counts)[0]++;
		counts[1]++;
	}

	protected int get(int[] counts, int scope) {
		// Scope 0 reads today's count; any other scope reads the running total.
		return today(counts)[scope == 0 ? 0 : 1];
	}

	public synchronized void incRequestsSucceededCount() {
		increment(requestsSucceeded);
	}

	public synchronized void incRequestsFailedCount() {
		increment(requestsFailed);
	}

	public synchronized void incErrorsCount() {
		increment(errors);
	}

	public synchronized void updateMaxLicenseSessionCount(int count) {
		// Java evaluates the array reference first, so today runs and may reset index 0 before
		// maxLicenseSessions[0] is read for the comparison.
		today(maxLicenseSessions)[0] = Math.max(maxLicenseSessions[0], count);
		maxLicenseSessions[1] = Math.max(maxLicenseSessions[1], count);
	}

	public synchronized int getRequestsSucceededCount(int scope) {
		return get(requestsSucceeded, scope);
	}

	public synchronized int getRequestsFailedCount(int scope) {
		return get(requestsFailed, scope);
	}

	public synchronized int getErrorsCount(int scope) {
		return get(errors, scope);
	}

	public synchronized int getMaxLicenseSessionCount(int scope) {
		return get(maxLicenseSessions, scope);
	}
}
