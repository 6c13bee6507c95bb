/*
 * Receives the result of SDK initialization: a user name and token on success, a message on
 * failure.
 */
package com.braveren.android.sdk.apinterface;

public interface InitCallBack {
	void initSuccess(String userName, String userToken);

	void initFaile(String msg);
}
