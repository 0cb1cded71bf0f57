package dalvario.client.display;

import java.awt.Color;
import java.awt.Rectangle;

import dalvario.world.MaskData;

/**
 * A player or monster in view
 */
public class ClientBeing {

  /** The being the player has chosen, or null */
  public static ClientBeing currentTarget = null;

  public int runId;
  public boolean isMonster;
  int x, y, z;
  int lightRange = 0;
  private CellImage img;
  private String name;
  private Color textColor;
  private MaskData mask = null;
  CellImage front = null, back = null;

  ClientBeing(int runId, int x, int y, int z, boolean isMonster,
              CellImage img, String name, Color textColor) {
    this.runId = runId;
    this.x = x;
    this.y = y;
    this.z = z;
    this.isMonster = isMonster;
    this.img = img;
    this.name = name;
    this.textColor = textColor;
  }

  public static void setCurrentTarget(ClientBeing b) {
    currentTarget = b;
  }

  public int getX() {
    return x;
  }

  public int getY() {
    return y;
  }

  public int getZ() {
    return z;
  }

  public String getName() {
    return name;
  }

  public Color getTextColor() {
    return textColor;
  }

  void setTextColor(Color c) {
    textColor = c;
  }

  void setMaskData(MaskData m) {
    mask = m;
  }

  /** The image it is drawn with: the model of its mask data, if that names one */
  public CellImage getImg() {
    return (mask != null && mask.model != 0) ? CellImages.inst().getImg(mask.model) : img;
  }

  /** The translucent mark on its cell */
  public CellImage getTransCursor() {
    return CellImages.inst().getImg(0x600);
  }

  /** Draws it with its effects on the cell whose middle is at px, py */
  void paint(NGraphics ng, int px, int py, int light, Rectangle clip) {
    if (back != null) back.drawIso(ng, px, py, light, z, 0, false, clip);
    CellImage body = getImg();
    if (mask == null) {
      body.drawIso(ng, px, py, light, z, 0, false, clip);
    } else {
      // the first colour above the image's middle, the second below
      int mid = py - 16 - body.centy - z + body.imgHeight / 2;
      body.drawIso(ng, px, py, light, z, mask.rgb1, false,
                   clip.intersection(new Rectangle(clip.x, clip.y, clip.width, mid - clip.y)));
      body.drawIso(ng, px, py, light, z, mask.rgb2, false,
                   clip.intersection(new Rectangle(clip.x, mid, clip.width, clip.height)));
    }
    if (front != null) front.drawIso(ng, px, py, light, z, 0, false, clip);
  }
}
