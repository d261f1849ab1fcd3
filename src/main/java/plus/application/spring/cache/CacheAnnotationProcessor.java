/*
 * Handler, chosen by annotation class, that wraps the intercepted method call and returns its
 * result.
 */
package plus.application.spring.cache;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;

public interface CacheAnnotationProcessor {
	<T> Class<T> annotationClass();
	
	Object process(Method method, Object[] args,ProceedingJoinPoint pjp) throws Throwable;
	
}
