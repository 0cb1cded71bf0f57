/*
 * Runs the client Engine against a GameServer started in this JVM on two free ports. start takes
 * the steps in the order the window does: login with the GUI and value callbacks, fetch the
 * display and overview components, then finishInit. The server's updates arrive on other threads,
 * so waitFor polls a Condition instead of checking once, while chat, values and items collect what
 * arrives. A session also leaves a replay file, which an Engine connected with the replay flag
 * plays back with no server.
 */
package dalvario.client.work;

import static org.junit.Assert.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import dalvario.client.audio.Audio;
import dalvario.client.comm.ClientPlayer;
import dalvario.client.comm.GUIReceiver;
import dalvario.client.comm.PlayerValuesI;
import dalvario.client.comm.ServerConnFactory;
import dalvario.client.display.CellImages;
import dalvario.client.display.Display;
import dalvario.client.display.ItemManager;
import dalvario.misc.IniFile;
import dalvario.misc.Protocol;
import dalvario.world.Constants;
import server.GameServer;

public class EngineTest {

  static int ctrlPort, dataPort;
  Vector chat = new Vector();
  /**
   * Indexed by value codes such as Protocol.VAL_HP.
   */
  int[] values = new int[5];
  ItemManager items = new ItemManager();

  GUIReceiver gui = new GUIReceiver() {
    public void processMsgToPlayer(int type, String sender, String msg, int rgb, String channel) {
      chat.addElement(msg);
    }
  };
  PlayerValuesI playerValues = new PlayerValuesI() {
    public void setValue(int which, int value) {
      values[which] = value;
    }
  };

  /**
   * Port 0 lets the system choose an unused port; the socket is closed at once so that GameServer
   * can bind it.
   */
  static int freePort() throws Exception {
    ServerSocket s = new ServerSocket(0);
    int port = s.getLocalPort();
    s.close();
    return port;
  }

  @BeforeClass
  public static void startServer() throws Exception {
    // Audio is turned off and the skin and character definitions are loaded once for the whole
    // class, before any server or Engine starts.
    Audio.disable();
    Hashtable gui = new Hashtable();
    gui.put("GUI", "small");
    CellImages.init(null, new URL("jar:file:data.zip!/graphics/r/"), null, true, gui);
    Constants.init(new IniFile(new URL("jar:file:data.zip!/defs/char.ini")), true);
    ctrlPort = freePort();
    dataPort = freePort();
    new GameServer(ctrlPort, dataPort);
  }

  interface Condition {
    boolean holds();
  }

  static void waitFor(String what, Condition c) throws Exception {
    // At most 100 tries, 100 ms apart, about 10 seconds; the final assert checks again, so a
    // timeout fails with the given description.
    for (int t = 0; t < 100 && !c.holds(); t++) Thread.sleep(100);
    assertTrue(what, c.holds());
  }

  // the Engine's steps, as the game window takes them
  Display start(Engine e, String name, String pass, ClientPlayer newPlayer) throws Exception {
    e.login(gui, playerValues, name, pass, dataPort, items, newPlayer, items);
    Display d = (Display) e.getDisplayComponent();
    e.getOverviewComponent();
    e.finishInit();
    return d;
  }

  static void click(Display d, int mapx, int mapy, int count, int button) {
    int[] p = new int[2];
    d.map2pix(mapx, mapy, p, true);
    d.dispatchEvent(new MouseEvent(d, MouseEvent.MOUSE_CLICKED, 0, button, p[0], p[1], count, false));
  }

  boolean equipped(String name) {
    for (int t = 0; t < items.getModel().getSize(); t++) {
      if (items.getModel().getElementAt(t).equals(name)) return true;
    }
    return false;
  }

  @Test
  public void newCharacterPlaysAndTheReplayShowsTheSame() throws Exception {
    Engine e = new Engine(null);
    e.connect("127.0.0.1", ctrlPort);
    final Display d = start(e, "Ann", "secret", new ClientPlayer("Ann", "5 5 5 5 255"));
    waitFor("map and position", new Condition() {
      public boolean holds() {
        // The player starts at 6,6, and getOffX must be 6 - 8 = -2, so the view offset is the
        // position minus 8; after walking to 8,6 it becomes 0 and -2.
        return d.getOffX() == 6 - 8 && d.lookAt(8, 6).equals("You see a golden key.");
      }
    });
    assertEquals(30, values[Protocol.VAL_HP]);
    assertTrue(equipped("a wooden stick"));

    click(d, 8, 6, 1, InputEvent.BUTTON1_MASK);
    waitFor("walked to 8,6", new Condition() {
      public boolean holds() {
        return d.getOffX() == 0 && d.getOffY() == 6 - 8;
      }
    });
    // A single and then a double click on 8,6 must lead to the server's take-key reply and the key
    // in the equipment list.
    click(d, 8, 6, 1, InputEvent.BUTTON1_MASK);
    click(d, 8, 6, 2, InputEvent.BUTTON1_MASK);
    waitFor("key taken", new Condition() {
      public boolean holds() {
        return equipped("a golden key") && chat.contains("You take the golden key.");
      }
    });
    assertEquals("You see Ann.", d.lookAt(8, 6));
    // A right click on the grass cell next to the key cell must bring the look text into chat.
    click(d, 9, 6, 1, InputEvent.BUTTON3_MASK);
    waitFor("look at", new Condition() {
      public boolean holds() {
        return chat.contains("You see grass.");
      }
    });
    // After logout the Engine refuses further steps with a RuntimeException.
    e.logout();
    try {
      e.getDisplayComponent();
      fail();
    } catch (RuntimeException ex) {
      assertTrue(ex.getMessage().contains("already logged out"));
    }

    // the replay reaches the same state, with no server
    items = new ItemManager();
    Engine r = new Engine(null);
    r.connect(null, 0, true);
    final Display rd = start(r, null, null, null);
    waitFor("replayed", new Condition() {
      public boolean holds() {
        return rd.getOffX() == 0 && equipped("a golden key") && rd.lookAt(8, 6).equals("You see Ann.");
      }
    });
    r.logout();
  }

