package unnamed;

/**
 * Gives access to a piece of data; WrapperRegistry makes one with the factory registered for the
 * data's class.
 */
public interface Wrapper<T> {
    T getObject();

    /** Frees what the wrapper holds once the data is no longer needed. */
    void recycle();

    /** Makes wrappers for data of one class. */
    interface Factory<T> {
        Wrapper<T> create(T data);

        Class<T> getDataClass();
    }
}
