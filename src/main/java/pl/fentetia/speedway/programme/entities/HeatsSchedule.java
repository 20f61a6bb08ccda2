/*
 * Groups an identified, named sequence of heat plans. getHeat takes a zero-based index, so valid
 * indexes run from zero up to one less than getHeatsNumber.
 */
package pl.fentetia.speedway.programme.entities;

import java.util.List;

public class HeatsSchedule {

    private Integer id;

    private String name;

    private List<HeatSchedule> heats;

    public HeatsSchedule(Integer id, String name, List<HeatSchedule> heats) {
        this.id = id;
        this.name = name;
        this.heats = heats;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Integer getHeatsNumber() {
        return heats.size();
    }

    public HeatSchedule getHeat(int index) {
        return heats.get(index);
    }
}
