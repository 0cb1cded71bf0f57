package dalvario.client.comm;

/**
 * The player's equipment (P_EQUIPMENT)
 */
public interface ItemManagerI {

  /** The slot <code>type</code> holds item <code>item</code>, or nothing when name is null */
  public void setEquipment(int item, int type, String name);
}
