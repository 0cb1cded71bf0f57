/*
 * Feeds "12+3;" to the example scanner through System.in, calling init only after the stream is
 * swapped, and checks the symbol codes and Integer values it returns, ending with code 0 once the
 * semicolon has been read.
 */
package java_cup.simple_calc;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import java_cup.runtime.Symbol;

public class ScannerTest {

  @Test
  public void expressionIsTokenized() throws Exception {
    System.setIn(new ByteArrayInputStream("12+3;".getBytes()));
    scanner.init();
    Symbol s = scanner.next_token();
    assertEquals(11, s.sym);
    assertEquals(12, ((Integer) s.value).intValue());
    assertEquals(3, scanner.next_token().sym);
    assertEquals(3, ((Integer) scanner.next_token().value).intValue());
    assertEquals(2, scanner.next_token().sym);
    assertEquals(0, scanner.next_token().sym);
  }
}
