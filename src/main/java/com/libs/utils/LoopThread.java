/*
 * Calls loop() on a background thread, sleeping interval ms between passes, until stop() clears
 * the volatile running flag and joins that thread.
 */
package com.libs.utils;

public abstract class LoopThread implements Runnable {

	private long interval;
	private Thread thread = new Thread(this);
	private volatile boolean running;
	private boolean started;

	protected LoopThread(int interval) {
		this.interval = interval;
	}

	public void start() {
		running = true;
		// A Thread can start only once, so a restart needs a new one.
		if (started) {
			thread = new Thread(this);
		}
		thread.start();
		started = true;
	}

	public void stop() {
		running = false;
		try {
			thread.join();
		} catch (InterruptedException e) {
		}
	}

	@Override
	public void run() {
		while (running) {
			loop();
			try {
				Thread.sleep(interval);
			} catch (InterruptedException e) {
			}
		}
	}

	public abstract void loop();
}
