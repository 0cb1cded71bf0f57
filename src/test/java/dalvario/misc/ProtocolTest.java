/*
 * Checks Protocol's static helpers: the name and password rules, flag letters, code names and the
 * line format shared by sendLine, getLine and getString.
 */
package dalvario.misc;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class ProtocolTest {

  @Test
  public void namesAndPasswordsAreChecked() {
    assertNull(Protocol.checkName("Ann"));
    // Of these names only Ann passes; a two-letter name, a lower-case start and a capital after
    // the first letter are each refused.
    assertNotNull(Protocol.checkName("An"));
    assertNotNull(Protocol.checkName("ann"));
    assertNotNull(Protocol.checkName("AnN"));
    assertNull(Protocol.checkPasswd("secret"));
    // Six characters pass while four and nine fail.
    assertNotNull(Protocol.checkPasswd("four"));
    assertNotNull(Protocol.checkPasswd("ninechars"));
  }

  @Test
  public void flagsGoBothWays() {
    // Six letters give 63, the six low bits; flagsToStr writes them in reverse order, and '-'
    // stands for no flags.
    assertEquals(63, Protocol.strToFlags("RIDOMP"));
    assertEquals(0, Protocol.strToFlags("-"));
    assertEquals("PMODIR", Protocol.flagsToStr(63));
    // Bit 64 has no letter and is dropped, leaving the two named flags as PR.
    assertEquals("PR", Protocol.flagsToStr(Protocol.CFL_NOPLAYERS | Protocol.CFL_ROOF | 64));
    assertEquals("-", Protocol.flagsToStr(0));
    try {
      Protocol.strToFlags("X");
      fail();
    } catch (RuntimeException e) {
    }
  }

  @Test
  public void codesAreNamed() {
    assertEquals("P_MOVED_TO", Protocol.toStr(Protocol.P_MOVED_TO));
    assertEquals("P_TICK_END", Protocol.toStr((byte) 32));
    // A code without a name prints as its number.
    assertEquals("11", Protocol.toStr((byte) 11));
  }

  @Test
  public void linesGoThroughAndWrongCodesAreRefused() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(bytes);
    Protocol.sendLine(dos, Protocol.P_I_M, "Ann");
    Protocol.sendLine(dos, Protocol.P_OK);
    DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    assertEquals("Ann", Protocol.getString(dis, Protocol.P_I_M));
    try {
      // getLine checks the code first, so asking for P_NO where P_OK was sent throws and names
      // both codes.
      Protocol.getLine(dis, Protocol.P_NO);
      fail();
    } catch (ProtocolException e) {
      assertEquals("Expected 'P_NO', got 'P_OK'", e.getMessage());
    }
  }
}
