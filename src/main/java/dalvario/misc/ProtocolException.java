package dalvario.misc;

import java.io.IOException;

/**
 * The other side sent something the protocol does not allow
 */
public class ProtocolException extends IOException {

  public ProtocolException(String msg) {
    super(msg);
  }
};
