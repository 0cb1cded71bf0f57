package dalvario.client.work;

import java.awt.Component;
import java.io.IOException;

import dalvario.client.comm.ClientPlayer;
import dalvario.client.comm.GUIReceiver;
import dalvario.client.comm.ItemManagerI;
import dalvario.client.comm.PlayerValuesI;
import dalvario.client.comm.ServerConn;
import dalvario.client.comm.ServerConnFactory;
import dalvario.client.display.BeingsNotifyI;
import dalvario.client.display.Display;
import dalvario.client.display.ItemManager;
import dalvario.misc.Dbg;
import dalvario.misc.Protocol;

// FIXME: problems may arise when login failed so conn == null in shutDown()
// FIXME: check consequences of not closing data port in general

// ----------------------------------------------------------------------------


/**
 * Client main class
 */
public class Engine {

	// ------------------------------------------------------------------------
	// instance variables

	/** This will handle work requests */
	private Worker worker = new Worker();

	/** The display */
	private Display display = null;

	/** The server connection */
	private ServerConn conn = null;

	/** The local player */
	private ClientPlayer player = null;

	/** Hostname, needed to connect to data port */
	private String host = null;

	/** For communicating with the GUI */
	private GUIReceiver gui = null;

	/** Software state: 0..5, 6 == logged out state */
	private int state = 0;


	// ------------------------------------------------------------------------
	// methods

	/** Just connect to the server */
	public synchronized ServerConn connect(String host, int ctrlPort)
			throws IOException {
		return connect(host, ctrlPort, false);
	}

	/**
	 *	Just connect to the server.<br>
	 *	Has to be called before password query dialog is shown.
	 */
	public synchronized ServerConn connect(String host, int ctrlPort,
		boolean fake) throws IOException {

		// The state advances as soon as this check passes, so if creating the connection throws,
		// this Engine cannot call connect() again and has to be replaced.
		checkState(0);
		
		// so it can be passed later
		this.host = host;

		// With fake set no network connection is opened, but host is still kept for login().
		if (fake) {
			conn = ServerConnFactory.createFakeConn();
		} else {
			conn = ServerConnFactory.createRealConn(host, ctrlPort);
		}

		return conn;
	}


	/** Connect to the server and login, update display etc. */
	public synchronized ClientPlayer login(GUIReceiver gui,
			PlayerValuesI playerValues, String name, String passwd,
			int dataPort, ItemManagerI inventory,
			ClientPlayer player, ItemManager items) throws Exception {

		// Valid only directly after connect(), whose connection conn is used here.
		checkState(1);

		this.gui = gui;

		// create display components
		display.init(conn);
		items.setDisplay(display);
		
		player = conn.login(name, passwd, player, display, gui,
			display, playerValues, inventory, display, host, dataPort);

		return player;
	}


	/** Get the map component */
	public synchronized Component getDisplayComponent() {
		// Fixed order: the display component comes before the overview component, and both come
		// before finishInit().
		checkState(2);
		return display;
	}


	/** Get the overview map component */
	public synchronized Component getOverviewComponent() {
		checkState(3);
		return display.getOverview();
	}


	/**
	 * Called after components have been added to the GUI.
	 */
	public synchronized void finishInit() throws Exception {
		// Only here does the worker get conn and display; the Display built in the constructor
		// already holds this worker.
		checkState(4);

		worker.init(conn, player, display, gui);
		conn.activateData();
	}


	/** Shut down all things */
	public synchronized void logout() {
		// Allowed once, only after finishInit(); afterwards state is 6 and every later call on
		// this Engine throws.
		checkState(5);

		Dbg.dbgln("Engine: Got logout request");

		// this must be called first
		conn.shutDown();

		// then order doesn't matter
		worker.shutDown();
		display.shutDown();

		// I like amnesia ...
		Dbg.dbgln("Engine: amnesia");
		// With these references gone the Engine cannot be reused; a new session needs a new
		// Engine.
		worker = null;
		display = null;
		conn = null;
		player = null;
		host = null;
	}


	// ------------------------------------------------------------------------
	// private methods

	protected synchronized void checkState(int s) {

		// A state of 6 is only reached by logout().
		if (state > 5) {
			throw new RuntimeException("Engine is invalid: " +
				"already logged out.");
		}

		// Each public step has one number, 0 to 5, and must be called exactly once in that order.
		if (s != state) {
			throw new RuntimeException("Engine: calls have happend " +
				"in wrong order " +
				"(state is " + state + ", tried to " +
				"call " + s + ")");
		}

		// Incremented before the caller does its work, so a step that then throws still counts as
		// done.
		state++;
	}


	// ------------------------------------------------------------------------
	// constructor

	/** Create display etc. */
	public Engine(BeingsNotifyI beings) throws InterruptedException {

		// Protocol.createLogFrame() has an empty body, so no log frame is opened.
		Protocol.createLogFrame("Client");
		
		// states:
		// 0 - connect()
		// 1 - login()
		// 2 - getDisplayComponent()
		// 3 - getOverviewComponent()
		// 4 - finishInit()
		// 5 - logout()
		state = 0;

		// display
		display = new Display(worker, true, beings);
	}
};


// ----------------------------------------------------------------------------
