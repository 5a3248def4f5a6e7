package cn.sytalor.pharmacist;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.sytalor.core.rx.RxLifeManager;
import cn.sytalor.http.lib.http.NetWorkOperationUtil;
import cn.sytalor.south.wind.lib.basic.util.AccountUtil;
import cn.sytalor.south.wind.lib.basic.util.LoginCallback;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.backend.StandInBackend;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs each test against a fresh stand-in back end (stubs/backend), with the app's server setting
 * pointed at it, and lets real time pass for the app's threads and timers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInBackend backend;
    protected Application app;
    protected AppStart.Screens screens;

    @Before
    public void startBackend() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = StandInBackend.start(0, new File("stubs/backend/data.json"));
        SharedPreferenceUtil.putString("SERVER_HTTP", backend.getBaseUrl());
        NetWorkOperationUtil.clearRetrofitCache();
        AccountUtil.INSTANCE.setOnLoginPage(false);
        screens = new AppStart.Screens(app);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Restarts the stand-in back end on a copy of data.json that change has edited. */
    protected void reseed(Consumer<JsonObject> change) throws Exception {
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/backend/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(seed);
        File data = File.createTempFile("data", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        backend.stop();
        backend = StandInBackend.start(0, data);
        SharedPreferenceUtil.putString("SERVER_HTTP", backend.getBaseUrl());
        NetWorkOperationUtil.clearRetrofitCache();
    }

    /** Logs in through the app's own account flow, as the login screen does. */
    protected void loginAs(String account, String password) {
        AtomicReference<String> result = new AtomicReference<>();
        AccountUtil.INSTANCE.loginUsePassword(account, password, new LoginCallback() {
            @Override
            public void callback(boolean isSuccess, String reason) {
                result.set(isSuccess ? "ok" : reason);
            }
        }, new RxLifeManager());
        waitFor(() -> result.get() != null, 10000);
        assertTrue(result.get(), "ok".equals(result.get()));
    }

    /** Starts an activity as the host does and follows it. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Class<T> cls) throws Exception {
        return (T) screens.start(new Intent(app, cls));
    }

    /** Lets real time pass, moving the main looper's clock along with it, until the condition holds. */
    protected void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not reached in " + timeoutMs + " ms");
            }
            try {
                screens.step();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Follows the app to the next screen it starts, waiting up to timeoutMs. */
    protected Activity nextScreen(long timeoutMs) throws Exception {
        Activity before = screens.current == null ? null : screens.current.get();
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            screens.step();
            if (screens.current != null && screens.current.get() != before) {
                return screens.current.get();
            }
        }
        fail("no new screen in " + timeoutMs + " ms");
        return null;
    }
}
