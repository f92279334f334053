/*
 * A thread that sleeps for the given milliseconds and then ends, silently stopping early if
 * interrupted.
 */
package kr.co.dratelix.lock.provider.random;

class Sleeper extends Thread {
	
	private int sleepTime;
	
	Sleeper(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	public final void run() {
		try {
			sleep(sleepTime);
		} catch (InterruptedException ex) {
		}
	}
}
