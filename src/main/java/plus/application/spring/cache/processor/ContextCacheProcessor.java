/*
 * Serves methods annotated with ContextCachable by reading the result from an ordered list of
 * cache levels, calling the method only on a miss, and writing the result back to every level. A
 * call whose single argument is a collection and whose return type is a Collection or Map is
 * handled per element. Each id gets its own key (a shared prefix plus the id's toString) and hits
 * are gathered by a batch read. The method is then proceeded once with only the missing ids, and
 * the answer is rebuilt by walking the original ids. A hit found in a later level is copied into
 * the earlier ones. When resetWhenReboot is set, the first call through a key expression clears
 * the keys instead of reading them, then records the expression in the shared static flag map.
 */
package plus.application.spring.cache.processor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.aspectj.lang.ProceedingJoinPoint;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.ClassUtils;

import plus.application.common.util.StringUtil;
import plus.application.spring.cache.CacheAnnotationProcessor;
import plus.application.spring.cache.CacheConfiguration;
import plus.application.spring.cache.CacheKeyBuilder;
import plus.application.spring.cache.CacheStrategy;
import plus.application.spring.cache.CacheUtils;
import plus.application.spring.cache.CacheValue;
import plus.application.spring.cache.ContextCachable;

public class ContextCacheProcessor implements CacheAnnotationProcessor 
{
	private static Logger logger = LoggerFactory.getLogger(ContextCacheProcessor.class);
	/**
	 * Holds the key expressions whose first-call reset has already run. It is static and shared by
	 * all instances, and synchronized because process may run on several threads at once.
	 */
	private static Map<String,Boolean> invokeFlagCache = Collections.synchronizedMap(new WeakHashMap<String, Boolean>());
	
	@Override
	public Class<ContextCachable> annotationClass()
	{
		return ContextCachable.class;
	}

	@Override
	public Object process(Method method, Object[] args, ProceedingJoinPoint pjp) throws Throwable
	{
		ContextCachable annotation = method.getAnnotation(ContextCachable.class);
		// True only when resetWhenReboot is set and the key expression is non-empty and not yet
		// flagged; an empty expression makes isFirstInvoke return false, so such methods never
		// reset.
		final boolean resetCacheFlag = annotation.resetWhenReboot() && isFirstInvoke(annotation.key());
		CacheStrategy[] strategies = annotation.strategy();
		
		// 对于集合参数的特殊处理
		if (args != null && args.length == 1 && args[0] instanceof Collection && 
				isCollectionOrMapResult(method.getReturnType()))
		{
			// Only a one-argument method taking a Collection and returning a Collection or Map
			// takes the per-element path, e.g. List<User> load(List<Long> ids); everything else is
			// cached under one key for the whole call.
			return processCollectionMethod(method, args, pjp, annotation, strategies, resetCacheFlag);
		}
		
		// 非集合参数，按原有逻辑处理
		String cacheKey = CacheKeyBuilder.buildCacheKey(annotation,method,args);
	    // On reset the key is cleared and the cache is not read, so the method runs this time.
	    // markInvoked follows the removal, so later calls read normally.
	    if(resetCacheFlag)
		{
			removeCache(Arrays.asList(cacheKey), strategies);
			markInvoked(annotation.key());
		}else
		{
			CacheValue cv = readCache(cacheKey, method, annotation, strategies);
			if(cv != null)
			{
				// A hit returns the stored value as is, even when that value is null.
				return cv.getValue();
			}
		}
		Object proceedResult = pjp.proceed();
		// A null result goes to setCacheValue only when nullCachable is set, and setCacheValue
		// then clears the key rather than storing anything.
		if(proceedResult != null || annotation.nullCachable())
		{
			// expireIn is in seconds; zero or a negative value means the configured default
			// timeout.
			long expireIn = annotation.expireIn() > 0 ? annotation.expireIn() : CacheConfiguration.getInstance().getDefaultCacheTimeout();
			for(CacheStrategy strategy : strategies)
			{
				setCacheValue(cacheKey,proceedResult, expireIn, strategy);
			}
		}
		return proceedResult;
	}
	
	private boolean isCollectionOrMapResult(Class<?> returnType)
	{
		return Collection.class.isAssignableFrom(returnType) || 
		       Map.class.isAssignableFrom(returnType);
	}
	
