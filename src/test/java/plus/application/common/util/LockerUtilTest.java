/*
 * Checks that LockerUtil.park waits on a named key until another thread calls unpark and the
 * condition holds, and that a timed park on a condition that never holds returns false after its
 * timeout.
 */
package plus.application.common.util;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

class LockerUtilTest {

	@Test
	void parksUntilTheConditionIsMet() throws InterruptedException {
		AtomicBoolean ready = new AtomicBoolean();
		Thread maker = new Thread(() -> {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
			// The flag is set before unpark, so the parked thread sees it true when it wakes.
			ready.set(true);
			LockerUtil.unpark("ready");
		});
		maker.start();
		LockerUtil.park("ready", ready::get);
		assertTrue(ready.get());
		assertFalse(LockerUtil.park("never", () -> false, 50, MILLISECONDS));
	}
}
