/*
 * Checks Debouncer per key: several calls for one key inside the delay run the action once,
 * another key runs on its own, and calls made while an action is still running collapse into one
 * later run.
 */
package plus.application.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class DebouncerTest {

	@Test
	void quickCallsForOneKeyRunOnce() throws InterruptedException {
		Debouncer debouncer = new Debouncer(100);
		Map<String, Integer> runs = new ConcurrentHashMap<>();
		for (int i = 0; i < 3; i++) {
			debouncer.debounce("a", () -> runs.merge("a", 1, Integer::sum));
		}
		debouncer.debounce("b", () -> runs.merge("b", 1, Integer::sum));
		// 400 ms is well past the 100 ms delay, so every scheduled run has happened before the
		// check.
		Thread.sleep(400);
		assertEquals(Map.of("a", 1, "b", 1), runs);
		debouncer.shutdown();
	}

	@Test
	void callsWhileTheActionRunsStillRunOnce() throws InterruptedException {
		Debouncer debouncer = new Debouncer(300);
		CountDownLatch started = new CountDownLatch(1);
		AtomicInteger runs = new AtomicInteger();
		debouncer.debounce("a", () -> {
			started.countDown();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
		});
		// Waits until the first action is inside its 200 ms sleep, so the next two calls arrive
		// while it runs.
		started.await();
		debouncer.debounce("a", runs::incrementAndGet);
		Thread.sleep(50);
		debouncer.debounce("a", runs::incrementAndGet);
		Thread.sleep(600);
		// The two incrementing calls, 50 ms apart, result in one run.
		assertEquals(1, runs.get());
		debouncer.shutdown();
	}
}
