/*
 * Application exception with a code and message that also carries the key of the MFA check it was
 * raised for.
 */
package plus.application.spring.mfa;

import plus.application.common.exception.AppException;

public class MfaAccessException extends AppException {
	private static final long serialVersionUID = 1L;

	private String key;

	public MfaAccessException(String code, String msg, String key) {
		super(code, msg);
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
