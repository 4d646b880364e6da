/*
 * Returns the MD5 digest of a string's UTF-8 bytes as 32 lowercase hex digits; a null string
 * throws NullPointerException.
 */
package com.xiaomi.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5
{
	public static String MD5_32(String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest)
			{
				// Masking with 0xff stops negative bytes from sign-extending, so byte -1 prints as
				// "ff" and byte 5 as "05".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new RuntimeException(e);
		}
		catch (UnsupportedEncodingException e)
		{
			throw new RuntimeException(e);
		}
	}
}
