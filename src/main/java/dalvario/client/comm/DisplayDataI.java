package dalvario.client.comm;

import java.io.DataInputStream;

/**
 * The binary data of the data connection: <code>size</code> bytes wait in <code>dis</code>
 */
public interface DisplayDataI {

  public void mapPiece(DataInputStream dis, int size) throws Exception;

  public void newBeing(DataInputStream dis, int size) throws Exception;
}
