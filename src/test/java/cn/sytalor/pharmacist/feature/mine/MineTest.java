package cn.sytalor.pharmacist.feature.mine;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sytalor.pharmacist.AppTestBase;
import cn.sytalor.pharmacist.R;
import cn.sytalor.pharmacist.feature.main.MainActivity;
import cn.sytalor.pharmacist.feature.main.MineFragment;
import cn.sytalor.photo.ui.PhotoChooseActivity;
import cn.sytalor.south.wind.lib.basic.util.FrontUploadImgUtil;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;

import com.bumptech.glide.request.GenericRequest;
import com.bumptech.glide.request.Request;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tests the Mine tab and the account info screen. openMineTab logs in, opens MainActivity and
 * returns the Mine fragment's view. pick drives PhotoChooseActivity by answering its picker with a
 * PNG made by image. shows reads Glide's request from the avatar view's tag by reflection to tell
 * which URL finished loading. The avatar tests save with tvMenuRight and read USER_AVATAR_URL from
 * shared preferences. The last test calls FrontUploadImgUtil directly to run two uploads at once.
 */
public class MineTest extends AppTestBase {

    /** The Mine tab shows the logged-in account and the stand-in's avatar, and its rows open their screens. */
    @Test
    public void mineTabShowsAccountAndOpensItsScreens() throws Exception {
        View mine = openMineTab();
        assertEquals("张敏", ((TextView) mine.findViewById(R.id.tvName)).getText().toString());
        assertEquals("13800000001", ((TextView) mine.findViewById(R.id.tvMobile)).getText().toString());
        // The avatar loads asynchronously, so the test waits until Glide's request for this URL is
        // complete.
        waitFor(() -> shows(mine, backend.getBaseUrl() + "/img/pharmacist-10001.png"), 10000);
        mine.findViewById(R.id.rlInfo).performClick();
        assertTrue(nextScreen(5000) instanceof MineInfoActivity);
        mine.findViewById(R.id.miMineOrder).performClick();
        assertTrue(nextScreen(5000) instanceof MineOrderActivity);
        mine.findViewById(R.id.miSetting).performClick();
        assertTrue(nextScreen(5000) instanceof SettingActivity);
    }

    /** Two avatars in turn: picked, compressed, uploaded, saved with "保存" and shown on the Mine tab. */
    @Test
    public void twoPickedAvatarsAreUploadedSavedAndShown() throws Exception {
        View mine = openMineTab();
        // Taken before the loop so the main activity can be paused and resumed after each save.
        ActivityController<?> main = screens.current;
        for (int i = 1; i <= 2; i++) {
            mine.findViewById(R.id.rlInfo).performClick();
            MineInfoActivity info = (MineInfoActivity) nextScreen(5000);
            assertEquals("张敏", rightText(info, R.id.miName));
            assertEquals("女", rightText(info, R.id.miSex));
            // Round 1 writes a 40×30 PNG and round 2 an 80×60 one.
            pick(info, image("avatar" + i + ".png", 40 * i, 30 * i), Activity.RESULT_OK);
            info.findViewById(R.id.tvMenuRight).performClick();
            waitFor(info::isFinishing, 15000);
            assertEquals("更新头像成功", ShadowToast.getTextOfLatestToast());
            // The stand-in stores the upload under its own name; ".jpeg" is the compressed copy of the PNG.
            String url = backend.getBaseUrl() + "/files/f" + i + ".jpeg";
            assertEquals(url, SharedPreferenceUtil.getString("USER_AVATAR_URL"));
            // The Mine tab is expected to show the new URL once the main screen resumes.
            main.pause().resume();
            waitFor(() -> shows(mine, url), 10000);
        }
        // Logging in again keeps the second upload's URL rather than an earlier one.
        loginAs("yaoshi01", "123456");
        assertEquals(backend.getBaseUrl() + "/files/f2.jpeg", SharedPreferenceUtil.getString("USER_AVATAR_URL"));
    }

