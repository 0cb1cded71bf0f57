/*
 * Stand-in for the game server, which is not part of this client: a plain
 * server for trying the client out. It listens on 127.0.0.1 only, keeps its
 * characters in memory while it runs, and gives every player its own small
 * world made in code: grass, a pond, a house with walls and a roof, a key to
 * take and a ghoul that wanders and attacks when near, until the player dies.
 *
 *   java -cp client2.zip server.GameServer
 *
 * New characters are checked against data/defs/char.ini (read from data.zip
 * in the working directory) through world.Constants.
 */
package server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;

import dalvario.misc.IniFile;
import dalvario.misc.Protocol;
import dalvario.world.Constants;

public class GameServer {

  public static final int CTRL_PORT = 4711, DATA_PORT = 4712;
  static final int TICK = 250;  // ms
  static final int W = 24, H = 24, VIEW = 7;
  static final int GRASS = 0x100, FLOOR = 0x101, WATER = 0x102, WALL = 0x200, ROOF = 0x300;
  static final int KEY = 0x400, PLAYER_IMG = 0x500, MONSTER_IMG = 0x501;
  static final int SPARKLE = 0x700, GLOW = 0x701;
  static final int PLAYER = 1, MONSTER = 2, KEY_ID = 100;
  static final int BLOCKED = Protocol.CFL_NOPLAYERS | Protocol.CFL_NOMONSTERS | Protocol.CFL_NOOBJECTS;

  // name -> String[] { password, data }
  private Hashtable characters = new Hashtable();
  // data connections not yet paired: their port on the client -> Socket
  private Hashtable dataSockets = new Hashtable();
  private ServerSocket ctrlServer, dataServer;

  public GameServer(int ctrlPort, int dataPort) throws IOException {
    InetAddress local = InetAddress.getByName("127.0.0.1");
    ctrlServer = new ServerSocket(ctrlPort, 10, local);
    dataServer = new ServerSocket(dataPort, 10, local);
    thread(new Runnable() {
      public void run() {
        try {
          while (true) {
            Socket s = dataServer.accept();
            synchronized (dataSockets) {
              dataSockets.put(new Integer(s.getPort()), s);
              dataSockets.notifyAll();
            }
          }
        } catch (IOException e) {
          // closed
        }
      }
    });
    thread(new Runnable() {
      public void run() {
        try {
          while (true) {
            final Socket s = ctrlServer.accept();
            thread(new Runnable() {
              public void run() {
                new Session().serve(s);
              }
            });
          }
        } catch (IOException e) {
          // closed
        }
      }
    });
  }

  public void close() throws IOException {
    ctrlServer.close();
    dataServer.close();
  }

  static void thread(Runnable r) {
    Thread t = new Thread(r);
    t.setDaemon(true);
    t.start();
  }

  public static void main(String[] args) throws Exception {
    Constants.init(new IniFile(new URL("jar:file:data.zip!/defs/char.ini")), true);
    new GameServer(CTRL_PORT, DATA_PORT);
    System.err.println("GameServer: control port " + CTRL_PORT + ", data port " + DATA_PORT + " on 127.0.0.1");
    Thread.sleep(Long.MAX_VALUE);
  }

  /** One player's connection and world */
  class Session {
    DataInputStream in;
    DataOutputStream out, data;
    Socket dataSocket;
    String name;
    int[][] flags = new int[W][H];
    int[][][] imgs = new int[W][H][];
    int px = 6, py = 6, tx = -1, ty = -1, mx = 10, my = 10;
    int hp = 30, skip = 0, tick = 0, weather = Protocol.W_NONE, lightRange = 2;
    boolean keyTaken = false, monsterSeen = false, closed = false;
    Random random = new Random();

    void serve(Socket s) {
      try {
        in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
        if (login()) play();
      } catch (Exception e) {
        if (!closed) System.err.println("GameServer: " + name + ": " + e);
      }
      closed = true;
      try {
        s.close();
        if (dataSocket != null) dataSocket.close();
      } catch (IOException e) {
      }
    }

    String get(byte code) throws IOException {
      return Protocol.getString(in, code);
    }

