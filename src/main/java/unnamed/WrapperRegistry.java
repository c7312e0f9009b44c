/*
 * Wraps arbitrary data objects with a Wrapper made by a registered factory. wrap first looks for a
 * factory registered under the data's exact class. If there is none, it takes the first registered
 * factory whose data class is a supertype of the data's class. If that also fails, it uses a
 * default factory that wraps the object as it is. register and wrap are synchronized on the
 * registry, so they can be called from several threads.
 */
package unnamed;

import android.support.annotation.NonNull;

import com.bumptech.glide.util.Preconditions;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据包装器注册
 */
public class WrapperRegistry {
    /**
     * getDataClass on the default factory throws, so passing it to register would fail. It is only
     * used directly, as the last resort in wrap.
     */
    public static final Wrapper.Factory<?> defaultFactory =
            new Wrapper.Factory<Object>() {
                @NonNull
                @Override
                public Class<Object> getDataClass() {
                    throw new UnsupportedOperationException("Not implemented");
                }

                @NonNull
                @Override
                public Wrapper<Object> create(@NonNull Object data) {
                    return new ObjectWrapper(data);
                }
            };

    public final Map<Class<?>, Wrapper.Factory<?>> factories = new HashMap<>();

    @NonNull
    public synchronized <T> Wrapper<T> wrap(@NonNull T data) {
        // A null argument fails here with an exception before any lookup.
        Preconditions.checkNotNull(data);
        @SuppressWarnings("unchecked") Wrapper.Factory<T> factory =
                (Wrapper.Factory<T>) factories.get(data.getClass());
        if (factory == null) {
            // With a factory registered for InputStream, a FileInputStream gets that factory.
            // HashMap order is unspecified, so when several supertypes match, which one wins is
            // not fixed.
            for (Wrapper.Factory<?> currFactory : factories.values()) {
                if (currFactory.getDataClass().isAssignableFrom(data.getClass())) {
                    @SuppressWarnings("unchecked") Wrapper.Factory<T> result =
                            (Wrapper.Factory<T>) currFactory;
                    factory = result;
                    break;
                }
            }
        }
        if (factory == null) {
            @SuppressWarnings("unchecked") Wrapper.Factory<T> defaultFactoryWithType =
                    (Wrapper.Factory<T>) defaultFactory;
            factory = defaultFactoryWithType;
        }

        return factory.create(data);
    }

    public synchronized void register(@NonNull Wrapper.Factory<?> factory) {
        // A second factory registered for the same data class replaces the first.
        factories.put(factory.getDataClass(), factory);
    }

    /**
     * The fallback wrapper returns the same object it was given and holds nothing that needs
     * freeing, so recycle does nothing.
     */
    public static final class ObjectWrapper implements Wrapper<Object> {
        public final Object object;

        public ObjectWrapper(@NonNull Object object) {
            this.object = object;
        }

        @NonNull
        @Override
        public Object getObject() {
            return object;
        }

        @Override
        public void recycle() {
            // Do nothing
        }
    }
}
