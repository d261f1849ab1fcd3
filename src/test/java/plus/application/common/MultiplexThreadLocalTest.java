/*
 * Checks that MultiplexRunnable carries a MultiplexThreadLocal value from the submitting thread
 * into a pool thread for one task and puts the pool thread's own value back afterwards, and that
 * ValueFieldHelper's task runner carries the value too.
 */
package plus.application.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import plus.application.common.util.ValueFieldHelper;

class MultiplexThreadLocalTest {
	static final MultiplexThreadLocal<String> LOCAL = new MultiplexThreadLocal<>();

	@Test
	void taskOnAnotherThreadSeesTheCallersValue() throws Exception {
		ExecutorService pool = Executors.newSingleThreadExecutor();
		try {
			// Gives the single pool thread its own value first, so the later check shows that
			// value was restored, not lost.
			pool.submit(() -> LOCAL.set("pool")).get();
			LOCAL.set("caller");
			AtomicReference<String> seen = new AtomicReference<>();
			pool.submit(MultiplexRunnable.of(() -> seen.set(LOCAL.get()))).get();
			assertEquals("caller", seen.get());
			assertEquals("pool", pool.submit(LOCAL::get).get());

			ValueFieldHelper.TaskRunner runner = ValueFieldHelper.newTaskRunner();
			runner.run(() -> seen.set(LOCAL.get() + " on a virtual thread"));
			runner.join();
			assertEquals("caller on a virtual thread", seen.get());
		} finally {
			// Removes the test thread's value so the static LOCAL holds nothing for later tests on
			// this thread.
			LOCAL.remove();
			pool.shutdown();
		}
	}
}
