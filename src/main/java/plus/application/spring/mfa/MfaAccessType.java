/*
 * Contract for a second-factor kind, giving a display name and the code matched against
 * MfaAccess.codeType.
 */
package plus.application.spring.mfa;

public interface MfaAccessType {
	
	public String getName();
	
	public String getCode();
}
