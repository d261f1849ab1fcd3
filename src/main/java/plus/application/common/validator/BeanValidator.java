/*
 * Static entry point for bean validation that forwards each check to one shared IValidator, found
 * at class load through the service loader and replaceable through
 * BeanValidatorConfigurator.config for all later calls.
 */
package plus.application.common.validator;

import plus.application.common.util.ServiceLoaderUtil;

@SuppressWarnings("rawtypes")
public class BeanValidator {
	private BeanValidator() {
	}

	/**
	 * 通过服务加载机制取得的最后一个校验器实现
	 */
	static IValidator validator = ServiceLoaderUtil.loadLast(IValidator.class);

	public static void propertyCheck(Object obj) {
		validator.propertyCheck(obj);
	}

	/**
	 * Checks the named property paths with inverse left false.
	 */
	public static void propertyCheck(Object obj, String[] propPaths) {
		validator.propertyCheck(obj, propPaths, false);
	}

	public static void propertyCheck(Object obj, String[] propPaths, boolean inverse) {
		validator.propertyCheck(obj, propPaths, inverse);
	}

	public static void propertyCheck(Object object, Class<?>... groups) {
		validator.propertyCheck(object, groups);
	}

	
	/**
	 * 
	 * <p>Description :校验器配置</>
	 *
	 */
	public static class BeanValidatorConfigurator {
		private BeanValidatorConfigurator() {
		}

		public static void config(IValidator v) {
			validator = v;
		}
	}

}
