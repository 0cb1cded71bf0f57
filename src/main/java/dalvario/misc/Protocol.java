package dalvario.misc;

import java.awt.TextArea;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Constants common to client and server for network communication
 */

public class Protocol {

	public static final int VERSION = 49;
	
	// name of the game
	public static final String NAME = "The Fallen Realm";


	// action codes for client<->server communication
	
	public static final byte P_HI_THERE = 1;
	public static final byte P_HI_THERE_TOO = 2;
	public static final byte P_I_M = 3;
	public static final byte P_WE_DONT_KNOW_US_YET = 4;
	public static final byte P_I_ALREADY_KNOW_YOU = 5;
	public static final byte P_MY_DATA_IS = 6;  // "<name> <chari> <data>\n" 
	public static final byte P_HELLO = 7;
	public static final byte P_OK = 8;
	public static final byte P_NO = 9;
	public static final byte P_OK_Q = 10;
	public static final byte P_THIS_IS_YOUR_DATA = 12;  // "<name> <data>\n"

	public static final byte P_MESSAGE = 15;  // "<type> <from> <msg>\n"
	public static final byte P_SEND_MESSAGE = 16;
	// connect data port
	public static final byte P_CONNECT_DATA_PORT = 17; // "<port>\n"
	// move some distance in one direction
	public static final byte P_MOVE_TO_COORD = 18; // "<x> <y>\n"
	// moved successfully
	public static final byte P_MOVED_TO = 19; // "<x> <y>\n"
	// other player moved successfully
	public static final byte P_OTHER_MOVED_TO = 20; // "<x> <y> <name>\n"
	// map piece sent
	public static final byte P_INIT_MAP = 22; // "<x> <y> <width> <height>\n"
	public static final byte P_MAP_PIECE = 23; // "<layer> <x> <y> <char>\n"
	// a being I know becomes visible
	public static final byte P_NEW_BEING = 24; // "<x> <y> <beingnum>\n"
	// a being I know becomes invisible
	public static final byte P_REMOVED_BEING = 25; // "<beingnum>\n"
	// player's HP, mana, capacity and exp
	public static final byte P_CHARACTER_VALUES =
		26; // <hp> <mana> <exp> <level>
	// equipped item (GUI must decide what to do with it)
	public static final byte P_EQUIPMENT =
		27; // "<item_no> <type> <name>\n" or "<item_no> <type>\n" if none
	// a connection gets closed
	public static final byte P_CLOSE = 28;
	// drop one or more equipped items
	public static final byte P_DROP_EQUIPMENT =
		29; // "<type/-1> <amount> <dest_x> <dest_y>\n"
	// pick up an item from the map
	public static final byte P_TAKE_ITEM_FROM_MAP =
		30; // "<map_item_no> <amount>\n"
	// drag and drop an object (e.g. move chair)
	public static final byte P_DRAG_N_DROP =
		31; // "<x1> <y1> <x2> <y2>\n"
	// physics timer has just ticked
	public static final byte P_TICK_END = 32;
	// remove an item from the map
	public static final byte P_REMOVE_ITEM =
		33; 	// "<item_no>\n"
	// add an item to the map
	public static final byte P_ADD_ITEM =
		34;  // "<x> <y> <layer> <type> <name>\n"

	public static final byte P_SKIP = 35;

	// wrong login name -> invalid name or wrong char data version
	public static final byte P_WRONG_NAME = 36;
	
	// how being chars are displayed
	public static final byte P_SET_MASK_COLORS = 37; // "<mask_model_id> <color> <color>\n"
	
	// display new mask character matrix
	public static final byte P_NEW_MASK_DATA = 38;
	
	// weather properties have changed
	public static final byte P_WEATHER_CHANGED =	39;	// none

	// player selects a target for spells/archery etc.
	public static final byte P_SET_TARGET =	40;	// <x> <y> <beingnum>
	// sent when the client tries to make use of something it doesn't know
	public static final byte P_DONT_KNOW_YOU =	41; // none

