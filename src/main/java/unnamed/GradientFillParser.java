/*
 * Reads one gradient-fill object from a Lottie JSON stream into a GradientFill. The caller must
 * have entered the object already. The loop reads keys until the object's end and leaves the
 * closing brace for the caller. Keys it does not know are skipped, and any expected key that never
 * appears leaves its value null.
 */
package unnamed;

import android.graphics.Path;
import android.util.JsonReader;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.animatable.AnimatableIntegerValue;
import com.airbnb.lottie.model.content.GradientType;

import java.io.IOException;

public class GradientFillParser {
    public static GradientFill parseGradientFill(JsonReader reader, LottieComposition composition) throws IOException {
        String name = null;
        GradientType gradientType = null;
        Path.FillType fillType = null;
        PointKeyframeAnimator colors = null;
        AnimatableIntegerValue opacity = null;
        ShapeAnimatableValue startPoint = null;
        ShapeAnimatableValue endPoint = null;

        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "nm":
                    name = reader.nextString();
                    break;
                case "g":
                    // numPoints is read when "k" is parsed, so if "k" comes before "p" inside "g",
                    // parseGradientColor receives -1.
                    int numPoints = -1;
                    // The g value is itself an object. The inner loop stops at its end and
                    // endObject consumes the brace, so the outer loop resumes at the next key.
                    reader.beginObject();
                    while (reader.hasNext()) {
                        switch (reader.nextName()) {
                            case "p":
                                numPoints = reader.nextInt();
                                break;
                            case "k":
                                colors = AnimatableValueParser.parseGradientColor(reader, composition, numPoints);
                                break;
                            default:
                                reader.skipValue();
                        }
                    }
                    reader.endObject();
                    break;
                case "o":
                    opacity = AnimatableValueParser.parseInteger(reader, composition);
                    break;
                case "t":
                    // Only 1 selects Linear; any other number, such as 2, selects Radial.
                    gradientType = reader.nextInt() == 1 ? GradientType.Linear : GradientType.Radial;
                    break;
                case "s":
                    startPoint = ShapeParserUtils.parsePoint(reader, composition);
                    break;
                case "e":
                    endPoint = ShapeParserUtils.parsePoint(reader, composition);
                    break;
                case "r":
                    // Only 1 selects WINDING; any other number gives EVEN_ODD.
                    fillType = reader.nextInt() == 1 ? Path.FillType.WINDING : Path.FillType.EVEN_ODD;
                    break;
                default:
                    reader.skipValue();
            }

        }
        // This parser always passes the last two constructor arguments as null.
        return new GradientFill(name, gradientType, fillType, colors, opacity, startPoint, endPoint, null, null);
    }

}
