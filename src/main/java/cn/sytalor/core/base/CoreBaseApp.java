/*
 * Keeps the Application behind a weak reference; init must run before getApplication, because mApp
 * stays null until then and the reference clears once the Application is collected.
 */
package cn.sytalor.core.base;

import android.app.Application;

import java.lang.ref.WeakReference;

/**
 * Description:
 *  App的基础类.
 * <p>
 *     使用说明:
 *     使用前需先调用 init(application) 进行初始化.
 *
 */

public class CoreBaseApp {

    private WeakReference<Application> mApp;



    public Application getApplication (){
        return mApp.get();
    }


    public void init(Application application){
        mApp = new WeakReference<>(application);
    }


}
