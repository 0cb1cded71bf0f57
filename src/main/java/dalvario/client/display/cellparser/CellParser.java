/*
 * Runs a table-driven LR parse of a cell description stream on the java_cup runtime. The base
 * class reads the three packed tables through the accessor methods and pulls tokens through scan()
 * from an ExtScanner. It hands each reduction to the actions object through do_action. During a
 * parse, the CUP runtime calls init_actions, then user_init, and only then scan for the first
 * token. Because of that order, the actions object already exists when user_init copies the darker
 * flag into it. The Hashtable given to the constructor decides which conditional sections the
 * scanner passes on.
 */
package dalvario.client.display.cellparser;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

public class CellParser extends lr_parser {
	/**
	 * unpackFromStrings turns each packed string block into a short matrix once, at class load.
	 * All three tables are shared by every parser instance and must stay consistent with one
	 * another and with the codes in Symbols.
	 */
	protected static final short _production_table[][] = 
		lr_parser.unpackFromStrings(new String[] {
			"\000\027\000\002\003\002\000\002\002\004\000\002\003" +
			"\004\000\002\016\002\000\002\004\010\000\002\005\002" +
			"\000\002\005\004\000\002\006\012\000\002\007\002\000" +
			"\002\007\003\000\002\010\013\000\002\011\002\000\002" +
			"\011\006\000\002\012\002\000\002\012\004\000\002\014" +
			"\002\000\002\014\007\000\002\015\002\000\002\015\004" +
			"\000\002\013\002\000\002\013\004\000\002\013\004\000" +
			"\002\003\004"
	});

	protected static final short _action_table[][] = 
		lr_parser.unpackFromStrings(new String[] {
			"\000\054\000\010\002\001\003\001\013\001\001\002\000" +
			"\010\002\007\003\005\013\010\001\002\000\010\002\uffeb" +
			"\003\uffeb\013\uffeb\001\002\000\010\002\uffff\003\uffff\013" +
			"\uffff\001\002\000\004\002\000\001\002\000\004\006\011" +
			"\001\002\000\004\023\ufffe\001\002\000\004\023\013\001" +
			"\002\000\006\022\ufffc\024\ufffc\001\002\000\006\022\015" +
			"\024\017\001\002\000\004\004\020\001\002\000\006\022" +
			"\ufffb\024\ufffb\001\002\000\010\002\ufffd\003\ufffd\013\ufffd" +
			"\001\002\000\006\006\021\030\ufff9\001\002\000\004\030" +
			"\ufff8\001\002\000\004\030\023\001\002\000\004\004\024" +
			"\001\002\000\004\007\041\001\002\000\016\010\ufff2\012" +
			"\ufff2\017\ufff2\020\ufff2\022\ufff2\024\ufff2\001\002\000\016" +
			"\010\030\012\ufff0\017\031\020\ufff0\022\ufff0\024\ufff0\001" +
			"\002\000\012\012\uffee\020\uffee\022\uffee\024\uffee\001\002" +
			"\000\004\004\024\001\002\000\004\004\032\001\002\000" +
			"\004\007\033\001\002\000\004\004\034\001\002\000\016" +
			"\010\ufff1\012\ufff1\017\ufff1\020\ufff1\022\ufff1\024\ufff1\001" +
			"\002\000\012\012\uffef\020\uffef\022\uffef\024\uffef\001\002" +
			"\000\012\012\037\020\040\022\ufffa\024\ufffa\001\002\000" +
			"\012\012\uffec\020\uffec\022\uffec\024\uffec\001\002\000\012" +
			"\012\uffed\020\uffed\022\uffed\024\uffed\001\002\000\004\004" +
			"\042\001\002\000\004\007\043\001\002\000\004\004\044" +
			"\001\002\000\004\007\045\001\002\000\004\004\046\001" +
			"\002\000\022\010\ufff6\011\ufff6\012\ufff6\016\047\017\ufff6" +
			"\020\ufff6\022\ufff6\024\ufff6\001\002\000\004\004\054\001" +
			"\002\000\020\010\ufff4\011\052\012\ufff4\017\ufff4\020\ufff4" +
			"\022\ufff4\024\ufff4\001\002\000\016\010\ufff7\012\ufff7\017" +
			"\ufff7\020\ufff7\022\ufff7\024\ufff7\001\002\000\004\004\053" +
			"\001\002\000\016\010\ufff3\012\ufff3\017\ufff3\020\ufff3\022" +
			"\ufff3\024\ufff3\001\002\000\004\007\055\001\002\000\004" +
			"\004\056\001\002\000\020\010\ufff5\011\ufff5\012\ufff5\017" +
			"\ufff5\020\ufff5\022\ufff5\024\ufff5\001\002"
	});

