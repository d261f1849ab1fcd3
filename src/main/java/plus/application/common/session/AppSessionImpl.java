/*
 * Implements a session as a thin wrapper that forwards every attribute call to the
 * AppSessionPersist store under its session id. Its metadata lives in the reserved _meta
 * attribute. init writes the first metadata and the TTL. flush stamps the access time, then passes
 * the metadata write and TTL refresh to a debouncer keyed by session id and shared by all
 * sessions.
 */
package plus.application.common.session;

import java.util.Map;

import plus.application.common.Debouncer;

public class AppSessionImpl implements AppSession {
	static Debouncer debouncer = new Debouncer(1000 * 60);
	/**
	 * A user attribute stored under this same key would overwrite the metadata.
	 */
	public static final String KEY_META = "_meta";
	private String sessionId;
	private AppSessionPersist persist;
	/**
	 * default one day
	 */
	private long timeout = 60 * 60 * 24;

	public AppSessionImpl(String sessionId) {
		this.sessionId = sessionId;
	}

	public AppSessionImpl(String sessionId, long timeout) {
		this.sessionId = sessionId;
		this.timeout = timeout;
	}

	public AppSessionPersist getPersist() {
		return persist;
	}

	public void setPersist(AppSessionPersist persist) {
		this.persist = persist;
	}

	@Override
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public boolean exists() {
		return persist.exists(sessionId);
	}

	@Override
	public void flush() {
		// If no metadata is stored this is null, and the next call throws NullPointerException.
		AppSessionMeta meta = getSessionMeta();
		flush(meta);
	}

	@Override
	public void flush(AppSessionMeta meta) {
		// Set at once on the given object, before the debounced write persists it.
		meta.setLastAccessTime(System.currentTimeMillis());
		debouncer.debounce(sessionId, () -> {
			setSessionMeta(meta);
			updateTtl(meta);
		});
	}

	protected void updateTtl(AppSessionMeta meta) {
		persist.updateTtl(meta);
	}

	public void setSessionMeta(AppSessionMeta meta) {
		setAttribute(KEY_META, meta);
	}

	@Override
	public AppSessionMeta getSessionMeta() {
		return (AppSessionMeta) getAttribute(KEY_META);
	}

	public void init() {
		AppSessionMeta meta = new AppSessionMeta();
		meta.setCreateTime(System.currentTimeMillis());
		meta.setId(sessionId);
		meta.setMaxTimeout(getMaxTimeout());
		setSessionMeta(meta);
		updateTtl(meta);
	}

	@Override
	public Object getAttribute(String propName) {
		return persist.getAttribute(sessionId, propName);
	}

	@Override
	public void setAttribute(String propName, Object propValue) {
		persist.setAttribute(sessionId, propName, propValue);
	}

	@Override
	public Map<Object, Object> getAllAttributes() {
		return persist.getAllAttributes(sessionId);
	}

	@Override
	public void setAttributes(Map<Object, Object> values) {
		persist.setAttributes(sessionId, values);
	}

	@Override
	public void removeAttributes(String... key) {
		persist.removeAttributes(sessionId, key);
	}

	@Override
	public void remove() {
		// A pending flush would write the deleted session back.
		debouncer.cancel(sessionId);
		persist.delete(sessionId);
	}

	public long getMaxTimeout() {
		return timeout;
	}
}
