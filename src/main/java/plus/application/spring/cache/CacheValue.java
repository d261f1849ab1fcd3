/*
 * Cached value paired with an absolute wall-clock expiry that the local executor checks on read.
 */
package plus.application.spring.cache;

public class CacheValue  {
	
	private Object value;

	private long expireAtMillis; // 绝对过期时间
	
	public CacheValue() {
	}
	public CacheValue(Object value, long ttlMillis) {
		this.value=value;
		setExpireAtMillis(ttlMillis);
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public long getExpireAtMillis() {
		return expireAtMillis;
	}

	/**
	 * The argument is a TTL, not a timestamp: ttl 5000 at now 1000 gives 6000; zero, negative or
	 * at least Long.MAX_VALUE/2 gives Long.MAX_VALUE, so the value never expires.
	 */
	public void setExpireAtMillis(long ttlMillis) {
		long now = System.currentTimeMillis();
		if (ttlMillis > 0 && (ttlMillis < Long.MAX_VALUE / 2)) {
			this.expireAtMillis = now + ttlMillis;
			return;
		}
		this.expireAtMillis = Long.MAX_VALUE;
	}
	boolean isExpired() {
		if (System.currentTimeMillis() > this.expireAtMillis) {
			return true;
		}
		return false;
	}
	

}
