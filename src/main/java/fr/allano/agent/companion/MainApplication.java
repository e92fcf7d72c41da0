package fr.allano.agent.companion;

import android.app.Application;
import android.content.Context;

/**
 * The app's start, named in the manifest. Keeps the application context for helpers called
 * without one.
 */
public class MainApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
