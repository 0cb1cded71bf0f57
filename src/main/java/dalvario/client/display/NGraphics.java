package dalvario.client.display;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * The image buffer the map is drawn into, with its graphics
 */
public class NGraphics {

  public Image image;
  public Graphics graphics;
  // images drawn natively and in Java since the counters were reset
  public int cntNative, cntJava;
  private int width, height;

  /** The native renderer draws into a buffer of the same kind */
  public static NGraphics createNative(int w, int h) {
    return createNNative(w, h, null);
  }

  public static NGraphics createNNative(int w, int h, Component comp) {
    NGraphics g = new NGraphics();
    if (w > 0 && h > 0) {
      g.width = w;
      g.height = h;
      g.image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
      g.graphics = g.image.getGraphics();
    }
    return g;
  }

  public boolean isOk() {
    return graphics != null;
  }

  /** Shifts the content by dx, dy; what is uncovered keeps its old pixels */
  public void move(int dx, int dy) {
    graphics.copyArea(0, 0, width, height, dx, dy);
  }
}
