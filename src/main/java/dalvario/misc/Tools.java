package dalvario.misc;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Small helpers
 */
public abstract class Tools {

  /** Moves a window to the middle of the screen */
  public static void moveToCenter(Component c) {
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension size = c.getSize();
    c.setLocation((screen.width - size.width) / 2,
                  (screen.height - size.height) / 2);
  }

  /**
   * Returns the name of the static field of <code>cl</code> that starts with
   * <code>prefix</code> and holds <code>value</code>, or the number if none does.
   */
  public static String symbolName(byte value, Class cl, String prefix) {
    Field[] fields = cl.getFields();
    for (int t = 0; t < fields.length; t++) {
      Field f = fields[t];
      try {
        if (Modifier.isStatic(f.getModifiers()) && f.getName().startsWith(prefix)
            && f.getType() == Byte.TYPE && f.getByte(null) == value) {
          return f.getName();
        }
      } catch (IllegalAccessException e) {
        throw new RuntimeException("" + e);
      }
    }
    return "" + value;
  }
};
