package plus.application.spring.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 本注解配合{@link ContextCacheInterceptor}实现基于Spring或者Spring Boot的接口方法级缓存功能。<br/>
 * 
 * 本注解只能用于Public的Spring 管理的Bean的方法上。<br/>
 * <br/>
 * @see ContextCacheUpdate
 * @see ContextCacheEvict
 * <br/>
 * <b>注意：在同一个类中方法相互调用时无效</b><br/>
 *
 */
@Retention(value = RetentionPolicy.RUNTIME)
@Target(value = ElementType.METHOD)
public @interface ContextCachable {

	/**
	 * 缓存存储策略
	 * 
	 * @return 默认为：{@link CacheStrategy#REMOTE},即基于远端
	 */
	CacheStrategy[] strategy() default {CacheStrategy.REMOTE};

	/**
	 * Part of what the key is built from, so an evict or update must use the same userScope to
	 * match. The default strategy here is REMOTE, while evict and update default to LOCAL.
	 */
	boolean userScope() default false;

	/**
	 * 缓存时长单位为秒,指定Cache存活的时长(为0以及大于Long.Max/2则永不过期）
	 * 
	 * @return 过期时间，默认：{@link CacheConfiguration#getDefaultCacheTimeout()}
	 */
	int expireIn() default 0;

	/**
	 * 缓存键表达式
	 * 
	 * @see plus.application.spring.ExpressionKeyUtils
	 * @return
	 */
	String key() default "";

	/**
	 * 应用启动时，是否重置缓存
	 * 
	 * @return
	 */
	boolean resetWhenReboot() default true;

	/**
	 * 空值是否可缓存
	 * 
	 * @return
	 */
	boolean nullCachable() default false;

	
	
	/**
	 * 调用被代理方法所入参的JavaBean对应的获取实体主键Id方法
	 * @return 默认为：getId
	 */
	String idMethod() default "getId";
	

}
