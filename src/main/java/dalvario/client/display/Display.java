/*
 * Renders an isometric tile map into an off-screen buffer, shows it as a Swing panel, and turns
 * mouse and key input into map cell coordinates for a DisplayMouse. Calls from the server
 * connection change the current map, beings, items, lights, texts and weather. redraw then calls
 * drawEverything, which moves the kept image when the view scrolls, collects the changed
 * rectangles, repaints only the cells inside them, and adds overlays, text and debug timing. paint
 * copies the buffer to the screen and draws effects and weather on top. Offsets, player position
 * and buffer size are shared by the input, drawing and update paths, and the code locks this
 * object, the buffer and the map around them.
 */
package dalvario.client.display;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

import dalvario.client.comm.DisplayDataI;
import dalvario.client.comm.DisplayI;
import dalvario.client.comm.MapInitI;
import dalvario.client.comm.ServerConn;
import dalvario.client.display.jni.Native;
import dalvario.misc.Dbg;
import dalvario.misc.Heap;
import dalvario.misc.RemoveSingleBeforeDoubleClicks;
import dalvario.world.MaskData;

public class Display extends JPanel implements MouseListener, MouseMotionListener, KeyListener, MapInitI, DisplayI, DisplayDataI {
    /**
     * Scratch two-element arrays reused so pix2map and map2pix can return x and y without
     * allocating; each holds a result only until the next conversion into the same array.
     */
    private int[] mouseClickedInt = new int[2];
    private int[] mouseDraggedInt = new int[2];
    private int[] mouseReleasedInt = new int[2];
    private final int[] findBoundRectI = new int[2];
    private int[] _drawEverythingPixxy = new int[2];
    /**
     * Reused by drawText to group texts by map Point, and cleared at the start of each call.
     */
    private Hashtable drawTextHash = new Hashtable();
    private int[] drawTextInt = new int[2];
    private int[] drawCellsI = new int[2];

    /**
     * Size of the visible page in map cells; setCenterOffset subtracts half of it (8) to centre a
     * map point, and the overview rectangle uses it.
     */
    private int pageWidth = 17;

    private int pageHeight = 17;

    /**
     * Buffer size in pixels. The halves, prefSizeDim and prefRect are derived from it here, and
     * setBuffSize recomputes them together.
     */
    private int prefWidth = 492;

    private int prefHeight = prefWidth;

    private int prefWidth_2 = prefWidth / 2;

    private int prefHeight_2 = prefHeight / 2;

    private Dimension prefSizeDim = new Dimension(prefWidth, prefHeight);

    private Rectangle prefRect = new Rectangle(0, 0, prefWidth, prefHeight);

    /**
     * Map cell drawn at the top-centre pixel (prefWidth_2, 0) when Z is not adjusted; map2pix
     * subtracts it and pix2map adds it back.
     */
    private int offx = 0;

    private int offy = 0;

    /**
     * Player position in map cells; -1 means no position yet, which _drawCells checks before it
     * looks up the roof. playerZ shifts pixel y in the conversions that adjust for it.
     */
    protected int playerX = -1;

    protected int playerY = -1;

    protected int playerZ = 0;

    /**
     * Maps cached by name, so initMap reuses a map that is already loaded.
     */
    private Hashtable maps = new Hashtable();

    private MapProvider map = null;

    private UpdateableMap updateableMap = null;

    private Buffer buffer;

    private DisplayMouse mouse;

    private boolean control;

    private boolean showGrid;

    private Overview overview;

    private Updater updater;

    public boolean intermediateUpdates;

    private boolean suppress;

    public boolean drawDebugText;

    /**
     * Pixel position of map origin (0,0) at the last drawEverything; the difference from the
     * current position is the scroll distance.
     */
    private int lastZeroX;

    private int lastZeroY;

    /**
     * Rectangles of the buffer that the next drawCells pass repaints; addChangedArea fills it and
     * drawCells empties it after each pass.
     */
    private Vector changedAreas;

    private boolean doDrawText;

    private boolean doShowMessages;

    /**
     * Floating texts keyed by their expiry time, shared by showText and drawText, which both lock
     * on it.
     */
    private Heap textHeap;

    /**
     * A press sets dragging and the release clears it; realDrag becomes true only if a drag event
     * arrives in between, and dragStart holds the map cell of the press.
     */
    private boolean dragging;

    private boolean realDrag;

    private int[] dragStart;

    private ServerConn conn;

    private Vector rays;

    /**
     * Time of the previous drawEverything, shown in the debug line as the frame-to-frame interval.
     */
    private long lastTickTime;

    private Weather weather;

    protected Beings beings;

    /**
     * While this is set, input is ignored and drawEverything draws only this message.
     */
    private String severeMsg;

    /**
     * Lets a map editor install a MapProvider directly, bypassing initMap and the map cache, and
     * move the view by hand.
     */
    public class EditorHelpers {
        /**
         * Resets the offset to 0,0 and gives the overview no initial data (null); a full redraw
         * follows.
         */
        public void init(MapProvider map) {
            Display.this.map = map;
            Display.this.updateableMap = map.getUpdateableMap();
            Dimension d = map.getSize();
            Display.this.overview.initMap(d.width, d.height, null);
            Display.this.overview.setRect(0, 0, pageWidth, pageHeight);
            offx = 0;
            offy = 0;
            redraw(true);
        }

        public void setShowGrid(boolean showGrid) {
            Display.this.showGrid = showGrid;
            redraw(true);
        }

        public Dimension getOffset() {
            return new Dimension(offx, offy);
        }

        /**
         * Shifts the view by a relative number of cells without redrawing, so the caller must call
         * redraw for the buffer to follow.
         */
        public void moveOffset(int relx, int rely) {
            offx += relx;
            offy += rely;
            overview.setRect(offx, offy, pageWidth, pageHeight);
        }

