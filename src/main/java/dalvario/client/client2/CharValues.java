/*
 * Collects a new character's name, password, talent values and colour in a dialog and turns them
 * into the server's character string. The constructor builds a two-column grid with one spinner
 * per talent, and every spinner change refreshes the remaining-points label. OK runs ok(), which
 * checks the name, then the password, then the talents. The first problem is shown in the message
 * line and the dialog stays open. Only when all checks pass does it store colour, name and
 * password in Config, set ok and hide the dialog; getData() then gives the talents and colour for
 * the server.
 */
package dalvario.client.client2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import dalvario.misc.JCenterDialog;
import dalvario.misc.Protocol;
import dalvario.world.Constants;

/**
 *  Dialog for the values of a new character: name, password, talents and colour
 */
class CharValues extends JCenterDialog {

  /**
   *  True once the dialog was left with good values
   */
  boolean ok=false;

  private JTextField nameField=new JTextField(12);
  private JPasswordField passField=new JPasswordField(12);
  /**
   * One spinner per talent; index i lines up with Constants.talentNames, talentMin and talentMax
   * at the same index.
   */
  private JSpinner[] talents=new JSpinner[Constants.talentNames.length];
  private JLabel pointsLabel=new JLabel();
  /**
   * Holds a single space rather than empty text, so the packed dialog already has room for a
   * problem line.
   */
  private JLabel message=new JLabel(" ");
  private JButton colorButton=new JButton("Colour");
  /**
   * Starts as Config's colour and changes only when the colour chooser returns one; getData()
   * sends it and ok() stores it.
   */
  private Color color;

  //==============================================================================

  CharValues(Main main) {
    super(main, "New character", true);
    color=Config.inst().getColor();
    JPanel fields=new JPanel(new GridLayout(0, 2, 4, 4));
    fields.add(new JLabel("Name:"));
    fields.add(nameField);
    fields.add(new JLabel("Password:"));
    fields.add(passField);
    for (int i=0; i<talents.length; i++) {
      // Each spinner starts at the talent's minimum, steps by 1 and stays within min..max; for
      // example, min 3 and max 10 allow 3 to 10.
      talents[i]=new JSpinner(new SpinnerNumberModel(Constants.talentMin[i],
        Constants.talentMin[i], Constants.talentMax[i], 1));
      talents[i].addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e) {
          showPoints();
        }
      });
      fields.add(new JLabel(Constants.talentNames[i] + ":"));
      fields.add(talents[i]);
    }
    fields.add(pointsLabel);
    colorButton.setBackground(color);
    colorButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // showDialog returns null when the chooser is cancelled, so the previous colour is kept.
        Color c=JColorChooser.showDialog(CharValues.this, "Your colour", color);
        if (c!=null) colorButton.setBackground(color=c);
      }
    });
    fields.add(colorButton);

    JButton okButton=new JButton("OK");
    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        ok();
      }
    });
    JButton cancel=new JButton("Cancel");
    cancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        setVisible(false);
      }
    });
    JPanel buttons=new JPanel();
    buttons.add(okButton);
    buttons.add(cancel);
    // Enter anywhere in the dialog triggers OK, and so runs the checks.
    getRootPane().setDefaultButton(okButton);

    getContentPane().add(fields, BorderLayout.NORTH);
    getContentPane().add(message, BorderLayout.CENTER);
    getContentPane().add(buttons, BorderLayout.SOUTH);
    // Sets the label once before any spinner has changed, so it shows the starting points at once.
    showPoints();
    pack();
  }

  //==============================================================================

  private int[] talentValues() {
    int[] v=new int[talents.length];
    // The models were built from int values, so each value is an Integer.
    for (int i=0; i<v.length; i++) v[i]=((Integer) talents[i].getValue()).intValue();
    return v;
  }

  private void showPoints() {
    int sum=0;
    int[] v=talentValues();
    for (int i=0; i<v.length; i++) sum+=v[i];
    // For example, with Constants.points 20 and talents 3, 4 and 5, the label reads "Points left:
    // 8"; the text shows a negative number if the spinners add up to more.
    pointsLabel.setText("Points left: " + (Constants.points-sum));
  }

  /**
   *  Checks the values: bad ones are said in the dialog, good ones end it
   */
  private void ok() {
    String name=nameField.getText();
    String pass=new String(passField.getPassword());
    // Checks run in this order, and a later check runs only while problem is still null, so just
    // the first problem is shown.
    String problem=Protocol.checkName(name);
    if (problem==null) problem=Protocol.checkPasswd(pass);
    if (problem==null) problem=Constants.checkTalents(talentValues());
    if (problem!=null) {
      message.setText(problem);
      return;
    }
    // Config is written only after every check has passed; a cancelled or failed dialog leaves it
    // unchanged.
    Config.inst().setColor(color);
    Config.inst().setName(name);
    Config.inst().setPass(pass);
    ok=true;
    setVisible(false);
  }

  //==============================================================================

  /**
   *  The character's data for the server: the talents, then the colour
   */
  String getData() {
    int[] v=talentValues();
    StringBuffer b=new StringBuffer();
    for (int i=0; i<v.length; i++) b.append(v[i]).append(' ');
    // Talents are separated by spaces, and the colour follows with its alpha byte masked off. For
    // example, talents 3 4 5 and pure red (getRGB 0xFFFF0000) give "3 4 5 16711680".
    return b.append(color.getRGB() & 0xffffff).toString();
  }
}
