/*
 * Encodes a byte array as Base64 characters on a single line, with no line breaks.
 */
package com.xiaomi.common;

import android.util.Base64;

public class Base64Coder
{
	public static char[] encode(byte[] in)
	{
		return Base64.encodeToString(in, Base64.NO_WRAP).toCharArray();
	}
}
