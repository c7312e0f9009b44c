/*
 * Shared Gson wrapper that parses a response body into an ApiResponse whose type argument is given
 * only at run time.
 */
package unnamed;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class GsonHelper {
    public static final GsonHelper instance = new GsonHelper();
    public final Gson gson = new Gson();

    public static GsonHelper getInstance(){
        return instance;
    }

    /**
     * Builds a ParameterizedType by hand, with no owner type, so Gson sees a generic type whose
     * argument is known only as a Class.
     */
    public static ParameterizedType newParameterizedType(final Class raw, final Type... args){
        return new ParameterizedType(){
            @Override
            public Type getRawType() {
                return raw;
            }

            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }
        };
    }

    public ApiResponse fromJson(String resp, Class clazz){
        // For example, fromJson(json, User.class) asks Gson for ApiResponse<User>, so fields typed
        // by its parameter are read as User.
        ParameterizedType parameterizedType = newParameterizedType(ApiResponse.class,clazz);
        return gson.fromJson(resp, parameterizedType);
    }




}
