package dalvario.misc;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * A dialog that shows itself in the middle of the screen
 */
public class JCenterDialog extends JDialog {

  public JCenterDialog(Frame owner, String title, boolean modal) {
    super(owner, title, modal);
  }

  public void show() {
    Tools.moveToCenter(this);
    super.show();
  }
};
