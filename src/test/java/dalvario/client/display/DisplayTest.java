/*
 * Drives a Display that paints into an off-screen image. setUp loads the small skin, builds a
 * bright 20 x 20 grass map with roofed floor cells at 13,13 and 15,15, places Ann as being 7 at
 * 10,10 and paints into a 492 x 492 screen. The tests then change the map, beings, items, light or
 * weather, call redraw and sample pixels through at, which finds a cell's screen point with
 * map2pix. piece and being encode the binary bodies that Display reads for map pieces and new
 * beings, in the same field order that GameServer writes them.
 */
package dalvario.client.display;

import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import dalvario.misc.Protocol;
import dalvario.world.MaskData;

public class DisplayTest {

  static final int GRASS = 0x100, FLOOR = 0x101, ROOF = 0x300, KEY = 0x400, PLAYER = 0x500;
  static final int GRASS_RGB = 0x288c28, FLOOR_RGB = 0x966e3c, ROOF_RGB = 0xa0281e;
  static final int PLAYER_RGB = 0xdcb496, KEY_RGB = 0xe6c828;

  Display display;
  BufferedImage screen = new BufferedImage(492, 492, BufferedImage.TYPE_INT_RGB);
  Vector clicks = new Vector();
  /**
   * Only overview clicks are recorded, as a cell Dimension, so the editor test can check how
   * overview pixels map to cells.
   */
  DisplayMouse mouse = new DisplayMouse() {
    public void clickedLeft(int x, int y, boolean dbl) {}
    public void clickedRight(int x, int y, boolean dbl) {}
    public void clickedOverview(int x, int y) {
      clicks.add(new Dimension(x, y));
    }
    public void dragged(int x1, int y1, int x2, int y2) {}
    public void released(int px, int py, int x1, int y1, int x2, int y2) {}
    public void moveDisp(int relx, int rely) {}
  };

