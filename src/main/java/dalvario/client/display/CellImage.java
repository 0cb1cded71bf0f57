package dalvario.client.display;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;
import java.util.Vector;

/**
 * One image of the cell definitions, with its animation frames, each made
 * for the five light levels (0 darkest .. 4 full light).
 */
public class CellImage {

  // where the tile's 64x32 box starts inside the image
  public int centx, centy;
  // height above the ground ("roof" height for roof images)
  public int height;
  public int imgWidth, imgHeight;
  int id;
  String lookAt;
  private Image[][] frames;  // [frame][light level]
  private Rectangle mask;
  private boolean trans;

  public CellImage(int id, String lookAt, Image sheet, Rectangle area, int centx,
                   int centy, int height, Vector framePoints, Rectangle mask,
                   boolean trans, boolean noLight, boolean darker) {
    this.id = id;
    this.lookAt = lookAt;
    this.centx = centx;
    this.centy = centy;
    this.height = height;
    this.imgWidth = area.width;
    this.imgHeight = area.height;
    this.mask = mask;
    this.trans = trans;
    frames = new Image[1 + framePoints.size()][5];
    for (int f = 0; f < frames.length; f++) {
      Point p = (f == 0) ? area.getLocation() : (Point) framePoints.elementAt(f - 1);
      BufferedImage img = new BufferedImage(area.width, area.height, BufferedImage.TYPE_INT_ARGB);
      Graphics g = img.getGraphics();
      g.drawImage(sheet, -p.x, -p.y, null);
      g.dispose();
      for (int l = 0; l < 5; l++) {
        if (l == 4 || noLight || !darker) {
          frames[f][l] = img;
        } else {
          // 0.4 .. 0.85 of the full light, alpha kept
          float s = 0.4f + 0.15f * l;
          frames[f][l] = new RescaleOp(new float[] {s, s, s, 1f}, new float[4], null)
            .filter(img, null);
        }
      }
    }
  }

  private Image image(int light) {
    return frames[CellImages.inst().frame % frames.length][light];
  }

  /** The image at full light */
  public Image createImg() {
    return frames[0][4];
  }

  /** Draws the image at full light in the middle of the rectangle */
  public void drawCentered(Graphics g, int x, int y, int w, int h) {
    g.drawImage(createImg(), x + (w - imgWidth) / 2, y + (h - imgHeight) / 2, null);
  }

  /**
   * Draws the image on the map cell whose middle is at pixel x, y, raised by z;
   * maskRgb (if not 0) tints the MASK area; trans (or TRANS) draws it translucent.
   */
  public void drawIso(NGraphics ng, int x, int y, int light, int z, int maskRgb,
                      boolean trans, Rectangle clip) {
    int px = x - 32 - centx, py = y - 16 - centy - z;
    if (clip != null && !clip.intersects(px, py, imgWidth, imgHeight)) return;
    Graphics2D g = (Graphics2D) ng.graphics.create();
    if (clip != null) g.clip(clip);
    if (trans || this.trans) {
      g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
    }
    g.drawImage(image(light), px, py, null);
    if (maskRgb != 0 && mask != null) {
      g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));
      g.setColor(new Color(maskRgb));
      g.fillRect(px + mask.x, py + mask.y, mask.width, mask.height);
    }
    g.dispose();
    ng.cntJava++;
  }

  /** Whether the image changes with CellImages.nextFrame() */
  boolean isAnimated() {
    return frames.length > 1;
  }
}
