package dalvario.misc;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.Timer;

/**
 * Passes mouse events on, but holds a single click back for the double-click
 * interval: when a double click follows, the listener sees only the double click.
 */
public class RemoveSingleBeforeDoubleClicks implements MouseListener, ActionListener {

  private MouseListener listener;
  private Timer timer;
  private MouseEvent pending = null;

  public RemoveSingleBeforeDoubleClicks(MouseListener listener) {
    this.listener = listener;
    Object interval = Toolkit.getDefaultToolkit().getDesktopProperty("awt.multiClickInterval");
    timer = new Timer((interval instanceof Integer) ? ((Integer) interval).intValue() : 500, this);
    timer.setRepeats(false);
  }

  public void mouseClicked(MouseEvent e) {
    timer.stop();
    if (e.getClickCount() == 1) {
      pending = e;
      timer.start();
    } else {
      pending = null;
      listener.mouseClicked(e);
    }
  }

  // the double-click interval passed without a second click
  public void actionPerformed(ActionEvent e) {
    MouseEvent m = pending;
    pending = null;
    if (m != null) listener.mouseClicked(m);
  }

  public void mousePressed(MouseEvent e) {
    listener.mousePressed(e);
  }

  public void mouseReleased(MouseEvent e) {
    listener.mouseReleased(e);
  }

  public void mouseEntered(MouseEvent e) {
    listener.mouseEntered(e);
  }

  public void mouseExited(MouseEvent e) {
    listener.mouseExited(e);
  }
};
