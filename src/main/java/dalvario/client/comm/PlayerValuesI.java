package dalvario.client.comm;

/**
 * Shows the player's values (P_CHARACTER_VALUES)
 */
public interface PlayerValuesI {

  /** which is one of Protocol.VAL_* */
  public void setValue(int which, int value);
}
