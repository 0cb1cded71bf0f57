/*
 * Reads settings from a URL into a two-level table (section, then key) and writes them back to a
 * file with save. The constructor passes each key line to set, which creates a section on first
 * use; lines before the first header go to a section with an empty name. sections keeps the order
 * in which sections were first seen, and save writes them in that order, while keys within a
 * section come out in Hashtable order.
 */
package dalvario.misc;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Settings in plain text: "[section]" lines, then "key=value" lines;
 * lines starting with '#' or ';' are comments.
 */
public class IniFile {

  // section names in the order they were first seen
  private Vector sections = new Vector();
  // section name -> Hashtable key -> value
  private Hashtable values = new Hashtable();

  /**
   * Here a missing file throws FileNotFoundException.
   */
  public IniFile(URL url) throws IOException {
    this(url, true);
  }

  /** With mustExist false a missing file gives an empty IniFile */
  public IniFile(URL url, boolean mustExist) throws IOException {
    BufferedReader in;
    try {
      in = new BufferedReader(new InputStreamReader(url.openStream()));
    } catch (FileNotFoundException e) {
      // Only FileNotFoundException counts as a missing file; other errors on opening are thrown
      // whatever mustExist says.
      if (mustExist) throw e;
      return;
    }
    String section = "";
    for (String line = in.readLine(); line != null; line = in.readLine()) {
      line = line.trim();
      // Comment markers count only at the start of a trimmed line, so 'a=1 # x' stores '1 # x'.
      if (line.length() == 0 || line.startsWith("#") || line.startsWith(";")) continue;
      if (line.startsWith("[") && line.endsWith("]")) {
        // A repeated header adds to the earlier section instead of starting a new one.
        section = line.substring(1, line.length() - 1).trim();
      } else {
        // Only the first '=' splits the line, so 'url=a=b' sets key url to 'a=b'.
        int eq = line.indexOf('=');
        if (eq < 0) throw new IOException(url + ": '=' expected in: " + line);
        set(section, line.substring(0, eq).trim(), line.substring(eq + 1).trim());
      }
    }
    in.close();
  }

  /** A null value removes the key */
  public synchronized void set(String section, String key, String value) {
    Hashtable sec = (Hashtable) values.get(section);
    // Removing a key from an unknown section still creates the section empty, so save writes its
    // header.
    if (sec == null) {
      sec = new Hashtable();
      values.put(section, sec);
      sections.addElement(section);
    }
    if (value == null) sec.remove(key);
    else sec.put(key, value);
  }

  public void set(String section, String key, int value) {
    set(section, key, "" + value);
  }

  public synchronized String getString(String section, String key, String def) {
    Hashtable sec = (Hashtable) values.get(section);
    String s = (sec == null) ? null : (String) sec.get(key);
    // An empty stored value is returned as it is; only a missing key gives def.
    return (s == null) ? def : s;
  }

  public int getInt(String section, String key, int def) {
    String s = getString(section, key, null);
    if (s == null) return def;
    // hex numbers are written 0x...
    if (s.startsWith("0x")) return Integer.parseInt(s.substring(2), 16);
    // Text that is not a number throws NumberFormatException; for example '0x1F' gives 31, while
    // '-0x1F' fails here.
    return Integer.parseInt(s);
  }

  public synchronized void save(String file) throws IOException {
    PrintWriter out = new PrintWriter(new FileWriter(file));
    for (int t = 0; t < sections.size(); t++) {
      String name = (String) sections.elementAt(t);
      out.println("[" + name + "]");
      Hashtable sec = (Hashtable) values.get(name);
      for (Enumeration e = sec.keys(); e.hasMoreElements();) {
        String key = (String) e.nextElement();
        out.println(key + "=" + sec.get(key));
      }
      out.println();
    }
    out.close();
    // PrintWriter does not throw on write errors, so they are checked after close.
    if (out.checkError()) throw new IOException("Error writing " + file);
  }
};
