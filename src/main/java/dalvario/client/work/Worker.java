/*
 * Routes mouse input from the map display to the server connection and to the GUI. A plain left
 * click asks the server to move to the clicked tile, a double left click asks it to use an item
 * there, and a plain right click shows a description of the tile on the map and in the chat
 * history. The fields start out null, so init must run before any click arrives. Every method is
 * synchronized on the instance, so clicks never interleave with init or shutDown.
 */
package dalvario.client.work;

import dalvario.client.comm.ClientPlayer;
import dalvario.client.comm.GUIReceiver;
import dalvario.client.comm.ServerConn;
import dalvario.client.display.Display;
import dalvario.client.display.DisplayMouse;
import dalvario.misc.Dbg;
import dalvario.misc.Protocol;

/**
 * Link between player and display where player input is sent to the server
 * and "command line" to the GUI
 * Thread safe.
 */


public class Worker implements DisplayMouse {

  // *********************************************************
  // instance variables
  
  private Display display = null;
  /**
   * Set by init and cleared by shutDown; clickedLeft sends its move and use requests through it.
   */
  private ServerConn conn = null;
  private GUIReceiver gui = null;
  


  // *********************************************************
  // methods
  
  public synchronized void init(ServerConn conn,
                                ClientPlayer p,
                                Display display,
                                GUIReceiver gui) {

    // The fields are assigned before the check below, so a rejected call still leaves them set.
    this.conn = conn;
    this.display = display;
    this.gui = gui;
    
    if (conn == null || display == null) {
      throw new RuntimeException("Worker.init(): can't pass " +
                                 "null as parameter");
    }
  }


  /**
   * Any exception from the connection is logged and swallowed, so a failed request never reaches
   * the display's event handling.
   */
  public synchronized void clickedLeft(int mapx, int mapy, boolean dbl) {
    try {
      if (! dbl) {
        conn.moveToCoord(mapx, mapy);
      } else {
        conn.useItem(mapx, mapy);
      }
    } catch (Exception e) {
      Dbg.dbgln("Worker.clicked: ignored exception");
      e.printStackTrace();
    }
  }

  /**
   * Only a plain right click does anything; a double right click is ignored. The same description
   * string and colour go both to the map overlay and to the chat history.
   */
  public synchronized void clickedRight(int mapx, int mapy, boolean dbl) {
    if (! dbl) {
      String s = display.lookAt(mapx, mapy);
      display.showText(s, mapx, mapy, 0, 0xffff00);

      // also output description into chat history area
      gui.processMsgToPlayer(Protocol.MSG_SERVER, "", s, 0xffff00, null);
      
    }
  }

  /**
   * A click on the overview map acts like a plain left click, so it becomes a move request.
   */
  public synchronized void clickedOverview(int mapx, int mapy) {
    clickedLeft(mapx, mapy, false);
  }
  


  // for now just ignore commands not to be used

  public synchronized void dragged(int x1, int y1, int x2, int y2) {}
  public synchronized void released(int pixx, int pixy, int x1, int y1,
                                    int x2, int y2) {}
  public synchronized void moveDisp(int relx, int rely) {}



  /**
   * Only conn and display are cleared; gui stays set.
   */
  public synchronized void shutDown() {
    Dbg.dbgln("Worker: amnesia...");
    conn = null;
    display = null;
  }

}
