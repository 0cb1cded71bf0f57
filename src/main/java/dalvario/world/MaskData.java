package dalvario.world;

/**
 * How a being is drawn (P_SET_MASK_COLORS): the image it wears and the two
 * colours that tint its MASK area, above and below its middle.
 */
public class MaskData {

  public int model;
  public int rgb1, rgb2;

  public MaskData(int model, int rgb1, int rgb2) {
    this.model = model;
    this.rgb1 = rgb1;
    this.rgb2 = rgb2;
  }
}
