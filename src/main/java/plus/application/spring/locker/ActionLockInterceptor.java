/*
 * Wraps every method annotated with ActionLock. It builds a key from the annotation and the call
 * arguments, takes the lock under a value unique to this call, runs the method only while the lock
 * is held, and releases it afterwards. Its order value is two above MfaAccessInterceptor's highest
 * precedence, so when both annotations apply, this aspect runs inside the MFA check.
 */
package plus.application.spring.locker;

import java.lang.reflect.Method;
import java.util.UUID;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

import plus.application.spring.ExpressionKeyUtils;

@Aspect
@Order(Ordered.HIGHEST_PRECEDENCE + 2)
public class ActionLockInterceptor {
	private static Logger log = LoggerFactory.getLogger(ActionLockInterceptor.class);

	@Pointcut("@annotation(plus.application.spring.locker.ActionLock)")
	public void pointcut() {
	}

	@Around("pointcut()")
	public Object around(ProceedingJoinPoint pjp) throws Throwable {
		ActionLockConfiguration config = ActionLockConfiguration.getInstance();
		// With no configuration, or with the feature switched off, annotated methods run without
		// any locking.
		if (config == null || !config.isEnabled()) {
			return pjp.proceed();
		}
		MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
		Method method = methodSignature.getMethod();
		ActionLock ac = method.getAnnotation(ActionLock.class);
		if (ac == null) {
			return pjp.proceed();
		}
		Object[] args = pjp.getArgs();
		String fullKey = ExpressionKeyUtils.buildKey(ac.key(), ac.userScope(), method, args);
		// A fresh UUID identifies this call as the owner, and the same value is passed again when
		// unlocking.
		String keyValue = UUID.randomUUID().toString();
		boolean locked = false;
		try {
			locked = ActionLockUtils.lock(fullKey,keyValue,ac.timeout(),ac.strategy());
			log.debug("Action locker [key:{}, got:{}]",fullKey,locked);
			if (locked) {
				return pjp.proceed();
			} else {
				// Reports the prefixed key actually handed to the executor, for example "_locker@"
				// followed by fullKey.
				throw new ActionLockException(ActionLockUtils.getLockKey(fullKey), ac.message());
			}
			
		}finally {
			// Releases only a lock this call acquired, so a failed attempt leaves another caller's
			// lock in place.
			if (locked && ac.reentrant()) {
				ActionLockUtils.unlock(fullKey,keyValue);
			}
		}
	}

	

}