	// use an inv item
	public static final byte P_USE_ITEM =	42;	// <itto_using_id> <item_used_id>
	public static final byte P_USE_ITEM_AT =	43;	// <x> <y>

	// sending a requested series of talents etc. which are out of bounds
	public static final byte P_WRONG_ATTRIBUTES =	44;	//	<talent> <value> ...

	// indoor lights just got toggled
	public static final byte P_LIGHTRANGE_CHANGED =	61;	// none
	
	public static final byte P_VERSION =	62;	// <client> <wanted>

	public static final byte P_TARGET_VALUES =	63;	// <currentHP> <talentnums> <talentvalues>...

	public static final byte P_AU_BACKGROUND =	64;	// <x>/<y> <imgnum>...

	/**
	 * getCode() returns this locally when the socket was closed, so a received byte 65 looks the
	 * same to the caller.
	 */
	public static final byte P_SOCKET_CLOSED =	65;	// none

	public static final byte P_SEND_PW =	66;	// none

	public static final byte P_HERE_IS_THE_PW =	67;	// [<pass> <delay>]... | <permission-denied>

	public static final byte P_UPLOAD_MAP =	68;	// <imgnum>\t<imgname>\t<imgdata>

	public static final byte P_ATTACK =	69;	// <bot_beingnum_to_attack>
	public static final byte P_MOVE_TARGET =	70;	// <pos>

	public static final byte P_BEING_EFFECT =	71;	// <beingnum> <effectnum>

	public static final byte P_MOVE_ITEM =	72;	// <x> <y> <layer> <itto_moving_id> <item_moved_id>
	public static final byte P_CONTAINER_ADD =	73;	// <container_no>\t<item_id>\t<item_name>

	public static final byte P_CONTAINER_REMOVE =	80;	// <container_no> <index>
	// similar to MOVE_ITEM
	public static final byte P_DROP_ITEM =	81;	// <item_id> <amount>

	public static final byte P_SET_TEXT_COLOR =	82;	// <color>
	public static final byte P_PING_REQ = 83;
	public static final byte P_PING_RESP = 84;

	// static updates to the background map
	public static final byte P_STATIC_MAP_UPDATES =	85;	// <chartable>

	/**
	 * One above the highest code, 85. The codes are not contiguous: 11, 13, 14, 21, 45 to 60 and
	 * 74 to 79 are not defined here. Every code has to fit in a byte, so at most 127.
	 */
	public static final byte P_COUNT = 86;


	// message types
	public static final int MSG_PRIVATE = 0;
	public static final int MSG_SAY = 1;
	public static final int MSG_YELL = 2;
	public static final int MSG_SERVER = 3;
	public static final int MSG_SEVERE = 4;  // severe server message in
	                                         // message dialog
	public static final int MSG_CHANNEL = 5;

	public static final int VAL_HP = 0;
	public static final int VAL_MANA = 1;
	public static final int VAL_CAP = 2;
	public static final int VAL_EXP = 3;
	public static final int VAL_LEVEL = 4;


	// *********************************************************


	// width of the screen part that's displayed
	public final static int clientWidth = 17;
	// height of the screen part that's displayed
	public final static int clientHeight = 17;
	public final static int rightBottomAdd = 5;
	public final static int servClientWidth = 13;
	public final static int servClientHeight = 13;
	
	// orientations
	public final static int O_SOUTH = 0;
	public final static int O_WEST = 1;
	public final static int O_NORTH = 2;
	public final static int O_EAST = 3;
	/**
	 * These share values with O_WEST and O_SOUTH, so the two kinds of orientation cannot be told
	 * apart by value.
	 */
	public final static int O_HORIZONTAL = 1;
	public final static int O_VERTICAL = 0;
	public final static int O_DEFAULT = O_VERTICAL;
	public final static int O_NONE = -1;
	
	// possible outside lightning conditions
	public final static int L_BLACK = 0;
	public final static int L_DARK = 1;
	public final static int L_DAWN = 2;
	public final static int L_CLOUDED = 3;
	public final static int L_BRIGHT = 4;
	/**
	 * Dungeons use the dawn level, 2.
	 */
	public final static int L_DUNGEON = L_DAWN;

