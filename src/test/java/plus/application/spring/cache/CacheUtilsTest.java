/*
 * Exercises the local cache store through static CacheUtils calls, and the circuit breaker used
 * for cache operations. Expiry and the breaker's lock time are both checked with real sleeps, so
 * timing slack matters.
 */
package plus.application.spring.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class CacheUtilsTest {

	@Test
	void localStoreKeepsValuesUntilTheyExpire() throws InterruptedException {
		// The configuration object is created before any CacheUtils call in this test and is then
		// discarded.
		new CacheConfiguration();
		CacheUtils.setCache("a", "1", 0, CacheStrategy.LOCAL);
		CacheUtils.setCache("b", "2", 100, CacheStrategy.LOCAL);
		assertEquals("1", CacheUtils.getCacheValue("a", CacheStrategy.LOCAL).getValue());
		assertTrue(CacheUtils.containsCache("b", CacheStrategy.LOCAL));
		// Only keys that were found come back: "c" was never set, so it is absent from the result.
		assertEquals(Set.of("a", "b"), CacheUtils.getCaches(List.of("a", "b", "c"), CacheStrategy.LOCAL).keySet());

		// 200 ms outlasts b's expiry of 100, so b is gone afterwards.
		Thread.sleep(200);
		assertFalse(CacheUtils.containsCache("b", CacheStrategy.LOCAL));
		CacheUtils.clearCache("a", CacheStrategy.LOCAL);
		assertNull(CacheUtils.getCacheValue("a", CacheStrategy.LOCAL));
	}

	@Test
	void breakerOpensAfterFiveFailuresAndClosesAfterItsLockTime() throws InterruptedException {
		// Lock time 100, shorter than the 150 ms sleep below.
		CacheOpCircuitBreaker breaker = new CacheOpCircuitBreaker(100);
		// Four failures leave the breaker closed; the fifth one opens it.
		for (int i = 0; i < 4; i++) {
			breaker.recordFailure(new IllegalStateException("down"));
		}
		assertTrue(breaker.allowRequest());
		breaker.recordFailure(new IllegalStateException("down"));
		assertFalse(breaker.allowRequest());
		// Once the lock time has passed, allowRequest is true again and the breaker reports
		// closed.
		Thread.sleep(150);
		assertTrue(breaker.allowRequest());
		assertFalse(breaker.isOpen());
	}
}
