/*
 * Speaks the client side of the game protocol. login() runs a fixed handshake over the control
 * socket, then opens a data socket whose bytes Tee copies into REPLAY_FILE. activateData() starts
 * a thread in run(), which reads one code at a time and dispatches it through handle() to the
 * listeners stored by login(). Commands go over the control connection through the synchronized
 * send(). A replay instance has no sockets: login() only stores the listeners, commands are
 * dropped, and run() reads recorded data with a pause per tick. login() must run before
 * activateData(), because handle() uses the listeners it sets.
 */
package dalvario.client.comm;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.StringTokenizer;

import dalvario.client.audio.Audio;
import dalvario.client.display.CellImages;
import dalvario.client.display.ClientItemImpl;
import dalvario.misc.Dbg;
import dalvario.misc.Protocol;
import dalvario.misc.ProtocolException;
import dalvario.world.Constants;
import dalvario.world.MaskData;

/**
 * A connection to the game server: the control connection for login and
 * commands, the data connection for what the server sends. A replay reads
 * the data from replay.dat instead, and its commands go nowhere.
 */
class Connection implements ServerConn, Runnable {

  // pause at each tick end of a replay, ms
  private static final int REPLAY_TICK = 250;

  /**
   * Both stay null in a replay; close() skips null sockets.
   */
  private Socket ctrl = null, dataSocket = null;
  private DataInputStream in = null;  // control
  private DataOutputStream out = null;  // control
  /**
   * Set by login() for a real connection, or by the replay constructor.
   */
  private DataInputStream dataIn;
  private boolean fake;
  /**
   * Written by shutDown() and read by the data thread's loop, hence volatile.
   */
  private volatile boolean closed = false;
  /**
   * Kept here so getSkip() answers even in a replay, where nothing is sent.
   */
  private int skip = 0;

  private MapInitI mapInit;
  private GUIReceiver gui;
  private DisplayI display;
  private PlayerValuesI values;
  private ItemManagerI inventory;
  private DisplayDataI displayData;

  Connection(Socket ctrl) throws IOException {
    this.ctrl = ctrl;
    in = new DataInputStream(new BufferedInputStream(ctrl.getInputStream()));
    out = new DataOutputStream(new BufferedOutputStream(ctrl.getOutputStream()));
  }

  /**
   * A replay has no control streams; in and out stay null, so each send path checks fake first.
   */
  Connection(InputStream replayData) {
    fake = true;
    dataIn = new DataInputStream(new BufferedInputStream(replayData));
  }

  public ClientPlayer login(String name, String passwd, ClientPlayer player,
                            MapInitI mapInit, GUIReceiver gui, DisplayI display,
                            PlayerValuesI values, ItemManagerI inventory,
                            DisplayDataI data, String host, int dataPort) throws Exception {
    // Listeners are stored before the replay return, because run() needs them in both modes.
    this.mapInit = mapInit;
    this.gui = gui;
    this.display = display;
    this.values = values;
    this.inventory = inventory;
    this.displayData = data;
    if (fake) return player;

    // Handshake order: greeting with version, name, optional character data, password, own data,
    // data port. Each step waits for the server's code before the next.
    Protocol.sendLine(out, Protocol.P_HI_THERE, "" + Protocol.VERSION);
    byte b = Protocol.getCode(in);
    if (b == Protocol.P_VERSION) {
      // A version reply carries two tokens: the client's version as the server saw it, then the
      // version the server wants.
      StringTokenizer st = new StringTokenizer(in.readLine());
      throw new Exception("This client (version " + st.nextToken() +
                          ") is too old or too new: the server wants version " + st.nextToken() + ".");
    }
    expect(b, Protocol.P_HI_THERE_TOO);

    Protocol.sendLine(out, Protocol.P_I_M, name);
    b = Protocol.getCode(in);
    if (b == Protocol.P_WRONG_NAME) throw new Exception("The server refuses the name " + name + ".");
    // An unknown name can only be created from character data; a known name with character data
    // given means the name is taken.
    if (b == Protocol.P_WE_DONT_KNOW_US_YET) {
      if (player == null) throw new Exception("There is no character named " + name + ".");
      // Sends the name, Constants.version and the CharValues string, for example "hero <version> 3
      // 4 5 16711680".
      Protocol.sendLine(out, Protocol.P_MY_DATA_IS, name + " " + Constants.version + " " + player.data);
      b = Protocol.getCode(in);
      if (b == Protocol.P_WRONG_ATTRIBUTES) {
        throw new Exception("The server refuses these values: " + in.readLine());
      }
      if (b == Protocol.P_WRONG_NAME) {
        throw new Exception("The server refuses the character " + name + ".");
      }
      expect(b, Protocol.P_OK);
    } else {
      expect(b, Protocol.P_I_ALREADY_KNOW_YOU);
      if (player != null) throw new Exception("The name " + name + " is already taken.");
    }

    Protocol.sendLine(out, Protocol.P_HERE_IS_THE_PW, passwd);
    b = Protocol.getCode(in);
    // P_NO means the password was refused; any code other than P_OK is a protocol error.
    if (b == Protocol.P_NO) throw new Exception("Wrong password.");
    expect(b, Protocol.P_OK);
    String s = Protocol.getString(in, Protocol.P_THIS_IS_YOUR_DATA);
    int space = s.indexOf(' ');
    // Splits at the first space: "hero 3 4 5 255" gives name "hero" and data "3 4 5 255". A reply
    // without a space makes substring throw, ending login with that exception.
    player = new ClientPlayer(s.substring(0, space), s.substring(space + 1));

    // The client opens the data socket itself, and everything read from it is also written to
    // REPLAY_FILE, replacing the previous recording.
    dataSocket = new Socket(host, dataPort);
    dataIn = new DataInputStream(new Tee(new BufferedInputStream(dataSocket.getInputStream()),
      new BufferedOutputStream(new FileOutputStream(ServerConnFactory.REPLAY_FILE))));
    // The data socket's local port is sent over the control connection, and login waits for the
    // OK.
    Protocol.sendLine(out, Protocol.P_CONNECT_DATA_PORT, "" + dataSocket.getLocalPort());
    expect(Protocol.getCode(in), Protocol.P_OK);
    return player;
  }

