/*
 * Stand-in for sun.audio.AudioPlayer, which left the JDK after version 8.
 * start() plays an AudioStream on its own thread through javax.sound.sampled;
 * where the machine has no audio line it says so on stderr, after decoding.
 */
package sun.audio;

import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

public class AudioPlayer {

  public static final AudioPlayer player = new AudioPlayer();

  public void start(InputStream in) throws IOException {
    AudioInputStream audio = (in instanceof AudioStream) ? ((AudioStream) in).audio
      : new AudioStream(in).audio;
    AudioFormat format = audio.getFormat();
    final byte[] data = audio.readAllBytes();
    final SourceDataLine line;
    try {
      line = AudioSystem.getSourceDataLine(format);
      line.open(format);
    } catch (Exception e) {
      System.err.println("sun.audio: no audio line for " + data.length + " bytes of " +
                         format + ": " + e.getMessage());
      return;
    }
    new Thread("AudioPlayer") {
      public void run() {
        line.start();
        line.write(data, 0, data.length);
        line.drain();
        line.close();
      }
    }.start();
  }
}
