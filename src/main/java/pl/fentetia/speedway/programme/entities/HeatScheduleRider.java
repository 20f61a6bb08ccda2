/*
 * Holds the fixed plan for one heat slot: rider number, helmet colour, gate position and team
 * number. The number may be null, which leaves the slot without a rider. HeatRider.init copies
 * each of these fields.
 */
package pl.fentetia.speedway.programme.entities;

public class HeatScheduleRider {

    private Integer number;

    private Helmet color;

    private Integer position;

    private Integer team_nr;

    public HeatScheduleRider(Integer number, Helmet color, Integer position, Integer team_nr) {
        this.number = number;
        this.color = color;
        this.position = position;
        this.team_nr = team_nr;
    }

    public Integer getNumber() {
        return number;
    }

    public Helmet getColor() {
        return color;
    }

    public Integer getPosition() {
        return position;
    }

    public Integer getTeamNr() {
        return team_nr;
    }
}
