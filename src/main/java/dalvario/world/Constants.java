package dalvario.world;

import dalvario.misc.IniFile;

/**
 * The character-creation values of data/defs/char.ini: the talents with their
 * bounds, the points they may add up to, and the version of these values.
 */
public abstract class Constants {

  /** Sent with a new character, so the server can tell old clients */
  public static int version;
  /** The most the talents may add up to */
  public static int points;
  public static String[] talentNames;
  public static int[] talentMin, talentMax;

  /**
   * Reads the values; with <code>check</code>, values that allow no character
   * at all are refused.
   */
  public static void init(IniFile ini, boolean check) {
    version = ini.getInt("char", "version", 0);
    points = ini.getInt("char", "points", 0);
    int count = ini.getInt("char", "talents", 0);
    talentNames = new String[count];
    talentMin = new int[count];
    talentMax = new int[count];
    int least = 0;
    for (int t = 0; t < count; t++) {
      talentNames[t] = ini.getString("talent" + t, "name", "Talent " + t);
      talentMin[t] = ini.getInt("talent" + t, "min", 0);
      talentMax[t] = ini.getInt("talent" + t, "max", 0);
      least += talentMin[t];
      if (check && talentMin[t] > talentMax[t]) {
        throw new RuntimeException("char.ini: " + talentNames[t] + ": min > max");
      }
    }
    if (check && least > points) {
      throw new RuntimeException("char.ini: the talents' minimums add up to more than " + points);
    }
  }

  /** Returns why the talents can't be, or null if they are within bounds and points */
  public static String checkTalents(int[] values) {
    if (values.length != talentNames.length) return "There must be " + talentNames.length + " talents.";
    int sum = 0;
    for (int t = 0; t < values.length; t++) {
      if (values[t] < talentMin[t] || values[t] > talentMax[t]) {
        return talentNames[t] + " must be " + talentMin[t] + " to " + talentMax[t] + ".";
      }
      sum += values[t];
    }
    return (sum > points) ? "The talents add up to " + sum + ", more than " + points + "." : null;
  }
}