        /**
         * The polygon is in buffer pixels and drawPoly draws it on every frame while it is set;
         * passing null arrays turns it off.
         */
        public void setOverlayPoly(int[] polyX, int[] polyY) {
            Display.this.polyX = polyX;
            Display.this.polyY = polyY;
        }
    }

    private EditorHelpers editorHelpers = null;

    private int[] polyX = null;
    private int[] polyY = null;

    private DisplayEffects effects = new DisplayEffects();

    public boolean displayPlayerNames;

    /**
     * Frame-time auto adjustment. skipEffectives is a ring of 40 recent drawEverything durations,
     * skipEffective is their running sum, skipEffectivePtr is the next slot, and
     * skipEffectiveValid counts the samples added since the last reset.
     */
    public boolean skipAutoAdjust;
    private int skipEffective;
    private int[] skipEffectives;
    private int skipEffectivePtr;
    private int skipEffectiveValid;

    /**
     * Shared body of both constructors. The mouse is required and is checked after the beings are
     * created. The Updater exists only when drawThread is true, and newDataArrived depends on it.
     */
    private void init(DisplayMouse mouse, boolean drawThread, BeingsNotifyI beingsNotify, int intermediateInterval) throws InterruptedException {
        this.buffer = new Buffer();
        this.intermediateUpdates = true;
        this.displayPlayerNames = true;
        this.skipAutoAdjust = true;
        this.skipEffective = 0;
        this.skipEffectives = new int[10 * 4];
        this.skipEffectivePtr = 0;
        this.skipEffectiveValid = 0;
        this.editorHelpers = null;
        this.polyX = null;
        this.polyY = null;
        this.rays = new Vector();
        this.lastTickTime = System.currentTimeMillis();
        this.weather = null;
        this.severeMsg = null;
        this.dragging = false;
        this.realDrag = false;
        this.dragStart = new int[2];
        this.textHeap = new Heap();
        this.doDrawText = true;
        this.doShowMessages = false;
        this.changedAreas = new Vector();
        this.mouse = mouse;
        this.suppress = false;
        this.drawDebugText = true;
        setFont(new Font("Helvetica", Font.BOLD, 14));

        this.beings = new Beings(beingsNotify);
        if (this.mouse == null) {
            throw new RuntimeException("Display(): mouse==null");
        }
        this.overview = new Overview(this.mouse);
        // Clicks reach mouseClicked through the RemoveSingleBeforeDoubleClicks wrapper, while
        // motion and key events come to this panel directly.
        addMouseListener(new RemoveSingleBeforeDoubleClicks(this));
        addMouseMotionListener(this);
        addKeyListener(this);
        if (drawThread) {
            this.updater = new Updater(this, intermediateInterval);
        }
    }

    public Display(DisplayMouse mouse, boolean drawThread, BeingsNotifyI beingsNotify) throws InterruptedException {
        // Turns off Swing double buffering, since the panel shows its own Buffer image; this
        // constructor uses an intermediate interval of 10.
        super(false);
        init(mouse, drawThread, beingsNotify, 10);
    }

    public Display(DisplayMouse mouse, boolean drawThread, BeingsNotifyI beingsNotify, int intermediateInterval) throws InterruptedException {
        super(false);
        init(mouse, drawThread, beingsNotify, intermediateInterval);
    }

    /**
     * Connection used by the skip auto adjustment in drawEverything; it must be set before the
     * 40th frame while skipAutoAdjust is on.
     */
    public void init(ServerConn conn) {
        this.conn = conn;
    }

    /**
     * Drops the references; afterwards paint and redraw return at once because buffer is null.
     */
    public void shutDown() {
        if (this.updateableMap != null) {
            this.updateableMap.shutDown();
        }
        map = null;
        buffer = null;
        mouse = null;
        overview.shutDown();
        overview = null;
        textHeap = null;
        if (this.updater != null) {
            this.updater.shutDown();
        }
        updater = null;
        beings = null;
        editorHelpers = null;
    }

    /**
     * Resizes the off-screen buffer. The changed list is replaced by the whole new area, and a
     * fresh uninitialised Buffer is created, so the next paint builds it at the new size. The page
     * size in cells stays the same.
     */
    public synchronized void setBuffSize(int newW, int newH) {
        prefWidth = newW;
        prefHeight = newH;
        prefWidth_2 = prefWidth / 2;
        prefHeight_2 = prefHeight / 2;
        prefSizeDim = new Dimension(prefWidth, prefHeight);
        prefRect = new Rectangle(0, 0, prefWidth, prefHeight);
        changedAreas.clear();
        this.addChangedArea(prefRect);
        buffer = new Buffer();
    }

    public Component getOverview() {
        return overview;
    }

    public Beings getBeings() {
        return beings;
    }

    public int getOffX() {
        return offx;
    }

    public int getOffY() {
        return offy;
    }

    public Dimension getPreferredSize() {
        return prefSizeDim;
    }

    public Dimension getMinimumSize() {
        return prefSizeDim;
    }

    public boolean isOpaque() {
        return true;
    }

    public void suppressUpdates(boolean suppress) {
        this.suppress = suppress;
    }

    /**
     * Creates the buffer lazily, and its init draws the whole map the first time. If no map is set
     * yet, init leaves the buffer uninitialised and the next paint tries again. Effects and
     * weather are drawn over the copied image, not into the buffer.
     */
    public void paint(Graphics g) {
        if (g == null || buffer == null) {
            return;
        }
        synchronized (buffer) {
            if (!buffer.isInitialized()) {
                buffer.init();
            }
            if (buffer.isInitialized()) {
                long start = System.currentTimeMillis();
                g.drawImage(buffer.getImage(), 0, 0, null);
                effects.draw(this, g);
                if (this.weather != null) {
                    // draw returns the weather to keep for the next frame, so a weather object can
                    // replace or end itself.
                    this.weather = this.weather.draw(g);
                }
                if (this.drawDebugText) {
                    TextDisplay.drawString(g, "paint: " + (System.currentTimeMillis() - start), 4, prefHeight - 4 - 40, Color.white, Color.black);
                }
            }
        }
    }

