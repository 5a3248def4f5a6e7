/*
 * Covers the main screen's outer tabs and its back-button handling. The first test writes "0" to
 * three message-setting keys before opening, so reading "1" later proves the activity fetched and
 * stored them. The second test installs a JVM security manager to catch the System.exit that a
 * double back press makes, and always removes it again.
 */
package cn.sytalor.pharmacist.feature.main;

import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import cn.sytalor.pharmacist.R;
import cn.sytalor.pharmacist.feature.home.HomeTestBase;
import cn.sytalor.south.wind.lib.basic.feature.msg.MsgCenterFragment;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;

import org.junit.Assume;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class MainActivityTest extends HomeTestBase {

    /** The main screen opens on the home tab, the tabs switch pages, and the message settings are fetched and kept. */
    @Test
    public void opensOnHomeSwitchesTabsAndKeepsMsgSettings() throws Exception {
        loginAs("yaoshi01", "123456");
        // With "0" written first, the wait for "1" below can pass only once the fetched settings
        // are stored.
        for (String key : new String[]{"is_notify_on", "IS_VISIT_SOUND_ON", "HINT_MODE"}) SharedPreferenceUtil.putString(key, "0");
        MainActivity main = open(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewpager);
        FragmentStatePagerAdapter pages = (FragmentStatePagerAdapter) pager.getAdapter();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.mainTabSwd).isSelected());
        assertTrue(pages.getItem(0) instanceof HomeFragment);

        main.findViewById(R.id.mainTabMsg).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.mainTabMsg).isSelected() && !main.findViewById(R.id.mainTabSwd).isSelected());
        // A non-null view shows the page was actually created when its tab was chosen, not only
        // returned by the adapter.
        assertTrue(pages.getItem(1) instanceof MsgCenterFragment && pages.getItem(1).getView() != null);
        main.findViewById(R.id.mainTabMine).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(pages.getItem(2) instanceof MineFragment && pages.getItem(2).getView() != null);

        // Awaited rather than checked, because the settings arrive over the network after the
        // screen opens.
        waitFor(() -> "1".equals(SharedPreferenceUtil.getString("is_notify_on"))
                && "1".equals(SharedPreferenceUtil.getString("IS_VISIT_SOUND_ON"))
                && "1".equals(SharedPreferenceUtil.getString("HINT_MODE")), 10000);
    }

    /** Back on another tab returns home; on home it asks first, and a second press within 2 s leaves the app. */
    @Test
    public void backGoesHomeThenTwiceLeaves() throws Exception {
        MainActivity main = openMain();
        ViewPager pager = main.findViewById(R.id.viewpager);
        main.findViewById(R.id.mainTabMine).performClick();
        // On a tab other than home, back returns to tab 0 instead of leaving.
        main.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(main.findViewById(R.id.mainTabSwd).isSelected());

        main.onBackPressed();
        assertEquals("再次点击退出APP", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        try {
            // checkPermission is overridden to allow everything, so only exit is intercepted.
            System.setSecurityManager(new SecurityManager() {  // turns the app's System.exit into an exception
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }
            });
        } catch (UnsupportedOperationException e) {
            // JVMs that refuse to install a security manager throw here; the test is then skipped
            // instead of failing.
            Assume.assumeNoException(e);
        }
        try {
            // The second press inside the two-second window is expected to reach System.exit(0),
            // which the manager turns into the SecurityException caught below.
            main.onBackPressed();
            fail("did not leave");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so later tests in the same JVM do not run with the exit hook.
            System.setSecurityManager(null);
        }
        // The exception cut onBackPressed short, so a true isFinishing means the activity was
        // finished before the exit call.
        assertTrue(main.isFinishing());
    }
}
