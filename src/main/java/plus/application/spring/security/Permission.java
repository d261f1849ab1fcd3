/*
 * Runtime annotation that marks methods, or other annotations, as permission-checked, and carries
 * names and an enum class for executors.
 */
package plus.application.spring.security;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(value = RetentionPolicy.RUNTIME)
@Documented 
@Target({ ElementType.ANNOTATION_TYPE, ElementType.METHOD })
public @interface Permission {

	public String[] value() default {};
	
	// The UnkownPermissionResource default means that none was chosen, and getPermissionEnum then
	// falls back to the configured enum class.
	public Class<? extends PermissionResource> enumClass() default UnkownPermissionResource.class;
	
}
