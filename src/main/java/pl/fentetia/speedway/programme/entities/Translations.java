/*
 * A lazily created singleton holds the translation map for the db_language locale, loaded from
 * Database once. Lookups return the key itself when it has no entry.
 */
package pl.fentetia.speedway.programme.entities;

import java.util.Map;

import pl.fentetia.speedway.programme.R;
import pl.fentetia.speedway.programme.activities.main.Application;

public class Translations {
    private static Translations instance = null;

    private Map<String, String> translations;

    private Translations() {
        String default_locale = Application.getContext().getString(R.string.db_language);
        translations = new Database(Application.getContext()).getTranslations(default_locale);
    }

    /**
     * Synchronized so concurrent first calls create a single instance; the map is never reloaded
     * afterwards.
     */
    public static synchronized Translations getInstance() {
        if(instance == null)
            instance = new Translations();

        return instance;
    }

    public String getTranslation(String key) {
        return translations.containsKey(key) ? translations.get(key) : key;
    }
}
