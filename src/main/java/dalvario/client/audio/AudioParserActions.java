/*
 * Builds values for the audio description parser: each reduction reads the values of the matched
 * symbols from the stack, where topValue indexes the rightmost one, and returns a Symbol spanning
 * from the leftmost symbol's left to the rightmost symbol's right. Blocks and files are gathered
 * into Vectors and numbers into Integers. The start reduction returns the block Vector as the
 * parse result. The Symbol codes 0 to 5 and the action numbers must match the parser's tables.
 */
package dalvario.client.audio;

import java.util.Stack;
import java.util.Vector;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

/**
 * Encapsulates the grammar actions.
 * Invoked by AudioParser when certain grammar rules are reduced.
 */
class AudioParserActions {

  /** The action number to actual code switch statement. */
  public final Symbol doAction(
    int                 actionNumber,
    lr_parser             parser,
    Stack               stack,
    int                 topValue)
    throws Exception
  {
    // The action number picks the grammar rule just reduced; each case only reads the stack and
    // returns the replacement Symbol.
    switch (actionNumber)
      {
      /***********************/
      /* begin action 0 */
      /***********************/
	case 0:
	  { Object    RESULT =null;
	int bleft =((Symbol)stack.elementAt(topValue)).left;
	int bright =((Symbol)stack.elementAt(topValue)).right;
	Object b =((Symbol)stack.elementAt(topValue)).value;
		// A single block starts the list with a fresh Vector holding it.
		RESULT =new Vector();
		((Vector)RESULT).addElement(b);
	Symbol result =new Symbol(1/*list*/, ((Symbol)stack.elementAt(topValue)).left, ((Symbol)stack.elementAt(topValue)).right, RESULT);
	   return result;
	  }


      /***********************/
      /* begin action 1 */
      /***********************/
	case 1:
	  { Object    RESULT =null;
	int start_valleft =((Symbol)stack.elementAt(topValue-1)).left;
	int start_valright =((Symbol)stack.elementAt(topValue-1)).right;
	Object start_val =((Symbol)stack.elementAt(topValue-1)).value;
		// The list lies one below the top, so its value becomes the final result.
		RESULT =start_val;
	Symbol result =new Symbol(0/*start*/, ((Symbol)stack.elementAt(topValue-1)).left, ((Symbol)stack.elementAt(topValue)).right, RESULT);
	   // Ends parsing after this reduction, so parse() returns this Symbol.
	   parser.done_parsing();
	   return result;
	  }


      /***********************/
      /* begin action 2 */
      /***********************/
	case 2:
	  { Object    RESULT =null;
	int bleft =((Symbol)stack.elementAt(topValue-1)).left;
	int bright =((Symbol)stack.elementAt(topValue-1)).right;
	Object b =((Symbol)stack.elementAt(topValue-1)).value;
	int bbleft =((Symbol)stack.elementAt(topValue)).left;
	int bbright =((Symbol)stack.elementAt(topValue)).right;
	Object bb =((Symbol)stack.elementAt(topValue)).value;
		// The Vector of the rest of the list is reused and this block is appended after it, so the
		// Vector comes out in reverse file order: blocks A B C give [C], then [C, B], then [C, B,
		// A].
		RESULT =bb;
		((Vector)RESULT).addElement(b);
	Symbol result =new Symbol(1/*list*/, ((Symbol)stack.elementAt(topValue-1)).left, ((Symbol)stack.elementAt(topValue)).right, RESULT);
	   return result;
	  }


      /***********************/
      /* begin action 3 */
      /***********************/
	case 3:
	  { Object    RESULT =null;
	int idleft =((Symbol)stack.elementAt(topValue-4)).left;
	int idright =((Symbol)stack.elementAt(topValue-4)).right;
	Object id =((Symbol)stack.elementAt(topValue-4)).value;
	int dleft =((Symbol)stack.elementAt(topValue-2)).left;
	int dright =((Symbol)stack.elementAt(topValue-2)).right;
	Object d =((Symbol)stack.elementAt(topValue-2)).value;
	int fleft =((Symbol)stack.elementAt(topValue-1)).left;
	int fright =((Symbol)stack.elementAt(topValue-1)).right;
	Object f =((Symbol)stack.elementAt(topValue-1)).value;
		// Of the five symbols, the ID is four below the top, the empty weight two below and the
		// file list one below; their values must be Integer, Integer and Vector, or the casts
		// throw.
		RESULT =new Block(((Integer)id).intValue(), ((Integer)d).intValue(), (Vector)f);
	Symbol result =new Symbol(2/*block*/, ((Symbol)stack.elementAt(topValue-4)).left, ((Symbol)stack.elementAt(topValue)).right, RESULT);
	   return result;
	  }


      /***********************/
      /* begin action 4 */
      /***********************/
	case 4:
	  { Object    RESULT =null;
	
		// An omitted number defaults to 0, and its Symbol has zero width at the right edge of the
		// top symbol.
		RESULT =new Integer(0);
	Symbol result =new Symbol(3/*number*/, ((Symbol)stack.elementAt(topValue)).right, ((Symbol)stack.elementAt(topValue)).right, RESULT);
	   return result;
	  }


      /***********************/
      /* begin action 5 */
      /***********************/
	case 5:
	  { Object    RESULT =null;
	int nleft =((Symbol)stack.elementAt(topValue)).left;
	int nright =((Symbol)stack.elementAt(topValue)).right;
	Object n =((Symbol)stack.elementAt(topValue)).value;
		// Only the top symbol's value is kept; the symbol before it carries no value used here.
		RESULT =n;
	Symbol result =new Symbol(3/*number*/, ((Symbol)stack.elementAt(topValue-1)).left, ((Symbol)stack.elementAt(topValue)).right, RESULT);
	   return result;
	  }


      /***********************/
      /* begin action 6 */
      /***********************/
	case 6:
	  { Object    RESULT =null;
	int bleft =((Symbol)stack.elementAt(topValue)).left;
	int bright =((Symbol)stack.elementAt(topValue)).right;
	Object b =((Symbol)stack.elementAt(topValue)).value;
		// A single file starts a new file Vector.
		RESULT =new Vector();
		((Vector)RESULT).addElement(b);
	Symbol result =new Symbol(5/*file_list*/, ((Symbol)stack.elementAt(topValue)).left, ((Symbol)stack.elementAt(topValue)).right, RESULT);
	   return result;
	  }


      /***********************/
      /* begin action 7 */
      /***********************/
	case 7:
	  { Object    RESULT =null;
	int bleft =((Symbol)stack.elementAt(topValue-1)).left;
	int bright =((Symbol)stack.elementAt(topValue-1)).right;
	Object b =((Symbol)stack.elementAt(topValue-1)).value;
	int bbleft =((Symbol)stack.elementAt(topValue)).left;
	int bbright =((Symbol)stack.elementAt(topValue)).right;
	Object bb =((Symbol)stack.elementAt(topValue)).value;
		// Built in reverse like the block list; order doesn't change each file's share in
		// Block.getFile, which depends only on its weight over the total.
		RESULT =bb;
		((Vector)RESULT).addElement(b);
	Symbol result =new Symbol(5/*file_list*/, ((Symbol)stack.elementAt(topValue-1)).left, ((Symbol)stack.elementAt(topValue)).right, RESULT);
	   return result;
	  }


      /***********************/
      /* begin action 8 */
      /***********************/
	case 8:
	  { Object    RESULT =null;
	int fleft =((Symbol)stack.elementAt(topValue-1)).left;
	int fright =((Symbol)stack.elementAt(topValue-1)).right;
	Object f =((Symbol)stack.elementAt(topValue-1)).value;
	int pleft =((Symbol)stack.elementAt(topValue)).left;
	int pright =((Symbol)stack.elementAt(topValue)).right;
	Object p =((Symbol)stack.elementAt(topValue)).value;
		RESULT =new FileDescr((String)f, ((Integer)p).intValue());
	Symbol result =new Symbol(4/*file*/, ((Symbol)stack.elementAt(topValue-1)).left, ((Symbol)stack.elementAt(topValue)).right, RESULT);
	   return result;
	  }


    // Reached only for an action number beyond 8.
    default:
      throw new Exception(
        "Invalid action number found in internal parse table");

    }
  }
}
