package dalvario.client.display;

/**
 * An item lying on the map
 */
public class ClientItemImpl {

  public int runId;
  public CellImage img;
  private String name;

  public ClientItemImpl(int runId, CellImage img, String name) {
    this.runId = runId;
    this.img = img;
    this.name = name;
  }

  /** Its name, or else what its image shows */
  public String getName() {
    return (name != null) ? name : img.lookAt;
  }
}
