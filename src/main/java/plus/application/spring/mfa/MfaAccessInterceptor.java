/*
 * Guards MfaAccess methods with a per-scope failure counter kept in the remote cache under the key
 * plus "_errNum". While the count is below maxAttempts the method runs directly; from that point
 * on, the executor's isChecked must pass first. A thrown exception or a failed check raises the
 * count and writes it again with the lockTimeMinutes lifetime, while a successful run clears it.
 * Highest precedence places this aspect outside any ActionLock on the same method.
 */
package plus.application.spring.mfa;

import java.lang.reflect.Method;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.Ordered;
import org.springframework.core.annotation.Order;

import plus.application.spring.ExpressionKeyUtils;
import plus.application.spring.cache.CacheStrategy;
import plus.application.spring.cache.CacheUtils;
import plus.application.spring.cache.CacheValue;

@Aspect
@Order(Ordered.HIGHEST_PRECEDENCE)
public class MfaAccessInterceptor {
	private static Logger logger = LoggerFactory.getLogger(MfaAccessInterceptor.class);
	@Pointcut("@annotation(plus.application.spring.mfa.MfaAccess)")
	public void pointcut() {

	}
	
	@Around("pointcut()")
	public Object around(ProceedingJoinPoint pjp) throws Throwable {
		MfaAccessConfiguration config = MfaAccessConfiguration.getInstance();
		if (config == null || !config.isEnabled()) {
			return pjp.proceed();
		}
		MethodSignature methodSignature = (MethodSignature) pjp.getSignature();
		Method method = methodSignature.getMethod();
		Object[] args = pjp.getArgs();
		if(!method.isAnnotationPresent(MfaAccess.class)) { //非验证方法
			return pjp.proceed();
		}
		MfaAccess mfaAccess = method.getAnnotation(MfaAccess.class);
		// Resolved before anything else, so an unknown codeType fails even on calls that would
		// need no check.
		StandardMfaAccessType type = StandardMfaAccessType.fromCode(mfaAccess.codeType());
		String key = ExpressionKeyUtils.buildKey(mfaAccess.scope(),true, method, args);
		Integer errorTimes = getErrorNum(key);
		if(errorTimes==null) {
			errorTimes = 0;
		}
		String principalId = ExpressionKeyUtils.buildKey(mfaAccess.principalId(),false, method, args);
		
		// With maxAttempts 3, counts 0, 1 and 2 proceed without a check; at 3 the second factor is
		// required.
		if(errorTimes<mfaAccess.maxAttempts()) {
			return doProceedingJoinPoint(config,pjp,key,principalId,errorTimes, mfaAccess);
		} 
		boolean flag = check(config,type,key,principalId,method,args);
		if(flag) {//校验通过
			return doProceedingJoinPoint(config,pjp,key,principalId,errorTimes, mfaAccess);
		}else{
			errorTimes+=1;
			// Stored with a lifetime of lockTimeMinutes in milliseconds; the default of 30 gives
			// 1,800,000 ms.
			CacheUtils.setCache(key+"_errNum",errorTimes,mfaAccess.lockTimeMinutes()*60*1000L, CacheStrategy.REMOTE);
			logger.info("Set MFA Value [key:{},{}]", key, errorTimes);
			config.getOpExecutor().onCheckFail(type, key, principalId, method, args, errorTimes);
			throw new MfaAccessException("mfa.error","双因子验证不通过",key);
		}
	}
	
	/**
	 * Runs the target and records the outcome against the failure counter.
	 */
	private Object doProceedingJoinPoint(MfaAccessConfiguration config,ProceedingJoinPoint pjp,String key,String principalId,Integer errorTimes,MfaAccess mfaAccess) throws Throwable {
		int lockTimeMinutes = mfaAccess.lockTimeMinutes();
		
		try {
			Object result = pjp.proceed();
			//运行成功
			CacheUtils.clearCache(key+"_errNum",CacheStrategy.REMOTE);
			return result;
		} catch (Exception e) {
			errorTimes+=1;
			CacheUtils.setCache(key+"_errNum",errorTimes,lockTimeMinutes*60*1000L, CacheStrategy.REMOTE);
			logger.info("Set MFA Value [key:{},{}]", key, errorTimes);
			return config.getOpExecutor().onError(StandardMfaAccessType.fromCode(mfaAccess.codeType()), key, principalId, errorTimes, mfaAccess.maxAttempts(), e);
		}
		
	}
	
    protected static Integer getErrorNum(String key) {
    	CacheValue cv = CacheUtils.getCacheValue(key+"_errNum",CacheStrategy.REMOTE);
    	// A missing entry or a null value counts as zero failures.
    	return cv==null?0:cv.getValue()==null?0:(Integer)cv.getValue();
    }
    
    private boolean check(MfaAccessConfiguration config,StandardMfaAccessType type,String key,String principalId,Method method,Object[] args) {
    	return config.getOpExecutor().isChecked(type, key, principalId, method, args);
    }
}