  @Test
  public void aSevereMessageReplacesTheMap() throws Exception {
    // A hand-written replay in the format that Protocol.sendLine writes: a 10 x 10 map, a severe
    // message and a tick end.
    DataOutputStream out = new DataOutputStream(new FileOutputStream(ServerConnFactory.REPLAY_FILE));
    Protocol.sendLine(out, Protocol.P_INIT_MAP, "field 10 10 " + Protocol.L_BRIGHT);
    Protocol.sendLine(out, Protocol.P_MESSAGE, Protocol.MSG_SEVERE + " 0 5 5 16777215 - - You died.");
    Protocol.sendLine(out, Protocol.P_TICK_END);
    out.close();
    Engine r = new Engine(null);
    r.connect(null, 0, true);
    final Display d = start(r, null, null, null);
    final BufferedImage screen = new BufferedImage(492, 492, BufferedImage.TYPE_INT_RGB);
    // the severe image, 128 x 64 in the middle, left of the text
    waitFor("severe image", new Condition() {
      public boolean holds() {
        d.paint(screen.getGraphics());
        // 246 is the centre of the 492 x 492 screen; the point 60 left and 28 up lies inside the
        // severe image.
        return (screen.getRGB(246 - 60, 246 - 28) & 0xffffff) == 0x780000;
      }
    });
    assertTrue(chat.contains("You died."));
    r.logout();
  }

  // the message a login is refused with
  String refusal(String name, String pass, ClientPlayer newPlayer) throws Exception {
    Engine e = new Engine(null);
    e.connect("127.0.0.1", ctrlPort);
    try {
      // Returns the refusal text; reaching fail means the login was accepted.
      e.login(gui, playerValues, name, pass, dataPort, items, newPlayer, items);
    } catch (Exception ex) {
      return ex.getMessage();
    }
    fail();
    return null;
  }

  @Test
  public void wrongPasswordsNamesAndTalentsAreRefused() throws Exception {
    Engine e = new Engine(null);
    e.connect("127.0.0.1", ctrlPort);
    // Creating Bob with a valid password makes the server know him for the refusals below.
    e.login(gui, playerValues, "Bob", "secret", dataPort, items, new ClientPlayer("Bob", "1 1 1 1 0"), items);
    assertEquals("Wrong password.", refusal("Bob", "wrongpw", null));
    assertEquals("The name Bob is already taken.",
                 refusal("Bob", "secret", new ClientPlayer("Bob", "1 1 1 1 0")));
    assertEquals("There is no character named Nobody.", refusal("Nobody", "secret", null));
    // Lower-case bob fails Protocol.checkName, so the name is refused before any lookup.
    assertEquals("The server refuses the name bob.", refusal("bob", "secret", null));
    // The four talents fail the character checks and are echoed back without the trailing colour
    // value.
    assertEquals("The server refuses these values: 10 10 10 10",
                 refusal("Cid", "secret", new ClientPlayer("Cid", "10 10 10 10 0")));
  }

  @Test
  public void anotherVersionIsRefused() throws Exception {
    // A one-shot fake server that answers the hello with the client's own version followed by 50
    // as the one it wants.
    final ServerSocket old = new ServerSocket(0);
    new Thread() {
      public void run() {
        try {
          Socket s = old.accept();
          DataInputStream in = new DataInputStream(s.getInputStream());
          String v = Protocol.getString(in, Protocol.P_HI_THERE);
          Protocol.sendLine(new DataOutputStream(s.getOutputStream()), Protocol.P_VERSION, v + " 50");
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }.start();
    Engine e = new Engine(null);
    e.connect("127.0.0.1", old.getLocalPort());
    try {
      e.login(gui, playerValues, "Ann", "secret", dataPort, items, null, items);
      fail();
    } catch (Exception ex) {
      assertEquals("This client (version 49) is too old or too new: the server wants version 50.",
                   ex.getMessage());
    }
  }

  @Test
  public void stepsOutOfOrderThrow() throws Exception {
    // Asking for the display before connect and login must fail.
    Engine e = new Engine(null);
    try {
      e.getDisplayComponent();
      fail();
    } catch (RuntimeException ex) {
      assertTrue(ex.getMessage().contains("wrong order"));
    }
  }
}
