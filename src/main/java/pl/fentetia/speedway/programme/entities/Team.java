/*
 * Holds a team's id, raw name and flags; riders and changes are stored in Database by team id, and
 * the name is translated each time it is read.
 */
package pl.fentetia.speedway.programme.entities;

import java.util.List;

import pl.fentetia.speedway.programme.activities.main.Application;

public class Team {

    private Integer id;
    private String name;
    private boolean disabled;
    private boolean hidden;

    public Team(Integer id, String name, boolean disabled, boolean hidden) {
        this.id = id;
        this.name = name;
        this.disabled = disabled;
        this.hidden = hidden;
    }

    public Integer getId() {
        return id;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * setName stores the raw key, and this returns its translation, or the stored name unchanged
     * when no translation exists.
     */
    public String getName() {
        return Translations.getInstance().getTranslation(name);
    }

    /**
     * Opens a new Database on each call and returns the riders of this team id; with_disabled set
     * to true includes disabled riders.
     */
    public List<Rider> getRiders(boolean with_disabled)
    {
        return new Database(Application.getContext()).getRiders(id, with_disabled);
    }

    public void delete() {
        new Database(Application.getContext()).deleteTeam(id);
    }

    public void update() {
        new Database(Application.getContext()).updateTeam(this);
    }

    public void addRider(Rider rider) {
        new Database(Application.getContext()).addRider(this, rider);
    }
}
