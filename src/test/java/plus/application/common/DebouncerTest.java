package plus.application.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
		Thread.sleep(400);
		assertEquals(Map.of("a", 1, "b", 1), runs);
		debouncer.shutdown();
	}
}
