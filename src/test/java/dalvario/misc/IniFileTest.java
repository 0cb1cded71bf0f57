/*
 * Round-trips an IniFile through disk. A file made on a missing path with false as the second
 * argument starts empty and answers with defaults, setting null removes a key, and ints come back
 * as ints. The one-argument constructor throws FileNotFoundException for a missing file.
 */
package dalvario.misc;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Test;

public class IniFileTest {

  @Test
  public void valuesAreKeptAcrossSaveAndReload() throws Exception {
    File f = File.createTempFile("ini", ".ini");
    f.delete();
    IniFile ini = new IniFile(f.toURI().toURL(), false);
    assertEquals("def", ini.getString("config", "name", "def"));
    ini.set("config", "name", "Ann");
    ini.set("config", "gone", "x");
    ini.set("config", "gone", null);
    ini.set("color", "red", 12);
    ini.save(f.getPath());

    IniFile again = new IniFile(f.toURI().toURL());
    assertEquals("Ann", again.getString("config", "name", null));
    assertNull(again.getString("config", "gone", null));
    assertEquals(12, again.getInt("color", "red", 255));
    assertEquals(255, again.getInt("color", "blue", 255));
    f.delete();
    try {
      new IniFile(f.toURI().toURL());
      fail();
    } catch (FileNotFoundException e) {
    }
  }
}
