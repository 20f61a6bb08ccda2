package pl.fentetia.speedway.programme.activities.main;

import android.content.Context;

/**
 * The app's Application. It keeps the application context for the entities and views, which
 * reach it through the static getContext().
 */
public class Application extends android.app.Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
