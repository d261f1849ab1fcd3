/*
 * Immutable pair of an optional error text and the throwable behind a failed request; the
 * one-argument constructor leaves the error text null.
 */
package plus.application.common.context;

public class DefaultRequestErrorContext implements RequestErrorContext {

	private static final long serialVersionUID = -2922787680888419063L;
	private String errorText;
	private Throwable cause;
	
	public DefaultRequestErrorContext(Throwable cause) {
		this.cause=cause;
	}
	
	public DefaultRequestErrorContext(String errorText, Throwable cause) {
		this.errorText=errorText;
		this.cause=cause;
	}
	@Override
	public String getErrorText() {
		return errorText;
	}

	@Override
	public Throwable getCause() {
		return cause;
	}

}
