/*
 * Stand-in for the store's in-app billing service, which cannot be reached here. It checks no key
 * and sells nothing: setup succeeds, the inventory owns nothing, every purchase flow ends in a
 * failure result, and no activity result is its own. Only a test's own call to setOwned marks a
 * SKU as bought.
 */
package Billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

	public boolean mAsyncInProgress = false;

	private static final Set<String> sOwned = new HashSet<String>();

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	/** For tests only: no code of the app calls it. */
	public static void setOwned(String sku, boolean owned) {
		if (owned) {
			sOwned.add(sku);
		} else {
			sOwned.remove(sku);
		}
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(IabResult.OK));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(IabResult.OK), new Inventory(new HashSet<String>(sOwned)));
	}

	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener) {
		listener.onIabPurchaseFinished(new IabResult(IabResult.BILLING_UNAVAILABLE), null);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
