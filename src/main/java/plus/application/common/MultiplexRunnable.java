/*
 * Carries thread-local state, captured by Transmitter.capture when the wrapper is built, into the
 * thread that later runs it. The run method replays that snapshot, runs the wrapped task, and in
 * finally restores the thread's prior values from the backup that replay returned.
 */
package plus.application.common;

import java.util.concurrent.atomic.AtomicReference;

import plus.application.common.MultiplexThreadLocal.SnapShot;
import plus.application.common.MultiplexThreadLocal.Transmitter;

public class MultiplexRunnable implements Runnable {
	private AtomicReference<SnapShot> captureRef;
	private Runnable runnable;

	public MultiplexRunnable(Runnable runnable) {
		this.runnable = runnable;
		this.captureRef = new AtomicReference<SnapShot>(Transmitter.capture());
	}

	public void run() {
		SnapShot capture = captureRef.get();
		SnapShot backUp = Transmitter.replay(capture);
		try {
			runnable.run();
		} finally {
			Transmitter.restore(backUp);
		}
	}

	public static MultiplexRunnable of(Runnable runnable) {
		return new MultiplexRunnable(runnable);
	}
}
