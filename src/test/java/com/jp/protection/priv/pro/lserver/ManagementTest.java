/*
 * Checks the management side of the server through its beans under three test accounts: guest
 * reads statistics, operator manages license sessions and admin manages users. Statistics counts
 * are traced from a few requests, and a revoked session shows in the next answer a client gets.
 * User changes are written hashed to users.properties and survive a restart. Forbidden calls and a
 * wrong password end in SecurityException.
 */
package com.jp.protection.priv.pro.lserver;

import static com.jp.protection.priv.pro.lserver.TestServer.license;
import static com.jp.protection.priv.pro.lserver.TestServer.request;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jp.protection.priv.pro.lserver.mx.LicenseSessionData;
import com.jp.protection.priv.pro.lserver.mx.LicenseSessionMgrMBean;
import com.jp.protection.priv.pro.lserver.mx.StatisticsMBean;
import com.jp.protection.priv.pro.lserver.mx.UserMgrMBean;

import dev.kit.appshell.mconsole.User;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManagementTest {

	/**
	 * Count 1: the first customer gets it and the next is refused.
	 */
	static final String ONE = license("calc", "L-1", "floating", 1, 0);

	@TempDir
	Path dir;

	@Test
	void statisticsCountRequestsErrorsAndSessions() throws Exception {
		try (TestServer s = new TestServer(dir)) {
			StatisticsMBean statistics = s.mbean("guest", "guest", StatisticsMBean.class);
			assertNotNull(statistics.getStartTime());
			// The three requests give one success for ann, one refusal for bob over the count, and
			// one error from the license with type "1".
			s.call("lockLicense", ONE, "ws1", "ann");
			s.call("lockLicense", ONE, "ws2", "bob");
			s.call("lockLicense", license("calc", "X", "1", 1, 0), "ws1", "ann");
			// On a fresh server today's figures equal the overall ones.
			for (int scope : new int[] { StatisticsMBean.SCOPE_TODAY, StatisticsMBean.SCOPE_OVERALL }) {
				assertEquals(1, statistics.getRequestSucceededCount(scope));
				assertEquals(1, statistics.getRequestFailedCount(scope));
				assertEquals(1, statistics.getRequestErrorsCount(scope));
				assertEquals(1, statistics.getMaxLicenseSessionCount(scope));
			}
			// ann's session is the only one ever opened, so the maximum and the active count are
			// both 1.
			assertEquals(1, statistics.getActiveLicenseSessionCount());
		}
	}

	@Test
	void licenseSessionsAreListedAndRevokedByOperators() throws Exception {
		try (TestServer s = new TestServer(dir)) {
			String service = s.createService("ws1", "ann");
			String ticket = (String) db.parse(s.send(request("lockLicense", service, ONE, "ws1", "ann"))).get("ticket");
			LicenseSessionMgrMBean sessions = s.mbean("operator", "op", LicenseSessionMgrMBean.class);
			assertArrayEquals(new String[] { ticket }, sessions.getLicenseSessionIDs());
			assertEquals(1, sessions.getLicenseSessions().size());
			LicenseSessionData data = sessions.getLicenseSessionData(ticket);
			assertEquals("calc", data.getLicenseData().getProduct());
			// The session data's text includes the use count.
			assertTrue(data.toString().contains("useCount: 1"), data.toString());

			// guest may read statistics but not revoke; the refusal carries the message
			// "permission denied".
			SecurityException denied = assertThrows(SecurityException.class,
					() -> s.mbean("guest", "guest", LicenseSessionMgrMBean.class).revokeLicenseSession(ticket, "no"));
			assertEquals("permission denied", denied.getMessage());
			sessions.revokeLicenseSessions(new String[] { ticket }, "moved to another seat");
			// The client learns of the revocation on its next confirm: result revoked, with the
			// operator's reason as the message.
			assertEquals("[result]=[revoked],[ticket]=[" + ticket + "],[message]=[moved to another seat]",
					s.send("[request]=[confirmLicenseLock],[service]=[" + service + "],[ticket]=[" + ticket + "]"));
		}
	}

	@Test
	void usersAreReadAndUpdatedByAdministrators() throws Exception {
		try (TestServer s = new TestServer(dir)) {
			UserMgrMBean admin = s.mbean("admin", "secret", UserMgrMBean.class);
			assertEquals("admin", admin.getCurrentUser().getName());
			assertEquals(1, admin.getCurrentUser().b());
			List users = new ArrayList(admin.getUsers());
			// The three test accounts admin, operator and guest.
			assertEquals(3, users.size());
			users.add(new User("carol", "pw", 2));
			// The whole list, old users plus carol, is passed back.
			admin.updateUsers(users);
			String file = Files.readString(dir.resolve("users.properties"));
			// Passwords are stored as PBKDF2 hashes, and neither carol's nor admin's plain
			// password appears after an equals sign.
			assertTrue(file.contains("carol=PBKDF2$") && !file.contains("=pw,") && !file.contains("=secret,"), file);
			s.restart();
			// carol can log in after a restart, so the new user was saved.
			assertEquals("carol", s.mbean("carol", "pw", UserMgrMBean.class).getCurrentUser().getName());
			// Only administrators may read users, so operator is refused.
			assertEquals("permission denied", assertThrows(SecurityException.class, () -> s.mbean("operator", "op", UserMgrMBean.class).getUsers()).getMessage());
		}
	}

	@Test
	void wrongPasswordIsRefused() throws Exception {
		try (TestServer s = new TestServer(dir)) {
			assertThrows(SecurityException.class, () -> s.mbean("admin", "wrong", StatisticsMBean.class));
		}
	}
}
