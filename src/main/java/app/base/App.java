package app.base;

import android.app.Application;

/** The running application, reachable from code that has no context of its own. */
public class App extends Application {
    private static App instance;

    /**
     * Null until onCreate has run; it is set there once per process.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
