package plus.application.spring.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 更新缓存。<br/>
 * 范例：
 * <pre>
 * public Office get(Long id) {
 *   ...
 * }
 * 
 * {@literal @}ContextCacheUpdate(<b>key="$id"</b>)
 * public Office save() {
 *   ...
 * }
 * </pre>
 * <br/> 
 * <br/> 
 */
@Retention(value=RetentionPolicy.RUNTIME)
@Target(value=ElementType.METHOD)
public @interface ContextCacheUpdate {
	
	/**
	 * 缓存存储策略（默认为本地缓存）
	 * @return 默认为：{@link CacheStrategy#LOCAL}
	 */
	CacheStrategy[] strategy() default {CacheStrategy.LOCAL};
	
	/**
	 * Key expression and userScope must match the cached method's to hit its entry. The LOCAL
	 * default differs from ContextCachable's REMOTE default.
	 */
	boolean userScope() default false;

	/**
	 * 缓存时长单位为秒,指定Cache存活的时长(为0以及大于Long.Max/2则永不过期）
	 * 
	 * @return 过期时间，默认：{@link CacheConfiguration#getDefaultCacheTimeout()}
	 */
	int expireIn() default 0;

	/**
	 * 标签 ， 对应 key-value 中的 key
	 * @return
	 */
	String key() default "";
}
