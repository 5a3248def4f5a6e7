/*
 * Holds the Application passed to init; because mApplication is lateinit, reading it before init
 * throws.
 */
package cn.sytalor.south.wind.lib.basic

import android.app.Application

object BasicLibApp {
    private val TAG = "BasicLibApp"
    lateinit var mApplication: Application
    fun init(application: Application) {
        mApplication = application
    }
}
