/*
 * Annotation for methods whose call should remove cache entries, by default from the local store;
 * keys come from CacheKeyBuilder.buildCacheKeys.
 */
package plus.application.spring.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 依据缓存键清除缓存。<br/>
 * 指定了{@link #key()}时只清除该键，否则清除{@link #keys()}中的所有键。
 */

@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface ContextCacheEvict {
	/**
	 * 缓存存储策略（默认为本地缓存移除）
	 * 
	 * @return 默认为：{@link CacheStrategy#LOCAL}
	 */
	CacheStrategy[] strategy() default {CacheStrategy.LOCAL};

	boolean userScope() default false;

	/**
	 * 缓存键表达式
	 * 
	 * @see plus.application.spring.ExpressionKeyUtils
	 * @return
	 */
	String key() default "";
	/**
	 * Read only when key is empty; an empty array makes the key builder return an empty list.
	 */
	String[] keys() default {};

	/**
	 * 是否在连接点之前执行清除
	 * 
	 * @return
	 */
	boolean beforeInvocation() default false;

}
