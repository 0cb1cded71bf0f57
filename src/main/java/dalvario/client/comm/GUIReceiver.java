package dalvario.client.comm;

/**
 * The chat history of the game window
 */
public interface GUIReceiver {

  /** type is one of Protocol.MSG_*; channel is only set for MSG_CHANNEL */
  public void processMsgToPlayer(int type, String sender, String msg, int rgb, String channel);
}