	private Object processCollectionMethod(Method method, Object[] args, ProceedingJoinPoint pjp, 
			ContextCachable annotation, CacheStrategy[] strategies, boolean resetCacheFlag) throws Throwable
	{
		// The cast holds because process checked that args[0] is a Collection before calling here.
		final Collection<?> ids = (Collection<?>) args[0];
		Class<?> returnType = method.getReturnType();
		
		// 处理空集合情况
		Object emptyResult = checkEmptyParameters(ids, returnType);
		// An empty id collection returns a new empty Set, List or HashMap without calling the
		// method or touching the cache; any other return type throws.
		if(emptyResult != null)
		{
			return emptyResult;
		}
		
		// 构建缓存键前缀
		final String prefix = buildCacheKeyPrefix(annotation, method);
		
		// 检查缓存并处理重置状态
		ElementCacheResult cacheResult = checkElementCaches(ids, prefix, method, annotation, strategies, resetCacheFlag);
		if(resetCacheFlag)
		{
			markInvoked(annotation.key());
		}
		
		// 处理未命中缓存的元素
		final Map<Object, Object> newResults = processMissingElements(cacheResult.missingIds, pjp, 
				prefix, annotation, strategies);
		
		// 组装最终结果
		return buildFinalResults(ids, cacheResult.cachedResults, newResults,
				returnType);
	}
	
	private Object checkEmptyParameters(Collection<?> ids,Class<?> returnType)
	{
		if(!ids.isEmpty())
		{
			return null;
		}
		if(Set.class.isAssignableFrom(returnType))
		{
			return new HashSet<Object>();
		}
		if(List.class.isAssignableFrom(returnType))
		{
			return new ArrayList<Object>();
		}
		if(Map.class.isAssignableFrom(returnType))
		{
			return new HashMap<Object,Object>();
		}
		// Reached when the declared type is a Collection that is neither a Set nor a List.
		throw new IllegalArgumentException("Not support return type "+returnType);
	}

	private String buildCacheKeyPrefix(ContextCachable annotation, Method method)
	{
		// Builds the key for one dummy argument and strips the dummy text, leaving the part shared
		// by every element key; e.g. if the builder gave "user:placeholder", the prefix is "user:"
		// and id 7 then uses "user:7".
		String prefixKey = CacheKeyBuilder.buildCacheKey(annotation, method, new Object[] { "placeholder" });
		return prefixKey.replace("placeholder", "");
	}

	private ElementCacheResult checkElementCaches(
			Collection<?> ids, String prefix, Method method,
			ContextCachable annotation, CacheStrategy[] strategies, boolean resetCacheFlag)
	{
		final Map<Object, CacheValue> cachedResults = new HashMap<Object, CacheValue>();
		final List<Object> missingIds = new ArrayList<Object>();
		
		// On reset, the keys of all non-null ids are cleared and every id goes to missingIds, so
		// the method is called with the whole collection.
		if(resetCacheFlag)
		{
			List<String> cacheKeys = new ArrayList<String>();
			for(Object id : ids)
			{
				if(id == null) continue;
				String cacheKey = prefix + id.toString();
				cacheKeys.add(cacheKey);
			}
			if(!cacheKeys.isEmpty())
			{
				removeCache(cacheKeys, strategies);
			}
			missingIds.addAll(ids);
			return new ElementCacheResult(cachedResults, missingIds);
		}
		
		if(!ids.isEmpty())
		{
			// 创建ID到缓存键的映射
			Map<Object, String> idToKeyMap = new HashMap<Object, String>();
			// Null ids are skipped, and a repeated id keeps one map entry and one key.
			for(Object id : ids)
			{
				if(id == null) continue;
				
				String cacheKey = prefix + id.toString();
				idToKeyMap.put(id, cacheKey);
			}
			
			// 批量读取缓存
			Map<Object, CacheValue> batchResults = batchReadCaches(idToKeyMap, method, annotation, strategies);
			
			// 将批量读取的结果添加到缓存结果中
			cachedResults.putAll(batchResults);
			
			// 找出未命中缓存的元素
			for(Object id : ids)
			{
				// Ids without a hit become missing in input order; a missing id that appears twice
				// is added twice.
				if(id == null || cachedResults.containsKey(id)) continue;
				missingIds.add(id);
			}
		}
		
		return new ElementCacheResult(cachedResults,missingIds);
	}
	
