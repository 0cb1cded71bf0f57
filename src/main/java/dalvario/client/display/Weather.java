package dalvario.client.display;

import java.awt.Color;
import java.awt.Graphics;

import dalvario.misc.Rand;

/**
 * Rain or snow over the map view: drops that fall a step each time they are drawn
 */
public abstract class Weather {

  protected int width, height;
  protected int[] xs, ys;
  private int lightAdjust;
  private boolean stopping = false;

  protected Weather(int width, int height, int count, int lightAdjust) {
    this.width = width;
    this.height = height;
    this.lightAdjust = lightAdjust;
    xs = new int[count];
    ys = new int[count];
    for (int t = 0; t < count; t++) {
      xs[t] = Rand.nextInt(width);
      ys[t] = Rand.nextInt(height);
    }
  }

  /** Ends the weather: the light is as without it, the next draw draws nothing and returns null */
  public void stop() {
    stopping = true;
  }

  /** Draws one step; returns the weather to keep, null once it has stopped */
  public Weather draw(Graphics g) {
    if (stopping) return null;
    g.setColor(color());
    for (int t = 0; t < xs.length; t++) {
      drawDrop(g, xs[t], ys[t]);
      ys[t] += fallSpeed();
      xs[t] += Rand.nextInt(3) - 1;
      if (ys[t] >= height) {
        ys[t] -= height;
        xs[t] = Rand.nextInt(width);
      }
    }
    return this;
  }

  /** What the weather adds to the light level */
  public int getLightAdjust() {
    return stopping ? 0 : lightAdjust;
  }

  protected abstract Color color();

  protected abstract int fallSpeed();

  protected abstract void drawDrop(Graphics g, int x, int y);
}
