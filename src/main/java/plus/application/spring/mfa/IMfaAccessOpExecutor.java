/*
 * Callbacks the MFA interceptor uses to verify a second factor, report a failed check, and decide
 * the result when the protected call throws.
 */
package plus.application.spring.mfa;

import java.lang.reflect.Method;

public interface IMfaAccessOpExecutor {

	/**
	 * Reads the shared failure counter that MfaAccessInterceptor keeps in the remote cache.
	 */
	public default Integer getErrorNum(String key) {
		return MfaAccessInterceptor.getErrorNum(key);
	}
	
	public void onCheckFail(MfaAccessType type,String key,String principalId,Method method,Object[] args,Integer errorTimes);
	
	public boolean isChecked(MfaAccessType type,String key,String principalId,Method method,Object[] args);
	
	/** 
	 * @param maxAttempts 最大验证次数
	 * @param e 原始异常
	 */
	public Object onError(StandardMfaAccessType type,String key,String principalId,Integer errorTimes,int maxAttempts,Exception e);
}
