/*
 * Describes one permission entry with a code, a name and an optional parent used for nesting.
 * Type, order and attributes default to 0, 0 and null.
 */
package plus.application.spring.security;

import java.util.Map;

public interface PermissionResource {

	public String getName();

	public String getCode();

	default Integer getType() {
		return 0;
	}
	
	default int getOrderNum() {
		return 0;
	}

	public PermissionResource getParent();

	default Map<String, Object> getAttributes() {
		return null;
	}

}
