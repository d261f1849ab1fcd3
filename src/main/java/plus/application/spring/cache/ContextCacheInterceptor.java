/*
 * Spring AOP aspect that wraps calls to methods carrying one of the three cache annotations and
 * hands each call to the matching processor. Caching runs only after a CacheConfiguration has been
 * installed with enabled set; otherwise the method just proceeds.
 */
package plus.application.spring.cache;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

import plus.application.spring.cache.processor.ContextCacheEvictProcessor;
import plus.application.spring.cache.processor.ContextCacheProcessor;
import plus.application.spring.cache.processor.ContextCacheUpdateProcessor;

/**
 * 缓存拦截功能的实现
 *
 */
@Aspect
@Order(Ordered.HIGHEST_PRECEDENCE + 1)
public class ContextCacheInterceptor {

	@Pointcut("@annotation(plus.application.spring.cache.ContextCachable)||@annotation(plus.application.spring.cache.ContextCacheUpdate)||@annotation(plus.application.spring.cache.ContextCacheEvict)")
	public void pointcut() {
	}
	
	
	/**
	 * Shared by all interceptor instances and filled once at class load; list order is the order
	 * annotations are tried.
	 */
	private static List<CacheAnnotationProcessor> processors=new ArrayList<>();
	
	static {
		processors.add(new ContextCacheProcessor());
		processors.add(new ContextCacheEvictProcessor());
		processors.add(new ContextCacheUpdateProcessor());
	}

	@Around("pointcut()")
	public Object around(ProceedingJoinPoint pjp) throws Throwable {
		CacheConfiguration config = CacheConfiguration.getInstance();
		if (config == null || !config.isEnabled())
		 return pjp.proceed();

		// 获取代理方法及其上面的注解
		MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
		Method method = methodSignature.getMethod();
		Object[] args = pjp.getArgs();

		// The first processor whose annotation is on the method handles the call alone, so on a
		// method with several cache annotations only one takes effect.
		for (CacheAnnotationProcessor processor : processors) {
			if (method.isAnnotationPresent(processor.annotationClass())) {
				return processor.process(method, args, pjp);
			}
		}
		// Reached only if no processor claims the method.
		return pjp.proceed();
	}
}
