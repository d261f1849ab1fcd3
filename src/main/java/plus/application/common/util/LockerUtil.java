/*
 * Provides keyed wait and notify. Each key maps to one Locker holding a ReentrantLock and a
 * Condition; it is created on first use and stays in the map. park blocks until a caller-supplied
 * condition holds, rechecking after each wakeup, and unpark wakes one waiter. The waker must
 * change the state the condition reads before unparking, or the woken thread waits again.
 */
package plus.application.common.util;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LockerUtil {
	private static Map<Serializable, Locker> lockers = new ConcurrentHashMap<>();

	private LockerUtil() {

	}

	public static Locker locker(Serializable key) {
		// computeIfAbsent makes concurrent callers with equal keys share one Locker.
		return lockers.computeIfAbsent(key, _key -> new Locker(_key));
	}

	public static boolean park(Serializable key, WaitCondition conditionFn, long timeout, TimeUnit unit) throws InterruptedException {
		return locker(key).await(conditionFn, timeout, unit);
	}

	public static void park(Serializable key, WaitCondition conditionFn) throws InterruptedException {
		locker(key).await(conditionFn);
	}

	public static void unpark(Serializable key) {
		locker(key).signal();
	}

	@FunctionalInterface
	public static interface WaitCondition {
		public boolean isMet();
	}

	public static class Locker {
		private final Lock lock = new ReentrantLock();
		private final Condition condition = lock.newCondition();
		private Serializable id;

		public Locker(Serializable id) {
			this.id = id;
		}

		public Serializable getId() {
			return id;
		}

		private Condition getCondition() {
			return condition;
		}

		public void await(WaitCondition conditionFn) throws InterruptedException {
			lock.lock();
			try {
				// The loop guards against spurious wakeups and against signals that arrive before
				// the condition is true.
				while (!conditionFn.isMet()) {
					getCondition().await();
				}
			} finally {
				lock.unlock();
			}
		}

		public boolean await(WaitCondition conditionFn, long timeout, TimeUnit unit) throws InterruptedException {
			lock.lock();
			try {
				while (true) {
					if (conditionFn.isMet()) {
						return true;
					} else {
						// Each wait restarts the full timeout, so total blocking can exceed it
						// when woken without the condition met; a timed-out wait returns false
						// without rechecking.
						if (!getCondition().await(timeout, unit)) {
							return false;
						}
					}
				}
			} finally {
				lock.unlock();
			}
		}

		public void signal() {
			lock.lock();
			try {
				getCondition().signal();
			} finally {
				lock.unlock();
			}
		}

		public void signalAll() {
			lock.lock();
			try {
				getCondition().signalAll();
			} finally {
				lock.unlock();
			}
		}

	}

}
