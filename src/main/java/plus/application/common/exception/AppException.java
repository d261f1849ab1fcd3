/*
 * Unchecked exception that carries a string error code, taken from an IExceptionCode or given
 * directly, plus an optional payload for callers.
 */
package plus.application.common.exception;

public class AppException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	private String code;

	public String getCode() {
		return code;
	}

	public AppException(IExceptionCode iex) {
		super(iex.getMessage());
		this.code = iex.getCode();
	}

	/**
	 * Leaves code null.
	 */
	public AppException() {
		super();
	}

	public AppException(IExceptionCode iex, Throwable throwable) {
		super(iex.getMessage(), throwable);
		this.code = iex.getCode();
	}

	public AppException(String code, String msg) {
		super(msg);
		this.code = code;
	}

	public AppException(String code, String msg, Throwable throwable) {
		super(msg, throwable);
		this.code = code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Transient, so the payload is dropped when the exception is serialized.
	 */
	private transient Object data;

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

}
