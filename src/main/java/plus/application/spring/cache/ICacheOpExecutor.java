/*
 * Operations each cache store implements; getStrategy names the slot the store takes in the
 * strategy factory, through which CacheUtils routes calls.
 */
package plus.application.spring.cache;

import java.util.Collection;
import java.util.Map;

public interface ICacheOpExecutor {

	boolean containsCache(String key);

	void clearCache(String key);
	
	void clearCaches(Collection<String> keys) ;

	void setCache(String key, CacheValue val);

	CacheValue getCache(String key);

	Map<String, CacheValue> getCaches(Collection<String> keys);

	 CacheStrategy getStrategy();
	
}
