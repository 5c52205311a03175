/*
 * Holds owned purchases keyed by product id, in the order they were added. A later purchase with
 * the same id replaces the earlier one, and getAllPurchases returns a new list.
 */
package com.dalritra.billing.google;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The owned purchases that queryInventoryAsync found, one per product id.
 */
public class Inventory {
	Map<String, Purchase> mPurchases = new LinkedHashMap<String, Purchase>();

	void addPurchase(Purchase purchase) {
		mPurchases.put(purchase.getSku(), purchase);
	}

	public List<Purchase> getAllPurchases() {
		return new ArrayList<Purchase>(mPurchases.values());
	}

	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}
}
