/*
 * Pairs an audio file name with its weight for random selection.
 */
package dalvario.client.audio;

class FileDescr {
    protected String fileName;
    protected int prob;

    protected FileDescr(String fileName, int prob) {
	this.fileName = fileName;
	this.prob = prob;
    }

}
