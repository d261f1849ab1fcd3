/*
 * Serializable description of a request failure: optional message text and its cause.
 */
package plus.application.common.context;

import java.io.Serializable;

public interface RequestErrorContext extends Serializable{

	String getErrorText();
	
	Throwable getCause();
}
