package dalvario.misc;

/**
 * Something debug text can be printed to
 */
public interface Printer {

  public void println(String s);

  public void print(String s);
};
