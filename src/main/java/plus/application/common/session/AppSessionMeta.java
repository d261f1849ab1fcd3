/*
 * Serializable record of a session's id, creation and last access times, and lifetime in seconds,
 * held in plain fields with getters and setters. AppSessionHolder.newSession fills id and
 * maxTimeout from its arguments and hands the meta to the persist's updateTtl.
 */
package plus.application.common.session;

import java.io.Serializable;

/**
 * What a session keeps about itself; stored through the persist like any attribute.
 */
public class AppSessionMeta implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private long createTime;
	private long lastAccessTime;
	/**
	 * Seconds the session lives.
	 */
	private long maxTimeout;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public long getLastAccessTime() {
		return lastAccessTime;
	}

	public void setLastAccessTime(long lastAccessTime) {
		this.lastAccessTime = lastAccessTime;
	}

	public long getMaxTimeout() {
		return maxTimeout;
	}

	public void setMaxTimeout(long maxTimeout) {
		this.maxTimeout = maxTimeout;
	}
}
