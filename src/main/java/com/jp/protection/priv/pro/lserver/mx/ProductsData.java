/*
 * Holds a serializable catalogue of products keyed by product ID. Each product carries a name, a
 * description and a map from edition IDs to edition names. Callers add products one at a time or
 * in bulk, look them up by ID and read the live collection of values. Adding a product whose ID is
 * already present replaces the earlier entry. The nested Product is filled through its
 * constructors and setters and keeps its editions in a map of its own.
 */
package com.jp.protection.priv.pro.lserver.mx;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ProductsData implements Serializable {
	/**
	 * Shared instance with no products, which ProductsDataMgr returns when it has nothing to
	 * gather from.
	 */
	public static final ProductsData EMPTY_PRODUCTS_DATA = new ProductsData(); 
	
	// constants --------------------------------------------------

	/**
	 * To make sure serialization is consistent.
	 */
	public static final long serialVersionUID = 1L;
	
	
	// protected --------------------------------------------------
	
	/**
	 * Map with id's as keys
	 */
	protected HashMap fProductMap = new HashMap();

	
	// public --------------------------------------------------

	public Product getProduct(String aID) {
		// Returns null when no product is stored under this ID.
		return (Product) fProductMap.get(aID);
	}
	
	public void addProduct(Product aProduct) {
		// The key is read from getID() at insertion time, so a later change to the product's ID
		// does not move its entry. A null product throws NullPointerException here.
		fProductMap.put(aProduct.getID(), aProduct);
	}

	public void removeProduct(Product aProduct) {
		fProductMap.remove(aProduct.getID());
	}

	public Collection getProducts() {
		// This is a view backed by the map, so later adds, removes and clears show through it.
		return fProductMap.values();
	}
	
	public void clearProducts() {
		fProductMap.clear();
	}
	
	public void addProducts(Collection aProductCollection) {
		for (final Iterator iter = aProductCollection.iterator(); iter.hasNext();) {
			// Every element must be a Product or a ClassCastException is thrown, and elements
			// processed before the failing one stay added.
			final Product product = (Product) iter.next();
			addProduct(product);
		}
	}
	
	// nested classes --------------------------------------------------
 
	public static class Product implements Serializable {
		
		// constants --------------------------------------------------

		/**
		 * To make sure serialization is consistent.
		 */
		public static final long serialVersionUID = 1L;
		
		
		// protected --------------------------------------------------
		
		protected String fID;
		protected String fName;
		protected String fDescription;
		/**
		 * Map with editionID's as keys
		 */
		protected HashMap fEditionMap = new HashMap();
		

		// constructor --------------------------------------------------
		
		public Product(String aID) {
			super();
			fID = aID;
		}
		
		public Product(String aID, String aName) {
			super();
			fID = aID;
			fName = aName;
		}

		public Product(String aID, String aName, String aDescription) {
			super();
			fID = aID;
			fName = aName;
			fDescription = aDescription;
		}


		// public --------------------------------------------------
		
		public void setDescription(String aDescription) {
			fDescription = aDescription;
		}
		
		public void setName(String aName) {
			fName = aName;
		}
		
		public String getDescription() {
			return fDescription;
		}
		
		public String getID() {
			return fID;
		}
		
		public String getName() {
			return fName;
		}
		
		public String getEditionName(String aEditionID) {
			return (String) fEditionMap.get(aEditionID);
		}
		
		public void setEditionName(String aEditionID, String aEditionName) {
			// Setting an edition ID that already exists overwrites its name.
			fEditionMap.put(aEditionID, aEditionName);
		}
		
		public Set getEditions() {
			// Returns the map's live key set, so it reflects later setEditionName calls.
			return fEditionMap.keySet();
		}
	}
}
