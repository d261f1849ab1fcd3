/*
 * Follows a request context through DefaultRequestContextFactory: the default factory is the local
 * one, create makes the context current for this thread, and a thread started afterwards from this
 * one sees the same object. delete clears it, after which getRequestContext returns null.
 */
package plus.application.common.context;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class RequestContextTest {

	@Test
	void contextFollowsTheThreadAndItsChildren() throws InterruptedException {
		assertInstanceOf(LocalRequestContextFactory.class, DefaultRequestContextFactory.getInstance());
		RequestContext context = DefaultRequestContextFactory.create();
		assertSame(context, DefaultRequestContextFactory.getRequestContext());
		assertNull(context.getSessionID());
		// setAttribute returns false when the attribute had no value and true when it replaces
		// one.
		assertFalse(context.setAttribute(DefaultRequestContext.KEY_SESSIONID, "s1"));
		assertTrue(context.setAttribute(DefaultRequestContext.KEY_SESSIONID, "s2"));
		assertEquals("s2", context.getSessionID());
		// Only the session id was set, so it is the single attribute key.
		assertEquals(Set.of(DefaultRequestContext.KEY_SESSIONID), context.getAttributeKeys());

		AtomicReference<RequestContext> inChild = new AtomicReference<>();
		// The child thread is made after create(), and the assertion expects it to see the
		// parent's context object.
		Thread child = new Thread(() -> inChild.set(DefaultRequestContextFactory.getRequestContext()));
		child.start();
		child.join();
		assertSame(context, inChild.get());

		DefaultRequestContextFactory.delete();
		assertNull(DefaultRequestContextFactory.getRequestContext());
	}
}
