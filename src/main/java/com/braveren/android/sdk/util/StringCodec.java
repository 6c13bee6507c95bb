/*
 * Base64-encodes UTF-8 text with no line breaks, for storing tokens; encode("ab") gives YWI=, and
 * decode reverses it.
 */
package com.braveren.android.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

// 本地保存 token 时的编码
public class StringCodec {
	public static String encode(String s) {
		return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String s) {
		return new String(Base64.decode(s, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}
}
