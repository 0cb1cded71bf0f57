package dalvario.client.display;

import java.util.Vector;

/**
 * The BoundRects of what is drawn now, the last drawn first
 */
public class BoundRectManager {

  private static BoundRectManager instance = new BoundRectManager();

  public Vector rects = new Vector();

  public static BoundRectManager inst() {
    return instance;
  }

  /** Replaces the rectangles of map cell x, y */
  public synchronized void set(int x, int y, Vector cellRects) {
    Vector v = new Vector();
    for (int t = 0; t < rects.size(); t++) {
      BoundRect b = (BoundRect) rects.elementAt(t);
      if (b.x != x || b.y != y) v.addElement(b);
    }
    for (int t = 0; t < cellRects.size(); t++) v.insertElementAt(cellRects.elementAt(t), 0);
    rects = v;
  }
}
