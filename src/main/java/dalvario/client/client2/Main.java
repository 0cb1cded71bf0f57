/*
 * Starts the client: checks the Java version, reads command-line options, then initializes Config,
 * the log frame, the start window, the native render libraries, cell images, audio and character
 * constants in that order before showing the start screen. Config must come first because choosing
 * the game screen size reads and saves the GUI id through it, and that id is handed to
 * CellImages.init as the "GUI" value. The start window paints a background image whose four
 * regions from startScreen.xml start a new game, continue, replay or exit. BackImg loads that
 * image and the regions lazily on its first paint or size query.
 */
package dalvario.client.client2;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import dalvario.client.audio.Audio;
import dalvario.client.display.CellImage;
import dalvario.client.display.CellImages;
import dalvario.client.display.images.ImageProvider;
import dalvario.misc.DOMUtil;
import dalvario.misc.Dbg;
import dalvario.misc.IniFile;
import dalvario.misc.JCenterDialog;
import dalvario.misc.Protocol;
import dalvario.misc.Tools;
import dalvario.world.Constants;

public class Main extends JFrame {
  /**
   *  Stores this object (<code>Main</code> is a pattern Singleton)
   */
  private static Main instance=null;

  /**
   * Returns null until main has constructed the window.
   */
  public static Main inst() {return instance;}

  /**
   * Both are set lazily by BackImg.initBackImg.
   */
  private Image backImg;
  private Dimension prefSize;

  //==============================================================================

  /**
   *  Main procedure
   */
  public static void main(String[] args) {

    // Check JDK version

    String val = System.getProperty("java.version");
    Dbg.dbgln("JDK " + val);
    // Only the first two dot-separated numbers count: "1.8.0_292" gives major 1 and minor 8 and
    // passes, while "11.0.2" passes on its major alone.
    StringTokenizer st = new StringTokenizer(val, ".");
    int major = Integer.parseInt(st.nextToken());
    int minor = st.hasMoreTokens() ? Integer.parseInt(st.nextToken()) : 0;
    if (major<1 || major==1 && minor<2) {
      Dbg.XXX("This software needs JDK 1.2 or newer.");
      return;
    }

    // Read parameters

    boolean runImmediately=false;
    // Any unrecognized argument prints the usage text and exits with status 0 before any
    // initialization.
    try {
      for (int t=0; t<args.length; t++) {
        if (args[t].equals("-t")) {
          ImageProvider.transparentBug=false;
        } else if (args[t].equals("-r")) {
          runImmediately=true;
        } else if (args[t].equals("--noaudio")) {
          Audio.disable();
        } else {
          Dbg.XXX(
            "\n" +
            "Options:\n" +
            "\n" +
            "   -t         Disable transparency bug workaround\n" +
            "   -r         Run game without asking\n" +
            "   --noaudio  Don't initialize audio sysem\n" +
            "\n");
          System.exit(0);
        }
      }
    } catch (Exception e) {
      Dbg.errln("Error parsing options:");
      e.printStackTrace();
      System.exit(1);
    }

    // Global initialization

    try {
      // The packaged config.ini supplies the default server when settings.ini lacks one.
      Config.init(new IniFile(new URL(
        "jar:file:client2.zip!/client/config.ini")));
      Protocol.createLogFrame("Client2");
      instance=new Main();

      // Unzip the native render library for Linux and Windows

      URL baseUrl=new URL("jar:file:client2.zip!/");
      // Both libraries are written into the working directory whatever the platform; a failure
      // throws and the catch below exits with status 1.
      unpack(new URL(baseUrl, "dalvario/client/display/jni/librender.so"),
        "librender.so");
      unpack(new URL(baseUrl, "dalvario/client/display/jni/render.dll"),
        "render.dll");

      // Initialize images

      Hashtable values=instance.getCellValues(runImmediately);
      URL baseUrl1=new URL("jar:file:data.zip!/graphics/r/");
      CellImages.init(instance, baseUrl1, null, true, values);

      // Initialize audio

      Audio.init(new URL("jar:file:data.zip!/audio/"));

      // Initialize character values

      URL charUrl=new URL("jar:file:data.zip!/defs/char.ini");
      Constants.init(new IniFile(charUrl), true);

    } catch (Exception e) {
      Dbg.XXX("Error initializing");
      e.printStackTrace();
      System.exit(1);
    }

    // Start the game

    instance.pack();
    Tools.moveToCenter(instance);
    instance.show();
    // With -r the start screen is hidden at once and the saved game continues without a click.
    if (runImmediately) instance.continueOld(true);
  }

  //==============================================================================

  private static void unpack(URL url, String outFile) {
    try {
      URLConnection con=url.openConnection();
      // The content length is needed to know how many bytes to copy, so an unknown length is
      // rejected.
      long size=con.getContentLength();
      if (size<0) throw new RuntimeException("size=" + size);
      InputStream is=con.getInputStream();
      FileOutputStream fo=new FileOutputStream(outFile);
      byte[] buf=new byte[1024];
      // Copies until the declared size is used up or the stream ends; for 2500 bytes the reads are
      // 1024, 1024 and 452, leaving size 0, while a short stream leaves size above zero and throws
      // below.
      while (size>0) {
        int count=is.read(buf, 0, buf.length);
        if (count<=0) break;
        fo.write(buf, 0, count);
        size-=count;
      }
      if (size!=0) throw new RuntimeException("size!=0");
      fo.close();
      is.close();
    } catch (Exception e) {
      // Adds the target file name to the error so the failing library can be identified.
      throw new RuntimeException("Error unzipping " + outFile + ": " + e);
    }
  }

