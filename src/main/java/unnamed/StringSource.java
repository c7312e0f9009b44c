/*
 * resolve throws a NullPointerException for every id, because throw null raises one.
 */
package unnamed;

public class StringSource {

    public final String resolve(String id) {
        throw null;
    }
}
