package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The liveness check's settings: difficulty and the sequence of motions, from the preferences
 * when set there.
 */
public class LivenessSettings {

    public static final LivenessSettings INSTANCE = new LivenessSettings();

    public int getDifficulty(Context context, SharedPreferences preferences) {
        return preferences.getInt("difficulty", 2);
    }

    public String[] getSequences(Context context, SharedPreferences preferences) {
        return preferences.getString("sequences", "BLINK,MOUTH,NOD,YAW").split(",");
    }
}
