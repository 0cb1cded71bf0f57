package dalvario.client.display;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * The whole map small: one pixel a received cell, and the rectangle the map
 * view shows. A click moves the player there.
 */
public class Overview extends JPanel {

  private DisplayMouse mouse;
  private BufferedImage map = null;
  private Rectangle rect = new Rectangle();

  public Overview(DisplayMouse mouse) {
    this.mouse = mouse;
    setBackground(Color.black);
    setPreferredSize(new Dimension(150, 150));
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        DisplayMouse m = Overview.this.mouse;
        if (m != null && map != null) {
          m.clickedOverview(e.getX() * map.getWidth() / getWidth(),
                            e.getY() * map.getHeight() / getHeight());
        }
      }
    });
  }

  /** A new map of width x height cells, all of colour <code>unknown</code> (null: black) */
  public synchronized void initMap(int width, int height, Color unknown) {
    map = new BufferedImage(Math.max(1, width), Math.max(1, height), BufferedImage.TYPE_INT_RGB);
    Graphics g = map.getGraphics();
    g.setColor((unknown == null) ? Color.black : unknown);
    g.fillRect(0, 0, width, height);
    repaint();
  }

  public synchronized void setCell(int x, int y, int rgb) {
    map.setRGB(x, y, rgb);
    repaint();
  }

  /** The part the map view shows, in cells */
  public synchronized void setRect(int x, int y, int w, int h) {
    rect = new Rectangle(x, y, w, h);
    repaint();
  }

  public void shutDown() {
    mouse = null;
  }

  protected synchronized void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (map == null) return;
    g.drawImage(map, 0, 0, getWidth(), getHeight(), null);
    double sx = (double) getWidth() / map.getWidth(), sy = (double) getHeight() / map.getHeight();
    g.setColor(Color.yellow);
    g.drawRect((int) (rect.x * sx), (int) (rect.y * sy), (int) (rect.width * sx),
               (int) (rect.height * sy));
  }
}