	private Map<Object, CacheValue> batchReadCaches(Map<Object, String> idToKeyMap, Method method, ContextCachable annotation, CacheStrategy[] strategies)
	{
		Map<Object, CacheValue> resultMap = new HashMap<Object, CacheValue>();
		if(idToKeyMap.isEmpty())
		{
			return resultMap;
		}
		
		try
		{
			// Levels are tried in order and only the first level returning any hits is used; ids
			// missing from it are not looked up in later levels.
			Collection<String> cacheKeys = idToKeyMap.values();
			
			for(CacheStrategy strategy : strategies)
			{
				Map<String, CacheValue> cacheValues = CacheUtils.getCaches(cacheKeys, strategy);
				if(cacheValues != null && !cacheValues.isEmpty())
				{
					// 将所有命中的缓存建立ID到CacheValue的映射
					for(Map.Entry<Object, String> entry : idToKeyMap.entrySet())
					{
						Object id = entry.getKey();
						String cacheKey = entry.getValue();
						CacheValue cacheValue = cacheValues.get(cacheKey);
						if(cacheValue != null)
						{
							resultMap.put(id, cacheValue);
						}
					}
					// Pull the cached value to the previous level of settings L1:L2:L3
			        int currentIndex = -1;
			        // Finds the index of the level that answered, so it can be copied into the
			        // levels before it.
			        for (int j = 0; j < strategies.length; j++)
			        {
						if(strategies[j] == strategy)
						{
							currentIndex = j;
							break;
						}
					}
			        // 将批量读取到的缓存写入到前面的缓存级别
			        for (int j = 0; j < currentIndex; j++) 
			        {
			        	// Copies each hit into every earlier level; for L1:L2:L3, hits found in L3
			        	// are written to L1 and L2.
			        	for(Map.Entry<String, CacheValue> entry : cacheValues.entrySet())
			        	{
			        		String cacheKey = entry.getKey();
			        		CacheValue cacheValue = entry.getValue();
			        		CacheUtils.setCache(cacheKey, cacheValue, strategies[j]);
			        	}
					}
			        break;
				}
			}
		} catch (Exception e)
		{
			// If the batch read throws, each key is read on its own through readCache, which walks
			// all levels per key and catches its own errors; entries already put into resultMap
			// stay and may be overwritten.
			logger.error(">_cacheEvent batch read error -> method:{}",method.getName(),e);
			// 发生异常时，回退到单个读取模式
			for(Map.Entry<Object, String> entry : idToKeyMap.entrySet())
			{
				Object id = entry.getKey();
				String cacheKey = entry.getValue();
				CacheValue cacheValue = readCache(cacheKey, method, annotation, strategies);
				if(cacheValue != null)
				{
					resultMap.put(id, cacheValue);
				}
			}
		}
		return resultMap;
	}

	@SuppressWarnings("unchecked")
	private Map<Object, Object> processMissingElements(List<Object> missingIds, ProceedingJoinPoint pjp, 
			String prefix, ContextCachable annotation, CacheStrategy[] strategies) throws Throwable
	{
		Map<Object, Object> newResults = new HashMap<Object, Object>();
		if(missingIds.isEmpty()) return newResults;
		
		// 调用原方法获取未缓存的结果
		Object[] newArgs = new Object[] { pjp.getArgs()[0] instanceof Set ? new LinkedHashSet<Object>(missingIds) : missingIds };
		// The original method is called again with only the missing ids, as a List, or a Set where
		// the original argument is one, that replaces the original argument.
		Object proceedResult = pjp.proceed(newArgs);
		
		// A Set or List result is matched back by each element's id and a Map result by its keys.
		// Any other result, null included, leaves newResults empty, so the missing ids are dropped
		// from a List or Set answer and map to null in a Map answer.
		if(proceedResult instanceof Set || proceedResult instanceof List)
		{
			processCollectionResults(missingIds, (Collection<?>) proceedResult, prefix, 
					annotation, strategies, newResults);
		}
		else if(proceedResult instanceof Map)
		{
			processMapResults(missingIds, (Map<?, ?>) proceedResult, prefix, 
					annotation, strategies, newResults);
		}
		else
		{
			logger.warn("Only cache collection/map objects,but current {}",proceedResult == null ? null : proceedResult.getClass());
		}
		return newResults;
	}
	