    /** Nothing picked or picking cancelled: "保存" stays on the screen; a refused upload says so and keeps the old avatar. */
    @Test
    public void avatarKeptWhenNothingPickedOrUploadRefused() throws Exception {
        loginAs("yaoshi01", "123456");
        String before = SharedPreferenceUtil.getString("USER_AVATAR_URL");
        MineInfoActivity info = open(MineInfoActivity.class);
        pick(info, image("cancelled.png", 40, 40), Activity.RESULT_CANCELED);
        // After a cancelled pick the avatar row holds no tag, and the save press below leaves the
        // screen open.
        assertNull(info.findViewById(R.id.llAvatar).getTag());
        info.findViewById(R.id.tvMenuRight).performClick();
        assertFalse(info.isFinishing());

        pick(info, image("refused.png", 40, 40), Activity.RESULT_OK);
        // A bad token makes the server refuse the upload, so the toast should carry the failure
        // reason.
        SharedPreferenceUtil.putString("TOKEN", "expired");
        info.findViewById(R.id.tvMenuRight).performClick();
        // String.valueOf turns a missing toast into "null", so the check is false instead of
        // throwing.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("更新头像失败："), 15000);
        assertFalse(info.isFinishing());
        // The stored URL is the one read before any attempt.
        assertEquals(before, SharedPreferenceUtil.getString("USER_AVATAR_URL"));
    }

    /** Two pictures uploaded at once: the one that finishes first leaves the other running, and both answer. */
    @Test
    public void twoUploadsAtOnceBothAnswer() throws Exception {
        loginAs("yaoshi01", "123456");
        // Callbacks may come from other threads, so the list tolerates concurrent adds.
        List<Boolean> answers = new CopyOnWriteArrayList<>();
        for (int i = 1; i <= 2; i++) {
            // Both uploads start before any waiting, so they overlap.
            FrontUploadImgUtil.uploadImg(image("both" + i + ".png", 40, 40).getPath(), "", (isSuccess, result, reason) -> answers.add(isSuccess), null, true);
        }
        waitFor(() -> answers.size() == 2, 15000);
        // Both answers must be successes; an upload cut short by the other would give false or no
        // answer at all.
        assertEquals(Arrays.asList(true, true), answers);
    }

    private View openMineTab() throws Exception {
        loginAs("yaoshi01", "123456");
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.mainTabMine).performClick();
        // Searches only MainActivity's top-level fragments for MineFragment.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no Mine tab");
    }

    /** Taps the avatar row and answers the system picker that PhotoChooseActivity opens. */
    private void pick(MineInfoActivity info, File image, int resultCode) throws Exception {
        // Tapping the avatar row opens PhotoChooseActivity, which in turn starts the system
        // content picker for a result.
        info.findViewById(R.id.llAvatar).performClick();
        PhotoChooseActivity chooser = (PhotoChooseActivity) nextScreen(5000);
        ShadowActivity.IntentForResult picker = shadowOf(chooser).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        // Feeds the chooser the picker's reply with the file's URI and the given result code, as
        // if the user chose it or cancelled.
        shadowOf(chooser).receiveResult(picker.intent, resultCode, new Intent().setData(Uri.fromFile(image)));
        // The chooser closes once it has the reply, whichever result code was given.
        assertTrue(chooser.isFinishing());
    }

    private File image(String name, int width, int height) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        // A blank TYPE_INT_RGB image of the given size, written as PNG with the JVM's ImageIO.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static String rightText(Activity activity, int menuItemId) {
        // A menu item is a LinearLayout whose second child holds the value text.
        LinearLayout item = activity.findViewById(menuItemId);
        return ((TextView) item.getChildAt(1)).getText().toString();
    }

    /** Whether the avatar view holds a finished Glide load of this URL. */
    private static boolean shows(View mine, String url) {
        // Glide keeps its request in the view's tag.
        Object request = mine.findViewById(R.id.ivAvatar).getTag();
        try {
            // GenericRequest keeps the loaded URL in its private model field, read here by
            // reflection.
            Field model = GenericRequest.class.getDeclaredField("model");
            model.setAccessible(true);
            // The instanceof check lets an empty or foreign tag give false instead of a
            // ClassCastException.
            return request instanceof GenericRequest && ((Request) request).isComplete() && url.equals(model.get(request));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
