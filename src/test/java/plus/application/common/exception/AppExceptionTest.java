/*
 * Checks that an AppException built from an IExceptionCode takes its code and message from that
 * object.
 */
package plus.application.common.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AppExceptionTest {

	@Test
	void keepsTheCodeAndMessage() {
		AppException e = new AppException(new IExceptionCode() {
			public String getCode() {
				return "1.1.001";
			}

			public String getMessage() {
				return "not found";
			}
		});
		assertEquals("1.1.001", e.getCode());
		assertEquals("not found", e.getMessage());
	}
}
