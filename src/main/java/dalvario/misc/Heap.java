package dalvario.misc;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Objects sorted by a long key, smallest first
 */
public class Heap {

  private Vector keys = new Vector();
  private Vector objects = new Vector();

  /** Objects with equal keys keep the order they came in */
  public synchronized void insert(long key, Object o) {
    int lo = 0, hi = keys.size();
    while (lo < hi) {
      int mid = (lo + hi) / 2;
      if (((Long) keys.elementAt(mid)).longValue() <= key) lo = mid + 1;
      else hi = mid;
    }
    keys.insertElementAt(new Long(key), lo);
    objects.insertElementAt(o, lo);
  }

  /** The objects in key order */
  public synchronized Enumeration elements() {
    return ((Vector) objects.clone()).elements();
  }

  public synchronized void clear() {
    keys.removeAllElements();
    objects.removeAllElements();
  }

  /** Removes every object whose key is smaller than <code>key</code> */
  public synchronized void removeSmallerThan(long key) {
    while (keys.size() > 0 && ((Long) keys.elementAt(0)).longValue() < key) {
      keys.removeElementAt(0);
      objects.removeElementAt(0);
    }
  }
};
