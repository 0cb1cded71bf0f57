package dalvario.client.audio;

import java.util.Vector;

import dalvario.misc.Rand;

/**
 * One audio block.  Can potentially map to many different audio files,
 * with different probabilities.
 */
class Block {
    protected int id;
    private int emptyProb, probCount;
    private Vector files;

    /**
     * Return a file that may represent this audio block.
     * Which file is returned depends on the probabilities of
     * different audio files.  Also, null may be returned, to 
     * signify no sound at all.
     */
    protected String getFile() {
	int nr = Rand.nextInt(probCount);
	if (nr < emptyProb) {
	    return null;
	}

	int p = emptyProb;
	int s = files.size();
	for (int t=0; t<s; t++) {
	    FileDescr f = (FileDescr)files.elementAt(t);
	    p += f.prob;
	    if (nr < p) {
		return f.fileName;
	    }
	}

	throw new RuntimeException("Paranoia");
    }

    protected Block(int id, int emptyProb, Vector files) {
	this.id = id;
	this.emptyProb = emptyProb;
	this.files = files;

	probCount = emptyProb;
	int s = files.size();
	for (int t=0; t<s; t++) {
	    FileDescr f = (FileDescr)files.elementAt(t);
	    probCount += f.prob;
	}
    }
}
