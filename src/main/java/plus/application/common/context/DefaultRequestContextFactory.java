/*
 * Static shortcuts that fetch the factory from RequestContextFactoryLoader on every call and
 * forward to its create, lookup and delete methods; the private constructor prevents
 * instantiation.
 */
package plus.application.common.context;

public class DefaultRequestContextFactory {

	private DefaultRequestContextFactory(){}

	public static RequestContextFactory getInstance() {
		return RequestContextFactoryLoader.getRequestContextFactory();
	}
	
	public static RequestContext getRequestContext() {
		return getInstance().getRequestContext();
	}

	public static RequestContext create() {
		return getInstance().create();
	}
	
	public static RequestContext create(RequestContext context) {
		return getInstance().create(context);
	}
	
	public static void delete() {
		getInstance().delete();
	}
}
