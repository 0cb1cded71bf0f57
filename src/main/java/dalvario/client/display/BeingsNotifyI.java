package dalvario.client.display;

/**
 * Told when beings come into view and leave it
 */
public interface BeingsNotifyI {

  public void beingAdded(ClientBeing b);

  public void beingRemoved(ClientBeing b);
}
