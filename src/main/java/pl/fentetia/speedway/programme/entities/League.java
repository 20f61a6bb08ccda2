/*
 * Describes a league by id, match type id, name and a map of optional rule properties. getName
 * passes the stored name through Translations. Team lists, match info and team insertion each open
 * a new Database on the application context for the call, keyed by league id or match type id.
 */
package pl.fentetia.speedway.programme.entities;

import java.util.List;
import java.util.Map;

import pl.fentetia.speedway.programme.activities.main.Application;

public class League {

    public enum LeagueProperty {
        EXCLUDE_FROM_SCORE,
        JOKER,
        CHANGE_EXCLUDED,
        TACTICAL_RIDER
    }

    private Integer id;

    private Integer match_type_id;

    private String name;

    private Map<LeagueProperty, String> properties;

    League(Integer id, Integer match_type_id, String name, Map<LeagueProperty, String> properties) {
        this.id = id;
        this.match_type_id = match_type_id;
        this.name = name;
        this.properties = properties;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return Translations.getInstance().getTranslation(name);
    }

    /**
     * Returns null for a missing key, and also for a key mapped to null.
     */
    public String getProperty(LeagueProperty key) {
        return properties.containsKey(key) ? properties.get(key) : null;
    }

    /**
     * Passes debutantsToEnd straight to the database query along with this league's id.
     */
    public List<Team> getTeams(boolean debutantsToEnd) {
        Database db = new Database(Application.getContext());
        return db.getTeams(id, debutantsToEnd);
    }

    public MatchInfo getMatchInfo() {
        Database db = new Database(Application.getContext());
        return db.getMatchInfo(match_type_id);
    }

    public void addTeam(Team team) {
        Database db = new Database(Application.getContext());
        db.addTeam(this, team);
    }
}
