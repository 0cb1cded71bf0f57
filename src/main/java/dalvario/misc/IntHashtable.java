/*
 * Boxes each int key as an Integer for a Hashtable; put returns the replaced value or null.
 */
package dalvario.misc;

import java.util.Hashtable;

/**
 * Hashtable with int keys
 */
public class IntHashtable {

  private Hashtable table = new Hashtable();

  public Object put(int key, Object value) {
    return table.put(new Integer(key), value);
  }

  public Object get(int key) {
    return table.get(new Integer(key));
  }
};