  //==============================================================================

  protected void createNew() {
    CharValues val=new CharValues(this);
    val.show();
    val.dispose();
    // Only when the character dialog reports ok is the start window hidden and a new game started
    // with the chosen values.
    if (val.ok) {
      hide();
      NewGame game=new NewGame(true, val, false);
      game.show();
    }
  }

  //==============================================================================

  protected void continueOld(boolean immediate) {
    hide();
    NewGame game=new NewGame(false, null, false);
    game.show();
    // With immediate set, goOn is called right after the game window is shown.
    if (immediate) game.goOn();
  }

  //==============================================================================

  protected void replay() {
    hide();
    // The replay game is created with its third flag set and is not shown here.
    new NewGame(false, null, true);
  }

  //==============================================================================

  /**
   *  Returns the cell image values, asking for the game screen size if needed
   */
  private Hashtable getCellValues(boolean runImmediately) {
    // Returned map holds only the "GUI" key, which CellImages.init receives.
    Hashtable values=new Hashtable();

    // With -r and a saved GUI id the dialog is skipped entirely.
    if (runImmediately) {
      String gui=Config.inst().getGUI();
      if (gui!=null) {
        values.put("GUI", gui);
        return values;
      }
    }

    final JCenterDialog dialog = new JCenterDialog(null, "Options", true);
    // Closing the window does nothing, so the dialog ends through a skin button, which stores that
    // skin's id and disposes it.
    dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    JComponent c=(JComponent) dialog.getContentPane();
    c.setLayout(new BoxLayout(c, BoxLayout.Y_AXIS));
    c.add(new JLabel("Game screen size:"));
    c.add(Box.createVerticalStrut(10));
    try {
      Element skins = DOMUtil.parse(new URL(
        "jar:file:client2.zip!/client/skins.xml"));
      NodeList list=skins.getElementsByTagName("skin");
      int count=list.getLength();
      for (int i=0; i<count; i++) {
        final Element skin=(Element) list.item(i);
        // The button shows the skin's name attribute, while its id attribute is what gets stored.
        JButton button=new JButton(skin.getAttribute("name"));
        c.add(button);
        c.add(Box.createVerticalStrut(10));
        button.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent e) {
            values.put("GUI", skin.getAttribute("id"));
            dialog.dispose();
          }
        });
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException("" + e);
    }
    dialog.pack();
    dialog.show();
    // Saving the choice to settings.ini lets a later run with -r skip this dialog.
    Config.inst().setGUI((String) values.get("GUI"));
    return values;
  }

  //==============================================================================
  // Private constructor

  private Main() {
    super("The Fallen Realm");

    // Closing is handled by the listener below, which exits the process.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setBackground(Color.black);
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        System.exit(0);
      }
    });

    // Components

    Container c=getContentPane();
    c.add(new BackImg());
    // Repaints on resize so the background is redrawn at the new window size.
    addComponentListener(new ComponentAdapter() {
      public void componentResized(ComponentEvent e) {
        repaint();
      }
    });
  }

  //==============================================================================
  //==============================================================================

  Rectangle[] buttons;

  /**
   *  Background image and its default size for use in client
   */
  class BackImg extends JPanel {

    /**
     * Clicks are tested against the four regions in order, and the first region containing the
     * point wins; buttons is filled by initBackImg, which pack triggers before the window can be
     * clicked.
     */
    BackImg() {
      setBackground(Color.black);
      addMouseListener(new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
          int x=e.getX(), y=e.getY();
          if (buttons[0].contains(x, y)) {
            createNew();
          } else if (buttons[1].contains(x, y)) {
            continueOld(false);
          } else if (buttons[2].contains(x, y)) {
            replay();
          } else if (buttons[3].contains(x, y)) {
            System.exit(0);
          }
        }
      });
    }

    public void paintComponent(Graphics g) {
      // The first paint loads the image if no size query has done so yet.
      if (backImg==null) initBackImg();
      g.drawImage(backImg, 0, 0, null);
    }

    public boolean isOpaque() {
      return true;
    }

    public Dimension getPreferredSize() {
      if (prefSize==null) initBackImg();
      return prefSize;
    }

    private void initBackImg() {
      if (backImg==null) {
        // The background comes from CellImages, so CellImages.init must have run before this.
        CellImage img=CellImages.inst().getImg(0x40000021);
        backImg=img.createImg();

        try {
          Element elem=DOMUtil.parse(new URL(
            "jar:file:client2.zip!/client/startScreen.xml"));
          // The first four rect elements map, in order, to new game, continue, replay and exit.
          NodeList list=elem.getElementsByTagName("rect");
          buttons=new Rectangle[4];
          for (int i=0; i<buttons.length; i++) {
            buttons[i]=DOMUtil.getRect(list.item(i));
          }
        } catch (Exception e) {
          e.printStackTrace();
          throw new RuntimeException("" + e);
        }
      }
      // The size is derived only once an image exists; AWT reports -1 for a width or height that
      // is not yet known.
      if (prefSize==null && backImg!=null) {
        prefSize = new Dimension(
            backImg.getWidth(null),
            backImg.getHeight(null));
      }
    }
  }
}
