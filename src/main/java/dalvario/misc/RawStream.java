/*
 * Writes text to a PrintStream unchanged, with no prefix, and can flush after each call.
 */
package dalvario.misc;

import java.io.PrintStream;

/**
 * Stream without prefix
 */
class RawStream implements Printer {

  private PrintStream stream;
  private boolean autoFlush;

  // ********* output functions


  public void println(String s) {
    // Flushing right after each write shows the text at once on a buffered stream.
    stream.println(s);
    if (autoFlush) stream.flush();
  }


  public void print(String s) {
    stream.print(s);
    if (autoFlush) stream.flush();
  }




  // ********* constructor
  
  RawStream(PrintStream stream, boolean autoFlush) {
    this.stream = stream;
    this.autoFlush = autoFlush;
  }
};
