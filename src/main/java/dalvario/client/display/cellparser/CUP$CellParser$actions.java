package dalvario.client.display.cellparser;

import java.awt.Image;
import java.awt.Point;
import java.util.Stack;
import java.util.Vector;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

import dalvario.client.display.CellImage;
import dalvario.client.display.CellImages;

/**
 * The actions of the cell definition grammar (src/main/cup/CellParser.cup):
 * the case numbers are its production numbers.
 */
class CUP$CellParser$actions {

  boolean darker;
  // the image sheet of the FILE block being read
  Image sheet;

  // value of the symbol <code>back</code> places below the top of the stack
  private static Object v(Stack stack, int top, int back) {
    return ((Symbol) stack.elementAt(top - back)).value;
  }

  private static int i(Stack stack, int top, int back) {
    return ((Integer) v(stack, top, back)).intValue();
  }

  public final Symbol CUP$CellParser$do_action(int act_num, lr_parser parser,
      Stack stack, int top) throws Exception {
    Object RESULT = null;
    switch (act_num) {
      case 1: // $START ::= sheets EOF
        parser.done_parsing();
        break;
      case 0: // sheets ::=
      case 2: // sheets ::= sheets sheet
      case 4: // sheet ::= FILE STRING NT$0 OBRACE defs CBRACE
      case 5: // defs ::=
      case 6: // defs ::= defs def
        break;
      case 3: // NT$0 ::=
        sheet = CellImages.inst().getSheet((String) v(stack, top, 0));
        break;
      case 7: // def ::= DEF NUMBER look AREA area frames mask flags
        Coord a = (Coord) v(stack, top, 3);
        Coord m = (Coord) v(stack, top, 1);
        int fl = i(stack, top, 0);
        CellImages.inst().add(new CellImage(i(stack, top, 6), (String) v(stack, top, 5),
          sheet, a.toRect(), a.offx, a.offy, a.height, (Vector) v(stack, top, 2),
          (m == null) ? null : m.toRect(), (fl & 1) != 0, (fl & 2) != 0, darker));
        break;
      case 8: // look ::=
      case 17: // mask ::=
        break;
      case 9: // look ::= STRING
      case 14: // height ::= COLON NUMBER
      case 18: // mask ::= MASK area
        RESULT = v(stack, top, 0);
        break;
      case 10: // area ::= NUMBER COMMA NUMBER COMMA NUMBER COMMA NUMBER offset height
        Point o = (Point) v(stack, top, 1);
        Coord c = new Coord(i(stack, top, 8), i(stack, top, 6), i(stack, top, 4),
          i(stack, top, 2), o.x, o.y);
        c.height = i(stack, top, 0);
        RESULT = c;
        break;
      case 11: // offset ::=
        RESULT = new Point(0, 0);
        break;
      case 12: // offset ::= SLASH NUMBER COMMA NUMBER
        RESULT = new Point(i(stack, top, 2), i(stack, top, 0));
        break;
      case 13: // height ::=
      case 19: // flags ::=
        RESULT = new Integer(0);
        break;
      case 15: // frames ::=
        RESULT = new Vector();
        break;
      case 16: // frames ::= frames FRAME NUMBER COMMA NUMBER
        RESULT = v(stack, top, 4);
        ((Vector) RESULT).addElement(new Point(i(stack, top, 2), i(stack, top, 0)));
        break;
      case 20: // flags ::= flags TRANS
        RESULT = new Integer(i(stack, top, 1) | 1);
        break;
      case 21: // flags ::= flags NOLIGHT
        RESULT = new Integer(i(stack, top, 1) | 2);
        break;
      case 22: // sheets ::= sheets error
        throw new RuntimeException("Syntax error in line " + ((Symbol) stack.peek()).right);
      default:
        throw new Exception("Invalid action number found in internal parse table");
    }
    // the runtime takes the left-hand side from the production table
    return new Symbol(0, ((Symbol) stack.peek()).left, ((Symbol) stack.peek()).right, RESULT);
  }
}
