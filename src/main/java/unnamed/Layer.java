package unnamed;

/**
 * The model of an animation layer; an image layer names its image by the reference id.
 */
public interface Layer {
    String getRefId();
}
