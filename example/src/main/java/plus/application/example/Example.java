/*
 * Wires the library's cache, action lock, MFA and permission aspects around ShopService and prints
 * what each guarded call returns, then shows a bean copy and an AES round trip. main first gives
 * each configuration its executor (RemoteStore, MapLocker, CodeChecker, FixedPermissions),
 * switches it on and calls config(). It then creates a request context whose session id key
 * expressions read as #root.userId. The Spring context hands back a proxied ShopService, and
 * show() runs each call so that a thrown exception is printed instead of ending main.
 */
package plus.application.example;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.aspectj.lang.annotation.Aspect;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.EnableAspectJAutoProxy;

import plus.application.common.beans.BeanMapper;
import plus.application.common.context.DefaultRequestContext;
import plus.application.common.context.DefaultRequestContextFactory;
import plus.application.common.context.RequestContext;
import plus.application.common.crypto.Aes;
import plus.application.spring.cache.CacheConfiguration;
import plus.application.spring.cache.CacheStrategy;
import plus.application.spring.cache.CaffeineLocalCacheExecutor;
import plus.application.spring.cache.ContextCachable;
import plus.application.spring.cache.ContextCacheEvict;
import plus.application.spring.cache.ContextCacheInterceptor;
import plus.application.spring.locker.ActionLock;
import plus.application.spring.locker.ActionLockConfiguration;
import plus.application.spring.locker.ActionLockInterceptor;
import plus.application.spring.locker.ActionLockUtils;
import plus.application.spring.locker.IActionLockOpExecutor;
import plus.application.spring.mfa.IMfaAccessOpExecutor;
import plus.application.spring.mfa.MfaAccess;
import plus.application.spring.mfa.MfaAccessConfiguration;
import plus.application.spring.mfa.MfaAccessInterceptor;
import plus.application.spring.mfa.MfaAccessType;
import plus.application.spring.mfa.StandardMfaAccessType;
import plus.application.spring.security.AbstractPermissionInterceptor;
import plus.application.spring.security.IPermissionOpExecutor;
import plus.application.spring.security.Permission;
import plus.application.spring.security.PermissionConfiguration;
import plus.application.spring.security.PermissionResource;

/**
 * The library at work in a Spring application: its aspects on a small service, and a few plain
 * calls.
 */
@EnableAspectJAutoProxy
public class Example {

	@Aspect
	public static class PermissionInterceptor extends AbstractPermissionInterceptor {
	}

	public static class ShopService {
		/**
		 * Counts runs of the price body, and the count is part of the returned text, so a cached
		 * answer repeats the earlier lookup number while a fresh run shows a higher one.
		 */
		private int priceLookups;

		/**
		 * With id 1 the template price:${#id} becomes price:1; priceChanged uses the same template
		 * and strategies, so its eviction targets this entry in both tiers.
		 */
		@ContextCachable(key = "price:${#id}", strategy = { CacheStrategy.LOCAL, CacheStrategy.REMOTE })
		public String price(Long id) {
			return "price of " + id + " (lookup " + ++priceLookups + ")";
		}

		@ContextCacheEvict(key = "price:${#id}", strategy = { CacheStrategy.LOCAL, CacheStrategy.REMOTE })
		public void priceChanged(Long id) {
		}

		/**
		 * userScope false keeps the session id out of the key, so submit(7) locks order:7, the
		 * same key main takes by hand through ActionLockUtils.
		 */
		@ActionLock(key = "order:${#id}", userScope = false)
		public String submit(Long id) {
			return "order " + id + " submitted";
		}

		@MfaAccess(maxAttempts = 1)
		public String transfer(int amount, String code) {
			if (amount <= 0) {
				throw new IllegalArgumentException("bad amount");
			}
			return "transferred " + amount;
		}

		@Permission("report:read")
		public String readReport() {
			return "report";
		}

		@Permission("report:delete")
		public String deleteReport() {
			return "deleted";
		}
	}

	/**
	 * A Caffeine cache in this process that reports the REMOTE strategy, so the REMOTE tier named
	 * in ShopService's annotations has a store without an external server.
	 */
	static class RemoteStore extends CaffeineLocalCacheExecutor {
		@Override
		public CacheStrategy getStrategy() {
			return CacheStrategy.REMOTE;
		}
	}

	static class MapLocker implements IActionLockOpExecutor {
		/**
		 * Maps a lock key to its holder's value; entries carry no expiry and stay until unlock is
		 * called with the matching value.
		 */
		private final Map<String, String> locks = new ConcurrentHashMap<>();

		public boolean hasLock(String key) {
			return locks.containsKey(key);
		}

		public boolean lock(String key, String keyValue, long timeoutSeconds) {
			// putIfAbsent makes the check and the take one atomic step, so of two callers racing
			// for a free key only one gets true.
			return locks.putIfAbsent(key, keyValue) == null;
		}

		public void unlock(String key, String keyValue) {
			// The two-argument remove deletes only if the stored value equals keyValue, so a
			// caller with a different value cannot release the lock.
			locks.remove(key, keyValue);
		}
	}

