package plus.application.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A ThreadLocal whose values the Transmitter hands from the thread that wraps a task to the thread
 * that runs it (see {@link MultiplexRunnable}).
 */
public class MultiplexThreadLocal<T> extends ThreadLocal<T> {
	/**
	 * Every instance that was ever set, held weakly so unused instances can be collected.
	 */
	private static final Set<MultiplexThreadLocal<?>> instances = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

	@Override
	public void set(T value) {
		instances.add(this);
		super.set(value);
	}

	private static List<MultiplexThreadLocal<?>> instances() {
		synchronized (instances) {
			return new ArrayList<>(instances);
		}
	}

	/**
	 * The values of the instances on one thread at one moment; a null value counts as not held.
	 */
	public static class SnapShot {
		private final Map<MultiplexThreadLocal<?>, Object> values = new HashMap<>();

		private SnapShot() {
		}
	}

	public static class Transmitter {
		private Transmitter() {
		}

		public static SnapShot capture() {
			SnapShot snapShot = new SnapShot();
			for (MultiplexThreadLocal<?> local : instances()) {
				Object value = local.get();
				if (value != null) {
					snapShot.values.put(local, value);
				}
			}
			return snapShot;
		}

		/**
		 * Puts the captured values on the current thread and returns what it held before.
		 */
		public static SnapShot replay(SnapShot captured) {
			SnapShot backup = capture();
			restore(captured);
			return backup;
		}

		/**
		 * Puts back exactly the given values; instances the snapshot does not hold are removed.
		 */
		@SuppressWarnings("unchecked")
		public static void restore(SnapShot backup) {
			for (MultiplexThreadLocal<?> local : instances()) {
				Object value = backup.values.get(local);
				if (value == null) {
					local.remove();
				} else {
					((MultiplexThreadLocal<Object>) local).set(value);
				}
			}
		}
	}
}
