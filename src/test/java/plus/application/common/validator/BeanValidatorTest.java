/*
 * Checks BeanValidator on an Account with default and Update group constraints: a whole-bean
 * check, checks limited to named properties or to all but them, and a check by group. Each failure
 * surfaces as a BeanValidationException whose violation names the broken property.
 */
package plus.application.common.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

class BeanValidatorTest {

	public static class Account {
		/**
		 * Checked only when the Update group is asked for, so default checks pass with a null id.
		 */
		@NotNull(groups = ValidatorGroup.Update.class)
		Long id;
		@NotNull
		@Size(min = 2)
		String name;
		@Size(max = 3)
		String code;

		Account(Long id, String name, String code) {
			this.id = id;
			this.name = name;
			this.code = code;
		}
	}

	static void assertViolation(String property, Executable check) {
		BeanValidationException e = assertThrows(BeanValidationException.class, check);
		assertEquals(property, e.getConstraintViolation().getPropertyPath().toString());
	}

	@Test
	void checksTheWholeBean() {
		BeanValidator.propertyCheck(new Account(null, "neo", "a"));
		// Only name breaks a constraint here, so the reported property is unambiguous.
		assertViolation("name", () -> BeanValidator.propertyCheck(new Account(null, null, "a")));
	}

	@Test
	void checksNamedPropertiesOrAllButThem() {
		// A null id is fine in the default group, name n is below the minimum size of 2, and code
		// abcd is over the maximum of 3.
		Account bad = new Account(null, "n", "abcd");
		BeanValidator.propertyCheck(bad, new String[] { "id" });
		assertViolation("code", () -> BeanValidator.propertyCheck(bad, new String[] { "code" }));
		// With inverse true the named properties are skipped; skipping both broken ones leaves
		// nothing to report.
		BeanValidator.propertyCheck(bad, new String[] { "name", "code" }, true);
		assertViolation("name", () -> BeanValidator.propertyCheck(bad, new String[] { "code" }, true));
	}

	@Test
	void checksTheGivenGroups() {
		// The Update check looks only at id, so the too-short name and too-long code pass.
		BeanValidator.propertyCheck(new Account(1L, "n", "abcd"), ValidatorGroup.Update.class);
		assertViolation("id", () -> BeanValidator.propertyCheck(new Account(null, "neo", "a"), ValidatorGroup.Update.class));
	}
}
