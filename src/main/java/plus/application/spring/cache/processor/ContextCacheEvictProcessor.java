package plus.application.spring.cache.processor;

import java.lang.reflect.Method;
import java.util.List;

import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import plus.application.spring.cache.CacheAnnotationProcessor;
import plus.application.spring.cache.CacheKeyBuilder;
import plus.application.spring.cache.CacheStrategy;
import plus.application.spring.cache.CacheUtils;
import plus.application.spring.cache.ContextCacheEvict;

public class ContextCacheEvictProcessor implements CacheAnnotationProcessor
{
	private static Logger logger = LoggerFactory.getLogger(ContextCacheEvictProcessor.class);
	@Override
	public Class<ContextCacheEvict> annotationClass()
	{
		return ContextCacheEvict.class;
	}

	@Override
	public Object process(Method method, Object[] args, ProceedingJoinPoint pjp) throws Throwable
	{
		// Eviction covers every key built from the arguments, across every strategy listed on the
		// annotation.
		ContextCacheEvict annotation = method.getAnnotation(ContextCacheEvict.class);
		List<String> cacheKeys = CacheKeyBuilder.buildCacheKeys(annotation, method, args);
		//delete cache
		Object proceedResult = null;
		//remove cache before invocation
		if (annotation.beforeInvocation())
		{
			removeCacheValues(cacheKeys,annotation.strategy());
			proceedResult = pjp.proceed();
		} else
		{
			//remove cache after invokation
			proceedResult = pjp.proceed();
			removeCacheValues(cacheKeys, annotation.strategy());
		}
		if(logger.isDebugEnabled())
		{
			logger.debug(">_cacheEvictEvent -> method:{} keys:{}",method.getName(),cacheKeys);
		}
		return proceedResult;
	}
	
	protected static void removeCacheValues(List<String> keys,CacheStrategy[] strategies)
	{
		// CacheUtils.clearCache catches its own failures, so one failing clear does not stop the
		// remaining keys and levels. Anything thrown here is logged and not rethrown, so the method
		// result is still returned.
		try
		{
			for (CacheStrategy strategy : strategies) 
			{
				for (String key : keys)
				{
					CacheUtils.clearCache(key, strategy);
				}
			}
		} catch (Exception e)
		{
			//IGNORE CACHE OPERATION ERROR
			logger.error(">_cacheEvent remove cache error -> key:{}, strategies:{}",keys,strategies,e);
		}
	}
	
}
