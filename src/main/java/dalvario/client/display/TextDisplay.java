package dalvario.client.display;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.StringTokenizer;

/**
 * Draws texts (several lines apart by \n) on a box of a background colour
 */
public abstract class TextDisplay {

  /** Where x, y is: */
  public static final int LEFT_BASELINE = 0, LEFT_TOP = 1, CENTER = 2, CENTER_BOTTOM = 3;

  /** Left end of the baseline at x, y, one pixel of border */
  public static void drawString(Graphics g, String s, int x, int y, Color fg, Color bg) {
    drawString(g, s, x, y, fg, bg, 1, LEFT_BASELINE);
  }

  /** <code>border</code> pixels of background around the text, placed by <code>anchor</code> */
  public static void drawString(Graphics g, String s, int x, int y, Color fg, Color bg,
                                int border, int anchor) {
    drawStringClip(g, s, x, y, Integer.MIN_VALUE / 4, Integer.MIN_VALUE / 4,
                   Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2, fg, bg, border, anchor);
  }

  /**
   * Like drawString, but moved to lie within the rectangle cx, cy, cw, ch where it can.
   * Returns the box it filled.
   */
  public static Rectangle drawStringClip(Graphics g, String s, int x, int y, int cx, int cy,
                                    int cw, int ch, Color fg, Color bg, int border, int anchor) {
    FontMetrics fm = g.getFontMetrics();
    StringTokenizer st = new StringTokenizer(s, "\n");
    String[] lines = new String[st.countTokens()];
    int w = 0;
    for (int t = 0; t < lines.length; t++) {
      lines[t] = st.nextToken();
      w = Math.max(w, fm.stringWidth(lines[t]));
    }
    int h = fm.getHeight() * lines.length;
    int left = (anchor == CENTER || anchor == CENTER_BOTTOM) ? x - w / 2 : x;
    int top = (anchor == LEFT_BASELINE) ? y - fm.getAscent()
      : (anchor == CENTER) ? y - h / 2 : (anchor == CENTER_BOTTOM) ? y - h : y;
    left = Math.max(cx + border, Math.min(left, cx + cw - w - border));
    top = Math.max(cy + border, Math.min(top, cy + ch - h - border));
    Rectangle box = new Rectangle(left - border, top - border, w + 2 * border, h + 2 * border);
    g.setColor(bg);
    g.fillRect(box.x, box.y, box.width, box.height);
    g.setColor(fg);
    for (int t = 0; t < lines.length; t++) {
      g.drawString(lines[t], left, top + fm.getAscent() + t * fm.getHeight());
    }
    return box;
  }
}
