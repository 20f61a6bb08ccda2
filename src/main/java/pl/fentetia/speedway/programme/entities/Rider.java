/*
 * Holds a rider's id, names and disabled flag, and formats names for display. delete and update
 * each open a new Database and act on this rider.
 */
package pl.fentetia.speedway.programme.entities;

import pl.fentetia.speedway.programme.activities.main.Application;

public class Rider {

    private Integer id;
    private String first_name;
    private String family_name;
    private boolean disabled;

    public Rider(Integer id, String first_name, String family_name, boolean disabled) {
        this.id = id;
        this.first_name = first_name;
        this.family_name = family_name;
        this.disabled = disabled;
    }

    public Integer getId() {
        return id;
    }

    public String getFirstName() { return first_name; }

    public String getFamilyName() { return family_name; }

    public boolean isDisabled() { return disabled; }

    public void setFirstName(String name) { first_name = name; }

    public void setFamilyName(String family) { family_name = family; }

    /**
     * first_name must be non-null. An empty first name, as in placeholders, returns only the
     * family name; otherwise the result is first name, space, family name.
     */
    public String getDisplayedName() {
        if(first_name.equals("")) return family_name;
        return first_name + " " + family_name;
    }

    /**
     * Uses the first character of each space-separated word of the displayed name, each followed
     * by ". ", so "ab cd" gives "a. c. ". A displayed name of one character or fewer gives "".
     */
    public String getInitials() {
        String initials = "";

        String full_name = getDisplayedName();
        if(full_name != null && full_name.length() > 1) {
            String[] separated = full_name.split(" ");
            for (String value : separated) {
                if (value.length() > 0)
                    initials += value.charAt(0) + ". ";
            }
        }
        return initials;
    }

    /**
     * Abbreviates only the first name and keeps the family name whole, so first "ab cd" with
     * family "Ef" gives "a. c. Ef". A first name of one character or fewer is dropped entirely.
     */
    public String getShortDisplayedName() {
        String short_name = "";
        if(first_name != null && first_name.length() > 1) {
            String[] separated = first_name.split(" ");
            for (String value : separated) {
                if (value.length() > 0)
                    short_name += value.charAt(0) + ". ";
            }
        }
        short_name += family_name;
        return short_name;
    }

    public void delete() {
        new Database(Application.getContext()).deleteRider(id);
    }

    public void update() {
        new Database(Application.getContext()).updateRider(this);
    }
}
