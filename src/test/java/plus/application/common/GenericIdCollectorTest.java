/*
 * Feeds two orders through GenericIdCollector and checks the id sets it gathers under each name.
 */
package plus.application.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class GenericIdCollectorTest {

	record Order(String tags, Long userId, Long buyerId) {
	}

	@Test
	void collectsSplitAndDeduplicatedIds() {
		List<Order> orders = List.of(new Order("1, 2,,3", 7L, 8L), new Order("3", 7L, null));
		// Both users binds share one name, so user and buyer ids land in one set; tags "1, 2,,3"
		// yields 1, 2 and 3 without spaces or the empty part, and repeats or a null buyerId add
		// nothing.
		GenericIdCollector<Order> collector = GenericIdCollector.of(orders)
				.bind("tags", Order::tags)
				.bind("users", Order::userId, GenericIdCollector.IdParsers.splitLong(','))
				.bind("users", Order::buyerId, GenericIdCollector.IdParsers.splitLong(','));
		collector.run();
		assertEquals(Set.of("1", "2", "3"), collector.get("tags"));
		assertEquals(Set.of(7L, 8L), collector.get("users"));
	}
}
