package dalvario.client.client2;

import java.awt.Color;
import java.net.URL;

import dalvario.misc.IniFile;

/**
 *  The class storing client configuration in file settings.ini
 */
class Config {
  /**
   *  Stores this object (Config is a pattern Singleton)
   */
  private static Config instance=null;

  /**
   *  File "settings.ini"
   */
  private IniFile ini;

  /**
   *  Initializes <code>Config</code>
   */
  protected static void init(IniFile defaults) {
    // Init may run only once; a second call throws instead of replacing the instance that callers
    // already hold.
    if (instance!=null) throw new RuntimeException("instance!=null");
    instance = new Config(defaults);
  }

  /**
   *  Returns this object (Config is a pattern Singleton)
   */
  protected static Config inst() {
    // Calling inst() before init fails at once instead of handing back null.
    if (instance==null) throw new RuntimeException("instance==null");
    return instance;
  }

  /**
   *  Sets the player name
   */
  protected void setName(String name) {
    ini.set("config", "name", name);
    // Each setter writes the whole file to disk straight away.
    save();
  }

  /**
   *  Sets the player password
   */
  protected void setPass(String pass) {
    ini.set("config", "pass", pass);
    save();
  }

  /**
   *  Sets the server name
   */
  protected void setServer(String server) {
    ini.set("config", "server", server);
    save();
  }

  /**
   *  Sets the font name
   */
  protected void setFont(String font) {
    ini.set("config", "font", font);
    save();
  }

  /**
   *  Sets the graphics speed
   */
  protected void setSpeed(int speed) {
    ini.set("config", "speed", speed);
    save();
  }

  /**
   *  Sets the graphics user interface (skin selecting the screen size)
   */
  protected void setGUI(String gui) {
    ini.set("config", "gui", gui);
    save();
  }

  /**
   *  Sets the color of player in game
   */
  protected void setColor(Color playerColor) {
    ini.set("color", "red", playerColor.getRed());
    ini.set("color", "green", playerColor.getGreen());
    ini.set("color", "blue", playerColor.getBlue());
    save();
  }

  /**
   *  Gets the player name
   */
  protected String getName() {
    return ini.getString("config", "name", null);
  }

  /**
   *  Gets the player pass
   */
  protected String getPass() {
    return ini.getString("config", "pass", null);
  }

  /**
   *  Gets the server name
   */
  protected String getServer() {
    return ini.getString("config", "server", null);
  }

  /**
   *  Gets the font name
   */
  protected String getFont() {
    return ini.getString("config", "font", null);
  }

  /**
   *  Gets the graphics speed
   */
  protected int getSpeed() {
    // A value of -1 means no speed has been stored yet.
    return ini.getInt("config", "speed", -1);
  }

  /**
   *  Gets the graphics user interface (skin selecting the screen size)
   */
  protected String getGUI() {
    return ini.getString("config", "gui", null);
  }

  /**
   *  Gets the color of player in game
   */
  protected Color getColor() {
    // Missing components default to 255, so an unset color comes back as white.
    int r = ini.getInt("color", "red", 255);
    int g = ini.getInt("color", "green", 255);
    int b = ini.getInt("color", "blue", 255);
    return new Color(r, g, b);
  }

  /**
   *  Saves the file "settings.ini"
   */
  private void save() {
    try {
      ini.save("settings.ini");
    } catch (Exception e) {
      // A failed save is only printed; the new value stays in memory.
      e.printStackTrace();
    }
  }

  /**
   *  Private constructor
   */
  private Config(IniFile defaults) {
    try {
      ini = new IniFile(new URL("file:settings.ini"), false);
      // Only the server key is taken from the defaults, and only when settings.ini has none. Other
      // keys fall back to the getters' own defaults.
      if (ini.getString("config", "server", null)==null)
        ini.set("config", "server",
          defaults.getString("config", "server", null));
    } catch (Exception e) {
      e.printStackTrace();
      // The client cannot run without its settings, so any failure here ends the process with
      // status 1.
      System.exit(1);
    }
  }
}
