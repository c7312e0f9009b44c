/*
 * Checks `ArrayUtils.indexOf`, the `CommonUtil` validators and size formatter, and
 * `ActivityStack.finishAllExcept`. Most validator checks pair values just inside a rule with
 * values just outside it. The activity stack is a shared singleton, so the last test pops the
 * activity it left behind to keep later tests from seeing it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The input checks the account and attestation screens rest on, and the activity stack's logout sweep. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonUtilTest {

    @Test
    public void indexOfFindsEveryValueItHolds() {
        // Zero and negative values are found like any other value, and a value that is absent
        // gives -1.
        assertEquals(1, ArrayUtils.indexOf(new int[]{7, 0, -3}, 0));
        assertEquals(2, ArrayUtils.indexOf(new int[]{7, 0, -3}, -3));
        assertEquals(-1, ArrayUtils.indexOf(new int[]{7, 0, -3}, 5));
    }

    @Test
    public void inputChecks() {
        assertTrue(CommonUtil.isEmpty(null) && CommonUtil.isEmpty("") && !CommonUtil.isEmpty(" "));
        assertTrue(CommonUtil.isPhone("13912345678"));
        // These pin an 11-digit length and reject a second digit of 2.
        assertFalse(CommonUtil.isPhone("12912345678") || CommonUtil.isPhone("1391234567") || CommonUtil.isPhone("139123456789"));
        assertTrue(CommonUtil.isEmail("a.b-c@mail.example.com"));
        assertFalse(CommonUtil.isEmail("a@b") || CommonUtil.isEmail("ab.com"));
        // Password length runs from 6 to 18 characters: 6 and 18 pass, while 5 and 19 fail; a
        // space fails even at a valid length.
        assertTrue(CommonUtil.isPassword("abc123") && CommonUtil.isPassword("abcdefghij12345678"));
        assertFalse(CommonUtil.isPassword("abc12") || CommonUtil.isPassword("abcdefghij123456789") || CommonUtil.isPassword("abc 123"));
        // Both 18-character numbers ending in X and 15-digit numbers pass; 16 characters, or a
        // final Y, fail.
        assertTrue(CommonUtil.isIdCard("11010519491231002X") && CommonUtil.isIdCard("110105491231002"));
        assertFalse(CommonUtil.isIdCard("1101051949123100") || CommonUtil.isIdCard("11010519491231002Y"));
        assertTrue(CommonUtil.isUrl("http://example.com/a?b=1") && !CommonUtil.isUrl("not a url"));
        // Under 1024 bytes the size is shown whole with B. Above that it takes two decimals in the
        // largest unit, for example 1536 / 1024 = 1.50KB and 2 << 30 = 2147483648 bytes = 2.00GB.
        assertEquals("512B", CommonUtil.formatFileSize(512));
        assertEquals("1.50KB", CommonUtil.formatFileSize(1536));
        assertEquals("2.00GB", CommonUtil.formatFileSize(2L << 30));
    }

    @Test
    public void finishAllExceptKeepsOnlyThatClass() {
        Activity other = Robolectric.buildActivity(Activity.class).create().get();
        Activity login = Robolectric.buildActivity(ListActivity.class).create().get();
        ActivityStack.getInstance().pushActivity(other);
        ActivityStack.getInstance().pushActivity(login);
        // Only the activity of the given class is left; the other pushed activity is finished and
        // removed from the stack.
        ActivityStack.getInstance().finishAllExcept(ListActivity.class);
        assertTrue(other.isFinishing());
        assertFalse(login.isFinishing());
        assertEquals(1, ActivityStack.getInstance().activities.size());
        // Popping the survivor leaves the singleton stack without this test's activities.
        ActivityStack.getInstance().popActivity(login);
    }
}
