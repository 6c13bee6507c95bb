/*
 * Receives the result of a payment: the paying account on success, a message on failure.
 */
package com.braveren.android.sdk.apinterface;

public interface RechargeCallBack {
	void rechargeSuccess(UserAccount account);

	void rechargeFaile(String msg);

	void backKey(String msg);
}
