/*
 * Callback contract for acting on a delayed item once its delay has expired.
 */
package plus.application.common.delayQueue;

public interface DelayedHandler {
	void handle(DelayedItem t);
}
