/*
 * Helpers for building a signing string from request parameters. paraFilter drops null or empty
 * values and the sign and sign_type keys. createLinkString then joins the remaining values in
 * sorted key order.
 */
package com.dorvaren.violation.common.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Cers {

	public static final String input_charset = "UTF-8";

	public static String createLinkString(Map<String, String> params) {
		List<String> keys = new ArrayList<String>(params.keySet());
		// Keys are sorted in case-sensitive natural String order, so the map's own iteration order
		// does not affect the result.
		Collections.sort(keys);

		String prestr = "";

		for (int i = 0; i < keys.size(); i++) {
			String key = keys.get(i);
			String value = params.get(key);

			// Only the values are joined, with no key names or separators. For example, {b=2, a=1}
			// gives "12".
			prestr = prestr + value;
		}

		return prestr;
	}

	public static Map<String, String> paraFilter(Map<String, String> sArray) {

		Map<String, String> result = new LinkedHashMap<String, String>();

		// A null or empty input returns an empty map, never null.
		if (sArray == null || sArray.size() <= 0) {
			return result;
		}

		for (String key : sArray.keySet()) {
			String value = sArray.get(key);
			if (value == null || value.equals("")
					|| key.equalsIgnoreCase("sign")
					|| key.equalsIgnoreCase("sign_type")) {
				continue;
			}
			result.put(key, value);
		}

		return result;
	}

}
