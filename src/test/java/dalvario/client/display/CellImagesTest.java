/*
 * Tests how CellImages loads and draws. init takes a base URL of definition files, a lighting flag
 * and a table whose GUI entry picks the skin, and inst() then serves the images; the tests rely on
 * each init replacing the previous set. defs builds a fresh folder per call, so each parse case
 * sees only its own text, and drawn samples the centre of one image rendered off-screen.
 */
package dalvario.client.display;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.util.Hashtable;

import javax.imageio.ImageIO;

import org.junit.Test;

public class CellImagesTest {

  private static Hashtable gui(String skin) {
    Hashtable values = new Hashtable();
    values.put("GUI", skin);
    return values;
  }

  // a folder with the definitions and a sheet: left half red, right half blue
  private static URL defs(String text) throws Exception {
    // createTempFile reserves a unique name; deleting that file and making a folder under the same
    // name gives a new directory on each call.
    File dir = File.createTempFile("cells", "");
    dir.delete();
    dir.mkdir();
    BufferedImage sheet = new BufferedImage(128, 32, BufferedImage.TYPE_INT_RGB);
    Graphics g = sheet.getGraphics();
    g.setColor(Color.red);
    g.fillRect(0, 0, 64, 32);
    g.setColor(Color.blue);
    g.fillRect(64, 0, 64, 32);
    ImageIO.write(sheet, "png", new File(dir, "sheet.png"));
    FileWriter w = new FileWriter(new File(dir, "cells.txt"));
    w.write(text);
    w.close();
    // File.toURI ends a directory's URL with a slash, so sheet.png named in cells.txt resolves
    // inside this folder.
    return dir.toURI().toURL();
  }

  // the pixel in the middle of an image drawn on a cell at light level l
  private static int drawn(int id, int light) {
    NGraphics ng = NGraphics.createNNative(64, 32, null);
    CellImages.inst().getImg(id).drawIso(ng, 32, 16, light, 0, 0, false, null);
    return ((BufferedImage) ng.image).getRGB(32, 16) & 0xffffff;
  }

  @Test
  public void skinsChooseTheirStartImage() throws Exception {
    URL data = new URL("jar:file:data.zip!/graphics/r/");
    CellImages.init(null, data, null, true, gui("small"));
    assertEquals(640, CellImages.inst().getImg(0x40000021).createImg().getWidth(null));
    CellImages.init(null, data, null, true, gui("large"));
    assertEquals(600, CellImages.inst().getImg(0x40000021).createImg().getHeight(null));
    CellImage wall = CellImages.inst().getImg(0x200);
    assertEquals(48, wall.centy);
    assertEquals(48, wall.height);
    assertEquals(-20, CellImages.inst().getImg(0x400).centx);
  }

  @Test
  public void errorsNameTheirLine() throws Exception {
    try {
      CellImages.init(null, defs("# one\nFILE \"sheet.png\" {\n DEF 1 AREA 0,0,64,32 ?\n}"), null, true, gui("small"));
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().endsWith("Illegal character '?' in line 3"));
    }
    try {
      CellImages.init(null, defs("FILE \"sheet.png\" {\n DEF 1 AREA 0,0,64,32\n DEF AREA 0,0,64,32 }"), null, true, gui("small"));
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().contains("line 3"));
    }
    try {
      CellImages.init(null, defs("junk"), null, true, gui("small"));
      fail();
    } catch (Exception e) {
      assertTrue(e.getMessage(), e.getMessage().endsWith("Can't recover from previous error(s)"));
    }
  }

  @Test
  public void framesAdvance() throws Exception {
    // FRAME 64,0 adds a second frame on the sheet's blue half; with two frames, a second call of
    // nextFrame brings back the first.
    CellImages.init(null, defs("FILE \"sheet.png\" { DEF 1 AREA 0,0,64,32 FRAME 64,0 }"), null, true, gui("small"));
    int first = drawn(1, 4);
    CellImages.inst().nextFrame();
    int second = drawn(1, 4);
    assertEquals(0xff0000, first);
    assertEquals(0x0000ff, second);
    CellImages.inst().nextFrame();
    assertEquals(first, drawn(1, 4));
  }

  @Test
  public void lowerLightIsDarkerUnlessNolight() throws Exception {
    CellImages.init(null, defs("FILE \"sheet.png\" { DEF 1 AREA 0,0,64,32 DEF 2 AREA 0,0,64,32 NOLIGHT }"), null, true, gui("small"));
    // Only the red byte is non-zero in this area, so a darker pixel is a smaller int and whole
    // ints can be compared.
    assertTrue(drawn(1, 0) < drawn(1, 3));
    assertTrue(drawn(1, 3) < drawn(1, 4));
    assertEquals(drawn(2, 4), drawn(2, 0));
    // With false as the fourth argument of init, light level 0 draws the same as level 4 even
    // without NOLIGHT.
    CellImages.init(null, defs("FILE \"sheet.png\" { DEF 1 AREA 0,0,64,32 }"), null, false, gui("small"));
    assertEquals(drawn(1, 4), drawn(1, 0));
  }
}
