/*
 * Keeps the beings in view, keyed by run id, and tells the BeingsNotifyI given at construction of
 * each one added or removed. elements() enumerates a clone, so callers can iterate while the table
 * changes.
 */
package dalvario.client.display;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The beings in view, by run id
 */
public class Beings {

  private Hashtable beings = new Hashtable();
  private BeingsNotifyI notify;

  public Beings(BeingsNotifyI notify) {
    this.notify = notify;
  }

  public Enumeration elements() {
    return ((Hashtable) beings.clone()).elements();
  }

  public ClientBeing get(int runId) {
    return (ClientBeing) beings.get(new Integer(runId));
  }

  void add(ClientBeing b) {
    beings.put(new Integer(b.runId), b);
    if (notify != null) notify.beingAdded(b);
  }

  void remove(ClientBeing b) {
    beings.remove(new Integer(b.runId));
    if (notify != null) notify.beingRemoved(b);
  }
}
