/*
 * Marks a method whose calls are serialized by a named lock; ActionLockInterceptor reads these
 * attributes to build the key, take the lock and release it.
 */
package plus.application.spring.locker;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ActionLock {
	/**
	 * REJECT gives up after one failed attempt; ACCEPT tries once more after waiting half the
	 * timeout.
	 */
	public enum Strategy{
		REJECT,ACCEPT
	}
	/**
	 * @return 锁Key
	 */
	public String key() default "";
	/**
	 * @return 锁策略
	 */
	public ActionLock.Strategy strategy() default Strategy.REJECT;
	
	/**
	 * @return 获取锁超时
	 */
	public long timeout() default 10;

	/**
	 * @return 是否用户域，否表示全局域
	 */
	public boolean userScope() default true;
	
	/**
	 * @return 提示信息
	 */
	public String message() default "请勿重复提交！";
	
	/**
	 * When true the lock is released as soon as the call ends; when false it is left held after
	 * the call.
	 */
	public boolean reentrant() default true;
}
