/*
 * Built-in second-factor kinds, each returning a fixed display name and a lowercase code.
 */
package plus.application.spring.mfa;

public enum StandardMfaAccessType implements MfaAccessType {
	TOTP{
		
		@Override
		public String getName() {
			return "TOTP 二次验证";
		}

		@Override
		public String getCode() {
			return "totp";
		}
	},
	SMS{
		@Override
		public String getName() {
			return "短信验证码";
		}

		@Override
		public String getCode() {
			return "sms";
		}
	},
	EMAIL{
		@Override
		public String getName() {
			return "邮箱验证码";
		}

		@Override
		public String getCode() {
			return "email";
		}
	},;
	/**
	 * Scans the values in order with a case-sensitive equals on getCode(), so "TOTP" or null
	 * matches nothing and throws IllegalArgumentException.
	 */
	public static StandardMfaAccessType fromCode(String code) {
		for(StandardMfaAccessType type:StandardMfaAccessType.values()) {
			if (type.getCode().equals(code)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown MFA type: " + code);
	}
}
