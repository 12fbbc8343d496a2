// Stand-in for the Weibo SDK's digest helper e.d, as com.sina.weibo.sdk.a_2 calls it; not the real SDK.
package com.sina.weibo.sdk.e;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class d {

	/** Lower-case hex MD5 of the bytes. */
	public static String a(byte[] bytes) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