  private static void expect(byte got, byte wanted) throws ProtocolException {
    if (got != wanted) {
      throw new ProtocolException("Expected '" + Protocol.toStr(wanted) + "', got '" +
                                  Protocol.toStr(got) + "'");
    }
  }

  public void activateData() throws Exception {
    // Reading runs on its own thread named ServerData, so the caller returns at once.
    new Thread(this, "ServerData").start();
  }

  public void moveToCoord(int x, int y) throws IOException {
    send(Protocol.P_MOVE_TO_COORD, x + " " + y);
  }

  public void useItem(int x, int y) throws IOException {
    send(Protocol.P_USE_ITEM_AT, x + " " + y);
  }

  public void setSkip(int skip) throws IOException {
    // The value is stored even when send() drops the command in a replay or after shutdown.
    this.skip = skip;
    send(Protocol.P_SKIP, "" + skip);
  }

  public int getSkip() {
    return skip;
  }

  /**
   * Synchronized so lines from different threads don't mix on out; nothing is sent in a replay or
   * after shutDown.
   */
  private synchronized void send(byte code, String param) throws IOException {
    if (!fake && !closed) Protocol.sendLine(out, code, param);
  }

  public synchronized void shutDown() {
    // Repeated calls do nothing after the first.
    if (closed) return;
    // closed is set before the sockets close, so the data thread's resulting exception is not
    // reported to the player.
    closed = true;
    Audio.inst().setBackgroundActive(false);
    try {
      if (!fake) Protocol.sendLine(out, Protocol.P_CLOSE);
    } catch (IOException e) {
      Dbg.dbgln("Connection: " + e);
    }
    close();
  }

  private void close() {
    try {
      if (ctrl != null) ctrl.close();
      if (dataSocket != null) dataSocket.close();
      // dataIn of a real connection is a Tee, so this also closes the replay file.
      dataIn.close();
    } catch (IOException e) {
      Dbg.dbgln("Connection: " + e);
    }
  }

  // ----- reading the data connection

  public void run() {
    try {
      // The loop ends when shutDown() has run, when handle() returns false, or when reading
      // throws.
      while (!closed && handle(Protocol.getCode(dataIn))) {
      }
    } catch (Exception e) {
      // An error after shutDown() is expected and stays silent; otherwise the chat says the
      // connection or replay ended.
      if (!closed) {
        Dbg.errln("Data connection: " + e);
        gui.processMsgToPlayer(Protocol.MSG_SERVER, "",
          fake ? "The replay has ended." : "The connection was closed.", 0xffffff, null);
      }
    }
    // A replay closes its own file here; a real connection is closed by shutDown().
    if (fake) close();
  }

