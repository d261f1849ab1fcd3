/*
 * Circuit breaker that stops cache calls after repeated failures: five failures open it, and it
 * stays open until the lock time has passed since the last recorded failure.
 */
package plus.application.spring.cache;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class CacheOpCircuitBreaker {
	private static final Logger log = LoggerFactory.getLogger(CacheOpCircuitBreaker.class);
	private static final int FAILURE_THRESHOLD = 5;

	private final AtomicInteger failureCount = new AtomicInteger(0);
	private final AtomicLong lastFailureTime = new AtomicLong(0);

	private volatile boolean isOpen = false;

	/**
	 * 3600 * 1000 * 0.05 = 180000 ms; the cast truncates the double product to a long.
	 */
	private long lockTimeMs=(long) (3600 * 1000*0.05);

	public boolean allowRequest() {
		if (!isOpen) {
			return true;
		}
		if (System.currentTimeMillis() - lastFailureTime.get() > lockTimeMs) {// 时间为：默认3分钟
			log.info("[CacheOpCircuitBreaker] Cooling completed, entering semi-open state");
			// This fully closes the breaker and clears the count, so another five failures are
			// needed to open it again.
			isOpen = false;
			failureCount.set(0);
			return true;
		}

		return false;
	}
	public CacheOpCircuitBreaker(long lockTimeMs) {
		this.lockTimeMs=lockTimeMs;
	}
	public CacheOpCircuitBreaker() {
	}

	public void recordFailure(Throwable t) {
		int count = failureCount.incrementAndGet();
		lastFailureTime.set(System.currentTimeMillis());
		log.warn("[CacheOpCircuitBreaker] record failure: {},(count:{})", t.getMessage(), count);
		if (count >= FAILURE_THRESHOLD) {
			isOpen = true;
			log.warn("[CacheOpCircuitBreaker] >>> trigger a circuit breaker! <<<");
		}
	}

	/**
	 * Any success clears the count, so only failures with no success between them trip the
	 * breaker.
	 */
	public void recordSuccess() {
		failureCount.set(0);
		isOpen = false;
	}

	public boolean isOpen() {
		return isOpen;
	}
}
