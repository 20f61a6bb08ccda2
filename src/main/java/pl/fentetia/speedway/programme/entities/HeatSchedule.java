/*
 * Holds the planned line-up of one heat: its number and its scheduled rider slots. Heat reads this
 * to build and reset its HeatRiders. getByHelmet returns the first slot with the given colour, or
 * null if none matches.
 */
package pl.fentetia.speedway.programme.entities;

import java.util.List;

public class HeatSchedule {

    private Integer number;

    private List<HeatScheduleRider> riders;

    public HeatSchedule(Integer number, List<HeatScheduleRider> riders) {
        this.number = number;
        this.riders = riders;
    }

    public Integer getNumber() {
        return number;
    }

    public List<HeatScheduleRider> getRiders() {
        return riders;
    }

    public HeatScheduleRider getByHelmet(Helmet helmet) {
        for (HeatScheduleRider rider : riders) {
            if (rider.getColor() == helmet)
                return rider;
        }

        return null;
    }
}
