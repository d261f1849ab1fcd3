/*
 * Guards annotated methods with an AspectJ around advice. The pointcut matches methods that carry
 * @Permission directly or through an annotation meta-annotated with it. around() reads the global
 * PermissionConfiguration and lets the call run when checking is off or the method is not marked.
 * Otherwise it asks hasPermission and throws PermissionException on refusal.
 */
package plus.application.spring.security;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractPermissionInterceptor {
	private static Logger log=LoggerFactory.getLogger(AbstractPermissionInterceptor.class);
	
	@Pointcut(value = "@annotation(plus.application.spring.security.Permission) || execution(@(@plus.application.spring.security.Permission *) * *(..))")
	public void pointcut() {
	}
	
	@Around("pointcut()")
	public Object around(ProceedingJoinPoint pjp) throws Throwable {
		PermissionConfiguration config=PermissionConfiguration.getInstance();
		// A configuration that was never published counts as disabled, so calls run unchecked
		// until PermissionConfiguration.config() has been called.
		if(config==null || !config.isEnabled()) return pjp.proceed();
		MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
		Method method = methodSignature.getMethod();
		boolean flag=PermissionUtils.assignFromPermission(method);
		if(!flag) return pjp.proceed();
		boolean hasPrivilege=hasPermission(method,config);
		log.debug("permission [method:{},flag:{}]",method.getName(),hasPrivilege);
		if(hasPrivilege) {
			return pjp.proceed();
		}		
		throw new PermissionException();
	}
	
	/**
	 * Subclasses may override this to change the decision; the default needs an executor set on
	 * the active configuration.
	 */
	protected boolean hasPermission(Method method,PermissionConfiguration config) {
		return config.getExecutor().hasPermission(method);
	}
	
	
}
