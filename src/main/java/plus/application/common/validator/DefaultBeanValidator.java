package plus.application.common.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.Validation;
import jakarta.validation.Validator;

/**
 * IValidator on the Jakarta Validation API; the provider is whichever the caller puts on the path.
 */
public class DefaultBeanValidator implements IValidator {

	/**
	 * Built on first use, so loading this class needs no provider.
	 */
	private static class ValidatorHolder {
		static final Validator VALIDATOR = Validation.buildDefaultValidatorFactory().getValidator();
	}

	@Override
	public void propertyCheck(Object obj) {
		throwFirst(ValidatorHolder.VALIDATOR.validate(obj));
	}

	/**
	 * inverse false checks only the named properties; inverse true checks every constraint but
	 * theirs.
	 */
	@Override
	public void propertyCheck(Object obj, String[] propPaths, boolean inverse) {
		if (!inverse) {
			for (String propPath : propPaths) {
				throwFirst(ValidatorHolder.VALIDATOR.validateProperty(obj, propPath));
			}
			return;
		}
		List<String> skipped = Arrays.asList(propPaths);
		for (ConstraintViolation<Object> cv : ValidatorHolder.VALIDATOR.validate(obj)) {
			if (!skipped.contains(cv.getPropertyPath().toString())) {
				throw new BeanValidationException(cv);
			}
		}
	}

	@Override
	public void propertyCheck(Object object, Class<?>... groups) {
		throwFirst(ValidatorHolder.VALIDATOR.validate(object, groups));
	}

	private static void throwFirst(Set<ConstraintViolation<Object>> violations) {
		if (!violations.isEmpty()) {
			throw new BeanValidationException(violations.iterator().next());
		}
	}
}
