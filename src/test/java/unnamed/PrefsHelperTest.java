/*
 * Writes a long, a string and a boolean through `PrefsHelper` into the `"UserLoginInfo"` file and
 * reads each back with a default of the same type. Two edge cases are also checked: a null put
 * keeps the old value, and a null default returns an empty string. `clear` removes the stored
 * values.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrefsHelperTest {

    @Test
    public void sessionValuesKeepTheirTypesAndNullKeepsTheOldValue() {
        PrefsHelper prefs = new PrefsHelper(RuntimeEnvironment.getApplication(), "UserLoginInfo");
        prefs.put("UserLoginTime", 1700000000L);
        prefs.put("UserLoginUserId", "42");
        prefs.put("isFirst", false);
        // Putting null leaves the stored `"42"` unchanged.
        prefs.put("UserLoginUserId", null);

        assertEquals(1700000000L, prefs.get("UserLoginTime", 0L));
        assertEquals("42", prefs.get("UserLoginUserId", ""));
        assertEquals(false, prefs.get("isFirst", true));
        // With a null default, the stored long comes back as an empty string, not as its value.
        assertEquals("", prefs.get("UserLoginTime", null));

        // After `clear` the key is gone, so the default is returned.
        prefs.clear();
        assertEquals("", prefs.get("UserLoginUserId", ""));
    }
}
