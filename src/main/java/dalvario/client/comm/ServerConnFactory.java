package dalvario.client.comm;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Makes the connections to the game server
 */
public abstract class ServerConnFactory {

  /** File in the working directory the data of the last real game is copied to */
  public static final String REPLAY_FILE = "replay.dat";

  /** Connects to the control port of the server */
  public static ServerConn createRealConn(String host, int port) throws IOException {
    return new Connection(new Socket(host, port));
  }

  /** A connection that plays replay.dat back and sends nothing */
  public static ServerConn createFakeConn() throws IOException {
    try {
      return new Connection(new FileInputStream(REPLAY_FILE));
    } catch (IOException e) {
      throw new IOException("There is no game to replay (" + REPLAY_FILE +
                            " is missing): play one first.");
    }
  }
}
