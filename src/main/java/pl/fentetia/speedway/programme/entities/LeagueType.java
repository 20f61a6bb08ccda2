/*
 * Groups leagues under a type. The name is shown through the translation lookup, and the leagues
 * are read by this type's id from a new Database, with withHidden passed on.
 */
package pl.fentetia.speedway.programme.entities;

import java.util.List;

import pl.fentetia.speedway.programme.activities.main.Application;

/**
 * A group of leagues, e.g. team leagues or individual meetings.
 */
public class LeagueType {

    private Integer id;

    private String name;

    LeagueType(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getName() {
        return Translations.getInstance().getTranslation(name);
    }

    public List<League> getLeagues(boolean withHidden) {
        // Needs Application.onCreate to have run first, because the context comes from the static
        // field it sets.
        Database db = new Database(Application.getContext());
        return db.getLeagues(id, withHidden);
    }
}
