// Stand-in for the camera SDK's delayed-task thread (outside code).
package com.jwkj.thread;

/**
 * A thread that waits the given milliseconds and then runs its listener once.
 */
public class DelayThread extends Thread {

	/** The work to run after the delay. */
	public interface OnRunListener {
		void run();
	}

	private final int delay;
	private final OnRunListener listener;

	public DelayThread(int delay, OnRunListener listener) {
		this.delay = delay;
		this.listener = listener;
	}

	@Override
	public void run() {
		if (delay > 0) {
			try {
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				return;
			}
		}
		listener.run();
	}
}
