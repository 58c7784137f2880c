/*
 * Checks that named-license sessions are kept across a restart: both copies stay taken, the same
 * customer gets its old ticket back, and revoking one session frees a copy.
 */
package com.jp.protection.priv.pro.lserver;

import static com.jp.protection.priv.pro.lserver.TestServer.license;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistentSessionsTest {

	static final String NAMED = license("calc", "N-1", "named", 2, 0);

	@TempDir
	Path dir;

	@Test
	void namedSessionsSurviveRestart() throws Exception {
		try (TestServer s = new TestServer(dir)) {
			String mac = "[macAddresses]=[a1b2c3d4e5f6]";
			// ann's request carries a MAC address, so she is recognised as the same customer
			// through a new service after the restart.
			String ann = "[request]=[lockLicense],[service]=[%s]," + NAMED + ",[attributes]=[[hostName]=[ws1],[userName]=[ann]," + mac + "]";
			String annTicket = (String) db.parse(s.send(String.format(ann, s.createService("ws1", "ann")))).get("ticket");
			String bobTicket = (String) s.call("lockLicense", NAMED, "ws2", "bob").get("ticket");
			s.restart();
			// Both copies of the count-2 license are still held after the restart, so cy is
			// refused.
			assertEquals(mb.MSG_NUMBER_COPIES_LIMIT, s.call("lockLicense", NAMED, "ws3", "cy").get("message"));
			assertEquals(annTicket, db.parse(s.send(String.format(ann, s.createService("ws1", "ann")))).get("ticket"));
			s.server.getLicenseSessionManager().revokeLicenseSession(bobTicket, "gone", false);
			// Freeing bob's copy lets cy lock, and the ticket handed out is "3".
			assertEquals("3", s.call("lockLicense", NAMED, "ws3", "cy").get("ticket"));
		}
	}
}
