/*
 * Loads one RequestContextFactory through ServiceLoaderUtil.loadLast when the class is
 * initialized, and hands that same instance to every later getRequestContextFactory call.
 */
package plus.application.common.context;

import plus.application.common.util.ServiceLoaderUtil;

class RequestContextFactoryLoader {

	static RequestContextFactory factory;
	
	static {
		load();
	}
	
	private RequestContextFactoryLoader() {
	}
	
	private static void load() {
		factory = ServiceLoaderUtil.loadLast(RequestContextFactory.class);
	}
	
	public static RequestContextFactory getRequestContextFactory() {
		return factory;
	}
}
