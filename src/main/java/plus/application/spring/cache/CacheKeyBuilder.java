/*
 * Builds cache key strings by passing an annotation's key expression, user-scope flag, method and
 * arguments to ExpressionKeyUtils and prefixing the result with "_cache@".
 */
package plus.application.spring.cache;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import plus.application.spring.ExpressionKeyUtils;

public class CacheKeyBuilder {

	private CacheKeyBuilder() {
	}

	/**
	 * Unlike the other builders, this adds no "_cache@" prefix.
	 */
	public static String buildCacheKey(String prefix, Object... args) {
		return ExpressionKeyUtils.buildKeyByArgs(prefix, args);
	}

	public static String buildCacheKey(ContextCachable annotation, Method method, Object[] args) {
		return _buildCacheKey(annotation.key(), annotation.userScope(), method, args);
	}

	public static List<String> buildCacheKeys(ContextCacheEvict annotation, Method method, Object[] args) {
		String anKey = annotation.key();
		// A non-empty key wins and yields a one-element fixed-size list; keys is then ignored.
		if (anKey != null && anKey.length() > 0) {
			String key = _buildCacheKey(anKey, annotation.userScope(), method, args);
			return Arrays.asList(key);
		}
		// Otherwise one key is built per entry in keys, in order; an empty keys array gives an
		// empty list.
		List<String> keys = new ArrayList<String>(3);
		for (String k : annotation.keys()) {
			keys.add(_buildCacheKey(k, annotation.userScope(), method, args));
		}
		return keys;
	}

	public static String buildCacheKey(ContextCacheUpdate annotation, Method method, Object[] args) {
		return _buildCacheKey(annotation.key(), annotation.userScope(), method, args);
	}

	public static String buildCacheKey(String key, boolean userScope) {
		return _buildCacheKey(key, userScope, null, null);
	}

	public static String buildKey(String key, boolean userScope, Method method, Object[] args) {
		return _buildCacheKey(key, userScope, method, args);
	}

	private static String _buildCacheKey(String key, boolean userScope, Method method,
			Object[] args) {
		return "_cache@" + ExpressionKeyUtils.buildKey(key, userScope, method, args);
	}



}
