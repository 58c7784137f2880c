/*
 * Reads and replaces the access-list condition of the license server for a given list type. Both
 * methods fetch the rule for the type from the server's rule set, choose one of its two rule lists
 * by the boolean argument, and work only on the first entry of that list. updateCondition then
 * saves the rule for that type.
 */
package com.jp.protection.priv.pro.lserver.mx;

import com.jp.protection.priv.pro.lserver.v;

import dev.util.rule.ComplexCondition;
import dev.util.rule.d;
import dev.util.rule.e;
import dev.util.rule.f;

import java.util.List;

public class AccessListMgr implements AccessListMgrMBean {

	protected v fLicensingServer;
	
	/**
	 * @param server the server
	 */
	public AccessListMgr(v server) {
		this.fLicensingServer = server;
	}

	/**
	 * When the chosen list is empty, a new ComplexCondition(false) is returned without being
	 * stored, so edits to it persist only when passed to updateCondition.
	 */
	public ComplexCondition getCondition(int type, boolean first) {
		e rule = fLicensingServer.getLicenseServerRules().getAccessListRule(type);
		List<d> accessListRules = (first ? rule.f().f() : rule.e().f());
		ComplexCondition condition = null;
		if (!accessListRules.isEmpty()) {
			d accessListRule = accessListRules.get(0);
			condition = (ComplexCondition) accessListRule.a();
		} 
		else {
			condition = new ComplexCondition(false);	
		}
		return condition;
	}

	public void updateCondition(ComplexCondition condition, int type, boolean primary) {
		e rule = fLicensingServer.getLicenseServerRules().getAccessListRule(type);
		List<d> accessListRules = (primary ? rule.f().f() : rule.e().f());
		d accessListRule = null;
		// An empty list gets a new f entry appended, so a later getCondition with the same type
		// and flag finds the stored condition.
		if (accessListRules.isEmpty()) {
			accessListRule = new f();
			accessListRules.add(accessListRule);
		} 
		else {
			accessListRule = accessListRules.get(0);
		}
		accessListRule.a(condition);
		fLicensingServer.getLicenseServerRules().saveAccessListRule(type);
	}
}
