/*
 * Drives MfaAccessInterceptor: scope keys the failure counter, maxAttempts sets how many failures
 * pass before a check is required, and lockTimeMinutes is the counter's lifetime.
 */
package plus.application.spring.mfa;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 双因子访问验证
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface MfaAccess
{
	/**
	 * 验证作用域
	 */
	String scope() default "${#root.userId}";
	
	String principalId() default "";

    /**
     * 最大验证次数
     */
    int maxAttempts() default 3;
    /**
     * 锁时间
     */
    int lockTimeMinutes() default 30;
    
    /**
     * Must equal a StandardMfaAccessType code, or every intercepted call throws
     * IllegalArgumentException.
     */
    String codeType() default "totp";
}
