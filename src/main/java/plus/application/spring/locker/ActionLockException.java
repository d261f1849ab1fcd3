/*
 * Raised when an action lock cannot be taken; it carries the prefixed lock key next to the
 * user-facing message.
 */
package plus.application.spring.locker;

import plus.application.common.exception.AppException;

public class ActionLockException extends AppException{
	private static final long serialVersionUID = 1L;
	
	private String lockKey;

	public ActionLockException(String lockKey,String msg) {
		super("actionLock", msg);
		this.lockKey = lockKey;
	}

	public String getLockKey() {
		return lockKey;
	}
}
