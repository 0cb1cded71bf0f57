/*
 * Light blue rain: each drop is a line two pixels left and eight down, with a fall speed of 24;
 * 150 and L_RAIN_DIFF go to Weather.
 */
package dalvario.client.display;

import java.awt.Color;
import java.awt.Graphics;

import dalvario.misc.Protocol;

public class Rain extends Weather {

  public Rain(int width, int height) {
    super(width, height, 150, Protocol.L_RAIN_DIFF);
  }

  protected Color color() {
    return new Color(160, 160, 255);
  }

  protected int fallSpeed() {
    return 24;
  }

  protected void drawDrop(Graphics g, int x, int y) {
    g.drawLine(x, y, x - 2, y + 8);
  }
}
