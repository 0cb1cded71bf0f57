/*
 * Tests audio at two levels. parse feeds description text straight to AudioParser to check blocks
 * and refusals, while the last test goes through Audio with standard error captured.
 */
package dalvario.client.audio;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Vector;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.SourceDataLine;

import org.junit.Test;

public class AudioTest {

  private static Vector parse(String descr) throws Exception {
    // parse() returns the start symbol, whose value is the vector of blocks.
    return (Vector) new AudioParser(new ByteArrayInputStream(descr.getBytes())).parse().value;
  }

  @Test
  public void descriptionsAreParsedIntoBlocks() throws Exception {
    Vector blocks = parse("# two blocks\n0x1000 { %20 'a.wav' %80 }\n7 { 'b.wav' 'c.wav' %1 }");
    assertEquals(2, blocks.size());
    Block b = null;
    for (int t = 0; t < 2; t++) {
      if (((Block) blocks.elementAt(t)).id == 0x1000) b = (Block) blocks.elementAt(t);
    }
    int silent = 0;
    for (int t = 0; t < 1000; t++) {
      String f = b.getFile();
      if (f == null) silent++;
      else assertEquals("a.wav", f);
    }
    // The bounds 120..280 leave room for chance around an expected 200 silent draws of 1000, where
    // null means no file was chosen.
    assertTrue("silent " + silent, silent > 120 && silent < 280);
  }

  @Test
  public void brokenDescriptionsAreRefused() throws Exception {
    try {
      // The block lacks its closing brace, so the parser cannot recover and reports that.
      parse("0x1000 { 'a.wav' ");
      fail();
    } catch (Exception e) {
      assertEquals("Can't recover from previous error(s)", e.getMessage());
    }
  }

  @Test
  public void backgroundReachesThePlayer() throws Exception {
    PrintStream old = System.err;
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    System.setErr(new PrintStream(err, true));
    try {
      Audio.init(new URL("jar:file:data.zip!/audio/"));
      for (int t = 0; t < 20; t++) Audio.inst().play(AudioIds.BACKGROUND);
    } finally {
      System.setErr(old);
    }
    // the sun.audio stand-in decoded it, then played it or said that there is no audio line
    String out = err.toString();
    // With no source line, only the no-line message passes; with lines, silence passes too.
    boolean lines = AudioSystem.getSourceLineInfo(new Line.Info(SourceDataLine.class)).length > 0;
    assertTrue(out, out.contains("sun.audio: no audio line for 4000 bytes") || lines && out.isEmpty());
  }
}
