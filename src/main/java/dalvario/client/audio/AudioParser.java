package dalvario.client.audio;

import java.io.InputStream;
import java.util.Stack;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

/** 
 * Parser for the audio block description. This is used as follows:<br>
 * (new AudioParser(in)).parse() ;<br>
 * parse() returns a Symbol whose value property was the value computed and
 * returned by the action routine for the goal/start production.
 */
public class AudioParser extends lr_parser {

  /** Production table. */
  protected static final short _production_table[][] = 
  unpackFromStrings(new String[] {

    "\000\011\000\002\003\003\000\002\002\004\000\002\003" +
    "\004\000\002\004\007\000\002\005\002\000\002\005\004" +
    "\000\002\007\003\000\002\007\004\000\002\006\004" }) ;

  /** Access to production table. */
  public short[][] production_table() 
    {return _production_table;}

  /** Parse-action table. */
  protected static final short[][] _action_table = 
  unpackFromStrings(new String[] {

    "\000\020\000\004\004\004\001\002\000\004\010\011\001" +
    "\002\000\004\002\010\001\002\000\006\002\001\004\004" +
    "\001\002\000\004\002\uffff\001\002\000\004\002\000\001" +
    "\002\000\006\005\012\007\ufffd\001\002\000\004\004\022" +
    "\001\002\000\004\007\014\001\002\000\010\005\012\007" +
    "\ufffd\011\ufffd\001\002\000\004\011\020\001\002\000\006" +
    "\007\014\011\ufffb\001\002\000\004\011\ufffa\001\002\000" +
    "\006\002\ufffe\004\ufffe\001\002\000\006\007\ufff9\011\ufff9" +
    "\001\002\000\006\007\ufffc\011\ufffc\001\002" }) ;

  /** Access to parse-action table. */
  public short[][] action_table() {return _action_table;}

  /** <code>reduce_goto</code> table. */
  protected static final short[][] _reduce_table = 
  unpackFromStrings(new String[] {

    "\000\020\000\006\003\004\004\005\001\001\000\002\001" +
    "\001\000\002\001\001\000\006\003\006\004\005\001\001" +
    "\000\002\001\001\000\002\001\001\000\004\005\012\001" +
    "\001\000\002\001\001\000\006\006\015\007\014\001\001" +
    "\000\004\005\020\001\001\000\002\001\001\000\006\006" +
    "\015\007\016\001\001\000\002\001\001\000\002\001\001" +
    "\000\002\001\001\000\002\001\001" }) ;

  /** Access to <code>reduce_goto</code> table. */
  public short[][] reduce_table() {return _reduce_table;}

  /** Instance of action encapsulation class. */
  protected AudioParserActions action_obj;

  /** Action encapsulation object initializer. */
  protected void init_actions()
    {
      action_obj = new AudioParserActions();
    }

  /** Invoke a user supplied parse action. */
  public Symbol do_action(
    int                 act_num,
    lr_parser             parser,
    Stack               stack,
    int                 top)
    throws Exception
    {
      return action_obj.doAction(act_num, parser, stack, top); 
    }

  /** Indicates start state. */
  public int start_state() {return 0;}
  /** Indicates start production. */
  public int start_production() {return 1;}

  /** <code>EOF</code> Symbol index. */
  public int EOF_sym() {return 0;}

  /** <code>error</code> Symbol index. */
  public int error_sym() {return 1;}

  public void user_init() throws Exception {
    scanner.init();
  }

  public Symbol scan() throws Exception {
    return (scanner.next_token());
  }

  Scanner scanner = null ;

  public AudioParser() {

  }

  public AudioParser(InputStream in) {
    scanner = new Scanner(in) ;
  }

}
