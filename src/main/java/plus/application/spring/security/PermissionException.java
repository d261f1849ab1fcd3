/*
 * Signals a refused permission check and can carry the Permission annotation involved.
 */
package plus.application.spring.security;

import plus.application.common.exception.AppException;

public class PermissionException extends AppException {

	private static final long serialVersionUID = 1L;
	
	private Permission perm;
	
	public PermissionException() {
		super("permission", null);
	}
	
	/**
	 * getPermission() returns null for objects built with the no-argument constructor.
	 */
	public PermissionException(Permission perm) {
		 this.perm = perm;
	}
	
	public Permission getPermission() {
		return perm;
	}
	
}