	private void processMapResults(List<Object> missingIds, Map<?, ?> results, 
			String prefix, ContextCachable annotation, CacheStrategy[] strategies, 
			Map<Object, Object> newResults)
	{
		long expireIn = annotation.expireIn() > 0 ? annotation.expireIn() : 
				CacheConfiguration.getInstance().getDefaultCacheTimeout();
				
		for(Map.Entry<?, ?> entry : results.entrySet())
		{
			try
			{
				Object id = entry.getKey();
				// Entries whose keys were not asked for are ignored and not cached.
				if(id == null || !missingIds.contains(id)) continue;
				
				Object result = entry.getValue();
				newResults.put(id, result);
				
				// A null value is still handed back to the caller, but it reaches the cache only
				// when nullCachable is set.
				if(result == null && !annotation.nullCachable())
				{
					continue;
				}
				
				String cacheKey = prefix + id.toString();
				for(CacheStrategy strategy : strategies)
				{
					setCacheValue(cacheKey, result, expireIn, strategy);
				}
			}catch(Exception e)
			{
				// A failure on one entry is logged and the remaining entries are still handled.
				logger.warn("Failed to process map results: {}",e.getMessage());
			}
		}
		// The mismatch is only logged; e.g. with 3 missing ids and 2 matched entries, the third id
		// maps to null in a Map answer or is absent from a collection answer.
		if(newResults.size() != missingIds.size())
		{
			logger.warn("Cache map method result size mismatch: expected {} but matched {}", missingIds.size(),newResults.size());
		}
	}

	private void processCollectionResults(List<Object> missingIds, Collection<?> results,
			String prefix, ContextCachable annotation, CacheStrategy[] strategies,
			Map<Object, Object> newResults)
	{
		long expireIn = annotation.expireIn() > 0 ? annotation.expireIn() : CacheConfiguration.getInstance().getDefaultCacheTimeout();
		
		// Traversing each of the results returned by the original method
		for(Object result : results)
		{
			if(result == null) continue;
			
			try
			{
				// 获取主键ID并与缺失ID匹配
				Object id = getObjectId(result, annotation.idMethod());
				// Elements whose id was not requested, or is null, are skipped.
				if(id == null || !missingIds.contains(id)) continue;
				
				newResults.put(id, result);
				
				// 如果结果为空且不允许缓存空值，则跳过缓存设置
				if(result == null && !annotation.nullCachable())
				{
					continue;
				}
				
				// 构建缓存键并写入缓存
				String cacheKey = prefix + id.toString();
				for(CacheStrategy strategy : strategies)
				{
					setCacheValue(cacheKey, result, expireIn, strategy);
				}
			} catch(Exception e)
			{
				// An element whose id cannot be read fails the call rather than drop out of the result.
				throw new IllegalStateException("Failed to process collection results by " + annotation.idMethod(), e);
			}
		}
		
		// 验证结果大小是否一致
		if(newResults.size() != missingIds.size())
		{
			logger.warn("Cache collection method result size mismatch: expected {} but matched {}", missingIds.size(),newResults.size());
		}
	}
	

	private Object getObjectId(Object obj, String idMethod)
	        throws IllegalAccessException, InvocationTargetException, NoSuchMethodException, SecurityException
	{
		if (obj == null) {
	        return null;
	    }
	    Class<?> clazz = obj.getClass();
	    // Boxed primitives are their own id, so a List<Long> result matches Long ids directly; a
	    // String is not a wrapper and still goes through idMethod.
	    if(ClassUtils.isPrimitiveOrWrapper(clazz))
	    {
	    	return obj;
	    }
	    // getMethod finds only public no-argument methods, inherited ones included; a missing
	    // method throws NoSuchMethodException, which the caller wraps in IllegalStateException.
	    return clazz.getMethod(idMethod).invoke(obj);
	}

	/**
	 * Assemble the final result set
	 * 
	 * @param ids       Original list of IDs
	 * @param cachedResults Results read from the cache
	 * @param newResults New results obtained from the original method
	 * @param returnType type of return
	 * @return Final collection object
	 */
	@SuppressWarnings("rawtypes")
	private Object buildFinalResults(Collection<?> ids, 
			Map<Object, CacheValue> cachedResults, 
			Map<Object, Object> newResults, Class<?> returnType)
	{
		// A Collection return type that is neither a Set nor a List reaches here with non-empty
		// ids and gets null.
		if(Map.class.isAssignableFrom(returnType))
		{
			return buildFinalMapResults(ids, cachedResults, newResults);
		}
		if(Set.class.isAssignableFrom(returnType))
		{
			return buildFinalCollectionResults(ids, cachedResults, newResults, new HashSet(ids.size()));
		}
		if(List.class.isAssignableFrom(returnType))
		{
			return buildFinalCollectionResults(ids, cachedResults, newResults, new ArrayList(ids.size()));
		}
		return null;
	}
	
