/*
 * Small string helpers: splitting a delimited string into a list, and a null-or-empty test.
 */
package com.xiaomi.common;

import java.util.ArrayList;
import java.util.List;

public final class Strings {
	/**
	 * The separator is a regular expression; null or empty input returns null, not an empty list.
	 */
	public static final List<String> seperateValues(String strValues, String seperator) {
		List<String> ret = null;
		
		if (strValues != null && strValues.length() > 0) {
			ret = new ArrayList<String>();
			String[] valueArray = strValues.split(seperator);
			for (String value : valueArray) {
				ret.add(value);
			}
		}
		
		return ret;
	}

	public static final boolean isNullOrEmpty(final String str) {
		return str == null || str.length() == 0;
	}

}
