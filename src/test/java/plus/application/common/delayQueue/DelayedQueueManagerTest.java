/*
 * Checks that DelayedQueueManager hands each item to the handler registered for its class once its
 * delay in milliseconds runs out, in expiry order rather than insertion order, and that exists and
 * remove track items still waiting.
 */
package plus.application.common.delayQueue;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.Test;

class DelayedQueueManagerTest {

	static class Job extends DelayedItem {
		Job(String id, long timeoutInMills) {
			super(id, timeoutInMills);
		}
	}

	@Test
	void handlesItemsWhenTheirDelayRunsOut() throws InterruptedException {
		BlockingQueue<String> handled = new LinkedBlockingQueue<>();
		DelayedQueueManager.registHandler(Job.class, item -> handled.add(item.getId()));
		DelayedQueueManager.add(new Job("later", 300));
		// Added after later but due at 100 ms instead of 300, so it is handled first.
		DelayedQueueManager.add(new Job("sooner", 100));
		// A 60-second delay keeps this item waiting for the whole test, so remove is what takes it
		// out.
		DelayedQueueManager.add(new Job("kept", 60_000));
		assertTrue(DelayedQueueManager.exists("later"));

		assertEquals("sooner", handled.poll(2, SECONDS));
		assertEquals("later", handled.poll(2, SECONDS));
		// A handled item no longer exists in the manager.
		assertFalse(DelayedQueueManager.exists("later"));
		DelayedQueueManager.remove("kept");
		assertFalse(DelayedQueueManager.exists("kept"));
	}
}
