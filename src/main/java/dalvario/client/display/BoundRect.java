package dalvario.client.display;

/**
 * Where an item or a being was drawn, for finding what a click hit:
 * its map cell and the size of its image
 */
public class BoundRect {

  public int x, y;
  public boolean isItem;
  public CellImage img;
  public int width, height;

  public BoundRect(int x, int y, boolean isItem, CellImage img) {
    this.x = x;
    this.y = y;
    this.isItem = isItem;
    this.img = img;
    this.width = img.imgWidth;
    this.height = img.imgHeight;
  }
}
