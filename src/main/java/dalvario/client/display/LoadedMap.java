/*
 * Keeps a received map as a grid of cells, with the beings, items and light sources on it. init
 * sizes the grid and must come first: until then getCell returns null, so mapPiece throws.
 * mapPiece then fills cells and the overview. Every change marks the affected cells dirty for
 * redrawing. Light levels are worked out lazily and cached until a light change clears them.
 */
package dalvario.client.display;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Vector;

import dalvario.misc.Dbg;
import dalvario.world.MaskData;

/**
 * A map that the server sends piece by piece
 */
public class LoadedMap implements MapCache, UpdateableMap {

  private String name;
  private int width, height, baseLightning;
  /**
   * Entries stay null until a map piece covers them.
   */
  private ClientCell[][] cells;  // [x][y]
  private Vector lightSources = new Vector();
  /**
   * Set by newBeing and setLightRange; getLightLevels adds a light for every being in it whose
   * lightRange is above zero.
   */
  private Beings beings = null;  // the beings the light ranges are read from
  private int[][] lightLevels = null;  // [y][x], null when they must be worked out again
  /**
   * Kept so that the whole map is marked dirty only when the state flips, not on every redraw.
   */
  private boolean playerUnderRoof = false;

  /** The overview it is shown in comes with init() and mapPiece() */
  public LoadedMap(String name, Overview overview) {
    // The overview is not kept; width and height stay 0 and cells null until init.
    this.name = name;
  }

  // ----- MapCache

  public synchronized void init(int width, int height, int baseLightning, Overview overview,
                                String name) {
    this.width = width;
    this.height = height;
    this.baseLightning = baseLightning;
    // A new grid drops all old cells together with their items and beings.
    cells = new ClientCell[width][height];
    lightSources.removeAllElements();
    lightLevels = null;
    // Null makes the overview black until pieces arrive.
    overview.initMap(width, height, null);
  }

  /** ints x, y, w, h; then for each cell, row by row: flags, count, count image ids */
  public synchronized void mapPiece(DataInputStream dis, Overview overview) throws Exception {
    int px = dis.readInt(), py = dis.readInt(), pw = dis.readInt(), ph = dis.readInt();
    for (int y = py; y < py + ph; y++) {
      for (int x = px; x < px + pw; x++) {
        int flags = dis.readInt();
        CellImage[] imgs = new CellImage[dis.readInt()];
        for (int t = 0; t < imgs.length; t++) imgs[t] = CellImages.inst().getImg(dis.readInt());
        // getCell is null off the map, so the check below throws for every coordinate outside
        // width x height, and never for one inside it.
        ClientCell old = getCell(x, y);
        if (old == null && (x < 0 || y < 0 || x >= width || y >= height)) {
          throw new Exception("Map piece outside " + name + ": " + x + "," + y);
        }
        ClientCell c = new ClientCell(x, y, flags, imgs);
        // A cell sent again keeps its items and beings, which arrive in separate messages.
        if (old != null) {
          c.items = old.items;
          c.beings = old.beings;
        }
        cells[x][y] = c;
        // The overview pixel is the colour at the middle of the first (ground) image, e.g. at
        // 32,16 for a 64x32 image.
        if (imgs.length > 0) {
          BufferedImage i = (BufferedImage) imgs[0].createImg();
          overview.setCell(x, y, i.getRGB(i.getWidth() / 2, i.getHeight() / 2));
        }
      }
    }
  }

  /** Marks the roof cells for redrawing when the player goes under a roof or leaves it */
  public synchronized void assertLoadedAroundPlayer(int playerX, int playerY) {
    if (getCell(playerX, playerY) == null) {
      Dbg.dbgln("LoadedMap: player's cell " + playerX + "," + playerY + " not loaded");
    }
    // The roof is tested on the cell one step further in x and in y, not on the player's own cell.
    // getRoofHeight(0) differs from Integer.MAX_VALUE only with CFL_ROOF set and an image higher
    // than 0.
    ClientCell c = getCell(playerX + 1, playerY + 1);
    boolean under = c != null && c.getRoofHeight(0) != Integer.MAX_VALUE;
    if (under != playerUnderRoof) {
      playerUnderRoof = under;
      // ClientCell.paint leaves out roof images by roof height, so every cell may now look
      // different.
      setAllDirty();
    }
  }

  // ----- MapProvider

  public UpdateableMap getUpdateableMap() {
    return this;
  }

  public Dimension getSize() {
    return new Dimension(width, height);
  }

  public ClientCell getCell(int x, int y) {
    // The bounds test comes first so no array index fails; after shutDown every call returns null.
    if (cells == null || x < 0 || y < 0 || x >= width || y >= height) return null;
    return cells[x][y];
  }

  public int getBaseLightning() {
    return baseLightning;
  }

  // ----- UpdateableMap

  public synchronized void shutDown() {
    cells = null;
    beings = null;
  }

  /** ints runId, x, y, z, orientation, monster (0/1), image id; UTF name; int text colour */
  public synchronized void newBeing(Display display, Beings beings, DataInputStream dis)
      throws Exception {
    this.beings = beings;
    int runId = dis.readInt();
    int x = dis.readInt(), y = dis.readInt(), z = dis.readInt();
    dis.readInt();  // the orientation does not choose the image here
    boolean monster = dis.readInt() != 0;
    CellImage img = CellImages.inst().getImg(dis.readInt());
    String name = dis.readUTF();
    Color color = new Color(dis.readInt());
    // Removing first makes a being sent again under the same runId replace the old one rather than
    // appear twice.
    removeBeing(beings, runId);
    ClientBeing b = new ClientBeing(runId, x, y, z, monster, img, name, color);
    beings.add(b);
    // If its cell is not loaded, the being is kept in beings but listed on no cell.
    place(b);
  }