    public void update(Graphics g) {
        paint(g);
    }

    /**
     * Rebuilds the buffer only when data changed and the buffer is initialised; unless updates are
     * suppressed, a repaint is requested either way.
     */
    public void redraw(boolean dataChanged) {
        if (!this.suppress && buffer != null) {
            synchronized (buffer) {
                if (buffer.isInitialized() && dataChanged) {
                    this.drawEverything();
                }
            }
            repaint();
        }
    }

    /**
     * Needs the Updater, which exists only when the display was built with drawThread true.
     */
    public void newDataArrived() {
        this.updater.updateNow();
    }

    /**
     * Centres the view on the player before the position is stored.
     */
    public void setPlayerPosition(int x, int y, int z, int orient) {
        this.setCenterOffset(x, y);
        playerX = x;
        playerY = y;
        playerZ = z;
    }

    /**
     * Example: with a 17-cell page, centring on 100,50 gives offsets 92,42. If the offset is
     * unchanged the method returns early, so the overview is not touched.
     */
    public void setCenterOffset(int mapx, int mapy) {
        synchronized (this) {
            int noffx = mapx - pageWidth / 2;
            int noffy = mapy - pageHeight / 2;
            if (offx == noffx && offy == noffy) {
                return;
            }
            offx = noffx;
            offy = noffy;
        }
        overview.setRect(offx, offy, pageWidth, pageHeight);
    }

    public void addAttack(int attacker, int target) {
        effects.addAttack(attacker, target);
    }

    public void setMoveTarget(int x, int y) {
        effects.setMoveTarget(x, y);
    }

    /**
     * Being updates are forwarded to the updateable map with the shared beings table, and they are
     * dropped while no map is set.
     */
    public void addBeingEffect(int runId, int frontImgId, int backImgId) {
        if (updateableMap != null) {
            this.updateableMap.addBeingEffect(this.beings, runId, frontImgId, backImgId);
        }
    }

    public void setOtherPosition(int runId, int x, int y, int z, int orientation) {
        if (updateableMap != null) {
            this.updateableMap.setOtherPosition(this.beings, runId, x, y, z, orientation);
        }
    }

    public void setLightRange(int runId, int newRange) {
        if (updateableMap != null) {
            this.updateableMap.setLightRange(this.beings, runId, newRange);
        }
    }

    public void setMaskData(int runId, MaskData data) {
        if (updateableMap != null) {
            this.updateableMap.setMaskData(this.beings, runId, data);
        }
    }

    public void setBeingTextColor(int runId, int rgb) {
        if (updateableMap != null) {
            this.updateableMap.setBeingTextColor(this.beings, runId, rgb);
        }
    }

    /**
     * Marks the cells of the old and the new target dirty, so calculateChangedAreas includes both
     * in the next pass; a map must be set.
     */
    public void setCurrentTarget(ClientBeing b) {
        if (ClientBeing.currentTarget != null) { // Redraw old target cell:
            ClientCell c = this.map.getCell(ClientBeing.currentTarget.getX(), ClientBeing.currentTarget.getY());
            if (c != null) {
                c.setDirty();
            }
        }
        ClientBeing.setCurrentTarget(b);
        if (ClientBeing.currentTarget != null) { // Redraw new target cell:
            ClientCell c = this.map.getCell(ClientBeing.currentTarget.getX(), ClientBeing.currentTarget.getY());
            if (c != null) {
                c.setDirty();
            }
        }
    }

    /**
     * Reuses the cached LoadedMap for this name or creates one, then reinitialises it with the new
     * size and base light. Offsets reset to 0,0, and weather and floating texts are dropped.
     */
    public void initMap(String mapName, int mapWidth, int mapHeight, int baseLightning) {
        synchronized (this) {
            MapCache m = (MapCache) maps.get(mapName);
            if (m == null) {
                m = new LoadedMap(mapName, this.overview);
                maps.put(mapName, m);
            }
            this.map = m;
            this.updateableMap = this.map.getUpdateableMap();
            m.init(mapWidth, mapHeight, baseLightning, this.overview, mapName);
            offx = 0;
            offy = 0;
        }
        overview.setRect(0, 0, pageWidth, pageHeight);
        this.weather = null;
        this.textHeap.clear();
    }

    /**
     * Only MapCache maps accept streamed pieces; with a map set through EditorHelpers this throws.
     */
    public void mapPiece(DataInputStream dis, int size) throws Exception {
        if (map instanceof MapCache) {
            ((MapCache) map).mapPiece(dis, overview);
        } else {
            throw new RuntimeException("Call to this method not expected, since no MapCache is in use!");
        }
    }

    public void newBeing(DataInputStream dis, int size) throws Exception {
        if (updateableMap != null) {
            this.updateableMap.newBeing(this, this.beings, dis);
        }
    }

    public void removeBeing(int runId) {
        if (updateableMap != null) {
            this.updateableMap.removeBeing(this.beings, runId);
        }
    }

    /**
     * Returns null when the cell is outside the loaded map.
     */
    public ClientItemImpl getTopItem(int x, int y) {
        ClientCell cell = this.map.getCell(x, y);
        if (cell == null) {
            return null;
        }
        return cell.getTopItem();
    }

    /**
     * Item and light changes go to the updateable map and are ignored while none is set.
     */
    public void addItem(int x, int y, ClientItemImpl item) throws Exception {
        if (updateableMap != null) {
            this.updateableMap.addItem(x, y, item);
        }
    }

    public void removeItem(int x, int y, int runId) {
        if (updateableMap != null) {
            this.updateableMap.removeItem(x, y, runId);
        }
    }

    public void addLightSource(LightSource l) {
        if (updateableMap != null) {
            this.updateableMap.addLightSource(l);
        }
    }

