/*
 * Bounded in-memory cache store backed by Caffeine, where each entry's lifetime comes from the
 * absolute expiry stored in its CacheValue rather than a fixed duration. Writes reset the timer
 * from the new value, reads leave it alone, and the get and contains paths also check expiry
 * themselves.
 */
package plus.application.spring.cache;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.Expiry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CaffeineLocalCacheExecutor implements ICacheOpExecutor {
	private final Cache<String, CacheValue> cache;

	public CaffeineLocalCacheExecutor() {
		// Default bound of 10,000 entries; Caffeine evicts beyond it.
		this(10_000);
	}

	public CaffeineLocalCacheExecutor(long maximumSize) {
		this.cache = Caffeine.newBuilder().maximumSize(maximumSize).expireAfter(new Expiry<String, CacheValue>() {
			@Override
			public long expireAfterCreate(String key, CacheValue value, long currentTimeNanos) {
				long nowMillis = System.currentTimeMillis();
				// Example: an expiry 5000 ms ahead gives 5,000,000,000 ns; a never-expiring
				// value's huge remainder saturates to Long.MAX_VALUE in toNanos.
				long remainingMillis = value.getExpireAtMillis() - nowMillis;
				if (remainingMillis <= 0) {
					return 1; // 立即过期
				}
				return TimeUnit.MILLISECONDS.toNanos(remainingMillis);
			}

			@Override
			public long expireAfterUpdate(String key, CacheValue value, long currentTimeNanos,
					long currentDurationNanos) {
				// A put over an existing key recomputes from the new value's expiry instead of
				// keeping the old timer.
				return expireAfterCreate(key, value, currentTimeNanos);
			}

			@Override
			public long expireAfterRead(String key, CacheValue value, long currentTimeNanos,
					long currentDurationNanos) {
				return currentDurationNanos; // 读取不刷新过期时间
			}

		}).build();
	}

	public boolean containsCache(String key) {
		CacheValue cached = cache.getIfPresent(key);
		if (cached == null)
			return false;
		// The wall-clock check catches an entry past its expiry that Caffeine has not yet removed,
		// and invalidates it.
		if (cached.isExpired()) {
			cache.invalidate(key);
			return false;
		}
		return true;
	}

	public void clearCache(String key) {
		cache.invalidate(key);
	}
	
	@Override
	public void clearCaches(Collection<String> keys) {
		cache.invalidateAll(keys);
	}

	public void setCache(String key, CacheValue val) {
		cache.put(key, val);
	}

	public CacheValue getCache(String key) {
		CacheValue cached = cache.getIfPresent(key);
		if (cached == null)
			return null;
		if (cached.isExpired()) {
			cache.invalidate(key);
			return null;
		}
		return cached;
	}

	@Override
	public Map<String, CacheValue> getCaches(Collection<String> keys) {
		Map<String, CacheValue> result = new HashMap<>();
		Collection<String> expiredKeys = new ArrayList<>();
		// Keys absent from the cache are simply missing from the result map.
		Map<String, CacheValue> allValues = cache.getAllPresent(keys);
		for (Iterator<Map.Entry<String, CacheValue>> iterator = allValues.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<String, CacheValue> entry = iterator.next();
			String key = entry.getKey();
			CacheValue cached = entry.getValue();

			if (cached != null) {
				if (cached.isExpired()) {
					expiredKeys.add(key);
					continue;
				}
				result.put(key, cached);
			}

		}
		// Expired keys are removed in one batch after iteration rather than while walking the map.
		if (!expiredKeys.isEmpty())
			cache.invalidateAll(expiredKeys);
		return result;
	}

	public CacheStrategy getStrategy() {
		return CacheStrategy.LOCAL;
	}

}
