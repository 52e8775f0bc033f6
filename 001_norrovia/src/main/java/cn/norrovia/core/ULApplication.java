/*
 * Stores the Application in a static field at onCreate, for code such as ULConfig that reads
 * assets without a passed Context.
 */
package cn.norrovia.core;

import android.app.Application;

/**
 * The game's Application, named in the manifest.
 */
public class ULApplication extends Application {
    private static Application mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
    }

    public static Application getMApplication() {
        return mApplication;
    }
}
