package cn.sytalor.pharmacist;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.sytalor.south.module.chat.SystemHost;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.backend.StandInBackend;
import standin.xmpp.ChatServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: runs the app in Robolectric, its host here. It launches the launcher
 * activity the way the launcher does, lets the app's own flow and timers run in real time, and for
 * each screen the app reaches prints the activity's class and the texts shown, saving a PNG of the
 * screen under target/screens where Robolectric's native graphics load (x86_64).
 * It first starts the stand-in back end (stubs/backend) on 127.0.0.1 and points the app's server
 * setting (SERVER_HTTP) at it. System property run.seconds sets how long it watches (default 12).
 */
public class AppStart {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        String arch = System.getProperty("os.arch");
        if ("amd64".equals(arch) || "x86_64".equals(arch)) {
            System.setProperty("robolectric.graphicsMode", "NATIVE");
        }
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Run {

        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            // The chat server (Prosody, stubs/xmpp) where it is installed; the back end gives the app its port.
            ChatServer chat = null;
            if (ChatServer.installed()) {
                chat = ChatServer.start(ChatServer.defaultDir()).registerAccounts(new File("stubs/backend/data.json"));
                System.setProperty("standin.xmpp.port", String.valueOf(chat.getPort()));
                System.setProperty("standin.xmpp.push", chat.getPushUrl());
                SharedPreferenceUtil.putBoolean("xmpp_ssl", false);
                System.out.println("Chat server on 127.0.0.1:" + chat.getPort());
            }
            StandInBackend backend = StandInBackend.start(0, new File("stubs/backend/data.json"));
            SharedPreferenceUtil.putString("SERVER_HTTP", backend.getBaseUrl());
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            long seconds = Long.getLong("run.seconds", 12);
            Screens screens = new Screens(app);
            SystemHost system = new SystemHost(app);  // the app's services, alarms and providers
            screens.start(intent);
            long end = System.currentTimeMillis() + seconds * 1000;
            while (System.currentTimeMillis() < end) {
                system.step();
                screens.step();
            }
            backend.stop();
            if (chat != null) {
                chat.stop();
            }
        }
    }

    /** Follows the app from screen to screen, as the host would. */
    public static class Screens {
        private final Application app;
        private final long startedAt = System.currentTimeMillis();
        private long clock;
        private int count;
        public ActivityController<? extends Activity> current;

        public Screens(Application app) {
            this.app = app;
        }

        @SuppressWarnings("unchecked")
        public Activity start(Intent intent) throws ClassNotFoundException {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (current != null && current.get().isFinishing()) {
                current.pause().stop().destroy();
            }
            current = Robolectric.buildActivity(cls, intent).setup();
            show(current.get());
            return current.get();
        }

        /** Lets about 20 ms of real time pass, moves the main looper's clock along and follows a started activity. */
        public void step() throws Exception {
            Thread.sleep(20);
            long elapsed = System.currentTimeMillis() - startedAt;
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(elapsed - clock));
            clock = elapsed;
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
            }
        }

        void show(Activity activity) {
            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collect(root, texts);
            System.out.println("== " + activity.getClass().getName());
            for (String text : texts) {
                System.out.println("   " + text);
            }
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode")) && root.getWidth() > 0) {
                try {
                    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                    root.draw(new Canvas(bitmap));
                    File dir = new File("target/screens");
                    dir.mkdirs();
                    File file = new File(dir, String.format("%02d-%s.png", ++count, activity.getClass().getSimpleName()));
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    System.out.println("   (screen saved as " + file + ")");
                } catch (Throwable e) {
                    System.out.println("   (no screen picture: " + e + ")");
                }
            }
        }

        private void collect(View view, List<String> texts) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof TextView) {
                CharSequence text = ((TextView) view).getText();
                CharSequence hint = ((TextView) view).getHint();
                if (text != null && text.length() > 0) {
                    texts.add(text.toString());
                } else if (hint != null && hint.length() > 0) {
                    texts.add("[" + hint + "]");
                }
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) {
                    collect(group.getChildAt(i), texts);
                }
            }
        }
    }
}
