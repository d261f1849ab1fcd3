/*
 * Runs UserService inside a Spring context where ContextCacheInterceptor is applied as an AspectJ
 * proxy, so annotated calls go through the cache. The static fields calls and batches record real
 * method executions, which lets the tests tell a cache hit from a miss. Neither the counters nor
 * the cache are reset between tests. Each test therefore compares against a snapshot taken first
 * or against the last batch. Each test also uses its own key prefix or ids.
 */
package plus.application.spring.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

class ContextCacheInterceptorTest {
	/**
	 * Counts real executions of get; tests take a snapshot before acting.
	 */
	static final AtomicInteger calls = new AtomicInteger();
	/**
	 * Holds the ids each real list execution received; the last entry shows what was left after
	 * cached ids were removed.
	 */
	static final List<List<Long>> batches = new ArrayList<>();
	static AnnotationConfigApplicationContext context;
	static UserService service;

	@EnableAspectJAutoProxy
	public static class AopConfig {
	}

	public record User(Long id) {
		public Long getId() {
			return id;
		}
	}

	public static class UserService {
		/**
		 * get, evict and rename share the template "user:${#id}", so they address the same entry.
		 */
		@ContextCachable(key = "user:${#id}", strategy = CacheStrategy.LOCAL)
		public String get(Long id) {
			calls.incrementAndGet();
			return "user" + id;
		}

		@ContextCacheEvict(key = "user:${#id}")
		public void evict(Long id) {
		}

		@ContextCacheUpdate(key = "user:${#id}", expireIn = 1)
		public String rename(Long id, String name) {
			return name;
		}

		@ContextCachable(key = "users:${#ids}", strategy = CacheStrategy.LOCAL)
		public List<User> list(List<Long> ids) {
			batches.add(new ArrayList<>(ids));
			return ids.stream().map(User::new).toList();
		}

		@ContextCachable(key = "userSet:${#ids}", strategy = CacheStrategy.LOCAL)
		public Set<User> set(Set<Long> ids) {
			return ids.stream().map(User::new).collect(Collectors.toSet());
		}
	}

	@BeforeAll
	static void start() {
		// Caching is enabled and configured before the context is built and the proxies are
		// created.
		CacheConfiguration cfg = new CacheConfiguration();
		cfg.setEnabled(true);
		cfg.config();
		context = new AnnotationConfigApplicationContext(AopConfig.class, ContextCacheInterceptor.class, UserService.class);
		service = context.getBean(UserService.class);
	}

	@AfterAll
	static void stop() {
		context.close();
	}

	@Test
	void cachesByKeyUntilEvicted() {
		int before = calls.get();
		assertEquals("user1", service.get(1L));
		assertEquals("user1", service.get(1L));
		// The second get was served from the cache, so the body ran only once.
		assertEquals(before + 1, calls.get());
		service.get(2L);
		assertEquals(before + 2, calls.get());
		// Evicting user:1 makes the next get run the body again.
		service.evict(1L);
		service.get(1L);
		assertEquals(before + 3, calls.get());
	}

	@Test
	void updateReplacesCachedValueForItsSeconds() throws InterruptedException {
		// Primes user:5 and then snapshots the counter, so the rename and reread must add no
		// executions.
		service.get(5L);
		int before = calls.get();
		// rename writes its return value under user:5 with expireIn 1. That entry is still present
		// 200 ms later, so get returns "neo" without running.
		assertEquals("neo", service.rename(5L, "neo"));
		Thread.sleep(200);
		assertEquals("neo", service.get(5L));
		assertEquals(before, calls.get());
	}

	@Test
	void listCallRunsOnlyForMissingIdsInRequestedOrder() {
		service.list(List.of(1L, 2L));
		// Ids 1 and 2 are already cached from the previous call, so only [3] reaches the body. The
		// result is still rebuilt in the requested order 3, 1, 2.
		List<User> users = service.list(List.of(3L, 1L, 2L));
		assertEquals(List.of(3L), batches.get(batches.size() - 1));
		assertEquals(List.of(3L, 1L, 2L), users.stream().map(User::id).toList());
	}

	@Test
	void setParameterGetsTheMissingIdsAsASet() {
		service.set(Set.of(1L));
		// The body gets the missing ids as a Set. Cached User(1) is merged with fresh User(2), and
		// record equality makes the Set comparison hold.
		assertEquals(Set.of(new User(1L), new User(2L)), service.set(Set.of(1L, 2L)));
	}
}
