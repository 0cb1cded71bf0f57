package dalvario.client.display;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import dalvario.misc.Protocol;

/**
 * One map cell: its images (ground first), flags (Protocol.CFL_*), items and beings
 */
public class ClientCell {

  // where any cell may draw, from the middle of its tile
  private static final Rectangle BOUNDS = new Rectangle(-64, -112, 128, 144);
  private static final ClientCell EMPTY = new ClientCell(-1, -1, 0, new CellImage[0]);
  // of the last paint: how wide Display draws the beings' names above them
  private static FontMetrics fm = null;

  int x, y;
  int flags;
  CellImage[] imgs;
  Vector items = new Vector();
  Vector beings = new Vector();
  private boolean dirty = true;
  // getBounds() at the last paint, so that the names of beings gone are painted over
  private Rectangle painted = BOUNDS;

  ClientCell(int x, int y, int flags, CellImage[] imgs) {
    this.x = x;
    this.y = y;
    this.flags = flags;
    this.imgs = imgs;
  }

  /** What is drawn where nothing is known */
  public static ClientCell getEmptyCell() {
    return EMPTY;
  }

  public void setDirty() {
    dirty = true;
  }

  /** Animated cells are always dirty */
  public boolean isDirty() {
    if (dirty) return true;
    for (int t = 0; t < imgs.length; t++) {
      if (imgs[t].isAnimated()) return true;
    }
    return false;
  }

  /** Where the cell draws, from the middle of its tile, its beings' names included */
  public Rectangle getBounds() {
    Rectangle r = painted;
    for (int t = 0; fm != null && t < beings.size(); t++) {
      ClientBeing b = (ClientBeing) beings.elementAt(t);
      int w = fm.stringWidth(b.getName()), h = fm.getHeight();
      r = r.union(new Rectangle(-w / 2 - 2, -b.getImg().height - h - 2, w + 4, h + 4));
    }
    return r;
  }

  public ClientItemImpl getTopItem() {
    return items.isEmpty() ? null : (ClientItemImpl) items.lastElement();
  }

  /** The top item, else the first being, else the topmost image with a text */
  public String getLookAtString() {
    if (!items.isEmpty()) return getTopItem().getName();
    if (!beings.isEmpty()) return ((ClientBeing) beings.firstElement()).getName();
    for (int t = imgs.length - 1; t >= 0; t--) {
      if (imgs[t].lookAt != null) return imgs[t].lookAt;
    }
    return "nothing";
  }

  /** Under a roof: the lowest roof image above z, else Integer.MAX_VALUE */
  public int getRoofHeight(int z) {
    int h = Integer.MAX_VALUE;
    if ((flags & Protocol.CFL_ROOF) != 0) {
      for (int t = 0; t < imgs.length; t++) {
        if (imgs[t].height > z && imgs[t].height < h) h = imgs[t].height;
      }
    }
    return h;
  }

  /**
   * Draws the cell whose middle is at px, py; on roof cells the images as high
   * as roofHeight or higher are left out.
   */
  public void paint(NGraphics ng, int px, int py, int light, int roofHeight,
                    Display display, Rectangle clip) {
    dirty = false;
    fm = ng.graphics.getFontMetrics();
    painted = BOUNDS;
    painted = getBounds();
    if (this == EMPTY) {
      Graphics g = ng.graphics;
      g.setColor(Color.black);
      g.fillRect(px - 32, py - 16, 64, 32);
      return;
    }
    for (int t = 0; t < imgs.length; t++) {
      if ((flags & Protocol.CFL_ROOF) == 0 || imgs[t].height < roofHeight) {
        imgs[t].drawIso(ng, px, py, light, 0, 0, false, clip);
      }
    }
    Vector rects = new Vector();
    for (int t = 0; t < items.size(); t++) {
      ClientItemImpl i = (ClientItemImpl) items.elementAt(t);
      i.img.drawIso(ng, px, py, light, 0, 0, false, clip);
      rects.addElement(new BoundRect(x, y, true, i.img));
    }
    for (int t = 0; t < beings.size(); t++) {
      ClientBeing b = (ClientBeing) beings.elementAt(t);
      b.paint(ng, px, py, light, clip);
      rects.addElement(new BoundRect(x, y, false, b.getImg()));
    }
    BoundRectManager.inst().set(x, y, rects);
  }
}
