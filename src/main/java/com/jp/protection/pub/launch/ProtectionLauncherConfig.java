/*
 * Serializable holder of the product description a launcher is configured for, set once in the
 * constructor.
 */
package com.jp.protection.pub.launch;

import com.jp.protection.pub.ProductInfo;

import java.io.Serializable;

public class ProtectionLauncherConfig implements Serializable {
	public static final long serialVersionUID = 1L;

	protected ProductInfo productInfo;

	public ProtectionLauncherConfig(ProductInfo theProductInfo) {
		productInfo = theProductInfo;
	}

	public ProductInfo getProductInfo() {
		return productInfo;
	}
}
