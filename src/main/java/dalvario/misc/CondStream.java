package dalvario.misc;

/**
 * Passes text on to another printer while switched on. The system property
 * of its name ("true" or "false") overrides the initial state; descr says
 * what the channel is for.
 */
class CondStream implements Printer {

  private Printer printer;
  private boolean on;

  // ********* output functions


  public void println(String s) {
    if (on) printer.println(s);
  }


  public void print(String s) {
    if (on) printer.print(s);
  }




  // ********* constructor

  CondStream(Printer printer, String name, String descr, boolean on) {
    this.printer = printer;
    String prop = System.getProperty(name);
    this.on = (prop != null) ? prop.equals("true") : on;
  }
};
