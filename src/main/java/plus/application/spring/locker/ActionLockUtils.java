/*
 * Static helpers that prefix every key with "_locker@" and delegate to the configured
 * IActionLockOpExecutor. Callers pass the raw key, and lock and unlock must use the same key and
 * value.
 */
package plus.application.spring.locker;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class ActionLockUtils {
	private ActionLockUtils() {
		
	}
	
	public static String getLockKey(String key) {
		return "_locker@"+key;
	}
	
	/**
	 * Throws when no executor is set, so every helper fails at once instead of silently skipping
	 * the lock.
	 */
	private static IActionLockOpExecutor getLocker(){
        IActionLockOpExecutor locker = ActionLockConfiguration.getInstance().getExecutor();
        if(locker==null) {
        	throw new RuntimeException("DistributedLocker is null");
        }
        return locker;
    }
	
	public static boolean existsLock(String key) {
		String fullKey = getLockKey(key);
		return getLocker().hasLock(fullKey);
	}
	/**
	 * 请求锁
	 * @param key 锁标识
	 * @param timeout 锁超时（秒）
	 * @return 锁的值，未获取，为null
	 */
	public static String lock(String key,long timeout) {
		// The generated owner value is returned on success and must be kept for unlock; null means
		// the lock was not taken.
		String keyVal = UUID.randomUUID().toString();
		boolean flag = lock(key,keyVal,timeout,ActionLock.Strategy.REJECT);
		return flag?keyVal:null;
	}
	
	public static boolean lock(String key,String keyValue, long timeout,ActionLock.Strategy strategy) {
		String fullKey = getLockKey(key);
		boolean flag = false;
		int tryTimes =0; 
		// With ACCEPT and a timeout of 10, a failed attempt sleeps 5000 ms and retries. If that
		// also fails, it sleeps again and leaves the loop at tryTimes 2, returning false. REJECT
		// stops after the first attempt.
		while(!flag && tryTimes<2) {
			flag = getLocker().lock(fullKey,keyValue,timeout);
			if (flag || ActionLock.Strategy.REJECT.equals(strategy)) {
				break;
			}
			try {
				TimeUnit.MILLISECONDS.sleep(timeout * 1000 / 2);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and returns the current result, which is false at
				// this point.
				Thread.currentThread().interrupt();
				break;
			}
			tryTimes++;
		}
		return flag;
	}
	
	
	
	public static void unlock(String key,String val) {
		String fullKey = getLockKey(key);
		getLocker().unlock(fullKey,val);
	}
}
