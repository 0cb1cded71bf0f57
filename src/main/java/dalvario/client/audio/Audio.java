package dalvario.client.audio;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Vector;

import dalvario.client.comm.AudioI;
import dalvario.misc.Dbg;
import dalvario.misc.IntHashtable;

/**
 * This class interfaces with the audio system.
 * All the code to actually play audio is located here.  Therefore,
 * if there are problems with sound playback this is the place to look.
 * This class needs to be initialized with Audio.init() and then
 * you can retrieve the instance with Audio.inst().
 */
public class Audio implements AudioI {
    private static Audio instance = null;

    // sun.audio.AudioStream()
    private Constructor audioStreamConstructor = null;
    // sun.audio.AudioPlayer.player
    private Object player = null;
    // sun.audio.AudioPlayer.start()
    private Method startMethod = null;
    // true if Java interface to audio functionality works 
    private boolean active = false;

    // Base URL the audio resources are loaded from
    private URL baseUrl = null;
    
    // A vector of all the audio blocks
    private Vector allBlocks = null;

    // Hashtable mapping IDs to blocks
    private IntHashtable blocks = new IntHashtable();

    // The background audio object
    private Background background = null;

    /**
     * Initialize the audio engine, trying to retrieve all needed
     * audio resources from <code>baseUrl</code>. If <code>baseUrl</code> is
     * <code>null</code> audio playback will not be enabled.
     */
    public static void init(URL baseUrl) throws Exception {
	if (instance != null && !instance.active) {
	    // Audio is already disabled, nothing to do
	    return;		
	} else if (instance != null) {
	    throw new RuntimeException("Audio.init() called twice");
	}

	instance = new Audio(baseUrl);
    }

    /**
     * Get instance of Audio.  init() must be called before this function.
     */
    public static Audio inst() {
	if (instance == null) {
	    throw new RuntimeException("Audio.init() has not been called." );
	}

	return instance;
    }

    /**
     * Manually disable audio.
     */
    public static void disable() throws Exception {
	init(null);
    }

    /**
     * Play an audio file.
     *
     * @param id the ID of the audio file to play.
     */
    public void play(int id) {
	if (!active) {
	    return;
	}
       
	// Get the block, which will tell us what file to play
	Block b = (Block)blocks.get(id);

	if (b == null) {
	    Dbg.XXX("NULL AUDIO ID: 0x" + Integer.toString(id, 16));
	    return;
	}

	String file = b.getFile();
	if (file == null) {
	    return;
	}

	file += "";

	try {
	    InputStream is = new URL(baseUrl, file).openStream();

	    play(is);
	} catch (Exception e) {
	    Dbg.XXX(file + ": " + e);
	}
    }

    private void play(InputStream is) throws Exception {
	if (!active) {
	    return;
	}

	try {
	    Object[] params = { is };
	    Object as = audioStreamConstructor.newInstance(params);
	    
	    Object[] params2 = { as };
	    startMethod.invoke(player, params2);
	} catch (Exception e) {
	    // Shouldn't get here or something is very wrong
	    e.printStackTrace();
	    is.close();
	}
    }

    /**
     * Set background playback active. If <code>b</code>
     * is <code>true</code> background events will be triggered.
     * If it is <code>false</code> no background events will be triggered.
     */
    public void setBackgroundActive(boolean b) {
	if (background != null) {
	    background.setActive(b);
	}
    }

    private Audio(URL baseUrl) throws Exception {
        this.baseUrl = baseUrl;

	// if baseUrl == null audio support has not been requested
	// and will not be enabled
	if (baseUrl == null) {
	    Dbg.infoln("Audio disabled.");
	    active = false;
	    return;
	}

	Dbg.infoln("Initializing audio system...");

	/**
	 * Do the method lookup:
	 * 
	 * 1. audioStreamConstructor = AudioStream.AudioStream(InputStream);
	 * 2. player = AudioPlayer.player;
	 * 3. startMethod = player.start(InputStream);
	 */
	try {
	    Class audioStreamClass = Class.forName("sun.audio.AudioStream");
	    Class[] params = { InputStream.class };
	    audioStreamConstructor =
		audioStreamClass.getDeclaredConstructor(params);
	    
	    Class audioPlayer = Class.forName("sun.audio.AudioPlayer");
	    Field playerField = audioPlayer.getDeclaredField("player");
	    player = playerField.get(null);
	    Class[] params2 = { InputStream.class };
	    startMethod = player.getClass().getDeclaredMethod("start", params2);

	    active = true;
	} catch (Exception e) {
	    // Something failed during method lookup. Sound playback
	    // will not work.
	    Dbg.XXX("ERROR: SOUND NOT AVAILABLE ON THIS PLATFORM");
	    e.printStackTrace();
	}

	if (active) {
	    // Get the description of all audio blocks
	    InputStream is = new URL(baseUrl, "descr.txt").openStream();
	    AudioParser parser = new AudioParser(is);
	    try {
		allBlocks = (Vector)parser.parse().value;
	    } finally {
		is.close();
	    }
	
	    int s = allBlocks.size();
	    for (int t=0; t<s; t++) {
		Block b = (Block)allBlocks.elementAt(t);
		blocks.put(b.id, b);
	    }

	    background = new Background();
	}
    }
}
