/*
 * Forwards to Commons Lang; isEmpty is true for null or a zero-length string, but not for a string
 * of spaces.
 */
package plus.application.common.util;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {
	private StringUtil() {
	}

	public static boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}
}
