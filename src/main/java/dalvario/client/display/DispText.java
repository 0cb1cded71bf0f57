package dalvario.client.display;

import java.awt.Color;

/**
 * A text shown on the map for a while
 */
public class DispText {

  public String s;
  public int mapx, mapy;
  public Color color;
  /** When it goes, in System.currentTimeMillis() */
  public long until;

  public DispText(String s, int mapx, int mapy, Color color) {
    this.s = s;
    this.mapx = mapx;
    this.mapy = mapy;
    this.color = color;
    // longer texts stay longer
    this.until = System.currentTimeMillis() + 3000 + 50 * s.length();
  }
}
