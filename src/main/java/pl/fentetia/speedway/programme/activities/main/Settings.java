package pl.fentetia.speedway.programme.activities.main;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * On/off settings kept in the app's SharedPreferences. A setting that was never set is off.
 */
public class Settings {

    private static SharedPreferences getPreferences() {
        return Application.getContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static boolean isActive(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public static void setActive(String key, boolean active) {
        getPreferences().edit().putBoolean(key, active).apply();
    }
}
