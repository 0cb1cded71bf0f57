package dalvario.client.comm;

/**
 * Map set-up, called by the connection (P_INIT_MAP)
 */
public interface MapInitI {

  public void initMap(String mapName, int mapWidth, int mapHeight, int baseLightning);
}
