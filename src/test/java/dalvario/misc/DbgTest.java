/*
 * Captures what Dbg writes to standard error and checks each channel. infoln, warnln and errln add
 * their prefixes and dbgln prints nothing here. progr writes without a line end, so p and q run
 * into the raw line that follows, and XXX gets its own prefix.
 */
package dalvario.misc;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class DbgTest {

  private static ByteArrayOutputStream err = new ByteArrayOutputStream();

  // Dbg takes System.err when it is loaded, so it is swapped before that
  @BeforeClass
  public static void catchErr() {
    System.setErr(new PrintStream(err, true));
  }

  @Test
  public void channelsPrefixTheirLines() {
    Dbg.infoln("a");
    Dbg.warnln("b");
    Dbg.errln("c");
    Dbg.dbgln("hidden");
    Dbg.progr("p");
    Dbg.progr("q");
    Dbg.rawln("r");
    Dbg.XXX("x");
    String nl = System.lineSeparator();
    assertEquals("INF: a" + nl + "WRN: b" + nl + "ERR: c" + nl + "pqr" + nl + "XXX: x" + nl,
                 err.toString());
  }
}
