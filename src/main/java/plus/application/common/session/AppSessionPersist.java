/*
 * Storage back end for sessions. Every attribute, existence and delete call is keyed by session
 * id, while updateTtl receives the metadata that carries the id and the maximum timeout.
 */
package plus.application.common.session;

import java.util.Map;

public interface AppSessionPersist {

	public void updateTtl(AppSessionMeta meta);

	public Object getAttribute(String sessionId, String propName);

	public void setAttribute(String sessionId, String propName, Object propValue);

	public Map<Object, Object> getAllAttributes(String sessionId);

	public void setAttributes(String sessionId, Map<Object, Object> values);

	public void removeAttributes(String sessionId, String... key);

	public void delete(String sessionId);

	public boolean exists(String sessionId);
}
