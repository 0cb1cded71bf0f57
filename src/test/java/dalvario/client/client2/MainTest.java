/*
 * Tests client start-up. run starts a main class in a separate JVM with this JVM's java binary and
 * class path, writes its stdout and stderr to a file named after the class, waits up to 60 seconds
 * and requires exit status 0. settings rewrites settings.ini with a [config] section, so each test
 * starts from known options. everySkinHasItsGeometry drives Config and Geometry directly in this
 * JVM. The files are found relative to the working directory.
 */
package dalvario.client.client2;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import dalvario.misc.DOMUtil;
import dalvario.misc.IniFile;

public class MainTest {

  // runs mainClass in a JVM of its own, which must end with status 0; returns what it printed
  static String run(String mainClass, String arg) throws Exception {
    File out = new File(mainClass + ".out");
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
      System.getProperty("java.class.path"), mainClass, arg).redirectErrorStream(true)
      .redirectOutput(out).start();
    // waitFor returns false while the process still runs, so it is killed and a hung client does
    // not outlive the test; fail then throws before exitValue, which would throw for a live
    // process.
    if (!p.waitFor(60, TimeUnit.SECONDS)) {
      p.destroyForcibly();
      fail(mainClass + " " + arg + " did not end");
    }
    String printed = new String(Files.readAllBytes(out.toPath()));
    // The captured output is the assertion message, so a nonzero status shows what the program
    // printed.
    assertEquals(printed, 0, p.exitValue());
    return printed;
  }

  static void settings(String lines) throws Exception {
    FileWriter w = new FileWriter("settings.ini");
    w.write("[config]\n" + lines);
    w.close();
  }

  @Test
  public void unknownOptionsPrintTheUsage() throws Exception {
    String out = run(Main.class.getName(), "--what");
    assertTrue(out, out.contains("--noaudio  Don't initialize audio sysem"));
  }

  @Test
  public void theSkinChosenIsSavedAndExitEndsTheProgram() throws Exception {
    settings("");
    // The empty [config] section has no gui key, so reading small afterwards shows that this run
    // wrote it.
    run(GameWindowTest.class.getName(), "--noaudio");
    assertEquals("small", new IniFile(new URL("file:settings.ini")).getString("config", "gui", null));
  }

  @Test
  public void everySkinHasItsGeometry() throws Exception {
    // no server here: it comes from config.ini
    settings("gui=small\n");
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
