/*
 * Drives MfaAccessInterceptor over TransferService with a CodeChecker that records its callbacks.
 * A cache executor reporting the REMOTE strategy is registered first. Each failing call raises an
 * error count kept per key, and onError's return value replaces the exception. After maxAttempts
 * failures, an unchecked call is refused with MfaAccessException. A successful checked call resets
 * the count to zero.
 */
package plus.application.spring.mfa;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

import plus.application.common.context.DefaultRequestContext;
import plus.application.common.context.DefaultRequestContextFactory;
import plus.application.spring.cache.CacheConfiguration;
import plus.application.spring.cache.CacheStrategy;
import plus.application.spring.cache.CaffeineLocalCacheExecutor;

class MfaAccessInterceptorTest {

	/**
	 * Caffeine-backed executor that reports REMOTE, so a cache of that strategy exists in-process.
	 */
	static class RemoteCache extends CaffeineLocalCacheExecutor {
		@Override
		public CacheStrategy getStrategy() {
			return CacheStrategy.REMOTE;
		}
	}

	/**
	 * checked drives isChecked. errors and checkFails keep the errorTimes each callback received,
	 * in order.
	 */
	static class CodeChecker implements IMfaAccessOpExecutor {
		boolean checked;
		final List<Integer> errors = new ArrayList<>();
		final List<Integer> checkFails = new ArrayList<>();

		public void onCheckFail(MfaAccessType type, String key, String principalId, Method method, Object[] args, Integer errorTimes) {
			checkFails.add(errorTimes);
		}

		public boolean isChecked(MfaAccessType type, String key, String principalId, Method method, Object[] args) {
			return checked;
		}

		/**
		 * Returning "error" is why a failing transfer yields "error" instead of throwing.
		 */
		public Object onError(StandardMfaAccessType type, String key, String principalId, Integer errorTimes, int maxAttempts, Exception e) {
			errors.add(errorTimes);
			return "error";
		}
	}

	@EnableAspectJAutoProxy
	public static class AopConfig {
	}

	public static class TransferService {
		/**
		 * maxAttempts 2: the two failures below reach this limit.
		 */
		@MfaAccess(maxAttempts = 2, lockTimeMinutes = 1)
		public String transfer(boolean fail) {
			if (fail) {
				throw new IllegalStateException("failed");
			}
			return "done";
		}
	}

	@Test
	void failuresCountUntilTheCheckDecides() throws InterruptedException {
		new CacheConfiguration().regist(new RemoteCache());
		CodeChecker checker = new CodeChecker();
		MfaAccessConfiguration cfg = new MfaAccessConfiguration();
		cfg.setEnabled(true);
		cfg.setOpExecutor(checker);
		cfg.config();
		// Session id "u1"; the key in the exception below is "u1:u1".
		DefaultRequestContextFactory.create().setAttribute(DefaultRequestContext.KEY_SESSIONID, "u1");
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(AopConfig.class,
				MfaAccessInterceptor.class, TransferService.class)) {
			TransferService service = context.getBean(TransferService.class);
			assertEquals("error", service.transfer(true));
			Thread.sleep(200);
			assertEquals("error", service.transfer(true));
			// The first failure passes errorTimes 1 and the second passes 2.
			assertEquals(List.of(1, 2), checker.errors);

			// After two failures and no check, even a non-failing call is refused, and onCheckFail
			// receives 3.
			MfaAccessException e = assertThrows(MfaAccessException.class, () -> service.transfer(false));
			assertEquals("u1:u1", e.getKey());
			assertEquals(List.of(3), checker.checkFails);

			checker.checked = true;
			// Once isChecked is true the body runs, and the error count for "u1:u1", read through
			// the executor, is back to 0.
			assertEquals("done", service.transfer(false));
			assertEquals(0, checker.getErrorNum("u1:u1"));
		} finally {
			DefaultRequestContextFactory.delete();
		}
	}
}
