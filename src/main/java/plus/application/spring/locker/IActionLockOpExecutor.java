/*
 * Contract for the storage that holds action locks; lock timeouts are given in seconds.
 */
package plus.application.spring.locker;

public interface IActionLockOpExecutor {
	public boolean hasLock(String key);

	public boolean lock(String key,String keyValue,long timeoutSeconds);
	
	public void unlock(String key,String keyValue);
}