    boolean login() throws Exception {
      String version = get(Protocol.P_HI_THERE);
      if (!version.equals("" + Protocol.VERSION)) {
        Protocol.sendLine(out, Protocol.P_VERSION, version + " " + Protocol.VERSION);
        return false;
      }
      Protocol.sendLine(out, Protocol.P_HI_THERE_TOO);
      name = get(Protocol.P_I_M);
      if (Protocol.checkName(name) != null) {
        Protocol.sendLine(out, Protocol.P_WRONG_NAME);
        return false;
      }
      String[] ch = (String[]) characters.get(name);
      Protocol.sendLine(out, (ch != null) ? Protocol.P_I_ALREADY_KNOW_YOU : Protocol.P_WE_DONT_KNOW_US_YET);
      byte code = Protocol.getCode(in);
      if (ch == null && code == Protocol.P_MY_DATA_IS) {
        // <name> <chari> <talents...> <rgb>
        StringTokenizer st = new StringTokenizer(in.readLine());
        if (!st.nextToken().equals(name) || Integer.parseInt(st.nextToken()) != Constants.version) {
          Protocol.sendLine(out, Protocol.P_WRONG_NAME);
          return false;
        }
        int[] talents = new int[st.countTokens() - 1];
        String talentText = "";
        for (int t = 0; t < talents.length; t++) {
          talents[t] = Integer.parseInt(st.nextToken());
          talentText += " " + talents[t];
        }
        String rgb = st.nextToken();
        if (Constants.checkTalents(talents) != null) {
          Protocol.sendLine(out, Protocol.P_WRONG_ATTRIBUTES, talentText.trim());
          return false;
        }
        ch = new String[] { null, talentText.trim() + " " + rgb };
        Protocol.sendLine(out, Protocol.P_OK);
        code = Protocol.getCode(in);
      }
      if (ch == null || code != Protocol.P_HERE_IS_THE_PW) return false;
      String pass = in.readLine();
      if (ch[0] == null && Protocol.checkPasswd(pass) == null) {
        ch[0] = pass;
        characters.put(name, ch);
      }
      if (!pass.equals(ch[0])) {
        Protocol.sendLine(out, Protocol.P_NO);
        return false;
      }
      Protocol.sendLine(out, Protocol.P_OK);
      Protocol.sendLine(out, Protocol.P_THIS_IS_YOUR_DATA, name + " " + ch[1]);
      Integer port = new Integer(get(Protocol.P_CONNECT_DATA_PORT));
      synchronized (dataSockets) {
        long until = System.currentTimeMillis() + 5000;
        while (!dataSockets.containsKey(port) && System.currentTimeMillis() < until) {
          dataSockets.wait(500);
        }
        dataSocket = (Socket) dataSockets.remove(port);
      }
      if (dataSocket == null) return false;
      data = new DataOutputStream(new BufferedOutputStream(dataSocket.getOutputStream()));
      Protocol.sendLine(out, Protocol.P_OK);
      return true;
    }

    void play() throws Exception {
      makeWorld();
      String[] ch = (String[]) characters.get(name);
      int rgb = Integer.parseInt(ch[1].substring(ch[1].lastIndexOf(' ') + 1));
      synchronized (this) {
        send(Protocol.P_INIT_MAP, "house " + W + " " + H + " " + Protocol.L_CLOUDED);
        sendMap();
        sendBeing(PLAYER, px, py, false, PLAYER_IMG, name);
        send(Protocol.P_MOVED_TO, px + " " + py + " 0 " + Protocol.O_SOUTH);
        send(Protocol.P_SET_MASK_COLORS, PLAYER + " " + PLAYER_IMG + " " + rgb + " " + 0x404080);
        send(Protocol.P_SET_TEXT_COLOR, PLAYER + " " + 0xffffc0);
        send(Protocol.P_LIGHTRANGE_CHANGED, PLAYER + " " + lightRange);
        send(Protocol.P_ADD_ITEM, "8 6 " + KEY_ID + " " + KEY + " a golden key");
        sendValues();
        send(Protocol.P_EQUIPMENT, "101 0 a wooden stick");
        message(Protocol.MSG_SERVER, "Welcome to the realm, " + name + "!");
        send(Protocol.P_AU_BACKGROUND, "1");
        seeMonster();
        send(Protocol.P_TICK_END, null);
      }
      thread(new Runnable() {
        public void run() {
          try {
            while (!closed) {
              Thread.sleep(TICK);
              tick();
            }
          } catch (Exception e) {
            closed = true;
          }
        }
      });
      while (true) {
        byte code = Protocol.getCode(in);
        if (code == Protocol.P_CLOSE || code == Protocol.P_SOCKET_CLOSED) break;
        StringTokenizer st = new StringTokenizer(in.readLine());
        int x = Integer.parseInt(st.nextToken());
        synchronized (this) {
          if (code == Protocol.P_SKIP) {
            skip = x;
          } else if (code == Protocol.P_MOVE_TO_COORD) {
            tx = x;
            ty = Integer.parseInt(st.nextToken());
            send(Protocol.P_MOVE_TARGET, tx + " " + ty);
          } else if (code == Protocol.P_USE_ITEM_AT) {
            useItem(x, Integer.parseInt(st.nextToken()));
          }
        }
      }
      closed = true;
    }

    void makeWorld() {
      for (int x = 0; x < W; x++) {
        for (int y = 0; y < H; y++) {
          boolean house = x >= 14 && x <= 19 && y >= 4 && y <= 9;
          boolean wall = house && (x == 14 || x == 19 || y == 4 || y == 9) && !(x == 16 && y == 9);
          boolean pond = (x - 5) * (x - 5) + (y - 17) * (y - 17) <= 5;
          flags[x][y] = (wall || pond) ? BLOCKED : house ? Protocol.CFL_ROOF : 0;
          imgs[x][y] = wall ? new int[] {GRASS, WALL} : house ? new int[] {FLOOR, ROOF}
            : pond ? new int[] {WATER} : new int[] {GRASS};
        }
      }
    }

