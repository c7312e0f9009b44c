/*
 * Reads one shape object from a Lottie JSON stream into a ShapeGroup with a name, position, size
 * and reversed flag. The reader must already be inside the object, since the loop reads names
 * until hasNext is false and neither begins nor ends the object; unknown keys are skipped and
 * missing keys leave their values null.
 */
package unnamed;

import android.graphics.PointF;
import android.util.JsonReader;

import com.airbnb.lottie.LottieComposition;

import java.io.IOException;

public class ShapeGroupParser {

  public static ShapeGroup parseShapeGroup(
      JsonReader reader, LottieComposition composition, int direction) throws IOException {
    String name = null;

    AnimatablePointValue<PointF, PointF> position = null;
    ShapeAnimatableValue size = null;
    // The direction argument sets the starting value, and a "d" key in the JSON overrides it.
    boolean reversed = direction == 3;

    while (reader.hasNext()) {
        switch (reader.nextName()) {
        case "nm":
          name = reader.nextString();
          break;
        case "p":
          position = AnimatablePointParser.parse(reader, composition);
          break;
        case "s":
          size = ShapeParserUtils.parsePoint(reader, composition);
          break;
          case "d":
              // Only a direction of 3 means reversed; any other number gives false.
              reversed = reader.nextInt()==3;
              break;
        default:
          reader.skipValue();
          break;
      }
    }

    return new ShapeGroup(name, position,size,reversed);
  }

}
