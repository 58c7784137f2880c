/*
 * Declares the single read operation, a products snapshot, that ProductsDataMgr implements.
 */
package com.jp.protection.priv.pro.lserver.mx;

public interface ProductsDataMgrMBean {
	public ProductsData getProductsData();
}
