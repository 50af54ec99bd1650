/*
 * Stand-in for the store's in-app billing service: the SKUs the user owns.
 */
package Billing;

import java.util.Set;

public class Inventory {

	private final Set<String> mOwned;

	Inventory(Set<String> owned) {
		mOwned = owned;
	}

	public boolean hasPurchase(String sku) {
		return mOwned.contains(sku);
	}
}
