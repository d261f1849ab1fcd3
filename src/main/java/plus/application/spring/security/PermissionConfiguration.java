/*
 * Holds the enable flag, the executor and the fallback enum class for permission checks. config()
 * stores this instance in the static Configurator slot, and getInstance() hands that one instance
 * to the interceptor and PermissionUtils.
 */
package plus.application.spring.security;

public class PermissionConfiguration {

	private boolean enabled;
	
	private IPermissionOpExecutor executor;
	
	Class<? extends PermissionResource> enumClass;
	
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public IPermissionOpExecutor getExecutor() {
		return executor;
	}

	public void setExecutor(IPermissionOpExecutor executor) {
		this.executor = executor;
	}

	

	public Class<? extends PermissionResource> getEnumClass() {
		return enumClass;
	}

	public void setEnumClass(Class<? extends PermissionResource> enumClass) {
		this.enumClass = enumClass;
	}

	/**
	 * Replaces any earlier active configuration. The object is stored by reference, so later
	 * setter calls on it affect checks at once.
	 */
	public void config() {
		Configurator.config(this);
	}
	
	protected static PermissionConfiguration getInstance() {
		return Configurator.cfg;
	}
	
	// Holds the globally active configuration
	protected static class Configurator {
		
		private static PermissionConfiguration cfg;
		
		private Configurator() {}
		
		public static void config(PermissionConfiguration cfg) {
			Configurator.cfg=cfg;
		}
		
		public static boolean isEnabled() {
			// With no published configuration this reports disabled instead of failing.
			if(cfg==null) return false;
			return cfg.isEnabled();
		}
		
		public static PermissionConfiguration getConfiguration() {
			return cfg;
		}		
	}
	
}
