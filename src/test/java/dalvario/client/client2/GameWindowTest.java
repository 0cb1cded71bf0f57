package dalvario.client.client2;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.FileWriter;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.Test;

import dalvario.client.display.Display;
import dalvario.misc.Protocol;
import server.GameServer;

/**
 * The program as a player uses it, against the stand-in server (needs a display: Xvfb)
 */
public class GameWindowTest {

  interface Find {
    Component in(Container c);
  }

  // the first component of the class (and text, if given) in the showing window with that title
  static Component find(final String title, final Class cl, final String text) throws Exception {
    for (int t = 0; t < 150; t++) {
      Window[] ws = Window.getWindows();
      for (int w = 0; w < ws.length; w++) {
        String wt = (ws[w] instanceof Frame) ? ((Frame) ws[w]).getTitle()
          : (ws[w] instanceof JDialog) ? ((JDialog) ws[w]).getTitle() : null;
        if (ws[w].isShowing() && title.equals(wt)) {
          Component c = find(ws[w], cl, text);
          if (c != null) return c;
        }
      }
      Thread.sleep(100);
    }
    throw new AssertionError("No " + cl.getName() + " '" + text + "' in '" + title + "'");
  }

  static Component find(Container c, Class cl, String text) {
    for (int t = 0; t < c.getComponentCount(); t++) {
      Component k = c.getComponent(t);
      if (cl.isInstance(k) && (text == null || text.equals(k instanceof JLabel ? ((JLabel) k).getText()
                                                           : ((AbstractButton) k).getText()))) {
        return k;
      }
      if (k instanceof Container && (k = find((Container) k, cl, text)) != null) return k;
    }
    return null;
  }

  static void click(String title, String button) throws Exception {
    ((AbstractButton) find(title, AbstractButton.class, button)).doClick();
  }

  // a click on the start screen, on a thread of its own: what it opens may be modal
  static void startScreen(final int y) {
    new Thread() {
      public void run() {
        Component back = Main.inst().getContentPane().getComponent(0);
        back.dispatchEvent(new MouseEvent(back, MouseEvent.MOUSE_CLICKED, 0, 0, 300, y, 1, false));
      }
    }.start();
  }

  static void playAndLogOut() throws Exception {
    Display display = (Display) find(Protocol.NAME, Display.class, null);
    // the small skin's map, from settings.ini
    assertEquals(new Rectangle(0, 0, 448, 352), display.getBounds());
    assertFalse(Main.inst().isVisible());
    click(Protocol.NAME, "Logout");
    for (int t = 0; t < 50 && !Main.inst().isVisible(); t++) Thread.sleep(100);
    assertTrue(Main.inst().isVisible());
  }

  static void talents(int value) throws Exception {
    Container fields = find("New character", JSpinner.class, null).getParent();
    for (int t = 0; t < fields.getComponentCount(); t++) {
      if (fields.getComponent(t) instanceof JSpinner) ((JSpinner) fields.getComponent(t)).setValue(new Integer(value));
    }
  }

  /** Run in a JVM of its own by MainTest: starts the program, chooses 640 x 480, then Exit */
  public static void main(final String[] args) throws Exception {
    new Thread() {
      public void run() {
        Main.main(args);
      }
    }.start();
    click("Options", "640 x 480");
    find(Protocol.NAME, Main.BackImg.class, null);
    startScreen(380);
  }

  @Test(timeout = 120000)
  public void newCharacterContinueAndReplay() throws Exception {
    FileWriter settings = new FileWriter("settings.ini");
    // the skin chosen at an earlier start: -r asks nothing and goes on at once
    settings.write("[config]\nserver=localhost\ngui=small\n");
    settings.close();
    new GameServer(NewGame.CTRL_PORT, NewGame.DATA_PORT);
    new Thread() {
      public void run() {
        Main.main(new String[] {"-r", "--noaudio"});
      }
    }.start();
    // there is no character yet: the refusal is shown, then the start screen
    find(Protocol.NAME, JLabel.class, "The server refuses the name .");
    click(Protocol.NAME, "OK");
    find(Protocol.NAME, Main.BackImg.class, null);
    for (int t = 0; t < 50 && !Main.inst().isVisible(); t++) Thread.sleep(100);

    startScreen(200);  // new game
    ((JTextField) find("New character", JTextField.class, null)).setText("ann");
    ((JPasswordField) find("New character", JPasswordField.class, null)).setText("secret");
    click("New character", "OK");
    find("New character", JLabel.class, "The name must begin with 'A'...'Z'.");
    ((JTextField) find("New character", JTextField.class, null)).setText("Ann");
    talents(10);
    click("New character", "OK");
    find("New character", JLabel.class, "The talents add up to 40, more than 24.");
    talents(5);
    click("New character", "OK");
    click("Login", "OK");
    playAndLogOut();
    assertEquals("Ann", Config.inst().getName());

    startScreen(260);  // continue
    click("Login", "OK");
    playAndLogOut();

    startScreen(320);  // replay
    playAndLogOut();
  }
}
