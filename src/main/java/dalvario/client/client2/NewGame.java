/*
 * Builds the game window with components at fixed bounds from Geometry, then logs in through an
 * Engine and shows what arrives in Swing widgets. The constructor lays out the chat, values,
 * inventory and logout button. A replay then connects and logs in at once with no name; otherwise
 * show() connects to CTRL_PORT and opens a non-modal login query whose OK leads through goOn() to
 * login(). login() gets the map display and overview from the Engine only after engine.login,
 * places them, then calls finishInit. A failed connect or login, or a logout, disposes the window
 * and shows Main's start screen again.
 */
package dalvario.client.client2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.DefaultCaret;

import dalvario.client.comm.ClientPlayer;
import dalvario.client.comm.GUIReceiver;
import dalvario.client.comm.PlayerValuesI;
import dalvario.client.display.BeingsNotifyI;
import dalvario.client.display.ClientBeing;
import dalvario.client.display.Display;
import dalvario.client.display.ItemManager;
import dalvario.client.work.Engine;
import dalvario.misc.Dbg;
import dalvario.misc.JCenterDialog;
import dalvario.misc.Protocol;
import dalvario.misc.Tools;

/**
 *  The game window, laid out by the chosen skin: map view, overview, chat
 *  history, the player's values, the inventory and the logout button
 */
class NewGame implements GUIReceiver, PlayerValuesI, BeingsNotifyI {

  /**
   *  The server's ports
   */
  static final int CTRL_PORT=4711, DATA_PORT=4712;

  /**
   * Decides whether login() sends a ClientPlayer built from values; values is only read in that
   * case.
   */
  private boolean newChar;
  private CharValues values;
  private Engine engine;
  private JFrame frame=new JFrame(Protocol.NAME);
  private JTextArea chat=new JTextArea();
  private JLabel valueLabel=new JLabel();
  /**
   * Indexed by the Protocol.VAL_* constants; setValue writes slot which directly.
   */
  private int[] playerValues=new int[5];
  // the names of the monsters in view
  private Vector near=new Vector();
  private ItemManager items=new ItemManager();
  /**
   * Created in show(); goOn() ignores OK unless this dialog exists and is visible.
   */
  private JCenterDialog query;
  private JTextField nameField=new JTextField(12);
  private JPasswordField passField=new JPasswordField(12);
  /**
   * Set only after login() has finished every step; logout() calls engine.logout only when it is
   * true.
   */
  private boolean loggedIn=false;

  //==============================================================================

