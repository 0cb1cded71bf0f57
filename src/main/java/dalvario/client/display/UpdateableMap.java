/*
 * Changes the server makes to a shown map: beings appearing, moving, leaving or changing looks,
 * items and light sources added or removed, and the light levels that result. LoadedMap implements
 * it, finding beings by runId in the Beings passed in and ignoring runIds it does not know, except
 * in newBeing.
 */
package dalvario.client.display;

import java.io.DataInputStream;

import dalvario.world.MaskData;

/**
 * The changes the server makes to a map
 */
public interface UpdateableMap {

  public void shutDown();

  public void newBeing(Display display, Beings beings, DataInputStream dis) throws Exception;

  public void removeBeing(Beings beings, int runId);

  /**
   * LoadedMap does not use the orientation.
   */
  public void setOtherPosition(Beings beings, int runId, int x, int y, int z, int orientation);

  public void addBeingEffect(Beings beings, int runId, int frontImgId, int backImgId);

  public void setLightRange(Beings beings, int runId, int newRange);

  public void setMaskData(Beings beings, int runId, MaskData data);

  public void setBeingTextColor(Beings beings, int runId, int rgb);

  public void addItem(int x, int y, ClientItemImpl item) throws Exception;

  public void removeItem(int x, int y, int runId);

  public void addLightSource(LightSource l);

  public void removeLightSource(LightSource l);

  /** What light sources and beings add to the base light, [y][x] */
  public int[][] getLightLevels();
}
