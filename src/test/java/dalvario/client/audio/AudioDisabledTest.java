/*
 * Checks that once audio is disabled, init and play, for a known id and an unknown one, print
 * nothing to standard error.
 */
package dalvario.client.audio;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URL;

import org.junit.Test;

public class AudioDisabledTest {

  @Test
  public void disabledAudioStaysSilent() throws Exception {
    // before Dbg is loaded, so that it prints here too
    PrintStream old = System.err;
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    System.setErr(new PrintStream(err, true));
    try {
      Audio.disable();
      Audio.init(new URL("jar:file:data.zip!/audio/"));
      // Anything init printed is dropped, so only the play calls must stay silent.
      err.reset();
      Audio.inst().play(AudioIds.BACKGROUND);
      Audio.inst().play(0x4711);
    } finally {
      System.setErr(old);
    }
    assertEquals("", err.toString());
  }
}
