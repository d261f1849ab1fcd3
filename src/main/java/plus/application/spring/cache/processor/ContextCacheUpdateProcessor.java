/*
 * Refreshes a cache entry after running a method annotated with ContextCacheUpdate. The key is
 * built from the arguments before the call, and the method always runs. Its result is written to
 * every configured level with the annotation's expiry or the configured default. A null result
 * instead clears the key at every level, and an exception from the method leaves the cache
 * untouched.
 */
package plus.application.spring.cache.processor;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import plus.application.spring.cache.CacheAnnotationProcessor;
import plus.application.spring.cache.CacheConfiguration;
import plus.application.spring.cache.CacheKeyBuilder;
import plus.application.spring.cache.CacheStrategy;
import plus.application.spring.cache.CacheUtils;
import plus.application.spring.cache.ContextCacheUpdate;

public class ContextCacheUpdateProcessor implements CacheAnnotationProcessor
{
	private static Logger logger = LoggerFactory.getLogger(ContextCacheUpdateProcessor.class);
	
	@Override
	public Class<ContextCacheUpdate> annotationClass()
	{
		return ContextCacheUpdate.class;
	}

	@Override
	public Object process(Method method, Object[] args, ProceedingJoinPoint pjp) throws Throwable
	{
		ContextCacheUpdate annotation = method.getAnnotation(ContextCacheUpdate.class);
		CacheStrategy[] strategies = annotation.strategy();
		// The key is built before proceed, so it reflects the arguments as they were at call time.
		String cacheKey = CacheKeyBuilder.buildCacheKey(annotation, method, args);
		Object proceedResult =  pjp.proceed();

		if(logger.isDebugEnabled())
		{
			logger.debug("update cache[key:{}}",cacheKey);
		}

		if(proceedResult == null)
		{
			// 空数据，删除缓存
			logger.debug("data empty ,clear cache[key:{}}",cacheKey);
			for(CacheStrategy strategy : strategies)
			{
				CacheUtils.clearCache(cacheKey, strategy);
			}
			return proceedResult;
		}
		
		// expireIn is in seconds; zero or a negative value falls back to the default, and
		// setCacheValue converts it to milliseconds.
		long expireIn = annotation.expireIn() > 0 ? annotation.expireIn() : CacheConfiguration.getInstance().getDefaultCacheTimeout();
		for(CacheStrategy strategy : strategies)
		{
			ContextCacheProcessor.setCacheValue(cacheKey,proceedResult,expireIn,strategy);
		}
		return proceedResult;
	}
}
