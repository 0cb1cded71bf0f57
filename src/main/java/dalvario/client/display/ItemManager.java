package dalvario.client.display;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JList;

import dalvario.client.comm.ItemManagerI;

/**
 * The player's equipment, one line a slot that holds something
 */
public class ItemManager extends JList implements ItemManagerI {

  // slot type -> item name
  private Hashtable slots = new Hashtable();

  /** The inventory shows names only: it needs nothing of the display */
  public void setDisplay(Display display) {
  }

  public synchronized void setEquipment(int item, int type, String name) {
    if (name == null) slots.remove(new Integer(type));
    else slots.put(new Integer(type), name);
    Vector lines = new Vector();
    for (Enumeration e = slots.elements(); e.hasMoreElements();) lines.addElement(e.nextElement());
    setListData(lines);
  }
}
