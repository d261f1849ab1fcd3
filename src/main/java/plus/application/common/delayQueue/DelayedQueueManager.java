/*
 * Runs one process-wide delay queue. Callers add items, and a daemon thread started when the class
 * first loads takes each item once its delay expires. That thread passes the item to the handler
 * registered for its exact class. Handlers sit in a concurrent map, so any thread may register
 * one. An item that expires before its class has a handler is only logged and then dropped.
 */
package plus.application.common.delayQueue;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.DelayQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DelayedQueueManager {
	static Logger logger = LoggerFactory.getLogger(DelayedQueueManager.class);

	private DelayedQueueManager() {
	}

	static DelayQueue<DelayedItem> queue = new DelayQueue<>();
	static Map<Class<? extends DelayedItem>, DelayedHandler> handlers = new ConcurrentHashMap<>();

	static {
		startMonitor();
	}

	public static void add(DelayedItem delay) {
		queue.add(delay);
	}

	/**
	 * 是否存在指定Delayed
	 *
	 * @param id
	 * @return
	 */
	public static boolean exists(String id) {
		if (!queue.isEmpty()) {
			for (Iterator<DelayedItem> iterator = queue.iterator(); iterator.hasNext();) {
				DelayedItem tmpDelay = iterator.next();
				if (tmpDelay.getId().equals(id)) {
					return true;
				}
			}
		}
		return false;
	}

	public static void remove(String id) {
		if (!queue.isEmpty()) {
			for (Iterator<DelayedItem> iterator = queue.iterator(); iterator.hasNext();) {
				DelayedItem tmpDelay = iterator.next();
				if (tmpDelay.getId().equals(id)) {
					// Only the first item with this id is removed; other items sharing the id stay
					// queued.
					queue.remove(tmpDelay);
					break;
				}
			}
		}
	}

	public static void registHandler(Class<? extends DelayedItem> clazz, DelayedHandler handler) {
		handlers.put(clazz, handler);
	}

	static void startMonitor() {
		Thread t = new Thread() {
			@Override
			public void run() {
				DelayedItem tmpDelay = null;
				while (true) {
					try {
						// Blocks until the head item's delay is zero or negative.
						tmpDelay = queue.take();
						if (tmpDelay != null) {
							processItem(tmpDelay);
						}
					} catch (Exception e) {
						logger.warn("DelayedItem handle error:[id:{}]", tmpDelay == null ? "" : tmpDelay.getId(), e);
						try {
							// Pause after a failure so that a handler which keeps failing does not
							// spin the loop.
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							Thread.currentThread().interrupt();
						}
					}
				}
			}

			private void processItem(DelayedItem tmpDelay) {
				// Lookup uses getClass(), so a handler registered for a superclass does not match
				// subclass items.
				DelayedHandler handler = handlers.get(tmpDelay.getClass());
				if (handler != null) {
					handler.handle(tmpDelay);
				} else {
					logger.warn("No DelayedHandler for class:{}", tmpDelay.getClass());
				}
			}
		};
		// Daemon, so this loop never keeps the JVM alive.
		t.setDaemon(true);
		t.start();
		logger.info("DelayedQueueManager Started!");
	}
}