  // a map piece whose cells all have the same flags and images
  static DataInputStream piece(int x, int y, int w, int h, int flags, int[] ids) throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeInt(x);
    out.writeInt(y);
    out.writeInt(w);
    out.writeInt(h);
    // Every cell is written the same way, so whether the reader takes rows or columns first makes
    // no difference here.
    for (int t = 0; t < w * h; t++) {
      out.writeInt(flags);
      out.writeInt(ids.length);
      for (int i = 0; i < ids.length; i++) out.writeInt(ids[i]);
    }
    return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
  }

  static DataInputStream being(int runId, int x, int y, boolean monster, int img, String name)
      throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    // Fields in the order Display reads them: run id, x, y, a zero, orientation, monster flag and
    // image id, followed by the name and a white RGB.
    int[] ints = { runId, x, y, 0, Protocol.O_SOUTH, monster ? 1 : 0, img };
    for (int t = 0; t < ints.length; t++) out.writeInt(ints[t]);
    out.writeUTF(name);
    out.writeInt(0xffffff);
    return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
  }

  @Before
  public void setUp() throws Exception {
    Hashtable values = new Hashtable();
    values.put("GUI", "small");
    CellImages.init(null, new URL("jar:file:data.zip!/graphics/r/"), null, true, values);
    display = new Display(mouse, true, null);
    display.initMap("test", 20, 20, Protocol.L_BRIGHT);
    display.mapPiece(piece(0, 0, 20, 20, 0, new int[] {GRASS}), 0);
    display.mapPiece(piece(13, 13, 1, 1, Protocol.CFL_ROOF, new int[] {FLOOR, ROOF}), 0);
    display.mapPiece(piece(15, 15, 1, 1, Protocol.CFL_ROOF, new int[] {FLOOR, ROOF}), 0);
    display.newBeing(being(7, 10, 10, false, PLAYER, "Ann"), 0);
    display.setPlayerPosition(10, 10, 0, Protocol.O_SOUTH);
    display.paint(screen.getGraphics());
  }

  // the colour on the screen dy pixels below the middle of cell x, y
  int at(int x, int y, int dy) {
    int[] p = new int[2];
    display.map2pix(x, y, p, false);
    // A negative dy samples above the cell's middle, where upright images such as beings and items
    // appear; the mask drops the alpha byte.
    return screen.getRGB(p[0], p[1] + dy) & 0xffffff;
  }

  void redraw() {
    // Forces a full redraw before painting, so that changes made since the last paint reach
    // screen.
    display.redraw(true);
    display.paint(screen.getGraphics());
  }

  @Test
  public void cellsBeingsAndItemsAreDrawnWhereMap2pixPutsThem() throws Exception {
    assertEquals(GRASS_RGB, at(6, 6, -4));
    assertEquals(PLAYER_RGB, at(10, 10, -30));
    display.addItem(12, 10, new ClientItemImpl(3, CellImages.inst().getImg(KEY), null));
    redraw();
    // The key is sampled 8 pixels above the middle of 12,10, lower than the 30 pixels used for the
    // taller player image.
    assertEquals(KEY_RGB, at(12, 10, -8));
    assertEquals("You see a golden key.", display.lookAt(12, 10));
    assertEquals("You see Ann.", display.lookAt(10, 10));
    assertEquals("You see grass.", display.lookAt(6, 6));
    // Cells outside 0..19 on either side give the void text rather than an exception.
    assertEquals("You see the void.", display.lookAt(-1, 3));
    assertEquals("You see the void.", display.lookAt(20, 3));

    display.removeItem(12, 10, 3);
    display.removeBeing(7);
    redraw();
    assertEquals(GRASS_RGB, at(12, 10, -8));
    assertEquals(GRASS_RGB, at(10, 10, -30));
    // removeBeing also drops run id 7 from getBeings, not just its picture.
    assertNull(display.getBeings().get(7));
    assertEquals("You see grass.", display.lookAt(12, 10));
  }

  @Test
  public void beingsMoveAndWearTheirMaskColours() throws Exception {
    display.setOtherPosition(7, 11, 10, 0, Protocol.O_EAST);
    // Blue and green mask colours. The checks below use 0x96 and 0xb4, the blue and green bytes of
    // PLAYER_RGB: the upper part must come out bluer and the lower part greener than the plain
    // player.
    display.setMaskData(7, new MaskData(0, 0x0000ff, 0x00ff00));
    redraw();
    // The old cell shows plain grass again, so the being is drawn only at 11,10.
    assertEquals(GRASS_RGB, at(10, 10, -4));
    int top = at(11, 10, -44), bottom = at(11, 10, -28);
    assertTrue(Integer.toHexString(top), (top & 0xff) > 0x96 && (top & 0xff00) < 0xb400);
    assertTrue(Integer.toHexString(bottom), (bottom & 0xff00) > 0xb400 && (bottom & 0xff) < 0x96);
  }

  @Test
  public void roofsVanishWhileThePlayerIsUnderOne() throws Exception {
    assertEquals(ROOF_RGB, at(15, 15, -12));
    // At 12,12, beside the roof at 13,13, the roof watched at 15,15 shows floor; one step further,
    // at 11,12, it is drawn again.
    display.setPlayerPosition(12, 12, 0, Protocol.O_SOUTH);
    redraw();
    assertEquals(FLOOR_RGB, at(15, 15, -12));
    display.setPlayerPosition(11, 12, 0, Protocol.O_SOUTH);
    redraw();
    assertEquals(ROOF_RGB, at(15, 15, -12));
  }

  @Test
  public void lightRangesBrightenTheCellsAround() throws Exception {
    display.initMap("dark", 20, 20, Protocol.L_DARK);
    display.mapPiece(piece(0, 0, 20, 20, 0, new int[] {GRASS}), 0);
    display.newBeing(being(7, 10, 10, false, PLAYER, "Ann"), 0);
    display.setPlayerPosition(10, 10, 0, Protocol.O_SOUTH);
    redraw();
    // With L_DARK and no light range, cells 12,10 and 8,11 darken equally.
    int dark = at(12, 10, -4);
    assertEquals(dark, at(8, 11, -4));
    assertTrue(dark < GRASS_RGB);
    // Range 3 around being 7 at 10,10: cell 9,10, one step away, is fully lit; 12,10, two steps
    // away, is partly lit; 14,10, four steps away, stays as dark as before.
    display.setLightRange(7, 3);
    redraw();
    assertEquals(GRASS_RGB, at(9, 10, -4));
    int near = at(12, 10, -4);
    assertTrue(near > dark && near < GRASS_RGB);
    assertEquals(dark, at(14, 10, -4));
  }

  int rainPixels() {
    int n = 0;
    for (int x = 0; x < 492; x++) {
      // Counts the drop colour 0xa0a0ff in the upper 400 rows of the screen.
      for (int y = 0; y < 400; y++) if ((screen.getRGB(x, y) & 0xffffff) == 0xa0a0ff) n++;
    }
    return n;
  }

  @Test
  public void rainFallsUntilTheWeatherClears() throws Exception {
    display.setWeather(Protocol.W_RAIN);
    redraw();
    assertTrue(rainPixels() > 100);
    assertTrue(Math.min(at(6, 6, -4), at(5, 7, -4)) < GRASS_RGB);  // one of them may lie under a drop
    display.setWeather(Protocol.W_NONE);
    redraw();
    // After W_NONE and a full redraw no drop pixel may remain, so clearing the weather also
    // removes drops already drawn.
    assertEquals(0, rainPixels());
    assertEquals(GRASS_RGB, at(6, 6, -4));
  }

  @Test
  public void textsExpire() throws Exception {
    display.showText("Hello", 6, 8, 0, 0xffff00);
    redraw();
    assertTrue(at(6, 8, -4) != GRASS_RGB);
    // The test relies on shown text expiring in under 3.4 seconds.
    Thread.sleep(3400);
    // the last draw after it expired drops it; the one after that paints over where it was
    redraw();
    redraw();
    assertEquals(GRASS_RGB, at(6, 8, -4));
  }

  @Test
  public void clicksInTheTopCornersHitTheCellUnderTheMouse() throws Exception {
    // Points 2,2 and 489,2 lie in the top-left and top-right corners of the 492-wide screen.
    int[] corners = {2, 2, 489, 2};
    int[] cell = new int[2], p = new int[2];
    for (int t = 0; t < corners.length; t += 2) {
      display.pix2map(corners[t], corners[t + 1], cell, true);
      display.map2pix(cell[0], cell[1], p, true);
      // inside the 64 x 32 diamond around the cell's middle
      int dx = Math.abs(p[0] - corners[t]), dy = Math.abs(p[1] - corners[t + 1]);
      // A point dx,dy from the middle is inside a 64 x 32 diamond when dx/32 + dy/16 <= 1; times
      // 512 this gives dx*16 + dy*32 <= 512. For example, dx 16 and dy 8 give 256 + 256 = 512,
      // just on the edge.
      assertTrue(dx + "," + dy, dx * 16 + dy * 32 <= 512);
    }
  }

  @Test
  public void editorHelpersShowAnotherMap() throws Exception {
    LoadedMap map = new LoadedMap("editor", (Overview) display.getOverview());
    map.init(30, 30, Protocol.L_BRIGHT, (Overview) display.getOverview(), "editor");
    map.mapPiece(piece(0, 0, 30, 30, 0, new int[] {FLOOR}), (Overview) display.getOverview());
    Display.EditorHelpers helpers = display.getEditorHelpers();
    // After helpers.init the display draws this 30 x 30 floor map, which shares the display's
    // Overview, instead of its own grass map.
    helpers.init(map);
    display.paint(screen.getGraphics());
    assertEquals(FLOOR_RGB, at(3, 3, -4));
    helpers.moveOffset(2, 3);
    assertEquals(new Dimension(2, 3), helpers.getOffset());
    // The overlay is a 100 x 100 square from the screen's top-left, drawn inverted, so floor at
    // 50,50 becomes FLOOR_RGB ^ 0xffffff.
    helpers.setOverlayPoly(new int[] {0, 100, 100, 0}, new int[] {0, 0, 100, 100});
    display.redraw(true);
    display.paint(screen.getGraphics());
    assertEquals(FLOOR_RGB ^ 0xffffff, screen.getRGB(50, 50) & 0xffffff);
    // Right of x 200, outside the square, no floor is inverted until the grid is shown; with the
    // grid on, more than 500 pixels are.
    assertEquals(0, inverted(200));
    helpers.setShowGrid(true);
    assertTrue(inverted(200) > 500);

    Overview overview = (Overview) display.getOverview();
    // A 150 x 150 overview of the 30 x 30 map gives 5 pixels per cell, so the click at 75,30
    // reports cell 15,6.
    overview.setSize(150, 150);
    overview.dispatchEvent(new MouseEvent(overview, MouseEvent.MOUSE_CLICKED, 0, 0, 75, 30, 1, false));
    assertEquals(new Dimension(15, 6), clicks.firstElement());
  }

  @Test
  public void aDisplayWithoutADrawThreadShutsDown() throws Exception {
    // The display built with false as its second argument must shut down without error, as must
    // the one from setUp.
    Display still = new Display(mouse, false, null);
    still.shutDown();
    display.shutDown();
  }

  // the floor pixels that the grid's XOR drawing inverted, right of x
  int inverted(int x0) {
    // Paints again first, so the count reflects the helper settings changed just before.
    display.paint(screen.getGraphics());
    int n = 0;
    for (int x = x0; x < 492; x++) {
      for (int y = 0; y < 400; y++) if ((screen.getRGB(x, y) & 0xffffff) == (FLOOR_RGB ^ 0xffffff)) n++;
    }
    return n;
  }
}
