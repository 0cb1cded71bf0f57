/*
 * Adds a fixed tag to each full line before writing it to a PrintStream, and can flush after each
 * write.
 */
package dalvario.misc;

import java.io.PrintStream;

/**
 * Stream with prefix at the beginning
 */
class PrefixStream implements Printer {

  private PrintStream stream;
  private String prefix;
  private boolean autoFlush;

  // ********* output functions


  public void println(String s) {
    // For example, prefix "DBG" and text "hello" print as "DBG: hello".
    stream.println(prefix + ": " + s);
    if (autoFlush) stream.flush();
  }


  /**
   * Partial output is written without the prefix.
   */
  public void print(String s) {
    stream.print(s);
    if (autoFlush) stream.flush();
  }




  // ********* constructor
  
  PrefixStream(PrintStream stream, String prefix, boolean autoFlush) {
    this.stream = stream;
    this.prefix = prefix;
    this.autoFlush = autoFlush;
  }
};
