/*
 * Enum without constants used as the annotation's default enumClass, marking that no enum class
 * was given.
 */
package plus.application.spring.security;

enum UnkownPermissionResource implements PermissionResource{

	/**
	 * With no constants it can never be returned as a resource.
	 */
	;

	@Override
	public String getName() {
		return null;
	}
	
	@Override
	public String getCode() {
		return null;
	}

	@Override
	public PermissionResource getParent() {
		return null;
	}
	

}
