/*
 * Validation exception that carries the constraint violation it came from, so handlers can read
 * the violation details behind the message.
 */
package plus.application.common.validator;

import jakarta.validation.ConstraintViolation;
import jakarta.validation.ValidationException;

@SuppressWarnings("rawtypes")
public class BeanValidationException extends ValidationException {
	private static final long serialVersionUID = 1L;
	private ConstraintViolation<Object> constraintViolation;

	public BeanValidationException(ConstraintViolation<Object> cv) {
		super(cv.getMessage());
		this.constraintViolation = cv;
	}

	/**
	 * Keeps the violation but uses msg in place of the violation's own message.
	 */
	public BeanValidationException(ConstraintViolation<Object> cv, String msg) {
		super(msg);
		this.constraintViolation = cv;
	}

	public ConstraintViolation<Object> getConstraintViolation() {
		return constraintViolation;
	}

}
