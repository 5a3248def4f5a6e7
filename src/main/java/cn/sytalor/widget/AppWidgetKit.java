package cn.sytalor.widget;

import android.app.Application;

/**
 * Entry of the widget library: init(Application) once from the Application.
 */
public class AppWidgetKit {

    private static final AppWidgetKit INSTANCE = new AppWidgetKit();

    private Application mApplication;

    private AppWidgetKit() {
    }

    public static AppWidgetKit getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        mApplication = application;
    }
}
