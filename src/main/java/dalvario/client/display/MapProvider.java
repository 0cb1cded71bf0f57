package dalvario.client.display;

import java.awt.Dimension;

/**
 * A map the display shows
 */
public interface MapProvider {

  /** The part that takes changes, or null */
  public UpdateableMap getUpdateableMap();

  public Dimension getSize();

  /** The cell, or null off the map or where nothing was received */
  public ClientCell getCell(int x, int y);

  public int getBaseLightning();
}
