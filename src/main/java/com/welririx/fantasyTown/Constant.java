/*
 * Shared application key, readable anywhere as Constant.appKey.
 */
package com.welririx.fantasyTown;

public class Constant {
	public static final String appKey="YOUR_APP_KEY";
}
