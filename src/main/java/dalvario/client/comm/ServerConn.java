package dalvario.client.comm;

import java.io.IOException;

/**
 * A connection to the game server
 */
public interface ServerConn {

  /**
   * Logs in; with <code>player</code> set, a character of that name is made
   * first if the server does not know it. Returns the player's data.
   */
  public ClientPlayer login(String name, String passwd, ClientPlayer player,
                            MapInitI mapInit, GUIReceiver gui, DisplayI display,
                            PlayerValuesI values, ItemManagerI inventory,
                            DisplayDataI data, String host, int dataPort) throws Exception;

  /** Starts reading the data connection */
  public void activateData() throws Exception;

  public void moveToCoord(int x, int y) throws IOException;

  public void useItem(int x, int y) throws IOException;

  /** The server sends P_TICK_END every skip+1 ticks */
  public void setSkip(int skip) throws IOException;

  public int getSkip();

  public void shutDown();
}
