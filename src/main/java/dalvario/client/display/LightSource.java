package dalvario.client.display;

/**
 * A light on the map: it raises the light level of the cells within range
 */
public class LightSource {

  public int x, y, range;

  public LightSource(int x, int y, int range) {
    this.x = x;
    this.y = y;
    this.range = range;
  }
}
