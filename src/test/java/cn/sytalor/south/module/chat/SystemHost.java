package cn.sytalor.south.module.chat;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.SystemClock;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does what Android does and Robolectric leaves to the test: the content providers are created on
 * the main thread at start; a service the app starts is created (once) and handed each start
 * command, its binder is what a bindService of it gets, and a service the app stops is destroyed;
 * alarms fire when their time comes (RTC ones by the wall clock the app reads); any sound the app
 * plays lasts a day. Call step() as time passes (AppStart and the chat tests do it with each
 * screen step).
 */
public class SystemHost {
    private final Application app;
    private final Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    private int startId;

    public SystemHost(Application app) throws PackageManager.NameNotFoundException {
        this.app = app;
        // Android creates the app's content providers on the main thread when the app starts;
        // Robolectric would create each on the thread of its first use.
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).release();
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 3600 * 1000, 0));
    }

    /** Starts what the app started, stops what it stopped and fires the alarms that are due. */
    @SuppressWarnings("unchecked")
    public void step() throws ClassNotFoundException {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = running.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                running.put(name, service);
                shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.get().onBind(intent));
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = running.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        fireAlarmsWithin(0);
    }

    /** Fires the alarms due within the next ms milliseconds, soonest first, as if that time had passed for them. */
    public void fireAlarmsWithin(long ms) {
        for (boolean fired = true; fired; ) {
            fired = false;
            for (ShadowAlarmManager alarms : alarmManagers()) {
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                    boolean rtc = alarm.type == AlarmManager.RTC || alarm.type == AlarmManager.RTC_WAKEUP;
                    if (alarm.triggerAtTime <= (rtc ? System.currentTimeMillis() : SystemClock.elapsedRealtime()) + ms) {
                        alarms.fireAlarm(alarm);
                        fired = true;
                        break;
                    }
                }
            }
        }
    }

    /** The alarm managers of the app and of its running services (each context has its own here). */
    public List<ShadowAlarmManager> alarmManagers() {
        List<ShadowAlarmManager> list = new ArrayList<>();
        list.add(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)));
        for (ServiceController<? extends Service> service : running.values()) {
            list.add(shadowOf((AlarmManager) service.get().getSystemService(Context.ALARM_SERVICE)));
        }
        return list;
    }

    /** The running instance of a service, or null. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T get(Class<T> cls) {
        ServiceController<? extends Service> service = running.get(cls.getName());
        return service == null ? null : (T) service.get();
    }

    /** Destroys every running service, as when the app's process ends. */
    public void stopAll() {
        for (ServiceController<? extends Service> service : running.values()) {
            service.destroy();
        }
        running.clear();
    }
}
