/*
 * The contract that the interceptor and PermissionUtils use to check and list a method's
 * permission resources.
 */
package plus.application.spring.security;

import java.lang.reflect.Method;
import java.util.List;

public interface IPermissionOpExecutor{

	public boolean hasPermission(Method m);
	
	public List<PermissionResource> readPermission(Method m);
	
}