    public void removeLightSource(LightSource l) {
        if (updateableMap != null) {
            this.updateableMap.removeLightSource(l);
        }
    }

    public EditorHelpers getEditorHelpers() {
        if (this.editorHelpers == null) {
            this.editorHelpers = new EditorHelpers();
        }
        return this.editorHelpers;
    }

    // ----- Implementation of the MouseListener/MouseMotionListener Interfaces: -----
    public void mouseClicked(MouseEvent e) {
        // A left single click maps straight to the grid cell under the pointer. Other clicks first
        // look for a bound rectangle hit, so a click on a drawn image resolves to the cell that
        // image belongs to. Left means the modifiers equal BUTTON1_MASK exactly, so a left click
        // with a modifier key goes to clickedRight.
        if (map == null || this.mouse == null || this.severeMsg != null) {
            return;
        }
        boolean leftButton = e.getModifiers() == InputEvent.BUTTON1_MASK;
        int x = e.getX();
        int y = e.getY();
        BoundRect r = null;
        if (!leftButton || !(e.getClickCount() == 1)) {
            r = this.findBoundRect(x, y, false);
        }
        int mapx, mapy;
        if (r != null) {
            mapx = r.x;
            mapy = r.y;
        } else {
            pix2map(x, y, this.mouseClickedInt, true);
            mapx = this.mouseClickedInt[0];
            mapy = this.mouseClickedInt[1];
        }
        if (leftButton) {
            mouse.clickedLeft(mapx, mapy, e.getClickCount() > 1);
        } else {
            mouse.clickedRight(mapx, mapy, e.getClickCount() > 1);
        }
    }

    /**
     * Reports the drag from the press cell to the cell now under the pointer, trying bound
     * rectangles first. It also marks the drag as real so the release is reported.
     */
    public void mouseDragged(MouseEvent e) {
        if (map == null || this.severeMsg != null) {
            return;
        }
        int x = e.getX();
        int y = e.getY();
        BoundRect r = this.findBoundRect(x, y, false);
        if (r != null) {
            this.mouseDraggedInt[0] = r.x;
            this.mouseDraggedInt[1] = r.y;
        } else {
            pix2map(x, y, mouseDraggedInt, true);
        }
        if (this.mouse != null) {
            this.mouse.dragged(dragStart[0], dragStart[1], mouseDraggedInt[0], mouseDraggedInt[1]);
        }
        realDrag = true;
    }

    /**
     * Takes focus so arrow keys work. A second press while already dragging is ignored, keeping
     * the first press as the drag start.
     */
    public void mousePressed(MouseEvent e) {
        if (map == null || this.severeMsg != null) {
            return;
        }
        this.requestFocus();
        if (dragging) {
            return;
        }
        dragging = true;
        realDrag = false;
        int x = e.getX();
        int y = e.getY();
        BoundRect r = this.findBoundRect(x, y, false);
        if (r != null) {
            dragStart[0] = r.x;
            dragStart[1] = r.y;
        } else {
            pix2map(x, y, dragStart, true);
        }
    }

