package dalvario.client.display.images;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

/**
 * Loads the image files of the cell definitions
 */
public abstract class ImageProvider {

  /**
   * Transparency workaround (off with -t): every image is copied into an
   * image with an alpha channel, whatever form its file had.
   */
  public static boolean transparentBug = true;

  public static BufferedImage load(URL url) throws IOException {
    BufferedImage img = ImageIO.read(url);
    if (img == null) throw new IOException("Not an image: " + url);
    if (transparentBug && img.getType() != BufferedImage.TYPE_INT_ARGB) {
      BufferedImage copy = new BufferedImage(img.getWidth(), img.getHeight(),
                                             BufferedImage.TYPE_INT_ARGB);
      Graphics g = copy.getGraphics();
      g.drawImage(img, 0, 0, null);
      g.dispose();
      img = copy;
    }
    return img;
  }
}
