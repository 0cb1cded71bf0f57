package dalvario.client.comm;

/**
 * The sound the server connection can start
 */
public interface AudioI {

  public void play(int id);

  public void setBackgroundActive(boolean b);
}
