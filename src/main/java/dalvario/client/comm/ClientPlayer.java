package dalvario.client.comm;

/**
 * The player's character: its name and data (talents and colour)
 */
public class ClientPlayer {

  public String name;
  public String data;

  public ClientPlayer(String name, String data) {
    this.name = name;
    this.data = data;
  }
}
