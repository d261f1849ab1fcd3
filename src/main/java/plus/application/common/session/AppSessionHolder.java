/*
 * Builds AppSessionImpl instances wired to one shared AppSessionPersist. That store is the last
 * service-loader provider found at class load and can be replaced through PersistConfigurator.
 * getSession only binds to an id, while newSession also writes fresh metadata and sets the TTL.
 */
package plus.application.common.session;

import plus.application.common.util.ServiceLoaderUtil;

public class AppSessionHolder {
	protected static AppSessionPersist executor = null;
	
	static {
		// Null if no provider is found, until config sets one.
		executor = ServiceLoaderUtil.loadLast(AppSessionPersist.class);
	}

	private AppSessionHolder() {
	}

	public static AppSession getSession(String sessionId) {
		AppSessionImpl appSession = new AppSessionImpl(sessionId);
		appSession.setPersist(executor);
		return appSession;
	}

	/**
	 * 创建新的session，默认保存译1天
	 * @param sessionId
	 * @return
	 */
	public static AppSession newSession(String sessionId) {
		AppSessionImpl appSession = new AppSessionImpl(sessionId);
		appSession.setPersist(executor);
		appSession.init();
		return appSession;
	}

	/**
	 * 
	 * 创建新的session
	 * 
	 * @param sessionId
	 * @param timeout
	 *            session存活秒数
	 * @return
	 */
	public static AppSession newSession(String sessionId, long timeout) {
		AppSessionImpl appSession = new AppSessionImpl(sessionId, timeout);
		appSession.setPersist(executor);
		appSession.init();
		return appSession;
	}

	public static class PersistConfigurator {
		private PersistConfigurator() {
		}

		public static void config(AppSessionPersist v) {
			// Only sessions created afterwards use the new store.
			executor = v;
		}

	}

}