	private Object buildFinalCollectionResults(Collection<?> ids, Map<Object, CacheValue> cachedResults, Map<Object, Object> newResults, Collection<Object> finalResults)
	{
		// Walking the original ids keeps the input order in a List and repeats a value for a
		// repeated id; the HashSet drops both the order and the duplicates.
		for(Object id : ids)
		{
			if(id == null) continue;
			
			// 优先考虑已从缓存中获取的值
			if(cachedResults.containsKey(id))
			{
				Object cachedValue = cachedResults.get(id).getValue();
				// A cached null is left out of a collection answer.
				if(cachedValue != null)
				{
					finalResults.add(cachedValue);
				}
			}
			// 其次考虑从数据源获取的新结果
			else if(newResults.containsKey(id))
			{
				finalResults.add(newResults.get(id));
			}
		}
		return finalResults;
	}
	
	private Object buildFinalMapResults(Collection<?> ids, Map<Object, CacheValue> cachedResults, Map<Object, Object> newResults)
	{
		Map<Object, Object> finalResults = new HashMap<Object, Object>(ids.size());
		for(Object id : ids)
		{
			if(id == null) continue;
			
			// 优先考虑已从缓存中获取的值
			if(cachedResults.containsKey(id))
			{
				// A Map answer keeps every non-null id as a key, with a null value when neither
				// the cache nor the method gave one.
				Object cachedValue = cachedResults.get(id).getValue();
				finalResults.put(id, cachedValue);
			}
			// 其次考虑从数据源获取的新结果
			else if(newResults.containsKey(id))
			{
				finalResults.put(id, newResults.get(id));
			}
			else
			{
				finalResults.put(id, null);
			}
		}
		return finalResults;
	}
	
	/**
	 * Carries the hits keyed by id and the ids still to fetch from checkElementCaches back to
	 * processCollectionMethod.
	 */
	private static class ElementCacheResult
	{
		private final Map<Object, CacheValue> cachedResults;
		private final List<Object> missingIds;
		
		public ElementCacheResult(Map<Object, CacheValue> cachedResults,List<Object> missingIds)
		{
			this.cachedResults = cachedResults;
			this.missingIds = missingIds;
		}
	} 
	
	
	/**
	 * Returns the first hit found across the levels in order and copies it into the earlier
	 * levels. Any exception is logged and the value found so far is returned, so a failure while
	 * copying still yields the hit.
	 */
	private CacheValue readCache(String cacheKey, Method method, ContextCachable annotation, CacheStrategy[] strategies)
	{
		CacheValue cacheValue = null;
		try
		{
			for(CacheStrategy strategy : strategies)
			{
				cacheValue = getCacheValue(cacheKey, strategy);
				if(cacheValue != null)
				{
					 // Pull the cached value to the previous level of settings L1:L2:L3
			        int currentIndex = -1;
			        for (int j = 0; j < strategies.length; j++)
			        {
						if(strategies[j] == strategy)
						{
							currentIndex = j;
							break;
						}
					}
			        // 将读取到的缓存写入到前面的缓存级别
			        for (int j = 0; j < currentIndex; j++) 
			        {
			        	CacheUtils.setCache(cacheKey, cacheValue, strategies[j]);
					}
					break;
				}
			}
		}catch (Exception e)
		{
			//IGNORE CACHE OPERATION ERROR
			logger.error(">_cacheEvent error -> method:{} key:{}",method.getName(),cacheKey,e);
		}
		if(cacheValue != null && logger.isDebugEnabled())
		{
			logger.debug(">_cacheEvent HitCache -> method:{} key:{}",method.getName(),cacheKey);
		}
		return cacheValue;
	}
	
	private void removeCache(List<String> keys,CacheStrategy[] strategies)
	{
		ContextCacheEvictProcessor.removeCacheValues(keys,strategies);
	}
	
	/**
	 * The flag is keyed by the annotation's key expression, not by the built key, so only the
	 * first call through that expression resets, whatever its arguments.
	 */
	private void markInvoked(String keyExp)
	{
		invokeFlagCache.put(keyExp, true);
	}
	
	private boolean isFirstInvoke(String keyExp)
	{
		if(StringUtil.isEmpty(keyExp))
		{
			return false;
		}
		return !invokeFlagCache.containsKey(keyExp);
	}
	
	/**
	 * Shared with ContextCacheUpdateProcessor. The timeout arrives in seconds and is multiplied by
	 * 1000, e.g. 60 becomes 60000 ms; a null value clears the key at this level instead of being
	 * stored.
	 */
	protected static void setCacheValue(String key,Object value,long timeout,CacheStrategy strategy)
	{
		if(value == null)
		{
			CacheUtils.clearCache(key, strategy);
			return;
		}
		//seconds -> millisecond
		CacheUtils.setCache(key,value,timeout*1000,strategy);
	}
	
	private CacheValue getCacheValue(String key,CacheStrategy strategy)
	{
		return CacheUtils.getCacheValue(key,strategy);
	}
	
}
