/*
 * Pluggable validation contract whose defaults report i18n support and make every check a no-op
 * until an implementation overrides it.
 */
package plus.application.common.validator;

@SuppressWarnings("rawtypes")
public interface IValidator {

	default boolean supportI18n() {
		return true;
	}

	default void propertyCheck(Object obj) {
	}

	default void propertyCheck(Object obj, String[] propPaths, boolean inverse) {
	}

	default void propertyCheck(Object object, Class<?>... groups) {
	}
}
