/*
 * Contract for per-request state: an identifier, an optional error context, serializable-keyed
 * attributes and a session id; it extends Serializable, so every context type is serializable.
 */
package plus.application.common.context;

import java.io.Serializable;
import java.util.Set;

public interface RequestContext extends Serializable{

	String getId();
	
	RequestErrorContext getRequestErrorContext();
	
	boolean setAttribute(Serializable key, Object value);
	
	Object getAttribute(Serializable key);
	
	Set<Serializable> getAttributeKeys();
	
	String getSessionID();
	
	void setRequestErrorContext(RequestErrorContext requestErrorContext);
}