	protected static final short _reduce_table[][] = 
		lr_parser.unpackFromStrings(new String[] {
			"\000\054\000\004\003\003\001\001\000\004\004\005\001" +
			"\001\000\002\001\001\000\002\001\001\000\002\001\001" +
			"\000\002\001\001\000\004\016\011\001\001\000\002\001" +
			"\001\000\004\005\013\001\001\000\004\006\015\001\001" +
			"\000\002\001\001\000\002\001\001\000\002\001\001\000" +
			"\004\007\021\001\001\000\002\001\001\000\002\001\001" +
			"\000\004\010\024\001\001\000\002\001\001\000\004\014" +
			"\025\001\001\000\004\015\026\001\001\000\004\013\035" +
			"\001\001\000\004\010\034\001\001\000\002\001\001\000" +
			"\002\001\001\000\002\001\001\000\002\001\001\000\002" +
			"\001\001\000\002\001\001\000\002\001\001\000\002\001" +
			"\001\000\002\001\001\000\002\001\001\000\002\001\001" +
			"\000\002\001\001\000\002\001\001\000\004\011\047\001" +
			"\001\000\002\001\001\000\004\012\050\001\001\000\002" +
			"\001\001\000\002\001\001\000\002\001\001\000\002\001" +
			"\001\000\002\001\001\000\002\001\001"
	});

	/**
	 * Created in init_actions; both do_action and user_init dereference it, so neither can run
	 * before the runtime has called init_actions.
	 */
	protected CUP$CellParser$actions action_obj;

	public short[][] production_table() { return _production_table; }
	public short[][] action_table() { return _action_table; }
	public short[][] reduce_table() { return _reduce_table; }

	protected void init_actions() {
		action_obj = new CUP$CellParser$actions();
	}

	/**
	 * Passes each reduction, identified by act_num, to the actions object. That object reads the
	 * runtime's symbol stack from index top and returns the symbol for the reduced production.
	 */
	public Symbol do_action(
		int                        act_num,
		lr_parser                  parser,
		Stack                      stack,
		int                        top) throws Exception {
		return action_obj.CUP$CellParser$do_action(act_num, parser, stack, top);
	}

	public int start_state() { return 0; }
	public int start_production() { return 1; }

	/**
	 * These indexes agree with Symbols.EOF (0) and Symbols.error (1), the codes carried by the
	 * scanner's tokens.
	 */
	public int EOF_sym() { return 0; }
	public int error_sym() { return 1; }

	
	/**
	 * Set only by the full constructor; the no-argument constructor leaves it null.
	 */
	Scanner scanner = null;
	/**
	 * Kept here and copied into the actions object in user_init, not at construction, because
	 * action_obj does not exist until init_actions runs.
	 */
	boolean darker;
	
	/**
	 * The runtime calls this after init_actions and before the first scan, so the scanner is
	 * initialised before any token is read.
	 */
	public void user_init() throws Exception {
		scanner.init();
		action_obj.darker = darker;
	}

	/**
	 * Every token the parser sees comes through ExtScanner, so conditional sections are already
	 * resolved here.
	 */
	public Symbol scan() throws Exception {
		return scanner.next_token();
	}

	public   CellParser() {
	}
	/**
	 * Wraps the stream in an ExtScanner that filters conditional sections against values; darker
	 * is held until user_init passes it on.
	 */
	public   CellParser(Component comp, InputStream dis, boolean darker, Hashtable values) throws IOException {
		super();
		this.scanner= new ExtScanner(dis, values);
		this.darker= darker;
	}
}
