/*
 * Holds the server's rule objects: two fixed rules that ask the license session manager whether a
 * sample's session matches its license data or its attributes, and five access-list rules, one per
 * type 0 to 4. Each access-list rule is loaded at construction from its own file in the configured
 * data folder and can be saved back there. getAccessListRule picks an access-list type from a
 * request, and the pre-process, post-process and error lookups return null for every phase.
 */
package com.jp.protection.priv.pro.lserver;

import com.jp.protection.pub.pro.lserver.LicenseData;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The rules of the server: license-equals, customer-equals and the access lists of types 0..4, each kept in its own file.
 */
public class LicenseServerRules {

	protected v server;

	/**
	 * Indexed by type; after construction every slot holds a rule, a fresh one when reading the
	 * file gives null.
	 */
	protected dev.util.rule.e[] accessListRules = new dev.util.rule.e[5];

	/**
	 * Casts its context to kb, so it may only be executed with a kb sample.
	 */
	protected dev.util.rule.d licenseEqualsRule = new dev.util.rule.d() {
		public dev.util.rule.j execute(Object context) {
			kb sample = (kb) context;
			return new dev.util.rule.j(server.getLicenseSessionManager().matchesLicenseData(sample.getSession(), sample.getLicenseData()), false, null);
		}
	};

	protected dev.util.rule.d customerEqualsRule = new dev.util.rule.d() {
		public dev.util.rule.j execute(Object context) {
			kb sample = (kb) context;
			return new dev.util.rule.j(server.getLicenseSessionManager().matchesAttributes(sample.getSession(), sample.getAttributes()), false, null);
		}
	};

	/**
	 * The server must already carry its configuration, since each file path is built from it here.
	 */
	public LicenseServerRules(v theServer) throws IOException {
		server = theServer;
		for (int type = 0; type < accessListRules.length; type++) {
			accessListRules[type] = (dev.util.rule.e) d.read(getAccessListFile(type));
			if (accessListRules[type] == null)
				accessListRules[type] = new dev.util.rule.e();
		}
	}

	protected File getAccessListFile(int type) {
		return new File(server.getLicensingServerConfig().getPath("data"), "acl" + type + ".ser");
	}

	public dev.util.rule.d getLicenseEqualsRule() {
		return licenseEqualsRule;
	}

	public dev.util.rule.d getCustomerEqualsRule() {
		return customerEqualsRule;
	}

	public dev.util.rule.e getAccessListRule(int type) {
		return accessListRules[type];
	}

	public dev.util.rule.d getAccessListRule(LicenseData.Request request, boolean canCreateSession) {
		// Type 3 when a session may be created, else 1 for user licensing model 5 and 2 for any
		// other model, so types 0 and 4 are never chosen here. Example: canCreateSession false
		// with model 4 gives type 2.
		return getAccessListRule(canCreateSession ? 3 : request.getUserLicensingModel() == 5 ? 1 : 2);
	}

	/**
	 * Changes made to the object from getAccessListRule(int) reach acl<type>.ser only through this
	 * call; I/O failures come out unchecked.
	 */
	public void saveAccessListRule(int type) {
		try {
			d.write(getAccessListFile(type), accessListRules[type]);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public dev.util.rule.d getPreProcessRule(int phase) {
		return null;
	}

	public dev.util.rule.d getPostProcessRule(int phase) {
		return null;
	}

	public dev.util.rule.d getErrorRule(int phase) {
		return null;
	}
}