    synchronized void tick() throws IOException {
      if (hp == 0) return;  // the player died: the world stands still
      tick++;
      if (tx >= 0 && (tx != px || ty != py)) {
        int nx = px + Integer.signum(tx - px), ny = py + Integer.signum(ty - py);
        if (free(nx, ny)) {
          px = nx;
          py = ny;
          send(Protocol.P_OTHER_MOVED_TO, PLAYER + " " + px + " " + py + " 0 " + Protocol.O_SOUTH);
          send(Protocol.P_MOVED_TO, px + " " + py + " 0 " + Protocol.O_SOUTH);
        } else {
          tx = -1;
        }
      }
      if (tick % 2 == 0) {
        int nx = mx + random.nextInt(3) - 1, ny = my + random.nextInt(3) - 1;
        if (free(nx, ny) && (nx != px || ny != py)) {
          mx = nx;
          my = ny;
          if (monsterSeen) send(Protocol.P_OTHER_MOVED_TO, MONSTER + " " + mx + " " + my + " 0 " + Protocol.O_SOUTH);
        }
      }
      seeMonster();
      if (monsterSeen && tick % 4 == 0 && Math.abs(mx - px) <= 2 && Math.abs(my - py) <= 2) {
        send(Protocol.P_ATTACK, MONSTER + " " + PLAYER);
        hp--;
        sendValues();
        if (hp == 0) {
          message(Protocol.MSG_SEVERE, "You died.");
          send(Protocol.P_TICK_END, null);
          return;
        }
      }
      if (tick % 40 == 0) {
        weather = (weather + 1) % 3;
        send(Protocol.P_WEATHER_CHANGED, "" + weather);
      }
      if (tick % (skip + 1) == 0) send(Protocol.P_TICK_END, null);
    }

    // the ghoul comes into view and leaves it
    void seeMonster() throws IOException {
      boolean seen = Math.abs(mx - px) <= VIEW && Math.abs(my - py) <= VIEW;
      if (seen && !monsterSeen) {
        sendBeing(MONSTER, mx, my, true, MONSTER_IMG, "Ghoul");
        send(Protocol.P_BEING_EFFECT, MONSTER + " " + SPARKLE + " " + GLOW);
      } else if (!seen && monsterSeen) {
        send(Protocol.P_REMOVED_BEING, "" + MONSTER);
      }
      monsterSeen = seen;
    }

    boolean free(int x, int y) {
      return x >= 0 && y >= 0 && x < W && y < H && (flags[x][y] & Protocol.CFL_NOPLAYERS) == 0;
    }

    void useItem(int x, int y) throws IOException {
      if (!keyTaken && x == 8 && y == 6) {
        keyTaken = true;
        send(Protocol.P_REMOVE_ITEM, "8 6 " + KEY_ID);
        send(Protocol.P_EQUIPMENT, KEY_ID + " 1 a golden key");
        message(Protocol.MSG_SERVER, "You take the golden key.");
      } else {
        message(Protocol.MSG_SERVER, "There is nothing to use.");
      }
    }

    void message(int type, String text) throws IOException {
      send(Protocol.P_MESSAGE, type + " 0 " + px + " " + py + " " + 0xffffff + " - - " + text);
    }

    void sendValues() throws IOException {
      send(Protocol.P_CHARACTER_VALUES, hp + " 20 100 " + (30 - hp) * 10 + " 1");
    }

    void sendMap() throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream d = new DataOutputStream(bytes);
      d.writeInt(0);
      d.writeInt(0);
      d.writeInt(W);
      d.writeInt(H);
      for (int y = 0; y < H; y++) {
        for (int x = 0; x < W; x++) {
          d.writeInt(flags[x][y]);
          d.writeInt(imgs[x][y].length);
          for (int t = 0; t < imgs[x][y].length; t++) d.writeInt(imgs[x][y][t]);
        }
      }
      sendBinary(Protocol.P_MAP_PIECE, bytes.toByteArray());
    }

    void sendBeing(int runId, int x, int y, boolean monster, int img, String name) throws IOException {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream d = new DataOutputStream(bytes);
      int[] ints = { runId, x, y, 0, Protocol.O_SOUTH, monster ? 1 : 0, img };
      for (int t = 0; t < ints.length; t++) d.writeInt(ints[t]);
      d.writeUTF(name);
      d.writeInt(monster ? 0xff8080 : 0xffffff);
      sendBinary(Protocol.P_NEW_BEING, bytes.toByteArray());
    }

    void send(byte code, String param) throws IOException {
      if (param == null) Protocol.sendLine(data, code);
      else Protocol.sendLine(data, code, param);
    }

    void sendBinary(byte code, byte[] b) throws IOException {
      Protocol.sendLine(data, code, false);
      data.writeInt(b.length);
      data.write(b);
      data.flush();
    }
  }
}
