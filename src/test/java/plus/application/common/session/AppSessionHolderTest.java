/*
 * Runs AppSession against MapPersist, a map-backed AppSessionPersist, to check that a new
 * session's meta goes to the persist and that attributes and removal pass through it. Two
 * AppSession objects for one id see each other's changes because both read the same store.
 */
package plus.application.common.session;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.Test;

class AppSessionHolderTest {

	static class MapPersist implements AppSessionPersist {
		/**
		 * Session id to its attributes; computeIfAbsent in getAllAttributes creates a session's
		 * map on first access, so reads and writes never meet null.
		 */
		final Map<String, Map<Object, Object>> store = new ConcurrentHashMap<>();
		/**
		 * Keeps the last meta passed to updateTtl, so the test can check what newSession sent.
		 */
		AppSessionMeta ttlMeta;

		public void updateTtl(AppSessionMeta meta) {
			ttlMeta = meta;
		}

		public Object getAttribute(String sessionId, String propName) {
			return getAllAttributes(sessionId).get(propName);
		}

		public void setAttribute(String sessionId, String propName, Object propValue) {
			getAllAttributes(sessionId).put(propName, propValue);
		}

		public Map<Object, Object> getAllAttributes(String sessionId) {
			return store.computeIfAbsent(sessionId, id -> new ConcurrentHashMap<>());
		}

		public void setAttributes(String sessionId, Map<Object, Object> values) {
			getAllAttributes(sessionId).putAll(values);
		}

		public void removeAttributes(String sessionId, String... keys) {
			for (String key : keys) {
				getAllAttributes(sessionId).remove(key);
			}
		}

		public void delete(String sessionId) {
			store.remove(sessionId);
		}

		public boolean exists(String sessionId) {
			// Means map presence only; any earlier getAllAttributes call for an id has already
			// created its entry.
			return store.containsKey(sessionId);
		}
	}

	@Test
	void sessionStoresMetaAndAttributesThroughThePersist() {
		MapPersist persist = new MapPersist();
		// Installs the persist before any session is made; newSession and getSession then work
		// through it.
		AppSessionHolder.PersistConfigurator.config(persist);
		// 600 is the lifetime in seconds and arrives in the meta as maxTimeout.
		AppSession session = AppSessionHolder.newSession("s1", 600);
		assertEquals("s1", persist.ttlMeta.getId());
		assertEquals(600, persist.ttlMeta.getMaxTimeout());
		assertEquals(persist.ttlMeta, session.getSessionMeta());

		session.setAttribute("name", "neo");
		AppSession read = AppSessionHolder.getSession("s1");
		assertEquals("neo", read.getAttribute("name"));
		read.removeAttributes("name");
		assertNull(session.getAttribute("name"));

		assertTrue(read.exists());
		// Deleting through one session object makes the other report that the session no longer
		// exists.
		session.remove();
		assertFalse(read.exists());
	}
}
