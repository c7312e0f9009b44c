package unnamed;

import android.graphics.Path;
import android.util.JsonReader;

import java.io.IOException;

public class GradientFillParser {
    /**
     * The caller must open the enclosing object before this call and close it afterwards. Unknown
     * keys are skipped.
     */
    public static b2 parseGradientFill(JsonReader reader, g composition) throws IOException {
        String name = null;
        d2 gradientType = null;
        Path.FillType fillType = null;
        PointKeyframeAnimator colors = null;
        n1 opacity = null;
        p1 startPoint = null;
        p1 endPoint = null;

        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "nm":
                    name = reader.nextString();
                    break;
                case "g":
                    // numPoints is read when "k" is parsed, so if "k" comes before "p" inside "g",
                    // d3.g receives -1.
                    int numPoints = -1;
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "p":
                                numPoints = reader.nextInt();
                                break;
                            case "k":
                                colors = d3.g(reader, composition, numPoints);
                                break;
                            default:
                                reader.skipValue();
                        }
                    }
                    reader.endObject();
                    break;
                case "o":
                    opacity = d3.h(reader, composition);
                    break;
                case "t":
                    // Only 1 gives Linear and every other value gives Radial. An absent key leaves
                    // gradientType null.
                    gradientType = reader.nextInt() == 1 ? d2.Linear : d2.Radial;
                    break;
                case "s":
                    startPoint = d3.i(reader, composition);
                    break;
                case "e":
                    endPoint = d3.i(reader, composition);
                    break;
                case "r":
                    // 1 maps to WINDING and any other value to EVEN_ODD. If the key is absent,
                    // fillType stays null.
                    fillType = reader.nextInt() == 1 ? Path.FillType.WINDING : Path.FillType.EVEN_ODD;
                    break;
                default:
                    reader.skipValue();
            }

        }
        // The last two arguments are always null.
        return new b2(name, gradientType, fillType, colors, opacity, startPoint, endPoint, null, null);
    }

}
