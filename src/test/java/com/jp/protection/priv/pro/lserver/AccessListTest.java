/*
 * Drives the server's access lists through the access-list management bean and through real
 * requests. The tests store a condition and check that it survives a restart. They check that the
 * create-service list admits only matching hosts while the global list shuts out one user, and
 * that each numbered list type blocks only its own kind of request. The last test checks how one
 * ComplexCondition matches items and nested conditions. Each server test works in a fresh
 * temporary directory from JUnit.
 */
package com.jp.protection.priv.pro.lserver;

import static com.jp.protection.priv.pro.lserver.TestServer.license;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jp.protection.priv.pro.lserver.mx.AccessListMgrMBean;

import dev.util.rule.ComplexCondition;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AccessListTest {

	/**
	 * Two licenses that differ only in id and license type, so the lists can be checked against
	 * each kind.
	 */
	static final String NAMED = license("calc", "N-1", "named", 5, 0);
	static final String FLOATING = license("calc", "L-1", "floating", 5, 0);

	@TempDir
	Path dir;

	/**
	 * True builds a condition whose items must all match, as the last test shows; the single item
	 * pairs a context path with a LIKE-style pattern.
	 */
	static ComplexCondition condition(String path, String pattern) {
		ComplexCondition condition = new ComplexCondition(true);
		condition.addItem(path, pattern);
		return condition;
	}

	@Test
	void conditionsAreStoredAndKeptAcrossRestart() throws Exception {
		try (TestServer s = new TestServer(dir)) {
			AccessListMgrMBean acl = s.mbean("admin", "secret", AccessListMgrMBean.class);
			// A fresh server has an empty condition for the create-service list.
			assertTrue(acl.getCondition(AccessListMgrMBean.ACL_CREATE_SERVICE, true).getItems().isEmpty());
			acl.updateCondition(condition("attributes.hostName", "ws-%"), AccessListMgrMBean.ACL_CREATE_SERVICE, true);
			// Restarting on the same directory means the pattern read back must come from what the
			// server saved there.
			s.restart();
			ComplexCondition stored = s.mbean("admin", "secret", AccessListMgrMBean.class).getCondition(AccessListMgrMBean.ACL_CREATE_SERVICE, true);
			// Each item is a String array whose second slot holds the pattern.
			assertEquals("ws-%", ((String[]) stored.getItems().get(0))[1]);
		}
	}

	@Test
	void createServiceAndGlobalListsAreEnforced() throws Exception {
		try (TestServer s = new TestServer(dir)) {
			AccessListMgrMBean acl = s.mbean("admin", "secret", AccessListMgrMBean.class);
			// With the flag true the create-service list lets in only hosts matching ws-%; with
			// false the global list shuts out user eve, as the assertions below show.
			acl.updateCondition(condition("attributes.hostName", "ws-%"), AccessListMgrMBean.ACL_CREATE_SERVICE, true);
			acl.updateCondition(condition("attributes.userName", "eve"), AccessListMgrMBean.ACL_GLOBAL, false);
			// ws-1 matches ws-%, so the service is created; lab-1 does not, so it is refused with
			// the access-denied message.
			assertEquals("ok", db.parse(s.send("[request]=[createService],[attributes]=[[hostName]=[ws-1]]")).get("result"));
			Map lab = db.parse(s.send("[request]=[createService],[attributes]=[[hostName]=[lab-1]]"));
			assertEquals("accessDenied", lab.get("result"));
			assertEquals(nb.MSG_ACCESS_DENIED, lab.get("message"));
			// The global list applies to both lockLicense and getLicense, while ann on the same
			// host still gets a copy.
			assertEquals(nb.MSG_ACCESS_DENIED, s.call("lockLicense", FLOATING, "ws-1", "eve").get("message"));
			assertEquals(nb.MSG_ACCESS_DENIED, s.call("getLicense", FLOATING, "ws-1", "eve").get("message"));
			assertEquals("success", s.call("lockLicense", FLOATING, "ws-1", "ann").get("result"));
		}
	}

	@Test
	void eachListTouchesItsOwnRequestsOnly() throws Exception {
		try (TestServer s = new TestServer(dir)) {
			AccessListMgrMBean acl = s.mbean("admin", "secret", AccessListMgrMBean.class);
			// Parallel arrays: slot i pairs a request with the license it is sent for, so list
			// type i+1 is expected to block only slot i.
			String[] requests = { "lockLicense", "lockLicense", "getLicense" };
			String[] licenses = { NAMED, FLOATING, FLOATING };
			for (int type = 1; type <= 3; type++) {
				// Earlier types were cleared at the end of their round, so only this type holds a
				// condition.
				acl.updateCondition(condition("attributes.userName", "bob"), type, false);
				for (int i = 0; i < 3; i++) {
					// The host changes with type and i, so each call comes from a new host.
					Object message = s.call(requests[i], licenses[i], "ws-" + type + i, "bob").get("message");
					assertEquals(i == type - 1, nb.MSG_ACCESS_DENIED.equals(message), "type " + type + ", " + requests[i] + " " + i);
				}
				// An empty OR condition clears the list, and the blocked request is then no longer
				// denied.
				acl.updateCondition(new ComplexCondition(false), type, false);
				assertFalse(nb.MSG_ACCESS_DENIED.equals(s.call(requests[type - 1], licenses[type - 1], "ws-x", "bob").get("message")));
			}
		}
	}

	@Test
	void complexConditionJoinsItemsAndNestedConditionsWithLike() {
		// The context's ticket path gives "7", and its attributes hold hostName WS-12 and userName
		// ann, as the paths read below show.
		jb context = new jb(null, "7", Map.of("hostName", "WS-12", "userName", "ann"));
		// ws-__ matches WS-12 although the case differs: each underscore stands for one character,
		// so 12 fills both.
		ComplexCondition and = condition("attributes.hostName", "ws-__");
		and.addItem("ticket", "7");
		assertTrue(and.matches(context));
		// AND fails once one item misses, here bob against ann.
		and.addItem("attributes.userName", "bob");
		assertFalse(and.matches(context));
		ComplexCondition or = new ComplexCondition(false);
		// One underscore cannot cover the two characters after WS-, so this OR condition fails at
		// first.
		or.addItem("attributes.hostName", "ws-_");
		assertFalse(or.matches(context));
		// The nested condition's a% matches ann, which is enough for OR.
		or.addCondition(condition("attributes.userName", "a%"));
		assertTrue(or.matches(context));
	}
}