  /**
   *  A replay starts at once; otherwise show() connects and asks for the password
   */
  NewGame(boolean newChar, CharValues values, boolean replay) {
    this.newChar=newChar;
    this.values=values;
    // Must run before any Geometry.gfr_* rectangle below is read.
    Geometry.init();
    Container c=frame.getContentPane();
    // No layout manager: place() gives every component its bounds, and the preferred size set next
    // sizes the frame.
    c.setLayout(null);
    // The display and overview sit side by side, so their widths add; the chat lies below the
    // display, so those heights add.
    c.setPreferredSize(new Dimension(
      Geometry.gfr_dispR.width+Geometry.gfr_overR.width,
      Geometry.gfr_dispR.height+Geometry.gfr_chatR.height));
    chat.setEditable(false);
    chat.setLineWrap(true);
    // new lines come from the connection's thread: keep the last one in view
    ((DefaultCaret) chat.getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
    place(new JScrollPane(chat), Geometry.gfr_chatR);
    valueLabel.setVerticalAlignment(JLabel.TOP);
    place(valueLabel, Geometry.gfr_valR);
    place(new JScrollPane(items), Geometry.gfr_invR);
    JButton logout=new JButton("Logout");
    logout.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        logout();
      }
    });
    place(logout, Geometry.gfr_btnLogoutR);
    // Closing the window goes through logout(), so the engine is logged out and the start screen
    // returns.
    frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        logout();
      }
    });
    frame.pack();
    Tools.moveToCenter(frame);
    try {
      engine=new Engine(this);
    } catch (InterruptedException e) {
      // Engine's constructor can throw InterruptedException; it is rethrown unchecked so this
      // constructor declares nothing.
      throw new RuntimeException("" + e);
    }
    // A replay skips the login query: it connects with no host, port 0 and the replay flag, and
    // logs in with a null name and password.
    if (replay) {
      frame.show();
      try {
        engine.connect(null, 0, true);
      } catch (Exception e) {
        // The replay was not started, so fail() shows the error and returns to the start screen
        // before login is tried.
        fail(e);
        return;
      }
      login(null, null);
    }
  }

  /**
   * Bounds come from Geometry because the content pane has no layout manager.
   */
  private void place(Component comp, Rectangle r) {
    comp.setBounds(r);
    frame.getContentPane().add(comp);
  }

  //==============================================================================

  /**
   *  Shows the window, connects to the server and asks for name and password
   */
  void show() {
    // The window is shown first; if connecting throws, fail() disposes it again.
    frame.show();
    try {
      engine.connect(Config.inst().getServer(), CTRL_PORT);
    } catch (Exception e) {
      // The message is rebuilt to include the server's name in front of the cause.
      fail(new Exception("Can't connect to " + Config.inst().getServer() + ": " + e.getMessage()));
      return;
    }
    // Non-modal, so show() returns right away and login continues only from goOn().
    query=new JCenterDialog(frame, "Login", false);
    JComponent c=(JComponent) query.getContentPane();
    c.setLayout(new GridLayout(0, 2, 4, 4));
    // Name and password are prefilled from the values Config kept last time.
    nameField.setText(Config.inst().getName());
    passField.setText(Config.inst().getPass());
    c.add(new JLabel("Name:"));
    c.add(nameField);
    c.add(new JLabel("Password:"));
    c.add(passField);
    JButton ok=new JButton("OK");
    ok.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        goOn();
      }
    });
    // An empty panel fills the left cell of the two-column grid, so OK lands in the right column.
    c.add(new JPanel());
    c.add(ok);
    query.getRootPane().setDefaultButton(ok);
    query.pack();
    query.show();
  }

  /**
   *  Logs in with the name and password of the query
   */
  void goOn() {
    // Guards against a second OK or Enter after the query was disposed.
    if (query==null || !query.isVisible()) return;
    query.dispose();
    Config.inst().setName(nameField.getText());
    // The typed values are saved to Config before logging in, even if the login then fails.
    Config.inst().setPass(new String(passField.getPassword()));
    login(nameField.getText(), new String(passField.getPassword()));
  }

  /**
   *  The Engine's steps after connect, in their order
   */
  private void login(String name, String pass) {
    try {
      // Only a new character sends its data from CharValues; an existing one passes null.
      ClientPlayer player=newChar ? new ClientPlayer(name, values.getData()) : null;
      engine.login(this, this, name, pass, DATA_PORT, items, player, items);
      // The display and overview components are fetched only after engine.login has succeeded.
      Display display=(Display) engine.getDisplayComponent();
      // Sizes the display's drawing buffer to the bounds it is placed in.
      display.setBuffSize(Geometry.gfr_dispR.width, Geometry.gfr_dispR.height);
      place(display, Geometry.gfr_dispR);
      place(engine.getOverviewComponent(), Geometry.gfr_overR);
      // Called after both components are in the window.
      engine.finishInit();
      loggedIn=true;
      // Components were added to a window already showing, so it is validated again.
      frame.validate();
      // Gives the map display the keyboard focus.
      display.requestFocus();
    } catch (Exception e) {
      fail(e);
    }
  }

  /**
   *  Says what went wrong and goes back to the start screen
   */
  private void fail(Exception e) {
    Dbg.errln("NewGame: " + e);
    JOptionPane.showMessageDialog(frame, e.getMessage(), Protocol.NAME, JOptionPane.ERROR_MESSAGE);
    // Every failure ends the game window; nothing is retried.
    backToStart();
  }

  private void logout() {
    // Without a finished login there is no session to end, so only the window is closed.
    if (loggedIn) engine.logout();
    loggedIn=false;
    backToStart();
  }

  private void backToStart() {
    frame.dispose();
    // Main.inst() can be null, and then no start screen is shown.
    if (Main.inst()!=null) Main.inst().show();
  }

  //==============================================================================
  // GUIReceiver, PlayerValuesI, BeingsNotifyI

  public void processMsgToPlayer(int type, String sender, String msg, int rgb, String channel) {
    // Channel and sender are prefixed only when present; for example, channel "all", sender "orc"
    // and message "hi" give "[all] orc: hi", while a null channel and empty sender give just "hi".
    String line=(channel!=null ? "[" + channel + "] " : "") +
      (sender!=null && sender.length()>0 ? sender + ": " : "") + msg + "\n";
    // A severe message also opens a warning dialog, queued with invokeLater onto the Swing event
    // thread.
    if (type==Protocol.MSG_SEVERE) {
      final String m=msg;
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          JOptionPane.showMessageDialog(frame, m, Protocol.NAME, JOptionPane.WARNING_MESSAGE);
        }
      });
    }
    chat.append(line);
  }

  public void setValue(int which, int value) {
    // which must lie within 0..4, the array's size.
    playerValues[which]=value;
    showValues();
  }

  /**
   * Synchronized so that value updates and being notifications rebuild the label one at a time.
   */
  private synchronized void showValues() {
    valueLabel.setText("<html>HP " + playerValues[Protocol.VAL_HP] +
      "<br>Mana " + playerValues[Protocol.VAL_MANA] +
      "<br>Capacity " + playerValues[Protocol.VAL_CAP] +
      "<br>Experience " + playerValues[Protocol.VAL_EXP] +
      "<br>Level " + playerValues[Protocol.VAL_LEVEL] +
      (near.isEmpty() ? "" : "<br>Near: " + near.toString().replaceAll("[\\[\\]]", "")) + "</html>");
  }

  public void beingAdded(ClientBeing b) {
    // Only monsters are listed; beingRemoved is called for every being, and removeElement does
    // nothing when the name is absent.
    if (b.isMonster) near.addElement(b.getName());
    showValues();
  }

  public void beingRemoved(ClientBeing b) {
    near.removeElement(b.getName());
    showValues();
  }
}