    /**
     * A release is reported only after at least one drag event, so a plain click does nothing
     * here. The end cell is found from the grid alone, and the raw pixel position is passed as
     * well.
     */
    public void mouseReleased(MouseEvent e) {
        if (map == null || this.severeMsg != null) {
            return;
        }
        if (!dragging) {
            return;
        }
        dragging = false;
        if (!realDrag) {
            return;
        }
        realDrag = false;
        try {
            int x = e.getX();
            int y = e.getY();
            pix2map(x, y, mouseReleasedInt, true);
            mouse.released(x, y, dragStart[0], dragStart[1], mouseReleasedInt[0], mouseReleasedInt[1]);
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Arrow keys move the view by one cell, or by ten while Control is held; the Control state is
     * tracked from its own press and release events.
     */
    public void keyPressed(KeyEvent e) {
        if (map == null || this.severeMsg != null) {
            return;
        }
        int dist = (control ? 10 : 1);
        if (mouse != null) {
            switch (e.getKeyCode()) {
            case KeyEvent.VK_LEFT:
                mouse.moveDisp(-dist, 0);
                break;
            case KeyEvent.VK_RIGHT:
                mouse.moveDisp(dist, 0);
                break;
            case KeyEvent.VK_UP:
                mouse.moveDisp(0, -dist);
                break;
            case KeyEvent.VK_DOWN:
                mouse.moveDisp(0, dist);
                break;
            }
        }
        switch (e.getKeyCode()) {
        case KeyEvent.VK_CONTROL:
            control = true;
            break;
        }
    }

    public void keyReleased(KeyEvent e) {
        switch (e.getKeyCode()) {
        case KeyEvent.VK_CONTROL:
            control = false;
            break;
        }
    }

    public void keyTyped(KeyEvent e) {
    }

    /**
     * Formats by type: 0 prefixes the sender, 1 is passed as is, 2 is upper-cased, 3 is wrapped in
     * asterisks and 5 is prefixed with the channel; any other type throws. Nothing happens unless
     * doShowMessages is on.
     */
    public void processMsgToPlayer(int type, String senderName, String msg, int mapx, int mapy, int runIdSender, int rgb, String channel) {
        if (doShowMessages) {
            switch (type) {
            case 0:
                msg = "Message from " + senderName + ": " + msg;
                break;
            case 1:
                break;
            case 2: // Laut
                msg = msg.toUpperCase();
                break;
            case 3:
                msg = "* " + msg + " *";
                break;
            case 5:
                msg = "[" + channel + "] " + msg;
                break;
            default:
                throw (new RuntimeException("Paranoia"));
            }
            showText(msg, mapx, mapy, runIdSender, rgb);
        }
    }

    public void severeMessage(String str) {
        this.severeMsg = str;
    }

    /**
     * The text is stored with its expiry time as the heap key, and drawText shows it until that
     * time has passed.
     */
    public void showText(String s, int mapx, int mapy, int runId, int rgb) {
        if (!doDrawText) {
            return;
        }
        synchronized (this.textHeap) {
            DispText text = new DispText(s, mapx, mapy, new Color(rgb));
            this.textHeap.insert(text.until, text);
        }
    }

    /**
     * 0 stops the current weather without clearing the field; 1 and 2 create rain or snow sized to
     * the buffer; other values leave the weather as it is.
     */
    public void setWeather(int type) {
        switch (type) {
        case 0:
            if (this.weather != null) {
                this.weather.stop();
            }
            break;
        case 1:
            this.weather = new Rain(prefWidth, prefHeight);
            break;
        case 2:
            this.weather = new Snow(prefWidth, prefHeight);
            break;
        }
        // the weather changes the light of every cell
        this.addChangedArea(prefRect);
    }

    /**
     * Returns a sentence naming the cell's content, or the void sentence when the cell is outside
     * the map.
     */
    public String lookAt(int mapx, int mapy) {
        ClientCell c = map.getCell(mapx, mapy);
        if (c == null) {
            return "You see the void.";
        } else {
            return "You see " + c.getLookAtString() + ".";
        }
    }

    // ----- Utility methods: -----

    public synchronized void pix2map(int pixx, int pixy, int[] mapXY, boolean adjustPlayerZ) {
        // Inverse of map2pix: the pixel is shifted so the top-centre tile's left corner lies at x
        // 0, then floor division finds the diamond's column and row. Example with prefWidth 492
        // and no Z: pixel 278,16 gives pixx 64, mapx floorDiv(96,64)=1 and mapy
        // floorDiv(-32,64)+1=0, so the cell is offx+1, offy. Floor division keeps negative pixel
        // offsets in the right cell.
        if (adjustPlayerZ) {
            pixy += playerZ;
        }
        pixx -= prefWidth_2;
        pixx += 32;
        int mapx = Math.floorDiv(pixx + 2 * pixy, 64);
        int mapy = Math.floorDiv((2 * pixy) - pixx, 64) + 1;
        mapXY[0] = offx + mapx;
        mapXY[1] = offy + mapy;
    }

    /**
     * Isometric projection: each map x step moves 32 pixels right and 16 down, each map y step 32
     * left and 16 down, with prefWidth_2 as the centre. Example: offx+1, offy becomes 278,16 in a
     * 492-pixel-wide buffer. When adjusted, playerZ lifts everything up.
     */
    public synchronized void map2pix(int mapx, int mapy, int[] pixxy, boolean adjustPlayerZ) {
        mapx -= offx;
        mapy -= offy;
        int pixx = prefWidth_2 + ((mapx - mapy) * 64) / 2;
        int pixy = ((mapx + mapy) * 32) / 2;
        if (adjustPlayerZ) {
            pixy -= playerZ;
        }
        pixxy[0] = pixx;
        pixxy[1] = pixy;
    }

    // Is only used when clicked or when dragged:
    private BoundRect findBoundRect(int pixx, int pixy, boolean ignoreItems) {
        // Returns the first registered bound rectangle that contains the pixel, edges included, so
        // the order in the manager decides between overlaps. The box starts at the cell's pixel
        // minus the image centre and a 32 by 16 half tile, and spans the rect's width and height.
        // Player Z is not applied.
        BoundRectManager manager = BoundRectManager.inst();
        Vector v = manager.rects;
        int s = v.size();
        for (int t = 0; t < s; t++) {
            BoundRect b = (BoundRect) v.elementAt(t);
            if (ignoreItems && b.isItem) {
                continue;
            }
            map2pix(b.x, b.y, this.findBoundRectI, false);
            int x = this.findBoundRectI[0] - b.img.centx - 32;
            if (pixx < x || pixx > x + b.width) {
                continue;
            }
            int y = this.findBoundRectI[1] - b.img.centy - 16;
            if (pixy < y || pixy > y + b.height) {
                continue;
            }
            return b;
        }
        return null;
    }

    /**
     * Runs only with an initialised buffer and locks this object and then the map. It moves the
     * kept image, repaints the changed rectangles, and then adds overlays, text and debug output.
     */
    private void drawEverything() {
        synchronized (this) {
            if (map == null) {
                throw new RuntimeException("map is null");
            }
            Graphics g = buffer.getGraphics();
            if (g == null) {
                throw new RuntimeException("g is null");
            }
            synchronized (this.map) {
                if (this.severeMsg != null) {
                    displaySevereMsg(g);
                    return;
                }
                long start = System.currentTimeMillis();
                // The pixel of the map origin moves when the offset or player Z changes. A jump
                // larger than the buffer counts as a full-width shift, so calculateChangedAreas
                // marks the whole buffer 0,0,prefWidth,prefHeight.
                map2pix(0, 0, _drawEverythingPixxy, true);
                int borderX = _drawEverythingPixxy[0] - lastZeroX;
                int borderY = _drawEverythingPixxy[1] - lastZeroY;
                if (Math.abs(borderX) > prefWidth || Math.abs(borderY) > prefHeight) {
                    borderX = prefWidth;
                    borderY = 0;
                }
                if (borderX != 0 || borderY != 0) {
                    lastZeroX = _drawEverythingPixxy[0];
                    lastZeroY = _drawEverythingPixxy[1];
                    // The shift is passed to the graphics move, so the image kept from the last
                    // frame follows the view; only the exposed strips and dirty cells are redrawn.
                    buffer.nGraphics.move(borderX, borderY);
                }
                long fillTime = System.currentTimeMillis();
                // For cached maps, lets the cache check the area around the player before any
                // cells are read.
                if (map instanceof MapCache) {
                    ((MapCache) map).assertLoadedAroundPlayer(playerX, playerY);
                }
                this.drawCells(borderX, borderY);
                CellImages.inst().nextFrame();
                long drawCellTime = System.currentTimeMillis();

                this.effects.cloneValues();
                // The polygon and grid are drawn over the buffer in XOR mode on each frame, so the
                // whole buffer is marked changed, which repaints the cells beneath them next time.
                if (this.polyX != null) {
                    this.drawPoly(g);
                    this.addChangedArea(this.prefRect);
                }
                if (showGrid) {
                    this.drawGrid(g);
                    this.addChangedArea(this.prefRect);
                }
                long effectsTime = System.currentTimeMillis();

                if (doDrawText) {
                    this.drawText(g);
                }
                long textTime = System.currentTimeMillis();

                long now = System.currentTimeMillis();
                if (this.drawDebugText) {
                    TextDisplay.drawString(g, "n/j: " + buffer.nGraphics.cntNative + "/" + buffer.nGraphics.cntJava + " mem: " + Runtime.getRuntime().freeMemory() / 1024, 4, prefHeight - 4 - 60, Color.white, Color.black);
                    TextDisplay.drawString(g, "fill: " + (fillTime - start) + " cell: " + (drawCellTime - fillTime) + " effects: " + (effectsTime - drawCellTime) + (doDrawText ? " text: " + (textTime - effectsTime) : ""), 4, prefHeight - 4 - 20, Color.white, Color.black);
                    TextDisplay.drawString(g, (now - start) + "/" + (now - lastTickTime), 4, prefHeight - 4, Color.white, Color.black);
                    // Marks the debug text region changed, so the next frame redraws the cells
                    // over the old numbers.
                    this.addChangedArea(new Rectangle(4, prefHeight - 100, 200, 100));
                }
                // Averages the last 40 frame times in ms. Once 40 samples are in, the skip rises
                // by one if it is under 20 and the average exceeds (skip+1)*110, and falls by one
                // if it is above 0 and the average is below skip*110; in between it stays.
                // Example: at skip 2 an average of 350 gives 3; at 3, 350 is not below 330, so it
                // stays. After a change, 40 new samples are collected.
                if (this.skipAutoAdjust) {
                    long e = now - start;
                    this.skipEffective += e;
                    // Removes the overwritten sample from the sum. The ring starts as zeros, which
                    // is why a decision waits until all slots have been filled.
                    this.skipEffective -= this.skipEffectives[this.skipEffectivePtr];
                    this.skipEffectives[this.skipEffectivePtr++] = (int) e;
                    if (this.skipEffectivePtr >= this.skipEffectives.length) {
                        this.skipEffectivePtr = 0;
                    }
                    this.skipEffectiveValid++;
                    if (this.skipEffectiveValid >= this.skipEffectives.length) {
                        int curSkip = this.conn.getSkip();
                        int real = this.skipEffective / this.skipEffectives.length;
                        int adjust = 0;
                        if (curSkip < 20 && real > (curSkip + 1) * 110) {
                            adjust = 1;
                        } else if (curSkip > 0 && real < curSkip * 110) {
                            adjust = -1;
                        }
                        if (adjust != 0) {
                            try {
                                Dbg.dbgln("New skip: " + (curSkip + adjust));
                                this.conn.setSkip(curSkip + adjust);
                                this.skipEffectiveValid = 0;
                            } catch (IOException ee) {
                                ee.printStackTrace();
                                throw new RuntimeException("Caught IOException");
                            }
                        }
                    }
                } else {
                    // With auto-adjust off the sample count restarts, so after re-enabling 40
                    // frames pass before the first decision.
                    this.skipEffectiveValid = 0;
                }
                lastTickTime = now;
            }
        }
    }

    /**
     * Fills in XOR mode and restores paint mode afterwards.
     */
    private void drawPoly(Graphics g) {
        g.setColor(Color.white);
        g.setXORMode(Color.black);
        g.fillPolygon(this.polyX, this.polyY, this.polyX.length);
        g.setPaintMode();
    }

    /**
     * The lines are 100 tiles long, far longer than the buffer, which clips them. The start point
     * moves up and left in whole tile steps until it is at or before the top-left corner, so the
     * lattice covers the whole view.
     */
    private void drawGrid(Graphics g) {
        g.setColor(Color.white);
        g.setXORMode(Color.black);
        int[] i = new int[2];
        map2pix(offx, offy, i, false);
        int x = i[0];
        int y = i[1];
        y -= 16;
        while (x > 0) {
            x -= 64;
        }
        while (y > 0) {
            y -= 32;
        }
        for (int xx = x; xx < prefWidth; xx += 64) {
            g.drawLine(xx, y, xx + 100 * 64, y + 100 * 32);
        }
        for (int yy = y + 32; yy < prefHeight; yy += 32) {
            g.drawLine(x, yy, x + 100 * 64, yy + 100 * 32);
        }
        for (int xx = x; xx < (prefWidth + 64); xx += 64) {
            g.drawLine(xx, y, xx - 100 * 64, y + 100 * 32);
        }
        // This empty loop moves x to the first tile step at or past the right edge, and the last
        // set of lines runs down and left from there.
        for (; x < prefWidth; x += 64) {
        }
        for (int yy = y + 32; yy < prefHeight; yy += 32) {
            g.drawLine(x, yy, x - 100 * 64, yy + 100 * 32);
        }
        g.setPaintMode();
    }

    /**
     * Fills the whole buffer black, draws a fixed CellImages image centred on it, then draws the
     * message centred in white.
     */
    private void displaySevereMsg(Graphics g) {
        g.setColor(Color.black);
        g.fillRect(0, 0, prefWidth, prefHeight);
        CellImages.inst().getImg(0x4000000B).drawCentered(g, 0, 0, prefWidth, prefHeight);
        TextDisplay.drawStringClip(g, this.severeMsg, prefWidth_2, prefHeight_2, 0, 0, prefWidth, prefHeight, Color.white, Color.black, 0, 2);
    }

    /**
     * Draws every live text at its map position in yellow and registers each drawn rectangle as
     * changed, so the next frame repaints what lies under it. Texts whose expiry has passed are
     * then removed. Grouping relies on Point equality by coordinates.
     */
    private void drawText(Graphics g) {
        synchronized (this.textHeap) {
            this.drawTextHash.clear();
            Hashtable fields = this.drawTextHash;
            // Texts at the same map position are joined into one block
            for (Enumeration e = this.textHeap.elements(); e.hasMoreElements();) {
                DispText text = (DispText) e.nextElement();
                Point p = new Point(text.mapx, text.mapy);
                Object[] o = (Object[]) fields.get(p);
                if (o == null) {
                    o = new Object[2];
                    o[0] = p;
                    o[1] = new StringBuffer(text.s);
                    fields.put(p, o);
                } else {
                    StringBuffer b = (StringBuffer) o[1];
                    b.append("\n");
                    b.append(text.s);
                }
            }
            for (Enumeration e = fields.elements(); e.hasMoreElements();) {
                Object[] o = (Object[]) e.nextElement();
                Point p = (Point) o[0];
                map2pix(p.x, p.y, drawTextInt, true);
                this.addChangedArea(TextDisplay.drawStringClip(g, o[1].toString(), drawTextInt[0], drawTextInt[1], 0, 0, prefWidth, prefHeight, Color.yellow, Color.black, 4, 2));
            }
            long time = System.currentTimeMillis();
            this.textHeap.removeSmallerThan(time);
        }
    }

    /**
     * Collects the changed rectangles, repaints each one with its own clip, and clears the list
     * for the next frame.
     */
    private void drawCells(int borderX, int borderY) {
        this.calculateChangedAreas(borderX, borderY);
        int s = changedAreas.size();
        for (int t = 0; t < s; t++) {
            _drawCells((Rectangle) changedAreas.get(t));
        }
        changedAreas.setSize(0);
    }

    /**
     * Repaints every cell whose bounds meet the clip, then the beings' cursors and names. The
     * counters are reset for each rectangle, so the debug counts show only the last one.
     */
    private void _drawCells(Rectangle clip) {
        Graphics g = buffer.nGraphics.graphics;
        g.setClip(clip);
        buffer.nGraphics.cntJava = 0;
        buffer.nGraphics.cntNative = 0;
        // Base light plus the weather adjustment, clamped to 0..4.
        int lightLevel = map.getBaseLightning();
        if (weather != null) {
            int l = this.weather.getLightAdjust();
            if (l != 0) {
                lightLevel += l;
                if (lightLevel < 0) {
                    lightLevel = 0;
                } else if (lightLevel > 4) {
                    lightLevel = 4;
                }
            }
        }
        try {
            // The roof height comes from the cell diagonally down and to the right of the player
            // and is passed to each cell's paint. It stays at the maximum value when there is no
            // player position or no such cell.
            int roofHeight = Integer.MAX_VALUE;
            if (playerX >= 0) {
                ClientCell r = map.getCell(playerX + 1, playerY + 1);
                if (r != null) {
                    roofHeight = r.getRoofHeight(playerZ);
                }
            }
            // Finds the start of the top row: step left by whole tiles until at or before pixel 0,
            // moving one cell in -x and +y each step. Example with prefWidth_2 246: four steps
            // give pixx -10 and relative cell -4,4, which matches map2pix.
            int pixx = prefWidth_2;
            int pixy = 0;
            int mapx = 0;
            int mapy = 0;
            while (pixx > 0) {
                pixx -= 64;
                mapx--;
                mapy++;
            }
            boolean odd = false;
            // Rows continue 160 pixels past the bottom edge, and columns 32 pixels past the right
            // edge.
            int maxPixY = prefHeight + 160;
            // Rows are visited from top to bottom, so lower cells paint over upper ones.
            while (pixy <= maxPixY) {
                int tmpx = pixx;
                int tmpmapx = mapx;
                int tmpmapy = mapy;
                int maxTmpX = prefWidth + 32;
                int[][] lightLevels = null;
                if (updateableMap != null) {
                    lightLevels = this.updateableMap.getLightLevels();
                }
                // Along a row, each 64-pixel step is +1 in x and -1 in y.
                while (tmpx <= maxTmpX) {
                    ClientCell c = map.getCell(tmpmapx + offx, tmpmapy + offy);
                    boolean isEmpty = false;
                    if (c == null) {
                        // Cells outside the map are painted as the shared empty cell at full light
                        // 4.
                        c = ClientCell.getEmptyCell();
                        isEmpty = true;
                    }
                    if (c != null) {
                        Rectangle bounds = (Rectangle) c.getBounds().clone();
                        bounds.x += tmpx;
                        bounds.y += pixy;
                        if (clip.intersects(bounds)) {
                            int l = 4;
                            if (!isEmpty) {
                                if (this.map instanceof MapCache) {
                                    l = lightLevel;
                                    if (lightLevels != null) {
                                        // Per-cell light from the updateable map, indexed [y][x]
                                        // in absolute map coordinates, is added to the base and
                                        // clamped again. Maps that are not caches paint at full
                                        // light 4.
                                        l += lightLevels[tmpmapy + offy][tmpmapx + offx];
                                    }
                                    if (l < 0) {
                                        l = 0;
                                    }
                                    if (l > 4) {
                                        l = 4;
                                    }
                                }
                            }
                            c.paint(buffer.nGraphics, tmpx, pixy, l, roofHeight, this, clip);
                        }
                    }
                    tmpx += 64;
                    tmpmapx++;
                    tmpmapy--;
                }
                // Each half row moves pixy down 16, and the row start alternates between 32 right
                // (x+1) and 32 left (y+1). Example: from -10 at -4,4 the next row starts at 22 at
                // -3,4, and the one after at -10 at -3,5.
                odd = !odd;
                pixy += 16;
                if (odd) {
                    pixx += 32;
                    mapx++;
                } else {
                    pixx -= 32;
                    mapy++;
                }
            }
            // Beings are drawn after all cells, each cursor at its map position with its own Z.
            // Names of non-monsters appear above the being's image when displayPlayerNames is set.
            for (Enumeration e = beings.elements(); e.hasMoreElements();) {
                ClientBeing b = (ClientBeing) e.nextElement();
                this.map2pix(b.getX(), b.getY(), this.drawCellsI, false);
                CellImage c = b.getTransCursor();
                c.drawIso(buffer.nGraphics, this.drawCellsI[0], this.drawCellsI[1], 4, b.getZ(), 0, true, clip);
                if (this.displayPlayerNames && !b.isMonster) {
                    TextDisplay.drawString(g, b.getName(), this.drawCellsI[0], this.drawCellsI[1] - b.getImg().height, b.getTextColor(), Color.black, 2, 3);
                }
            }
        } catch (Exception e) {
            // Any exception ends painting of this rectangle and is logged; the clip is reset after
            // the try either way.
            Dbg.XXX("COMPLETELY UNEXPECTED EXCEPTION");
            e.printStackTrace();
        }
        g.setClip(null);
    }

    /**
     * A positive borderX exposes a strip of that width on the left and a negative one a strip on
     * the right; borderY does the same at the top and bottom. The same tile walk as in _drawCells
     * then adds the bounds of each dirty cell.
     */
    private void calculateChangedAreas(int borderX, int borderY) {
        if (borderX > 0) {
            this.addChangedArea(new Rectangle(0, 0, borderX, prefHeight));
        } else if (borderX < 0) {
            this.addChangedArea(new Rectangle(prefWidth + borderX, 0, -borderX, prefHeight));
        }
        if (borderY > 0) {
            this.addChangedArea(new Rectangle(0, 0, prefWidth, borderY));
        } else if (borderY < 0) {
            this.addChangedArea(new Rectangle(0, prefHeight + borderY, prefWidth, -borderY));
        }
        // Add the bounds of all dirty cells:
        int pixx = prefWidth_2;
        int pixy = 0;
        int mapx = 0;
        int mapy = 0;
        while (pixx > 0) {
            pixx -= 64;
            mapx--;
            mapy++;
        }
        boolean odd = false;
        int maxPixY = this.prefHeight + 160;
        while (pixy <= maxPixY) {
            int tmpx = pixx;
            int tmpmapx = mapx;
            int tmpmapy = mapy;
            int maxTmpX = this.prefWidth + 32;
            while (tmpx <= maxTmpX) {
                ClientCell c = map.getCell(tmpmapx + offx, tmpmapy + offy);
                if (c != null && c.isDirty()) {
                    Rectangle r = c.getBounds();
                    // The shared rectangle can be reused because addChangedArea stores only the
                    // new rectangle made by intersection, or grows a stored one.
                    this._calculateChangedAreasR.x = r.x + tmpx;
                    this._calculateChangedAreasR.y = r.y + pixy;
                    this._calculateChangedAreasR.width = r.width;
                    this._calculateChangedAreasR.height = r.height;
                    this.addChangedArea(this._calculateChangedAreasR);
                }
                tmpx += 64;
                tmpmapx++;
                tmpmapy--;
            }
            odd = !odd;
            pixy += 16;
            if (odd) {
                pixx += 32;
                mapx++;
            } else {
                pixx -= 32;
                mapy++;
            }
        }
    }

    /**
     * Scratch rectangle for calculateChangedAreas.
     */
    Rectangle _calculateChangedAreasR = new Rectangle();

    /**
     * Clips to the buffer and drops empty results. Otherwise merges into the first stored
     * rectangle whose union with it is under 1.5 times their summed areas, and appends it if there
     * is none. Example: 10x10 at 0,0 and 10x10 at 10,0 unite to 200, under 300, so they merge; a
     * 10x10 at 100,100 gives 12100 and is appended. A merged rectangle is not checked again
     * against the others.
     */
    private void addChangedArea(Rectangle r) {
        r = r.intersection(prefRect);
        if (r.width <= 0 || r.height <= 0) {
            return;
        }
        int s = this.changedAreas.size();
        boolean done = false;
        for (int t = 0; t < s && !done; t++) {
            Rectangle rect = (Rectangle) changedAreas.get(t);
            int spaceR = r.width * r.height;
            int spaceRect = rect.width * rect.height;
            Rectangle newR = (Rectangle) rect.clone();
            newR.add(r);
            int spaceNew = newR.width * newR.height;
            if (spaceNew < (spaceR + spaceRect) * 1.5) {
                rect.add(r);
                done = true;
            }
        }
        if (!done) {
            changedAreas.add(r);
        }
    }

    /**
     * Holds the off-screen image and its graphics; a null nGraphics means the buffer is not built
     * yet. paint and redraw reach it inside synchronized(buffer).
     */
    class Buffer {
        private NGraphics nGraphics = null;

        private Buffer() {
        }

        /**
         * Builds the native or Java graphics at the current size and fills them with
         * drawEverything. With no map, or when the graphics report not ok, the buffer stays
         * uninitialised so the next paint tries again. A second call throws.
         */
        private void init() {
            if (nGraphics != null) {
                throw new RuntimeException("already initialised");
            }
            if (Display.this.map == null) {
                return;
            }
            if (Native.inst().isNative()) {
                this.nGraphics = NGraphics.createNative(prefWidth, prefHeight);
            } else {
                this.nGraphics = NGraphics.createNNative(prefWidth, prefHeight, Display.this);
            }
            if (!this.nGraphics.isOk()) {
                this.nGraphics = null;
                return;
            }
            drawEverything();
        }

        private boolean isInitialized() {
            return this.nGraphics != null;
        }

        private Graphics getGraphics() {
            if (this.nGraphics == null) {
                throw new RuntimeException("Buffer not initialised");
            }
            return this.nGraphics.graphics;
        }

        private Image getImage() {
            if (this.nGraphics == null) {
                throw new RuntimeException("Buffer not initialised");
            }
            return this.nGraphics.image;
        }
    }
}
