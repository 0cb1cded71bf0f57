package dalvario.client.display.jni;

import java.io.File;

/**
 * The native renderer (librender.so / render.dll in the working directory).
 * It is used only where the library loads.
 */
public class Native {

  private static Native instance = null;

  private boolean loaded;

  public static synchronized Native inst() {
    if (instance == null) instance = new Native();
    return instance;
  }

  public boolean isNative() {
    return loaded;
  }

  private Native() {
    String lib = (File.separatorChar == '\\') ? "render.dll" : "librender.so";
    try {
      System.load(new File(lib).getAbsolutePath());
      loaded = true;
    } catch (Throwable e) {
      loaded = false;
    }
  }
}
