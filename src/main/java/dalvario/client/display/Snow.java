/*
 * White snow: each flake is a three-pixel dot with a fall speed of 3; 100 and L_SNOW_DIFF go to
 * Weather.
 */
package dalvario.client.display;

import java.awt.Color;
import java.awt.Graphics;

import dalvario.misc.Protocol;

public class Snow extends Weather {

  public Snow(int width, int height) {
    super(width, height, 100, Protocol.L_SNOW_DIFF);
  }

  protected Color color() {
    return Color.white;
  }

  protected int fallSpeed() {
    return 3;
  }

  protected void drawDrop(Graphics g, int x, int y) {
    g.fillOval(x, y, 3, 3);
  }
}
