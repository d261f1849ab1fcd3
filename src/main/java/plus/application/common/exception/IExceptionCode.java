/*
 * Pairs an error code with its message, for building an AppException.
 */
package plus.application.common.exception;

/**
 *
 *code定义为一个3或4精度的字符串，如msg定义为节点.(子节点.)错误编号，如1.1.001
 *
 */
public interface IExceptionCode {
	public String getCode();

	public String getMessage();

}
