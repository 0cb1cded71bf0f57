/*
 * Loads the screen layout of the selected skin from skins.xml in client2.zip into static fields
 * that the rest of the client reads. init must run after Config.init, because it picks the skin
 * element by the GUI id stored in Config, and it reads every value from named children under that
 * skin's first "screen" element. Rectangles come from DOMUtil.getRect and points from the x and y
 * attributes, so the shape of skins.xml decides what each field holds.
 */
package dalvario.client.client2;

import java.awt.Point;
import java.awt.Rectangle;
import java.net.URL;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import dalvario.misc.DOMUtil;

/**
 *  This class contains the screen geometry data from skins.xml
 */
abstract class Geometry {

  /**
   * Rectangles for the main game screen, each null until init assigns it.
   */
  static Rectangle
    gfr_dispR=null,
    gfr_overR=null,
    gfr_invR=null,
    gfr_invD=null,
    gfr_slotR=null,
    gfr_slotD=null,
    gfr_chatR=null,
    gfr_btnAttackR=null,
    gfr_btnCastR=null,
    gfr_btnSkillsR=null,
    gfr_btnInvR=null,
    gfr_btnLogoutR=null,
    gfr_valR=null,
    gfr_f_hp=null,
    gfr_f_mana=null,
    gfr_f_weapon=null,
    gfr_f_monPic=null,
    gfr_f_monName=null,
    gfr_f_monLevel=null,
    gfr_f_monHP=null,
    gfr_f_monMana=null,
    gfr_f_monStatus=null,
    gfr_f_monWeakness=null;

  static Point inv_locOff;
  /**
   * Twelve inventory slot rectangles, filled in document order from the "slots" element.
   */
  static final Rectangle[] inv_locSlot=new Rectangle[12];
  static Rectangle inv_rect1, inv_rect2;
  /**
   * Fixed pack button area that is not read from the skin file.
   */
  static final Rectangle inv_btnPackR=new Rectangle(137, 205, 70, 80);

  static Rectangle
    ski_attr,
    ski_skill,
    ski_weapon;

  //==============================================================================

  static void init() {
    try {
      Element skins = DOMUtil.parse(new URL(
        "jar:file:client2.zip!/client/skins.xml"));

      // The skin element is looked up by the GUI id saved in Config; Config.inst throws if
      // Config.init has not run.
      Element skin=DOMUtil.get(skins, Config.inst().getGUI());

      // Only the first "screen" element of the skin is used.
      Element screen=(Element) skin.getElementsByTagName("screen").item(0);

      gfr_dispR=rect(DOMUtil.get(screen, "dispR"));
      gfr_overR=rect(DOMUtil.get(screen, "overR"));
      gfr_invR=rect(DOMUtil.get(screen, "invR"));
      // These three are nested inside the invR element rather than directly under screen.
      gfr_invD=rect(DOMUtil.get(DOMUtil.get(screen, "invR"), "invD"));
      gfr_slotR=rect(DOMUtil.get(DOMUtil.get(screen, "invR"), "slotR"));
      gfr_slotD=rect(DOMUtil.get(DOMUtil.get(screen, "invR"), "slotD"));
      gfr_chatR=rect(DOMUtil.get(screen, "chatR"));
      gfr_btnAttackR=rect(DOMUtil.get(screen, "btnAttackR"));
      gfr_btnCastR=rect(DOMUtil.get(screen, "btnCastR"));
      gfr_btnSkillsR=rect(DOMUtil.get(screen, "btnSkillsR"));
      gfr_btnInvR=rect(DOMUtil.get(screen, "btnInvR"));
      gfr_btnLogoutR=rect(DOMUtil.get(screen, "btnLogoutR"));
      gfr_valR=rect(DOMUtil.get(screen, "valR"));

      Element fightDisplay=DOMUtil.get(screen, "fightDisplay");
      gfr_f_hp=rect(DOMUtil.get(fightDisplay, "hp"));
      gfr_f_mana=rect(DOMUtil.get(fightDisplay, "mana"));
      gfr_f_weapon=rect(DOMUtil.get(fightDisplay, "weapon"));
      gfr_f_monPic=rect(DOMUtil.get(fightDisplay, "monPic"));
      gfr_f_monLevel=rect(DOMUtil.get(fightDisplay, "monLevel"));
      gfr_f_monHP=rect(DOMUtil.get(fightDisplay, "monHP"));
      gfr_f_monMana=rect(DOMUtil.get(fightDisplay, "monMana"));
      gfr_f_monStatus=rect(DOMUtil.get(fightDisplay, "monStatus"));
      gfr_f_monWeakness=rect(DOMUtil.get(fightDisplay, "monWeakness"));

      Element inventory=DOMUtil.get(screen, "inventory");
      inv_locOff=point(DOMUtil.get(inventory, "offset"));
      inv_rect1=rect(DOMUtil.get(inventory, "rect1"));
      inv_rect2=rect(DOMUtil.get(inventory, "rect2"));
      NodeList slots=DOMUtil.get(inventory, "slots").getElementsByTagName("rect");
      // Takes the first twelve rect elements in order; a slot given with zero width gets a default
      // 32 by 32 size, so a rect at (10, 20) with width 0 becomes 32 wide and 32 high at that
      // position, whatever height it had.
      for (int i=0; i<inv_locSlot.length; i++) {
        inv_locSlot[i]=rect((Element) slots.item(i));
        if (inv_locSlot[i].width==0) {
          inv_locSlot[i].width=32;
          inv_locSlot[i].height=32;
        }
      }

      Element pages=DOMUtil.get(screen, "skillPages");
      ski_attr=rect(DOMUtil.get(pages, "attributes"));
      ski_skill=rect(DOMUtil.get(pages, "skills"));
      ski_weapon=rect(DOMUtil.get(pages, "weapons"));

    } catch (Exception e) {
      e.printStackTrace();
      // Any failure is rethrown unchecked with only the exception text; fields assigned before the
      // failure keep their new values.
      throw new RuntimeException("" + e);
    }
  }

  //==============================================================================

  private static Rectangle rect(Element e) {
    return DOMUtil.getRect(e);
  }

  //==============================================================================

  private static Point point(Element e) {
    // A missing or non-numeric x or y attribute makes parseInt throw, which init turns into its
    // RuntimeException.
    return new Point(Integer.parseInt(e.getAttribute("x")),
      Integer.parseInt(e.getAttribute("y")));
  }
}
