package unnamed;

/**
 * A keyframed value of K shown as A, such as a position; createAnimation() animates it.
 */
public interface AnimatablePointValue<K, A> {
    Animation<K, A> createAnimation();
}
