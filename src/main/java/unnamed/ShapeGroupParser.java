package unnamed;

import android.graphics.PointF;
import android.util.JsonReader;

import com.airbnb.lottie.LottieComposition;

import java.io.IOException;

public class ShapeGroupParser {

  public static ShapeGroup parseShapeGroup(
      JsonReader reader, LottieComposition composition, int blendingMode) throws IOException {
    String name = null;

    AnimatablePointValue<PointF, PointF> position = null;
    ShapeAnimatableValue scale = null;
    boolean hidden = blendingMode == 3;

    while (reader.hasNext()) {
        switch (reader.nextName()) {
        case "nm":
          name = reader.nextString();
          break;
        case "p":
          position = AnimatablePointParser.parse(reader, composition);
          break;
        case "s":
          scale = ShapeParserUtils.parseSize(reader, composition);
          break;
          case "d":
              hidden = reader.nextInt()==3;
              break;
        default:
          reader.skipValue();
          break;
      }
    }

    return new ShapeGroup(name, position,scale,hidden);
  }

}
