/*
 * Management interface for reading and replacing access-list conditions, keyed by the type codes
 * declared here.
 */
package com.jp.protection.priv.pro.lserver.mx;

import dev.util.rule.ComplexCondition;

public interface AccessListMgrMBean {
	/**
	 * Access list types
	 */
	final static int ACL_CREATE_SERVICE = 0;
	final static int ACL_LOCK_LICENSE_NAMED = 1;
	final static int ACL_LOCK_LICENSE_FLOATING = 2;
	final static int ACL_LEASE_LICENSE = 3;
	final static int ACL_GLOBAL = 4;
	
	
	/**
	 * primary selects which of the type's two rule lists is read.
	 */
	public ComplexCondition getCondition(int type, boolean primary);
		
	public void updateCondition(ComplexCondition condition, int type, boolean primary);
}
