/*
 * The calls Connection.handle() makes on the map view, one for each text message of the data
 * stream, with arguments taken from that message's tokens in order. newDataArrived() follows once
 * a tick's messages have all been delivered.
 */
package dalvario.client.comm;

import dalvario.client.display.ClientItemImpl;
import dalvario.world.MaskData;

/**
 * What the connection tells the map view
 */
public interface DisplayI {

  public void setPlayerPosition(int x, int y, int z, int orient);

  public void setOtherPosition(int runId, int x, int y, int z, int orientation);

  public void removeBeing(int runId);

  public void addItem(int x, int y, ClientItemImpl item) throws Exception;

  public void removeItem(int x, int y, int runId);

  /**
   * senderName is empty and channel null when the message line held "-".
   */
  public void processMsgToPlayer(int type, String senderName, String msg, int mapx,
                                 int mapy, int runIdSender, int rgb, String channel);

  public void severeMessage(String str);

  public void setWeather(int type);

  public void addAttack(int attacker, int target);

  public void setMoveTarget(int x, int y);

  public void addBeingEffect(int runId, int frontImgId, int backImgId);

  public void setLightRange(int runId, int newRange);

  public void setMaskData(int runId, MaskData data);

  public void setBeingTextColor(int runId, int rgb);

  /** Called at the end of each tick */
  public void newDataArrived();
}
