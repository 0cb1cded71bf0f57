package dalvario.client.display;

/**
 * What the player does with the mouse and the keys on the map, in map coordinates
 */
public interface DisplayMouse {

  public void clickedLeft(int mapx, int mapy, boolean dbl);

  public void clickedRight(int mapx, int mapy, boolean dbl);

  public void clickedOverview(int mapx, int mapy);

  public void dragged(int x1, int y1, int x2, int y2);

  public void released(int pixx, int pixy, int x1, int y1, int x2, int y2);

  public void moveDisp(int relx, int rely);
}