  /** Handles one message; false when the server closed the connection */
  private boolean handle(byte code) throws Exception {
    // Binary messages come first: a length int followed by that many bytes, with no text line
    // after them.
    switch (code) {
      case Protocol.P_MAP_PIECE:
      case Protocol.P_NEW_BEING:
        // For example, a length of 120 reads exactly 120 bytes, and the handler gets a stream over
        // only those bytes plus their count.
        byte[] bytes = new byte[dataIn.readInt()];
        dataIn.readFully(bytes);
        DataInputStream dis = new DataInputStream(new java.io.ByteArrayInputStream(bytes));
        if (code == Protocol.P_MAP_PIECE) displayData.mapPiece(dis, bytes.length);
        else displayData.newBeing(dis, bytes.length);
        return true;
      case Protocol.P_TICK_END:
        display.newDataArrived();
        // Only a replay sleeps, 250 ms per tick, so recorded ticks don't rush by.
        if (fake) Thread.sleep(REPLAY_TICK);
        return true;
      case Protocol.P_SOCKET_CLOSED:
      case Protocol.P_CLOSE:
        return false;
    }
    // Every other code is followed by one text line of space-separated tokens; the end of the
    // stream ends the loop.
    String line = dataIn.readLine();
    if (line == null) return false;
    StringTokenizer st = new StringTokenizer(line, " ");
    switch (code) {
      case Protocol.P_INIT_MAP:
        // Tokens in order: map name, width, height, base light.
        mapInit.initMap(st.nextToken(), i(st), i(st), i(st));
        break;
      case Protocol.P_MOVED_TO:
        display.setPlayerPosition(i(st), i(st), i(st), i(st));
        break;
      case Protocol.P_OTHER_MOVED_TO:
        display.setOtherPosition(i(st), i(st), i(st), i(st), i(st));
        break;
      case Protocol.P_REMOVED_BEING:
        display.removeBeing(i(st));
        break;
      case Protocol.P_ADD_ITEM:
        // Tokens in order: x, y, run id, image id, then the rest of the line as the item's text.
        int x = i(st), y = i(st), runId = i(st);
        display.addItem(x, y, new ClientItemImpl(runId, CellImages.inst().getImg(i(st)), rest(st)));
        break;
      case Protocol.P_REMOVE_ITEM:
        display.removeItem(i(st), i(st), i(st));
        break;
      case Protocol.P_MESSAGE:
        // Line layout: type, sender run id, map x, map y, rgb, sender name, channel, then the
        // text.
        int type = i(st), sender = i(st), mx = i(st), my = i(st), rgb = i(st);
        String name = st.nextToken(), channel = st.nextToken(), msg = rest(st);
        // "-" in the line stands for no sender name and for no channel.
        if (name.equals("-")) name = "";
        if (channel.equals("-")) channel = null;
        gui.processMsgToPlayer(type, name, msg, rgb, channel);
        display.processMsgToPlayer(type, name, msg, mx, my, sender, rgb, channel);
        // A severe message reaches the display twice: as a normal message and through
        // severeMessage.
        if (type == Protocol.MSG_SEVERE) display.severeMessage(msg);
        break;
      case Protocol.P_WEATHER_CHANGED:
        display.setWeather(i(st));
        break;
      case Protocol.P_ATTACK:
        display.addAttack(i(st), i(st));
        break;
      case Protocol.P_MOVE_TARGET:
        display.setMoveTarget(i(st), i(st));
        break;
      case Protocol.P_BEING_EFFECT:
        display.addBeingEffect(i(st), i(st), i(st));
        break;
      case Protocol.P_LIGHTRANGE_CHANGED:
        display.setLightRange(i(st), i(st));
        break;
      case Protocol.P_SET_MASK_COLORS:
        display.setMaskData(i(st), new MaskData(i(st), i(st), i(st)));
        break;
      case Protocol.P_SET_TEXT_COLOR:
        display.setBeingTextColor(i(st), i(st));
        break;
      case Protocol.P_CHARACTER_VALUES:
        // One token per value, in the order of the VAL_* constants from VAL_HP through VAL_LEVEL.
        for (int v = Protocol.VAL_HP; v <= Protocol.VAL_LEVEL; v++) values.setValue(v, i(st));
        break;
      case Protocol.P_EQUIPMENT:
        int item = i(st);
        // Item, then slot type; rest() gives null when the line ends there, meaning the slot is
        // empty.
        inventory.setEquipment(item, i(st), rest(st));
        break;
      case Protocol.P_AU_BACKGROUND:
        // 0 turns the background sound off, and any other number turns it on.
        Audio.inst().setBackgroundActive(i(st) != 0);
        break;
      default:
        // An unknown code throws; run() catches it and stops reading.
        throw new ProtocolException("Unexpected '" + Protocol.toStr(code) + "' " + line);
    }
    return true;
  }

  private static int i(StringTokenizer st) {
    // A missing token or a non-number throws, which also ends run().
    return Integer.parseInt(st.nextToken());
  }

  // the rest of the line, or null if nothing is left
  private static String rest(StringTokenizer st) {
    // nextToken("") uses no delimiters and returns the remainder, including its leading space,
    // hence trim(). After two i() calls on "5 7 sword of fire", it returns "sword of fire".
    return st.hasMoreTokens() ? st.nextToken("").trim() : null;
  }

  /** Copies what is read to a file */
  private static class Tee extends FilterInputStream {

    private OutputStream copy;

    Tee(InputStream in, OutputStream copy) {
      super(in);
      this.copy = copy;
    }

    public int read() throws IOException {
      int b = super.read();
      // Only bytes actually returned are copied; the end-of-stream value -1 is not written.
      if (b >= 0) copy.write(b);
      return b;
    }

    public int read(byte[] buf, int off, int len) throws IOException {
      int n = super.read(buf, off, len);
      // Copies exactly the n bytes placed in buf, starting at off.
      if (n > 0) copy.write(buf, off, n);
      return n;
    }

    public void close() throws IOException {
      // The copy is closed first, which flushes its buffer into the replay file.
      copy.close();
      super.close();
    }
  }
}
