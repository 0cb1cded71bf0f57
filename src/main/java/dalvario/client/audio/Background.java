/*
 * Runs a loop on its own thread, started by the constructor, that plays the BACKGROUND block at
 * random intervals while active. setActive and stop change shared flags under the object's monitor
 * and notify to wake the loop.
 */
package dalvario.client.audio;

import dalvario.misc.Rand;

/**
 * This is an event loop that periodically plays background audio.
 */
class Background implements Runnable {
    // Random part of the time between events
    private static final int eventRange = 20000;
    // Minimum length of time between events
    private static final int eventMin = 5000;
    private Thread thread;
    private boolean stopNow = false, active = false;
    private long nextEvent = 0;

    public synchronized void stop() {
	stopNow = true;
	notifyAll();
    }

    public synchronized void setActive(boolean active) {
	this.active = active;
	notifyAll();
    }

    public void run() {
        nextEvent = System.currentTimeMillis();

	synchronized (this) {
	    while (!stopNow) {
		try {
		    // While inactive, the loop waits with no timeout, so no event fires until
		    // setActive(true) or stop.
		    if (!active) {
			while (!active && !stopNow) {
			    wait();
			} 
		    } else {
			while (active && !stopNow && 
			       System.currentTimeMillis() < nextEvent) 
			{
			    wait(nextEvent - System.currentTimeMillis());
			}
		    }
		
		    if (!stopNow && active) {
			long now = System.currentTimeMillis();
			if (now >= nextEvent) {
			    Audio.inst().play(AudioIds.BACKGROUND);
			    // The gap is 5000 ms plus Rand.nextInt(20000); if that returns 0 to 19999, events
			    // come 5 to 25 seconds apart.
			    nextEvent = now + Rand.nextInt(eventRange) + eventMin;
			}
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    protected Background() {
	thread = new Thread(this);
	thread.start();
    }
}
