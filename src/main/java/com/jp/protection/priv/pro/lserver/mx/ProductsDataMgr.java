/*
 * Builds a new ProductsData on each call from the launcher configurations returned by the module
 * that fLicensingServer gives from getLauncherStorageModule. Each configuration's ProductInfo
 * becomes one Product, and all of its editions are copied across. When that module is null, the
 * shared empty instance is returned rather than null.
 */
package com.jp.protection.priv.pro.lserver.mx;

import com.jp.protection.priv.pro.lserver.e;
import com.jp.protection.priv.pro.lserver.v;
import com.jp.protection.pub.ProductInfo;
import com.jp.protection.pub.launch.ProtectionLauncherConfig;

import java.util.Collection;
import java.util.Iterator;

public class ProductsDataMgr implements ProductsDataMgrMBean {

	// protected --------------------------------------------------
	
	protected v fLicensingServer;
	
	// constructor --------------------------------------------------
	
	public ProductsDataMgr(v aLicensingServer) {
		fLicensingServer = aLicensingServer; 	
	}
	
	
	// public --------------------------------------------------
	
	public ProductsData getProductsData() {
		ProductsData productsData = null;
		
		final e launcherStorageModule = fLicensingServer.getLauncherStorageModule();
		if (launcherStorageModule != null) {
			productsData = new ProductsData();
			
			final Collection launcherConfigs = launcherStorageModule.getLauncherConfigs();
			for (final Iterator iter = launcherConfigs.iterator(); iter.hasNext();) {
				final ProtectionLauncherConfig config = (ProtectionLauncherConfig) iter.next();
				final ProductInfo productInfo = config.getProductInfo();
				// The short name goes into the product's name and the full name into its
				// description.
				final ProductsData.Product product = new ProductsData.Product(
						productInfo.getID(), 
						productInfo.getShortName(),
						productInfo.getName());

				// Edition names are copied one by one, so the Product does not share the
				// ProductInfo's map.
				for (final Iterator iterator = productInfo.getProductEditionMap().keySet().iterator(); iterator.hasNext();) {
					final String editionID = (String) iterator.next();
					product.setEditionName(editionID, (String) productInfo.getProductEditionMap().get(editionID));
				}
				
				// Configurations with the same product ID collapse to the last one iterated,
				// because addProduct replaces by ID.
				productsData.addProduct(product);
			}
		}
		
		// productsData is null only when the storage module was absent.
		return (productsData != null ? productsData : ProductsData.EMPTY_PRODUCTS_DATA);
	}

}