	public final static int L_LEVELS = L_BRIGHT;

	// range of lightning effects
	public final static int L_FIRST = L_BLACK;
	public final static int L_LAST = L_BRIGHT;	


	// differential snow/rain values
	public final static int L_SNOW_DIFF = -1;
	public final static int L_RAIN_DIFF = -1;
	public final static int L_LIGHTNING_DIFF = L_BRIGHT;

	// possible weather effects
	public final static int W_NONE = 0;
	public final static int W_RAIN = 1;
	public final static int W_SNOW = 2;



	// Map flags
	// for restriction flags:
	//  set -> forbidden flag is set
	//  not set -> forbidden flag is not set
	public final static int CFL_NOPLAYERS = 1;
	public final static int CFL_NOMONSTERS = 2;
	public final static int CFL_NOBEINGS = (CFL_NOPLAYERS | CFL_NOMONSTERS);
	public final static int CFL_NOOBJECTS = 4;  // solid in other words
	public final static int CFL_OBJ_DESTROY = 8;
	/**
	 * 1|2|4|8 = 15; CFL_INDIFFERENT and CFL_ROOF are not area flags.
	 */
	public final static int CFL_AREAFLAGS =
		(CFL_NOPLAYERS | CFL_NOMONSTERS | CFL_NOOBJECTS |
		CFL_OBJ_DESTROY);  // mask to extract area relevant flags
	public final static int CFL_INDIFFERENT = 16;
	public final static int CFL_ROOF = 32;

	public final static int MAP_MAGIC = 557495689;
	public final static int MAP_MAGIC2 = 557495690;
	public final static int MAP_MAGIC3 = 557495691;

	// ***** Debugging and protocol ******************************************

	// XXX put this into the server communication thread
	private static TextArea log = null;

	/** 
	 * Read one byte from data stream.<br>
	 * Logs all communication traffic.<br>
	 * Returns P_SOCKET_CLOSED when the socket was closed.
	 */
	public static byte getCode(DataInputStream dis) throws IOException {
    byte b;
    try {
      b = dis.readByte();
    } catch (IOException e) {
      // The match is on the exception text, so any IOException whose description contains "Socket
      // closed" becomes P_SOCKET_CLOSED. End of stream (EOFException) does not match and is
      // rethrown.
      if (e.toString().indexOf("Socket closed") >= 0) {
        // happens after client quits
        b = P_SOCKET_CLOSED;
      } else {
        throw e;
      }
    }
    
		addLog("got: '" + toStr(b) + "'");
		return b;
	}

	public static void getLine(DataInputStream dis, byte code)
			throws IOException {
		addLog("want: '" + toStr(code) + "'");
		// The byte is read directly, so a closed socket is not turned into P_SOCKET_CLOSED here.
		// The byte is consumed even when it does not match.
		byte b = dis.readByte();
		addLog("    got: '" + toStr(b) + "'");

		if (code != b) {
			throw new ProtocolException("Expected '" + toStr(code) +
				"', got '" + toStr(b) + "'");
		}
		return;
	}
	

	public static String getString(DataInputStream dis, byte code)
		throws IOException {
	
		getLine(dis, code);
		// readLine() stops at \n, \r or \r\n, turns each byte into one char with no charset
		// decoding, and returns null at end of stream.
		String s = dis.readLine();
		addLog("    param: '" + s + "'");
		return s;
	}
	

    public static void sendLine(DataOutputStream dos, byte code)
 			throws IOException {
   
       sendLine(dos, code, true);
    }

    /**
     * With flush false, several codes can be written and then sent with a single flush.
     */
    public static void sendLine(DataOutputStream dos, byte code, boolean flush)
 			throws IOException {

		addLog("send: '" + toStr(code) + "'");
		dos.writeByte(code);
		if (flush) dos.flush();
	}

