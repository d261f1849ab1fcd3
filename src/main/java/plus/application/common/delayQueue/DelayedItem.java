/*
 * Base for queue entries that fall due a fixed number of milliseconds after construction; entries
 * compare by remaining delay, so the earliest deadline is taken first.
 */
package plus.application.common.delayQueue;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public abstract class DelayedItem implements Delayed {
	private long createdAt;
	private String id;
	private long timeoutInMills;

	public DelayedItem(String id, long timeoutInMills) {
		this.id = id;
		this.createdAt = System.currentTimeMillis();
		this.timeoutInMills = timeoutInMills;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public String getId() {
		return id;
	}

	@Override
	public int compareTo(Delayed o) {
		DelayedItem that = (DelayedItem) o;
		return Long.compare(getDelay(TimeUnit.MILLISECONDS), that.getDelay(TimeUnit.MILLISECONDS));
	}

	@Override
	public long getDelay(TimeUnit unit) {
		// Remaining time is deadline minus now: created at 1000 with timeout 500, at 1200 this
		// gives 300 ms; zero or negative means due.
		return unit.convert((createdAt + timeoutInMills) - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
	}

}
