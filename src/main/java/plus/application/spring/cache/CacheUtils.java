/*
 * Static front for cache operations: each call looks up the executor for the given strategy and
 * runs it inside executeInTemplate, which consults a single circuit breaker and turns any failure
 * or open breaker into a null result.
 */
package plus.application.spring.cache;

import java.util.Collection;
import java.util.Map;
import java.util.function.Supplier;

import org.springframework.util.Assert;

public class CacheUtils {
	/**
	 * One breaker is shared by all strategies, so failures in one store also suspend calls to the
	 * others.
	 */
	private static final CacheOpCircuitBreaker breaker = new CacheOpCircuitBreaker();

	private CacheUtils() {
	}

	protected static ICacheOpExecutor getExecutor(CacheStrategy strategy) {
		ICacheOpExecutor executor = CacheStrategyFactory.getOpExecutor(strategy);
		// A missing executor throws here, inside the template, so it is counted as a breaker
		// failure and the caller gets null.
		Assert.notNull(executor, "No provider of strategy [" + strategy + "]");
		return executor;
	}

	public static CacheValue getCacheValue(String key, CacheStrategy strategy) {
		return executeInTemplate(() -> {
			return getExecutor(strategy).getCache(key);
		});
	}

	public static void clearCache(String key, CacheStrategy strategy) {
		executeInTemplate(() -> {
			getExecutor(strategy).clearCache(key);
			return null;
		});
	}

	/**
	 * timeout is a TTL in milliseconds; zero or negative means no expiry, as CacheValue handles
	 * it.
	 */
	public static void setCache(String key, Object value, long timeout, CacheStrategy strategy) {
		CacheValue cv = new CacheValue(value, timeout);
		setCache(key, cv, strategy);
	}

	public static void setCache(String key, CacheValue cv, CacheStrategy strategy) {
		executeInTemplate(() -> {
			getExecutor(strategy).setCache(key, cv);
			return null;
		});
	}

	public static boolean containsCache(String key, CacheStrategy strategy) {
		Boolean contains = executeInTemplate(() -> {
			return getExecutor(strategy).containsCache(key);
		});
		// 熔断或执行失败时返回null，视为不存在
		return contains != null && contains;
	}

	public static Map<String, CacheValue> getCaches(Collection<String> keys, CacheStrategy strategy) {
		return executeInTemplate(() -> {
			return getExecutor(strategy).getCaches(keys);
		});
	}

	protected static <T> T executeInTemplate( Supplier<T> s) {
		if (!breaker.allowRequest()) {
			return null;
		}
		try {
			T t = s.get();
			breaker.recordSuccess();
			return t;
		} catch (Throwable e) {
			breaker.recordFailure(e);
			return null;
		}
	}
}
