/*
 * Checks ActionLock handling: the interceptor rejects an annotated call while the same per-user
 * key is already held, and ActionLockUtils locks, unlocks and tests keys. The BeforeAll setup
 * installs MapLocker as the executor, so all lock state for this class lives in one map. The
 * session id in the request context is part of the interceptor's key, so switching users switches
 * keys.
 */
package plus.application.spring.locker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

import plus.application.common.context.DefaultRequestContext;
import plus.application.common.context.DefaultRequestContextFactory;
import plus.application.spring.ExpressionKeyUtils;

class ActionLockTest {

	/**
	 * In-memory executor. lock succeeds only if the key is absent and ignores the timeout. unlock
	 * removes the key only when the stored value matches.
	 */
	static class MapLocker implements IActionLockOpExecutor {
		final Map<String, String> locks = new ConcurrentHashMap<>();

		public boolean hasLock(String key) {
			return locks.containsKey(key);
		}

		public boolean lock(String key, String keyValue, long timeoutSeconds) {
			return locks.putIfAbsent(key, keyValue) == null;
		}

		public void unlock(String key, String keyValue) {
			locks.remove(key, keyValue);
		}
	}

	@EnableAspectJAutoProxy
	public static class AopConfig {
	}

	public static class OrderService {
		@ActionLock(key = "order:${#id}")
		public String submit(Long id) {
			return "ok" + id;
		}
	}

	@BeforeAll
	static void configure() {
		ActionLockConfiguration cfg = new ActionLockConfiguration();
		cfg.setEnabled(true);
		cfg.setExecutor(new MapLocker());
		cfg.config();
	}

	/**
	 * Replaces the request context's session id; keys built with the user flag true change with
	 * it.
	 */
	static void asUser(String sessionId) {
		DefaultRequestContextFactory.create().setAttribute(DefaultRequestContext.KEY_SESSIONID, sessionId);
	}

	@Test
	void heldKeyRejectsTheCallPerUser() throws Exception {
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(AopConfig.class,
				ActionLockInterceptor.class, OrderService.class)) {
			OrderService service = context.getBean(OrderService.class);
			asUser("s1");
			// Builds the same key the interceptor derives for submit(1L) as s1, then holds it
			// directly to act as another holder.
			String key = ExpressionKeyUtils.buildKey("order:${#id}", true,
					OrderService.class.getMethod("submit", Long.class), new Object[] { 1L });
			String value = ActionLockUtils.lock(key, 10);
			ActionLockException e = assertThrows(ActionLockException.class, () -> service.submit(1L));
			// The exception carries the transformed lock key from getLockKey, not the raw key.
			assertEquals(ActionLockUtils.getLockKey(key), e.getLockKey());

			asUser("s2");
			// As s2 the key differs, so the call is not blocked.
			assertEquals("ok1", service.submit(1L));

			asUser("s1");
			ActionLockUtils.unlock(key, value);
			// With the lock released the call succeeds. Afterwards no lock remains for the key, so
			// the interceptor released its own.
			assertEquals("ok1", service.submit(1L));
			assertFalse(ActionLockUtils.existsLock(key));
		} finally {
			DefaultRequestContextFactory.delete();
		}
	}

	@Test
	void lockIsExclusiveUntilUnlocked() {
		// A successful lock returns a non-null value that is needed to unlock; a second lock on a
		// held key returns null.
		String value = ActionLockUtils.lock("k", 10);
		assertNotNull(value);
		assertTrue(ActionLockUtils.existsLock("k"));
		assertNull(ActionLockUtils.lock("k", 10));
		// A wrong value leaves the lock held, because MapLocker removes only on a value match.
		ActionLockUtils.unlock("k", "other");
		assertTrue(ActionLockUtils.existsLock("k"));
		ActionLockUtils.unlock("k", value);
		assertFalse(ActionLockUtils.existsLock("k"));
	}
}
