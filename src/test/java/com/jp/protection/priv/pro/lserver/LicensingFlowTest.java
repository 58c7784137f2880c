/*
 * Runs the licensing request protocol end to end against a test server. Bracketed key-value
 * requests go in and bracketed answers come back, sent raw or built with the request and call
 * helpers. The tests cover creating a service, how floating and named licenses count copies per
 * customer, and how MAC addresses tell customers apart. They also cover checking without locking,
 * confirming, unlocking, releasing and expiry of a service, server-wide limits and switches, and
 * which attributes a session keeps.
 */
package com.jp.protection.priv.pro.lserver;

import static com.jp.protection.priv.pro.lserver.TestServer.license;
import static com.jp.protection.priv.pro.lserver.TestServer.request;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LicensingFlowTest {

	/**
	 * Its count of 2 lets two customers hold it at once, as the next test shows.
	 */
	static final String FLOATING = license("calc", "L-1", "floating", 2, 0);

	@TempDir
	Path dir;

	@Test
	void createServiceAnswersOkWithTicket() throws Exception {
		try (TestServer s = new TestServer(dir)) {
			// On a fresh server the first service gets ticket 1, and the message field is sent
			// even when empty.
			assertEquals("[result]=[ok],[ticket]=[1],[message]=[]", s.send("[request]=[createService],[attributes]=[[hostName]=[ws1],[userName]=[ann]]"));
		}
	}

	@Test
	void floatingLicenseSharesPerCustomerAndCountsCopiesPerLicense() throws Exception {
		try (TestServer s = new TestServer(dir)) {
			Map ann = s.call("lockLicense", FLOATING, "ws1", "ann");
			Map bob = s.call("lockLicense", FLOATING, "ws2", "bob");
			assertEquals("success", ann.get("result"));
			assertNotEquals(ann.get("ticket"), bob.get("ticket"));
			// A third customer is over the count of 2 for L-1.
			Map cy = s.call("lockLicense", FLOATING, "ws3", "cy");
			assertEquals("refused", cy.get("result"));
			assertEquals(mb.MSG_NUMBER_COPIES_LIMIT, cy.get("message"));
			// Asking again from ann's host and user returns her existing ticket rather than using
			// a copy.
			assertEquals(ann.get("ticket"), s.call("lockLicense", FLOATING, "ws1", "ann").get("ticket"));
			// Counts are kept per license id, so L-2 still has its single copy free.
			assertEquals("success", s.call("lockLicense", license("calc", "L-2", "floating", 1, 0), "ws3", "cy").get("result"));

			String annService = s.createService("ws1", "ann");
			// Within one service these three L-3 locks get separate tickets, so the third is over
			// the count of 2.
			List<String> own = s.send(request("lockLicense", annService, license("calc", "L-3", "floating", 2, 16), "ws1", "ann"),
					request("lockLicense", annService, license("calc", "L-3", "floating", 2, 16), "ws1", "ann"),
					request("lockLicense", annService, license("calc", "L-3", "floating", 2, 16), "ws1", "ann"));
			assertNotEquals(db.parse(own.get(0)).get("ticket"), db.parse(own.get(1)).get("ticket"));
			assertEquals("refused", db.parse(own.get(2)).get("result"));
		}
	}

	@Test
	void customerWithOtherMacAddressesIsAnotherCustomer() throws Exception {
		try (TestServer s = new TestServer(dir)) {
			String service = s.createService("ws1", "ann");
			// The %s slot takes a comma-separated list of MAC addresses for the same host and
			// user.
			String lock = "[request]=[lockLicense],[service]=[" + service + "]," + FLOATING + ",[attributes]=[[hostName]=[ws1],[userName]=[ann],[macAddresses]=[%s]]";
			List<String> answers = s.send(String.format(lock, "a1,b2"), String.format(lock, "b2,c3"), String.format(lock, "c3"));
			// The first two lists share b2 and count as one customer; c3 alone shares nothing with
			// a1,b2, so it gets a new ticket.
			assertEquals(db.parse(answers.get(0)).get("ticket"), db.parse(answers.get(1)).get("ticket"));
			assertNotEquals(db.parse(answers.get(0)).get("ticket"), db.parse(answers.get(2)).get("ticket"));
		}
	}

	@Test
	void namedLicenseIsExclusiveAndPersistent() throws Exception {
		try (TestServer s = new TestServer(dir)) {
			String named = license("calc", "N-1", "named", 1, 64);
			String service = s.createService("ws1", "ann");
			List<String> answers = s.send(request("lockLicense", service, named, "ws1", "ann"), request("lockLicense", service, named, "ws1", "ann"));
			Map first = db.parse(answers.get(0));
			assertEquals("success", first.get("result"));
			// The session held under the first ticket reports itself persistent.
			assertTrue(((qb) s.server.getLicenseSessionManager().getSession((String) first.get("ticket"))).isPersistent());
			// The second lock from the same customer in the same service is refused with the
			// several-copies message.
			assertEquals(mb.MSG_NOT_ALLOWED_SEVERAL_COPIES, db.parse(answers.get(1)).get("message"));
			// Another customer is refused because the count of 1 is used up.
			assertEquals(mb.MSG_NUMBER_COPIES_LIMIT, s.call("lockLicense", named, "ws2", "bob").get("message"));
		}
	}

	@Test
	void canLockLicenseAnswersLikeLockAndLocksNothing() throws Exception {
		try (TestServer s = new TestServer(dir)) {
			String one = license("calc", "L-1", "floating", 1, 0);
			// Both customers get success on a one-copy license because the check opens no session,
			// as the zero count below confirms.
			assertEquals("success", s.call("canLockLicense", one, "ws1", "ann").get("result"));
			assertEquals("success", s.call("canLockLicense", one, "ws2", "bob").get("result"));
			assertEquals(0, s.server.getLicenseSessionManager().getSessions().size());
			s.call("lockLicense", one, "ws1", "ann");
			// Once ann holds the copy, the check gives the same copies-limit message a real lock
			// would.
			assertEquals(mb.MSG_NUMBER_COPIES_LIMIT, s.call("canLockLicense", one, "ws2", "bob").get("message"));
		}
	}

	@Test
	void confirmAnswersOneForHeldTicketAndFiveForUnknown() throws Exception {
		try (TestServer s = new TestServer(dir)) {
			String service = s.createService("ws1", "ann");
			String ticket = (String) db.parse(s.send(request("lockLicense", service, FLOATING, "ws1", "ann"))).get("ticket");
			// Result code 1 shows as success and 5 as noLicenseSession; each answer echoes the
			// ticket it was asked about, 42 included.
			assertEquals("[result]=[success],[ticket]=[" + ticket + "],[message]=[]", s.send("[request]=[confirmLicenseLock],[service]=[" + service + "],[ticket]=[" + ticket + "]"));
			assertEquals("[result]=[noLicenseSession],[ticket]=[42],[message]=[]", s.send("[request]=[confirmLicenseLock],[service]=[" + service + "],[ticket]=[42]"));
		}
	}

	@Test
	void unlockFreesTheCopy() throws Exception {
		try (TestServer s = new TestServer(dir)) {
			String one = license("calc", "L-1", "floating", 1, 0);
			String service = s.createService("ws1", "ann");
			String ticket = (String) db.parse(s.send(request("lockLicense", service, one, "ws1", "ann"))).get("ticket");
			// bob is refused while ann's service holds the only copy.
			assertEquals("refused", s.call("lockLicense", one, "ws2", "bob").get("result"));
			assertEquals("success", db.parse(s.send("[request]=[unlockLicense],[service]=[" + service + "],[ticket]=[" + ticket + "]")).get("result"));
			assertEquals("success", s.call("lockLicense", one, "ws2", "bob").get("result"));
		}
	}

	@Test
	void releaseAndExpiryFreeTheServiceLicenses() throws Exception {
		try (TestServer s = new TestServer(dir)) {
			String one = license("calc", "L-1", "floating", 1, 0);
			String service = s.createService("ws1", "ann");
			s.send(request("lockLicense", service, one, "ws1", "ann"));
			// Releasing the service frees its copy, and later requests on it answer expired
			// instead of a result.
			assertEquals("success", db.parse(s.send("[request]=[release],[service]=[" + service + "]")).get("result"));
			assertEquals("[expired]=[true]", s.send("[request]=[confirmLicenseLock],[service]=[" + service + "],[ticket]=[1]"));
			assertEquals("success", s.call("lockLicense", one, "ws2", "bob").get("result"));

			// bob's copy stays held until server sessions time out; after the timeout is lowered,
			// the loop polls every 100 ms, for up to ten seconds, until no license session
			// remains.
			s.server.getServerSessionManager().setTimeout(300);
			long deadline = System.currentTimeMillis() + 10000;
			while (!s.server.getLicenseSessionManager().getSessions().isEmpty() && System.currentTimeMillis() < deadline)
				Thread.sleep(100);
			assertEquals(0, s.server.getLicenseSessionManager().getSessions().size());
			// With that session gone, cy gets the copy.
			assertEquals("success", s.call("lockLicense", one, "ws3", "cy").get("result"));
		}
	}

	@Test
	void unknownServiceIsExpired() throws Exception {
		try (TestServer s = new TestServer(dir)) {
			// A service ticket the server never issued answers expired.
			assertEquals("[expired]=[true]", s.send(request("lockLicense", "77", FLOATING, "ws1", "ann")));
		}
	}

	@Test
	void sessionLimitDisabledServerAndDisabledProductsRefuse() throws Exception {
		// disabledProducts is a comma list with a space after the comma, and paint is still found
		// in it.
		try (TestServer s = new TestServer(dir, "licenseSessionLimit=1", "disabledProducts=draw, paint")) {
			assertEquals("success", s.call("lockLicense", FLOATING, "ws1", "ann").get("result"));
			// The second lock fails on the server-wide session limit of 1, although the license
			// allows two customers.
			assertEquals(nb.MSG_LICENSE_SESSION_LIMIT, s.call("lockLicense", FLOATING, "ws2", "bob").get("message"));
			assertEquals(nb.MSG_ACCESS_DENIED_BY_CONFIG, s.call("lockLicense", license("paint", "P-1", "floating", 5, 0), "ws1", "ann").get("message"));
		}
		try (TestServer s = new TestServer(dir, "enabled=false", "disabledReason=maintenance")) {
			// The message is the disabled-activities text, a space and the configured reason.
			assertEquals(nb.MSG_ACTIVITIES_DISABLED + " maintenance", s.call("lockLicense", FLOATING, "ws1", "ann").get("message"));
		}
	}

	@Test
	void requestWithOneOrTwoAttributesKeepsThem() throws Exception {
		try (TestServer s = new TestServer(dir)) {
			String one = (String) db.parse(s.send("[request]=[createService],[attributes]=[[hostName]=[ws1]]")).get("ticket");
			// A create-service request with only hostName keeps just that one attribute.
			assertEquals(Map.of("hostName", "ws1"), s.server.getServerSessionManager().getSession(one).getAttributes());
			Map lock = s.call("lockLicense", FLOATING, "ws2", "bob");
			// A lock with host and user keeps exactly those two.
			assertEquals(Map.of("hostName", "ws2", "userName", "bob"), s.server.getLicenseSessionManager().getSession((String) lock.get("ticket")).getAttributes());
		}
	}
}
