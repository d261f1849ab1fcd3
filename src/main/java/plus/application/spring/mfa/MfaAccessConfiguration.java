/*
 * Holds the MFA switch and executor. config() publishes this object through the nested
 * Configurator as the single instance the interceptor reads, replacing any earlier one.
 */
package plus.application.spring.mfa;

public class MfaAccessConfiguration {
	private boolean enabled;
	private IMfaAccessOpExecutor opExecutor;

	public IMfaAccessOpExecutor getOpExecutor() {
		return opExecutor;
	}

	public void setOpExecutor(IMfaAccessOpExecutor opExecutor) {
		this.opExecutor = opExecutor;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void config() {
		Configurator.config(this);
	}
	
	/**
	 * Returns null until config() has run; in that state the interceptor lets calls through
	 * unchecked.
	 */
	public static MfaAccessConfiguration getInstance() {
		return Configurator.cfg;
	}

	protected static class Configurator{
		private static MfaAccessConfiguration cfg;

		private Configurator() {
		}
		
		public static void config(MfaAccessConfiguration cfg) {
			Configurator.cfg = cfg;
		}
		
		public static boolean isEnabled() {
			if(cfg==null) {
				return false;
			}
			return cfg.isEnabled();
		}
	}
	

}
