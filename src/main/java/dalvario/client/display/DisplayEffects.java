package dalvario.client.display;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Vector;

/**
 * Attacks (a line from the attacker to its target) and the move target (a
 * ring on its cell), each shown for a while over the map
 */
public class DisplayEffects {

  private static final int ATTACK_TIME = 1000, MOVE_TARGET_TIME = 2000;

  // long[] { attacker, target, until }
  private Vector attacks = new Vector();
  private long[] moveTarget = null;  // { x, y, until }
  // what draw() shows: the values at the last cloneValues()
  private Vector drawAttacks = new Vector();
  private long[] drawMoveTarget = null;
  private int[] a = new int[2], b = new int[2];

  public synchronized void addAttack(int attacker, int target) {
    attacks.addElement(new long[] {attacker, target, System.currentTimeMillis() + ATTACK_TIME});
  }

  public synchronized void setMoveTarget(int x, int y) {
    moveTarget = new long[] {x, y, System.currentTimeMillis() + MOVE_TARGET_TIME};
  }

  /** Takes the current effects for drawing and drops the ones whose time is over */
  public synchronized void cloneValues() {
    long now = System.currentTimeMillis();
    for (int t = attacks.size() - 1; t >= 0; t--) {
      if (((long[]) attacks.elementAt(t))[2] < now) attacks.removeElementAt(t);
    }
    if (moveTarget != null && moveTarget[2] < now) moveTarget = null;
    drawAttacks = (Vector) attacks.clone();
    drawMoveTarget = moveTarget;
  }

  public synchronized void draw(Display display, Graphics g) {
    Beings beings = display.getBeings();
    g.setColor(Color.red);
    for (int t = 0; t < drawAttacks.size() && beings != null; t++) {
      long[] at = (long[]) drawAttacks.elementAt(t);
      ClientBeing from = beings.get((int) at[0]), to = beings.get((int) at[1]);
      if (from == null || to == null) continue;
      display.map2pix(from.getX(), from.getY(), a, true);
      display.map2pix(to.getX(), to.getY(), b, true);
      g.drawLine(a[0], a[1] - 20, b[0], b[1] - 20);
    }
    if (drawMoveTarget != null) {
      g.setColor(Color.yellow);
      display.map2pix((int) drawMoveTarget[0], (int) drawMoveTarget[1], a, true);
      g.drawOval(a[0] - 16, a[1] - 8, 32, 16);
    }
  }
}
