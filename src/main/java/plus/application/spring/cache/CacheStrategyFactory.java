/*
 * Static registry holding one cache executor per strategy, keyed by the strategy each executor
 * reports; CacheUtils looks executors up here.
 */
package plus.application.spring.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class CacheStrategyFactory {
	// 策略模式
	static final Map<CacheStrategy, ICacheOpExecutor> factory = new ConcurrentHashMap<>();

	public static synchronized void regist(ICacheOpExecutor executor) {
		// Registering a second executor for the same strategy replaces the first.
		factory.put(executor.getStrategy(), executor);
	}

	public static ICacheOpExecutor getOpExecutor(CacheStrategy strategy) {
		return factory.get(strategy);
	}

	public static Map<CacheStrategy, ICacheOpExecutor> getAllExecutors() {
		return factory;
	}
}
