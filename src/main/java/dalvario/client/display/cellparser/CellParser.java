package dalvario.client.display.cellparser;

import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Stack;

import java_cup.runtime.Symbol;
import java_cup.runtime.lr_parser;

public class CellParser extends lr_parser {
	protected static final short _production_table[][] = 
		lr_parser.unpackFromStrings(new String[] {
			""
	});

	protected static final short _action_table[][] = 
		lr_parser.unpackFromStrings(new String[] {
			""
	});

	protected static final short _reduce_table[][] = 
		lr_parser.unpackFromStrings(new String[] {
			""
	});

	protected CUP$CellParser$actions action_obj;

	public short[][] production_table() { return _production_table; }
	public short[][] action_table() { return _action_table; }
	public short[][] reduce_table() { return _reduce_table; }

	protected void init_actions() {
		action_obj = new CUP$CellParser$actions();
	}

	public Symbol do_action(
		int                        act_num,
		lr_parser                  parser,
		Stack                      stack,
		int                        top) throws Exception {
		return action_obj.CUP$CellParser$do_action(act_num, parser, stack, top);
	}

	public int start_state() { return 0; }
	public int start_production() { return 1; }

	public int EOF_sym() { return 0; }
	public int error_sym() { return 1; }

	
	Scanner scanner = null;
	boolean darker;
	
	public void user_init() throws Exception {
		scanner.init();
		action_obj.darker = darker;
	}

	public Symbol scan() throws Exception {
		return scanner.next_token();
	}

	public   CellParser() {
	}
	public   CellParser(Component comp, InputStream dis, boolean darker, Hashtable values) throws IOException {
		super();
		this.scanner= new ExtScanner(dis, values);
		this.darker= darker;
	}
}
