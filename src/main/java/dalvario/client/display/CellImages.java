package dalvario.client.display;

import java.awt.Component;
import java.awt.Image;
import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import dalvario.client.display.cellparser.CellParser;
import dalvario.client.display.images.ImageProvider;
import dalvario.misc.Dbg;
import dalvario.misc.IntHashtable;

/**
 * All cell images, read from the definitions file "cells.txt" of a folder
 */
public class CellImages {

  private static CellImages instance = null;

  private URL base;
  private IntHashtable images = new IntHashtable();
  // the animation frame now shown
  int frame = 0;

  /**
   * Reads base/cells.txt. <code>values</code> holds what its IF blocks test
   * (key GUI: the skin); with <code>darker</code>, lower light levels are
   * drawn darker. <code>progress</code> is not used and may be null.
   */
  public static void init(Component comp, URL base, Object progress, boolean darker,
                          Hashtable values) throws Exception {
    instance = new CellImages();
    instance.base = base;
    Dbg.infoln("Reading cell images...");
    URL url = new URL(base, "cells.txt");
    InputStream is = url.openStream();
    try {
      new CellParser(comp, is, darker, values).parse();
    } catch (Exception e) {
      throw new Exception(url + ": " + e.getMessage(), e);
    } finally {
      is.close();
    }
  }

  public static CellImages inst() {
    if (instance == null) throw new RuntimeException("CellImages.init() has not been called.");
    return instance;
  }

  public CellImage getImg(int id) {
    CellImage img = (CellImage) images.get(id);
    if (img == null) throw new RuntimeException("No cell image 0x" + Integer.toHexString(id));
    return img;
  }

  /** Advances every FRAME animation */
  public void nextFrame() {
    frame++;
  }

  /** Used by the definitions parser */
  public Image getSheet(String file) throws Exception {
    return ImageProvider.load(new URL(base, file));
  }

  public void add(CellImage img) {
    images.put(img.id, img);
  }
}
