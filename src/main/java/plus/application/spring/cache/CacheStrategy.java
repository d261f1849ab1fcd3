/*
 * Selects which registered store a cache operation goes to: in-process or remote.
 */
package plus.application.spring.cache;

public enum CacheStrategy {
	/**
	 * 本地缓存（运行时存在JVM内存中）
	 */
	LOCAL,
	/**
	 * 远端缓存（运行时存在Redis或其它远端存储中）
	 */
	REMOTE
}
