package com.sytalor.common;

import android.app.Application;
import android.content.Context;

/**
 * Entry of the common library: init(Application) once from the Application, before any other
 * class of this library is used. The helpers read the application context from here.
 */
public class AppCommKit {

    private static final AppCommKit INSTANCE = new AppCommKit();

    private Application mApplication;

    private AppCommKit() {
    }

    public static AppCommKit getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        mApplication = application;
    }

    public Context getContext() {
        return mApplication;
    }
}
