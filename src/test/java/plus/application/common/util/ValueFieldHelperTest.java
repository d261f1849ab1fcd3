/*
 * Checks ValueFieldHelper's joins of targets to sources by key and its splitting of a task into
 * batches.
 */
package plus.application.common.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ValueFieldHelperTest {

	record Source(long id, String name) {
	}

	static class Target {
		final long ref;
		String name;
		List<Source> sources;

		Target(long ref) {
			this.ref = ref;
		}
	}

	@Test
	void joinsTargetsToSources() {
		List<Target> targets = List.of(new Target(1), new Target(2));
		List<Source> sources = List.of(new Source(1, "a"), new Source(1, "b"));
		// Both sources have id 1 and target 1 ends with a, the first; target 2 has no match and
		// keeps name null.
		ValueFieldHelper.oneToOne(targets, t -> t.ref, sources, Source::id, (t, s) -> t.name = s.name());
		assertEquals("a", targets.get(0).name);
		assertEquals(null, targets.get(1).name);

		// manyToOne gives each target the list of all matching sources, and an empty list rather
		// than null when none match.
		ValueFieldHelper.manyToOne(targets, t -> t.ref, sources, Source::id, (t, list) -> t.sources = list);
		assertEquals(sources, targets.get(0).sources);
		assertEquals(List.of(), targets.get(1).sources);
	}

	@Test
	void splitsTasksIntoBatches() {
		List<Integer> sizes = new ArrayList<>();
		// Five items in batches of two run as 2, 2 and 1, and the results come back joined in
		// input order.
		List<Integer> rs = ValueFieldHelper.splitTask(List.of(1, 2, 3, 4, 5), 2, batch -> {
			sizes.add(batch.size());
			return batch.stream().map(i -> i * 10).toList();
		});
		assertEquals(List.of(2, 2, 1), sizes);
		assertEquals(List.of(10, 20, 30, 40, 50), rs);
	}
}
