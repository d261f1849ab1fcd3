/*
 * Keeps the current RequestContext in an InheritableThreadLocal, so each thread sees its own
 * context, and threads started after create inherit the parent's same context object.
 */
package plus.application.common.context;

public class LocalRequestContextFactory implements RequestContextFactory{

	private InheritableThreadLocal<RequestContext> contextThreadLocal;
	
	public LocalRequestContextFactory() {
		contextThreadLocal = new InheritableThreadLocal<RequestContext>();
	}
	@Override
	public RequestContext getRequestContext() {
		return contextThreadLocal.get();
	}

	@Override
	public RequestContext create() {
		DefaultRequestContext context = new DefaultRequestContext();
		contextThreadLocal.set(context);
		return context;
	}
	
	@Override
	public RequestContext create(RequestContext context) {
		contextThreadLocal.set(context);
		return context;
	}
	
	@Override
	public void delete() {
		RequestContext context = getRequestContext();
		// Removing only when a context is present leaves an unset thread untouched; after delete,
		// getRequestContext returns null.
		if(context!=null) {
			contextThreadLocal.remove();
		}
	}

}