  public synchronized void removeBeing(Beings beings, int runId) {
    ClientBeing b = beings.get(runId);
    if (b == null) return;
    unplace(b);
    beings.remove(b);
    // The target is cleared so it does not go on naming a being that is gone.
    if (ClientBeing.currentTarget == b) ClientBeing.setCurrentTarget(null);
    // Only a being that carries light changes the light levels.
    if (b.lightRange > 0) lightChanged();
  }

  public synchronized void setOtherPosition(Beings beings, int runId, int x, int y, int z,
                                            int orientation) {
    ClientBeing b = beings.get(runId);
    if (b == null) return;
    // unplace finds the cell by the old x, y, so it must run before they change, or the being
    // stays listed on its old cell.
    unplace(b);
    b.x = x;
    b.y = y;
    b.z = z;
    place(b);
    if (b.lightRange > 0) lightChanged();
  }

  public synchronized void addBeingEffect(Beings beings, int runId, int frontImgId,
                                          int backImgId) {
    ClientBeing b = beings.get(runId);
    if (b == null) return;
    // An id of 0 means no effect image on that side.
    b.front = (frontImgId == 0) ? null : CellImages.inst().getImg(frontImgId);
    b.back = (backImgId == 0) ? null : CellImages.inst().getImg(backImgId);
    setDirty(b.x, b.y);
  }

  public synchronized void setLightRange(Beings beings, int runId, int newRange) {
    // Saved so that getLightLevels reads the lights of this set of beings.
    this.beings = beings;
    ClientBeing b = beings.get(runId);
    if (b == null) return;
    b.lightRange = newRange;
    lightChanged();
  }

  public synchronized void setMaskData(Beings beings, int runId, MaskData data) {
    ClientBeing b = beings.get(runId);
    if (b == null) return;
    b.setMaskData(data);
    setDirty(b.x, b.y);
  }

  public synchronized void setBeingTextColor(Beings beings, int runId, int rgb) {
    ClientBeing b = beings.get(runId);
    if (b == null) return;
    b.setTextColor(new Color(rgb));
    setDirty(b.x, b.y);
  }

  public synchronized void addItem(int x, int y, ClientItemImpl item) throws Exception {
    ClientCell c = getCell(x, y);
    // Unlike removeItem, an unknown cell is an error here.
    if (c == null) throw new Exception("Item " + item.runId + " on unknown cell " + x + "," + y);
    c.items.addElement(item);
    c.setDirty();
  }

  public synchronized void removeItem(int x, int y, int runId) {
    ClientCell c = getCell(x, y);
    if (c == null) return;
    // Going backwards keeps removals from skipping elements; every item with this runId is
    // removed.
    for (int t = c.items.size() - 1; t >= 0; t--) {
      if (((ClientItemImpl) c.items.elementAt(t)).runId == runId) c.items.removeElementAt(t);
    }
    c.setDirty();
  }

  public synchronized void addLightSource(LightSource l) {
    lightSources.addElement(l);
    lightChanged();
  }

  public synchronized void removeLightSource(LightSource l) {
    lightSources.removeElement(l);
    lightChanged();
  }

  /** Each light of range r adds r+1-d to the cells d steps away, the strongest counts */
  public synchronized int[][] getLightLevels() {
    // Worked out once and reused until lightChanged sets it back to null.
    if (lightLevels == null && cells != null) {
      int[][] l = new int[height][width];
      Vector lights = (Vector) lightSources.clone();
      if (beings != null) {
        for (Enumeration e = beings.elements(); e.hasMoreElements();) {
          ClientBeing b = (ClientBeing) e.nextElement();
          if (b.lightRange > 0) lights.addElement(new LightSource(b.x, b.y, b.lightRange));
        }
      }
      for (int t = 0; t < lights.size(); t++) {
        LightSource s = (LightSource) lights.elementAt(t);
        // The square within range is clamped to the map, so lights near an edge only touch cells
        // inside it.
        for (int y = Math.max(0, s.y - s.range); y <= Math.min(height - 1, s.y + s.range); y++) {
          for (int x = Math.max(0, s.x - s.range); x <= Math.min(width - 1, s.x + s.range); x++) {
            // Distance counts diagonal steps as one: a light of range 3 at 10,10 gives its own
            // cell 4, cell 12,11 (d 2) gets 2, and cell 13,10 gets 1.
            int d = Math.max(Math.abs(x - s.x), Math.abs(y - s.y));
            // The strongest light wins; overlapping lights do not add up.
            l[y][x] = Math.max(l[y][x], s.range + 1 - d);
          }
        }
      }
      lightLevels = l;
    }
    return lightLevels;
  }

  // ----- private

  private void lightChanged() {
    lightLevels = null;
    // A light change can alter any cell, so the whole map is redrawn.
    setAllDirty();
  }

  private void setAllDirty() {
    for (int x = 0; x < width; x++) {
      for (int y = 0; y < height; y++) setDirty(x, y);
    }
  }

  private void setDirty(int x, int y) {
    // Coordinates off the map or on unloaded cells are ignored.
    ClientCell c = getCell(x, y);
    if (c != null) c.setDirty();
  }

  private void place(ClientBeing b) {
    // A being on an unloaded cell is not placed; unplace likewise does nothing there.
    ClientCell c = getCell(b.x, b.y);
    if (c != null) {
      c.beings.addElement(b);
      c.setDirty();
    }
  }

  private void unplace(ClientBeing b) {
    ClientCell c = getCell(b.x, b.y);
    if (c != null) {
      c.beings.removeElement(b);
      c.setDirty();
    }
  }
}
