/*
 * Stand-in for the store's in-app billing service: the outcome of a billing call.
 */
package Billing;

public class IabResult {

	static final int OK = 0;
	static final int BILLING_UNAVAILABLE = 3;

	private final int mResponse;

	IabResult(int response) {
		mResponse = response;
	}

	public boolean isSuccess() {
		return mResponse == OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
