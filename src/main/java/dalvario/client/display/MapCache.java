package dalvario.client.display;

import java.io.DataInputStream;

/**
 * A map filled piece by piece from the server
 */
public interface MapCache extends MapProvider {

  public void init(int width, int height, int baseLightning, Overview overview, String name);

  public void mapPiece(DataInputStream dis, Overview overview) throws Exception;

  /** Called before each redraw with the player's cell */
  public void assertLoadedAroundPlayer(int playerX, int playerY);
}
