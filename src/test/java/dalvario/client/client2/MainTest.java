package dalvario.client.client2;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import dalvario.misc.DOMUtil;
import dalvario.misc.IniFile;

public class MainTest {

  @Test
  public void unknownOptionsPrintTheUsage() throws Exception {
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
      System.getProperty("java.class.path"), Main.class.getName(), "--what").redirectErrorStream(true).start();
    InputStream in = p.getInputStream();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (int b = in.read(); b >= 0; b = in.read()) out.write(b);
    assertEquals(0, p.waitFor());
    assertTrue(out.toString(), out.toString().contains("--noaudio  Don't initialize audio sysem"));
  }

  @Test
  public void everySkinHasItsGeometry() throws Exception {
    Config.init(new IniFile(new URL("jar:file:client2.zip!/client/config.ini")));
    assertEquals("localhost", Config.inst().getServer());
    NodeList skins = DOMUtil.parse(new URL("jar:file:client2.zip!/client/skins.xml"))
      .getElementsByTagName("skin");
    assertEquals(2, skins.getLength());
    for (int i = 0; i < skins.getLength(); i++) {
      Config.inst().setGUI(((Element) skins.item(i)).getAttribute("id"));
      Geometry.init();
      assertTrue(Geometry.gfr_dispR.width > 0 && Geometry.gfr_chatR.y == Geometry.gfr_dispR.height);
      assertEquals(32, Geometry.inv_locSlot[11].width);
      assertNotNull(Geometry.ski_weapon);
    }
    // kept in settings.ini for the next start
    assertEquals("large", new IniFile(new URL("file:settings.ini")).getString("config", "gui", null));
  }
}
