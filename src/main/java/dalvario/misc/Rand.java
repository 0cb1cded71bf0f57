package dalvario.misc;

import java.util.Random;

/**
 * One random generator for the whole client
 */
public abstract class Rand {

  private static Random random = new Random();

  /** Returns 0 .. n-1 */
  public static synchronized int nextInt(int n) {
    return random.nextInt(n);
  }
};
