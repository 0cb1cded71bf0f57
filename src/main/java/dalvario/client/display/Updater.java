package dalvario.client.display;

/**
 * Redraws the display on its own thread: fully when updateNow() was called,
 * else (with intermediateUpdates) only on the screen, every interval*10 ms.
 */
public class Updater implements Runnable {

  private Display display;
  private int interval;
  private boolean update = false;

  public Updater(Display display, int interval) {
    this.display = display;
    this.interval = interval;
    Thread t = new Thread(this, "Updater");
    t.setDaemon(true);
    t.start();
  }

  public synchronized void updateNow() {
    update = true;
    notifyAll();
  }

  public synchronized void shutDown() {
    display = null;
    notifyAll();
  }

  public void run() {
    while (true) {
      Display d;
      boolean full;
      synchronized (this) {
        try {
          if (!update && display != null) wait(interval * 10);
        } catch (InterruptedException e) {
          return;
        }
        d = display;
        full = update;
        update = false;
      }
      if (d == null) return;
      try {
        if (full || d.intermediateUpdates) d.redraw(full);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
