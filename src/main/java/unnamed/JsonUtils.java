package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON helpers for records sent as JSON.
 */
public class JsonUtils {

    /** Puts a text value; a null value leaves the key out. */
    public static void putString(JSONObject json, String key, String value) throws JSONException {
        json.put(key, value);
    }
}
