/*
 * Turns the cell definition text into symbols for the parser. next_token skips blanks and
 * comments, then reads one token, looking one character ahead and pushing back the character that
 * ends a word or number. read and unread keep the line count in step, so symbols and error
 * messages carry the right line.
 */
package dalvario.client.display.cellparser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackReader;

import java_cup.runtime.Symbol;

/**
 * Hand-written tokenizer of the cell definitions. '#' starts a comment to the
 * end of the line; numbers are decimal (maybe negative) or 0x hex; strings are in double quotes;
 * words in capitals that are keywords give their own symbols (IF and ENDIF give
 * BEGIN_IF and END_IF). Each symbol's left is its line, counted from 1.
 */
class Scanner {

  /**
   * Parallel to KEYWORD_SYMS: the word at index t gives the symbol at index t, so both arrays must
   * change together.
   */
  private static final String[] KEYWORDS = {
    "MASK", "NOLIGHT", "FILE", "BODY", "INV", "FRAME", "TRANS", "TEMPLATE",
    "DEF", "AREA", "IF", "ENDIF" };
  private static final int[] KEYWORD_SYMS = {
    Symbols.MASK, Symbols.NOLIGHT, Symbols.FILE, Symbols.BODY, Symbols.INV,
    Symbols.FRAME, Symbols.TRANS, Symbols.TEMPLATE, Symbols.DEF, Symbols.AREA,
    Symbols.BEGIN_IF, Symbols.END_IF };

  private PushbackReader in;
  private int line = 1;

  Scanner(InputStream in) {
    this.in = new PushbackReader(new InputStreamReader(in));
  }

  void init() {
  }

  private int read() throws IOException {
    int c = in.read();
    if (c == '\n') line++;
    return c;
  }

  /**
   * End of input can't be pushed back, so it is dropped, and the next read gives -1 again.
   */
  private void unread(int c) throws IOException {
    if (c == '\n') line--;
    if (c != -1) in.unread(c);
  }

  private Symbol symbol(int sym, Object value) {
    return new Symbol(sym, line, line, value);
  }

  public Symbol next_token() throws IOException {
    int c = read();
    // && binds tighter than ||, so the loop runs on '#' or on whitespace; a comment is read
    // through its newline.
    while (c == '#' || Character.isWhitespace((char) c) && c != -1) {
      if (c == '#') {
        while (c != '\n' && c != -1) c = read();
      }
      c = read();
    }
    switch (c) {
      case -1: return symbol(Symbols.EOF, null);
      case ',': return symbol(Symbols.COMMA, null);
      case ':': return symbol(Symbols.COLON, null);
      case '/': return symbol(Symbols.SLASH, null);
      case '{': return symbol(Symbols.OBRACE, null);
      case '}': return symbol(Symbols.CBRACE, null);
      case '=': return symbol(Symbols.EQUALS, null);
      case '"':
        StringBuffer s = new StringBuffer();
        // A string must end on its own line, and it has no escapes.
        for (c = read(); c != '"'; c = read()) {
          if (c == -1 || c == '\n') throw error("Unterminated string");
          s.append((char) c);
        }
        return symbol(Symbols.STRING, s.toString());
    }
    StringBuffer b = new StringBuffer();
    if (c == '-') {
      b.append('-');
      c = read();
    }
    // Letters, digits and '_' all join one token, so '12ab' is read whole and then refused as a
    // bad number.
    while (c == '_' || Character.isLetterOrDigit((char) c)) {
      b.append((char) c);
      c = read();
    }
    unread(c);
    // For example '(' gives "Illegal character '('", and a lone '-' is refused the same way.
    if (b.length() == 0 || b.toString().equals("-")) throw error("Illegal character '" + (char) c + "'");
    String w = b.toString();
    if (w.charAt(0) == '-' || Character.isDigit(w.charAt(0))) {
      try {
        if (w.startsWith("0x")) {
          // Hex is parsed as a long and cut to int, so 0xFFFFFFFF gives -1; '-0x10' is not taken
          // as hex and fails as decimal.
          return symbol(Symbols.NUMBER, new Integer((int) Long.parseLong(w.substring(2), 16)));
        }
        return symbol(Symbols.NUMBER, Integer.valueOf(w));
      } catch (NumberFormatException e) {
        throw error("Bad number '" + w + "'");
      }
    }
    for (int t = 0; t < KEYWORDS.length; t++) {
      if (KEYWORDS[t].equals(w)) return symbol(KEYWORD_SYMS[t], w);
    }
    return symbol(Symbols.WORD, w);
  }

  /**
   * Returns rather than throws, so callers write throw error(...) and the path visibly ends.
   */
  private RuntimeException error(String msg) {
    return new RuntimeException(msg + " in line " + line);
  }
}
