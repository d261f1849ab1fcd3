/*
 * Holds per-request state: an id generated at construction, an optional error context, and a
 * HashMap of attributes keyed by serializable values. The session id is read back from the
 * attribute stored under KEY_SESSIONID.
 */
package plus.application.common.context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadLocalRandom;

public class DefaultRequestContext implements RequestContext,Serializable{

	private static final long serialVersionUID = 1767588346324353693L;
	public static final String KEY_SESSIONID="_sessionId";
	
	private String requestId;
	private RequestErrorContext requestErrorContext;
	private Map<Serializable,Object> attributes;
	
	public DefaultRequestContext() {
		this.requestId= createGUID();
		attributes = new HashMap<Serializable,Object>();
	}
	
	@Override
	public String getId() {
		return requestId;
	}

	@Override
	public RequestErrorContext getRequestErrorContext() {
		return requestErrorContext;
	}

	@Override
	public void setRequestErrorContext(RequestErrorContext requestErrorContext) {
		this.requestErrorContext = requestErrorContext;
	}
	
	@Override
	public Object getAttribute(Serializable key) {
		return attributes.get(key);
	}

	@Override
	public boolean setAttribute(Serializable key, Object value) {
		boolean existed = false;
		// Returns true only when the key was already mapped, even if its old value was null; the
		// new value replaces the old one either way.
		if(attributes.containsKey(key)) {
			attributes.remove(key);
			existed=true;
		}
		attributes.put(key, value);
		return existed;
	}
	
	@Override
	public Set<Serializable> getAttributeKeys() {
		// Gives the HashMap's live key set view, so removing a key from it also removes that
		// attribute.
		return attributes.keySet();
	}
	

	/**
	 * Concatenates base-36 forms of the milliseconds, nanoTime modulo one million and a random
	 * number under 1000, with no separator between them; for example, rand 999 becomes "rr".
	 */
	private static String createGUID() {
		long time = System.currentTimeMillis();
		long nano = System.nanoTime() % 1000000l;
		int rand = ThreadLocalRandom.current().nextInt(1000);
		return Long.toString(time, 36) + Long.toString(nano, 36) + Long.toString(rand, 36);
	}

	@Override
	public String getSessionID() {
		Object obj = getAttribute(KEY_SESSIONID);
		return obj==null?null:obj.toString();
	}
}