	/**
	 * The parameter follows the code on the same line and ends with \n. It must not contain a line
	 * break, or getString() on the other side would stop early. writeBytes() keeps only the low
	 * byte of each char, which fits the byte-per-char reading in getString().
	 */
	public static void sendLine(DataOutputStream dos, byte code, String data)
			throws IOException {

		addLog("send: '" + toStr(code) + "'");
		addLog("    param: '" + data + "'");
		dos.writeByte(code);
		dos.writeBytes(data + "\n");
		dos.flush();
	}
	


	public static String toStr(byte code) {
		return Tools.symbolName(code, Protocol.class, "P_");
	}
		


	/** Log that protocol traffic to a new frame; currently disabled. */
	public static void createLogFrame(String name) {
	}

	public static void addLog(String s) {
		// log is private and only ever null here, so nothing is appended.
		if (log != null) log.append(s + "\n");
		return;
	}




	// **** Character functions



	/**
	 * checks if name has the right form. Returns description of the
	 * problem if it is incorrect.
	 */
	public static String checkName(String name) {
		// Returns null when the name is valid, otherwise a message for the user. Only ASCII
		// letters pass: "Ann" is valid, while "ann", "AnN" and "An" are not. A null name throws.
		if (name.length() < 3)
			return "The name must be at least 3 chars long.";

		if ((name.charAt(0) < 'A') || (name.charAt(0) > 'Z'))
			return "The name must begin with 'A'...'Z'.";

		for (int t = 1; t < name.length(); t++) {
			if ((name.charAt(t) < 'a') || (name.charAt(t) > 'z'))
				return "The name must begin with an uppercase letter " +
					"and continue with only lowercase letters.";
		}

		return null;
	}


	/** checks if password has the right form */
	public static String checkPasswd(String name) {
		// Valid lengths are 5 to 8 inclusive, and null means acceptable. The characters themselves
		// are not checked.
		if (name.length() < 5)
			return "The password must be at least 5 characters long.";
		if (name.length() > 8)
			return "The password cannot be longer than 8 characters.";

		return null;
	}


	// ******** Restrictions

	// converts a restriction flag string (e.g. "PMODIR" or "-") to a int
	public static int strToFlags(String flagString) {
		// The flags are ORed, so order and duplicates do not matter, and "-" or "" give 0. For
		// example "PMODIR" gives 1|2|4|8|16|32 = 63. Any other character throws.
		int flags = 0;
		for (int t = 0; t < flagString.length(); t++) {
			switch (flagString.charAt(t)) {
				case 'P':
					flags |= CFL_NOPLAYERS;
					break;
				case 'M':
					flags |= CFL_NOMONSTERS;
					break;
				case 'O':
					flags |= CFL_NOOBJECTS;
					break;
				case 'D':
					flags |= CFL_OBJ_DESTROY;
					break;
				case 'I':
					flags |= CFL_INDIFFERENT;
					break;
				case 'R':
					flags |= CFL_ROOF;
					break;
				case '-':
					break;
				default:
					throw new RuntimeException("Invalid flag '" +
						flagString.charAt(t));
			}
		}

		return flags;
	}

	// converts a restriction flag number to a readable flag string
	// e.g: returns "PIR" if flags = (CFL_NOPLAYERS|CFL_INDIFFERENT
	// |CFL_ROOF), "-" if no flag is set.
	public static String flagsToStr(int flags) {
		// The letters always come out in the order PMODIR, whatever order the input had. Bits
		// outside 63 are ignored, so strToFlags(flagsToStr(f)) == (f & 63).
		String str = "";

		if ((flags & CFL_NOPLAYERS) != 0) str += "P";
		if ((flags & CFL_NOMONSTERS) != 0) str += "M";
		if ((flags & CFL_NOOBJECTS) != 0) str += "O";
		if ((flags & CFL_OBJ_DESTROY) != 0) str += "D";
		if ((flags & CFL_INDIFFERENT) != 0) str += "I";
		if ((flags & CFL_ROOF) != 0) str += "R";

		if (str.length() == 0) str = "-";  // no flags

		return str;
	}
};
