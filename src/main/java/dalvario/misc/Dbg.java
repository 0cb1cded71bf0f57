/*
 * Gives static one-line methods for each message kind, and each method forwards its text to its
 * own Printer. All printers write to System.err. They are built once in the static initializer,
 * each wrapped in a CondStream with a short key, a description and a flag. The Object overloads
 * convert their argument with toString and then call the String version.
 */
package dalvario.misc;

/**
 * Classes for printing debug messages
 *
 */

public abstract class Dbg {
  
  // ***** Static variables ***********************************************
  
  private static Printer    info, warn, err, dbg, progr;
  /**
   * Set up in the static block like the others, but it prints with no prefix.
   */
  private static Printer    raw;
  /**
   * Shares its name with the XXX methods below; uses the "XXX" prefix.
   */
  private static Printer    XXX;
  
  
  
  // ***** Methods: info, warn, err, debug ********************************
  
  // *****   infoln(), warnln(), errln(), dbgln() *****
  
  /**
   * Prints an information message
   */
  public static void infoln(String msg) {
    // Output goes through a CondStream wrapped around a PrefixStream with the "INF" prefix.
    info.println(msg);
  }
  
  public static void warnln(String msg) {
    warn.println(msg);
  }
  
  public static void errln(String msg) {
    err.println(msg);
  }
  
  public static void dbgln(String msg) {
    dbg.println(msg);
  }
  
  
  /**
   * A null obj throws NullPointerException from toString before anything is printed.
   */
  public static void infoln(Object obj) {
    infoln(obj.toString());
  }
  
  public static void warnln(Object obj) {
    warnln(obj.toString());
  }
  
  public static void errln(Object obj) {
    errln(obj.toString());
  }
  
  public static void dbgln(Object obj) {
    dbgln(obj.toString());
  }
  

  // *****   progr() *****

  // like println() but no \n
  public static void progr(String msg) {
    // Writes through a RawStream, so no prefix and no line break are added; repeated calls build
    // up a single line.
    progr.print(msg);
  }
  
  public static void progr(Object obj) {
    progr(obj.toString());
  }
  


  
  // *****   rawln() *****
  
  // like println() but without prefix
  public static void rawln(String msg) {
    raw.println(msg);
  }
 
  public static void rawln(Object obj) {
    rawln(obj.toString());
  }

  
  
  // *****   XXX() *****
  
  public static void XXX(String msg) {
    XXX.println(msg);
  }
 
  public static void XXX(Object obj) {
    XXX(obj.toString());
  }

  
  
  // ***** Initialization *************************************************
  static {
    // The static block runs when the class is first loaded, so every printer exists before any
    // method can use it.
    info = new CondStream(new PrefixStream(System.err, "INF", true),
                          "info", "information", true);

    warn = new CondStream(new PrefixStream(System.err, "WRN", true),
                          "warn", "warning", true);

    err = new CondStream(new PrefixStream(System.err, "ERR", true),
                         "err", "error", true);

    // The debug stream is the only one built with false as its last argument; all the others are
    // built with true.
    dbg = new CondStream(new PrefixStream(System.err, "DBG", true),
                         "dbg", "debug", false);

    progr = new CondStream(new RawStream(System.err, true),
                           "progr", "progress", true);

    raw = new CondStream(new RawStream(System.err, true),
                         "raw", "raw output", true);

    XXX = new CondStream(new PrefixStream(System.err, "XXX", true),
                         "xxx", "invalid", true);
  }
  
};
