/*
 * Stand-in for FMOD's Java audio device: not the real library. start() runs the device's output
 * thread, named "FMODAudioDevice", until stop(); the engine plays no sound here, so it outputs nothing.
 */
package org.fmod;

public class FMODAudioDevice {
	private Thread mThread;

	public synchronized void start() {
		if (mThread != null) {
			return;
		}
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						Thread.sleep(20);
					}
				} catch (InterruptedException e) {
					// stopped
				}
			}
		}, "FMODAudioDevice");
		mThread.setDaemon(true);
		mThread.start();
	}

	public synchronized void stop() {
		if (mThread == null) {
			return;
		}
		mThread.interrupt();
		try {
			mThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		mThread = null;
	}
}
