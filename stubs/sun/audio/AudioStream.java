/*
 * Stand-in for sun.audio.AudioStream, which left the JDK after version 8.
 * Decodes the sound with javax.sound.sampled; AudioPlayer plays it.
 */
package sun.audio;

import java.io.BufferedInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudioStream extends FilterInputStream {

  AudioInputStream audio;

  public AudioStream(InputStream in) throws IOException {
    super(null);
    try {
      audio = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
    } catch (UnsupportedAudioFileException e) {
      throw new IOException("Unsupported sound: " + e.getMessage());
    }
    this.in = audio;
  }
}
