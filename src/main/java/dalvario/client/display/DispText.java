package dalvario.client.display;

import java.awt.Color;

/**
 * A text shown on the map for a while (the display draws every text in one colour)
 */
public class DispText {

  public String s;
  public int mapx, mapy;
  /** When it goes, in System.currentTimeMillis() */
  public long until;

  public DispText(String s, int mapx, int mapy, Color color) {
    this.s = s;
    this.mapx = mapx;
    this.mapy = mapy;
    // longer texts stay longer
    this.until = System.currentTimeMillis() + 3000 + 50 * s.length();
  }
}
