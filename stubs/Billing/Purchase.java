/*
 * Stand-in for the store's in-app billing service: one bought SKU. The stand-in sells nothing,
 * so it never makes one.
 */
package Billing;

public class Purchase {

	private String mSku;

	public String getSku() {
		return mSku;
	}
}
