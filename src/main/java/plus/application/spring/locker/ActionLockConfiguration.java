/*
 * Holds the action-lock switch and storage executor, and publishes one instance process-wide
 * through the nested Configurator. config() must run before the interceptor or ActionLockUtils can
 * see any settings, and a later config() call replaces the earlier instance.
 */
package plus.application.spring.locker;

import plus.application.common.session.AppSession;

public class ActionLockConfiguration {
	private boolean enabled;
	private IActionLockOpExecutor executor;
	private AppSession sessionHolder;
	
	
	public AppSession getSessionHolder() {
		return sessionHolder;
	}

	public void setSessionHolder(AppSession sessionHolder) {
		this.sessionHolder = sessionHolder;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public IActionLockOpExecutor getExecutor() {
		return executor;
	}

	public void setExecutor(IActionLockOpExecutor executor) {
		this.executor = executor;
	}

	public void config() {
		ActionLockConfiguration.Configurator.config(this);
	}
	
	protected static ActionLockConfiguration getInstance() {
		return Configurator.cfg;
	}

	protected static class Configurator{
		/**
		 * Static slot shared by every caller; it stays null until some instance calls config().
		 */
		private static ActionLockConfiguration cfg;

		private Configurator() {
		}
		
		public static void config(ActionLockConfiguration cfg) {
			Configurator.cfg = cfg;
		}
		
		/**
		 * Reports false rather than failing when nothing has been configured yet.
		 */
		public static boolean isEnabled() {
			if(cfg==null) {
				return false;
			}
			return cfg.isEnabled();
		}
		
		public static IActionLockOpExecutor getExecutor() {
			return cfg.getExecutor();
		}
	}
	

}
