/*
 * Checks how ExpressionKeyUtils builds a key from an expression, a reflected method and its
 * arguments. The first checks need no request context. The last two run with a session id stored
 * in the request context, so the user part of the key resolves to "u1".
 */
package plus.application.spring;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.lang.reflect.Method;

import org.junit.jupiter.api.Test;

import plus.application.common.context.DefaultRequestContext;
import plus.application.common.context.DefaultRequestContextFactory;

class ExpressionKeyUtilsTest {

	/**
	 * Empty target method; its single Long parameter supplies the name id that the "$id" and
	 * "${#id}" expressions refer to.
	 */
	static void find(Long id) {
	}

	@Test
	void buildsKeysFromArgumentsAndUser() throws Exception {
		Method find = ExpressionKeyUtilsTest.class.getDeclaredMethod("find", Long.class);
		assertEquals("user:1:a", ExpressionKeyUtils.buildKeyByArgs("user", 1, "a"));
		// "$id" resolves the argument named id, so 7L becomes "7".
		assertEquals("7", ExpressionKeyUtils.buildKey("$id", false, find, new Object[] { 7L }));
		// An empty expression falls back to simple class name, method name and argument, giving
		// "ExpressionKeyUtilsTest.find:7".
		assertEquals("ExpressionKeyUtilsTest.find:7", ExpressionKeyUtils.buildKey("", false, find, new Object[] { 7L }));
		assertNotEquals(ExpressionKeyUtils.buildKey("", false, find, new Object[] { 8L }),
				ExpressionKeyUtils.buildKey("", false, find, new Object[] { 7L }));
		// With the user flag true and no request context, the user part renders as "null" before
		// ":order".
		assertEquals("null:order", ExpressionKeyUtils.buildKey("order", true, null, null));

		// The finally block deletes this context so the session id does not leak into other tests.
		DefaultRequestContextFactory.create().setAttribute(DefaultRequestContext.KEY_SESSIONID, "u1");
		try {
			assertEquals("u1", ExpressionKeyUtils.buildKey("${#root.userId}", false, find, new Object[] { 7L }));
			// The user flag prepends the session id: "u1" + ":" + "user:7".
			assertEquals("u1:user:7", ExpressionKeyUtils.buildKey("user:${#id}", true, find, new Object[] { 7L }));
		} finally {
			DefaultRequestContextFactory.delete();
		}
	}
}
