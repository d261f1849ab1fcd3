/*
 * Delays each keyed action so that only the last action submitted for a key within the delay
 * window runs. A new call for the same key cancels the pending one, and a finished task removes
 * its own map entry. All actions run on one scheduler thread, so they never run in parallel.
 */
package plus.application.common;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class Debouncer {

    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    private final ConcurrentHashMap<Object, ScheduledFuture<?>> scheduledFutures = new ConcurrentHashMap<>();
    private final long debounceTime;

    public Debouncer(long debounceTime) {
        this.debounceTime = debounceTime;
    }

    /**
     * 带防抖和 cleanup 的调度
     */
    public void debounce(Object key, Runnable action) {
        // This one-slot array lets the lambda refer to its own future, which exists only after
        // schedule returns.
        ScheduledFuture<?>[] self = new ScheduledFuture<?>[1];
        ScheduledFuture<?> future = scheduledFutures.put(
                key,
                self[0] = scheduler.schedule(() -> {
                    try {
                        action.run();
                    } finally {
                        scheduledFutures.remove(key, self[0]); // 执行结束后自动 cleanup，只移除自己，不动新任务
                    }
                }, debounceTime, TimeUnit.MILLISECONDS)
        );

        if (future != null) {
            // Passing true also interrupts the old action if it has already started.
            future.cancel(true); // 防抖：取消旧任务
        }
    }

    /**
     * 取消该 key 待执行或正在执行的任务
     */
    public void cancel(Object key) {
        ScheduledFuture<?> future = scheduledFutures.remove(key);
        if (future != null) {
            future.cancel(true);
        }
    }

    /**
     * 安全关闭调度器
     */
    public void shutdown() {
        scheduler.shutdownNow();
        scheduledFutures.clear();
    }
}
