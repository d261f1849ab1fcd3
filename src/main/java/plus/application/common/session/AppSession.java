/*
 * Per-id view of a stored session: attribute reads and writes, existence checks, removal, and
 * flushing of the metadata that records access time.
 */
package plus.application.common.session;

import java.util.Map;

public interface AppSession {

	String getSessionId();

	Object getAttribute(String propName);

	public void setAttribute(String key, Object value);

	Map<Object, Object> getAllAttributes();

	void setAttributes(Map<Object, Object> map);

	public void removeAttributes(String... key);

	boolean exists();

	public void remove();

	public void flush();

	public void flush(AppSessionMeta meta);

	public AppSessionMeta getSessionMeta();

}