	static class CodeChecker implements IMfaAccessOpExecutor {
		public boolean isChecked(MfaAccessType type, String key, String principalId, Method method, Object[] args) {
			// Passes when the second argument equals the fixed code; this relies on the guarded
			// method's second parameter being the code, as in transfer(int, String).
			return "123456".equals(args[1]);
		}

		public void onCheckFail(MfaAccessType type, String key, String principalId, Method method, Object[] args, Integer errorTimes) {
			System.out.println("  mfa check failed for " + key + ", errors: " + errorTimes);
		}

		public Object onError(StandardMfaAccessType type, String key, String principalId, Integer errorTimes, int maxAttempts, Exception e) {
			return "failed (" + e.getMessage() + "), errors " + errorTimes + " of " + maxAttempts;
		}
	}

	static class FixedPermissions implements IPermissionOpExecutor {
		private final Set<String> allowed = Set.of("report:read");

		public boolean hasPermission(Method m) {
			// True only when every code in the method's @Permission value is in allowed:
			// readReport's report:read passes, deleteReport's report:delete does not.
			return allowed.containsAll(List.of(m.getAnnotation(Permission.class).value()));
		}

		public List<PermissionResource> readPermission(Method m) {
			return List.of();
		}
	}

	public static class Person {
		private String name;
		private int age;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getAge() {
			return age;
		}

		public void setAge(int age) {
			this.age = age;
		}
	}

	/**
	 * Prints call -> result, or the exception's simple class name and message, so one refused or
	 * failing call does not stop the ones after it.
	 */
	static void show(String call, Callable<?> action) {
		try {
			System.out.println(call + " -> " + action.call());
		} catch (Exception e) {
			System.out.println(call + " -> " + e.getClass().getSimpleName() + ": " + e.getMessage());
		}
	}

	public static void main(String[] args) throws Exception {
		CacheConfiguration cache = new CacheConfiguration();
		cache.regist(new RemoteStore());
		cache.setEnabled(true);
		cache.config();
		ActionLockConfiguration lock = new ActionLockConfiguration();
		lock.setExecutor(new MapLocker());
		lock.setEnabled(true);
		lock.config();
		MfaAccessConfiguration mfa = new MfaAccessConfiguration();
		mfa.setOpExecutor(new CodeChecker());
		mfa.setEnabled(true);
		mfa.config();
		PermissionConfiguration permission = new PermissionConfiguration();
		permission.setExecutor(new FixedPermissions());
		permission.setEnabled(true);
		permission.config();

		RequestContext request = DefaultRequestContextFactory.create();
		// The session id set here is what ExpressionKeyUtils puts in front of userScope keys.
		request.setAttribute(DefaultRequestContext.KEY_SESSIONID, "alice");
		System.out.println("DefaultRequestContextFactory.create() -> request " + request.getId() + ", session " + request.getSessionID());

		// Example.class brings @EnableAspectJAutoProxy, the four interceptor classes are the
		// aspects, and ShopService is the bean they wrap.
		try (AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext(Example.class, ContextCacheInterceptor.class,
				ActionLockInterceptor.class, MfaAccessInterceptor.class, PermissionInterceptor.class, ShopService.class)) {
			// The bean is a proxy; only calls made through it reach the aspects, so a call from
			// one ShopService method to another would skip them.
			ShopService shop = context.getBean(ShopService.class);
			show("price(1)", () -> shop.price(1L));
			// Same id as the call before, so the cache can answer without running the body.
			show("price(1)", () -> shop.price(1L));
			show("priceChanged(1)", () -> {
				shop.priceChanged(1L);
				return "evicted";
			});
			// After the eviction of price:1 this call has to run the body again, which raises the
			// lookup number.
			show("price(1)", () -> shop.price(1L));

			show("submit(7)", () -> shop.submit(7L));
			// Takes order:7 directly through MapLocker, so the next submit(7) finds the key held;
			// the returned value is what unlock must pass back.
			String held = ActionLockUtils.lock("order:7", 10);
			show("submit(7) while order:7 is locked", () -> shop.submit(7L));
			ActionLockUtils.unlock("order:7", held);

			// Amount 0 fails the body's own check; the next two calls differ only in the code that
			// CodeChecker compares, first wrong, then accepted.
			show("transfer(0, \"\")", () -> shop.transfer(0, ""));
			show("transfer(100, \"000000\")", () -> shop.transfer(100, "000000"));
			show("transfer(100, \"123456\")", () -> shop.transfer(100, "123456"));

			show("readReport()", shop::readReport);
			show("deleteReport()", shop::deleteReport);
		}

		Person person = new Person();
		person.setName("neo");
		person.setAge(30);
		// Creates a new Person and fills its name and age from person.
		Person copy = BeanMapper.copy(person, Person.class);
		System.out.println("BeanMapper.copy -> " + copy.getName() + ", " + copy.getAge());

		Aes aes = new Aes();
		// The same 16-character key encrypts and decrypts, so the second value printed is hello
		// again.
		String encrypted = aes.encrypt("hello", "0123456789abcdef");
		System.out.println("Aes -> " + encrypted + " -> " + aes.decrypt(encrypted, "0123456789abcdef"));
		// Clears the request context created at the start of main.
		DefaultRequestContextFactory.delete();
	}
}
