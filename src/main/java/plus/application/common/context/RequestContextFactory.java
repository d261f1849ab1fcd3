/*
 * Creates, installs, looks up and removes the current request's RequestContext.
 */
package plus.application.common.context;

public interface RequestContextFactory {

	RequestContext create();
	
	RequestContext create(RequestContext context);
	
	RequestContext getRequestContext();
	
	void delete();

}
