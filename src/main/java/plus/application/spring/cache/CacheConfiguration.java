/*
 * Holds the cache switch and default timeout, and becomes the global configuration only once
 * config() is called; until then getInstance returns null and the interceptor bypasses caching.
 */
package plus.application.spring.cache;

public class CacheConfiguration {
	private boolean enabled;
	private long defaultCacheTimeout=3600L*24;//一天
	
	/**
	 * Each new instance registers a fresh, empty local executor in the static factory, replacing
	 * any earlier LOCAL one.
	 */
	public CacheConfiguration() {
		//默认添加本地执行器
		regist(new CaffeineLocalCacheExecutor());
	}

	public long getDefaultCacheTimeout() {
		return defaultCacheTimeout;
	}

	public void setDefaultCacheTimeout(long defaultCacheTimeout) {
		this.defaultCacheTimeout = defaultCacheTimeout;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	/**
	 * 注册一个执行器
	 * @param executor
	 */
	public void regist(ICacheOpExecutor executor) {
		// Registration is global, because the factory is static and not tied to this instance.
		CacheStrategyFactory.regist(executor);
	}

	public void config() {
		Configurator.config(this);
	}

	public static CacheConfiguration getInstance() {
		return Configurator.cfg;
	}

	protected static class Configurator {
		private static CacheConfiguration cfg;

		private Configurator() {
		}

		public static void config(CacheConfiguration cfg) {
			Configurator.cfg = cfg;
		}

		public static boolean isEnabled() {
			if (cfg == null)
				return false;
			return cfg.isEnabled();
		}

		public static CacheConfiguration getConfiguration() {
			return cfg;
		}

	}

}
