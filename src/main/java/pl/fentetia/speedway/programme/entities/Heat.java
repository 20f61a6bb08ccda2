/*
 * Builds the live state of one heat from its planned line-up by pairing each scheduled slot with
 * the squad rider looked up by number in the SparseArray, and keeps a heat time that starts at
 * zero. reset re-initialises the existing HeatRider objects in place, matching them to schedule
 * slots by helmet colour. The lookups by helmet, gate position and final number scan the slot list
 * in order and return null when nothing matches. getSortedRiders orders a copy of the slots for
 * result display, and getSortedHelmets turns that order into colours.
 */
package pl.fentetia.speedway.programme.entities;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Heat {

    private Integer number;

    private List<HeatRider> riders;

    private Double time;

    /**
     * A slot whose schedule number is null still gets a HeatRider, with a null rider, so each slot
     * keeps its colour and position.
     */
    public Heat(HeatSchedule heat, SparseArray<Rider> riders) {
        this.riders = new ArrayList<>();
        this.number = heat.getNumber();
        this.time = 0d;

        for (HeatScheduleRider rider : heat.getRiders()) {
            if (rider.getNumber() != null) {
                this.riders.add(new HeatRider(rider, riders.get(rider.getNumber())));
            }
            else {
                this.riders.add(new HeatRider(rider, null));
            }
        }
    }

    public void reset(HeatSchedule schedule, SparseArray<Rider> riders) {
        this.time = 0d;

        for (int i = 0; i < this.riders.size(); i++) {
            resetHeatRider(this.riders.get(i), schedule, riders);
        }
    }

    /**
     * Matches slots by helmet colour, not list index. A rider whose colour is absent from the
     * schedule is left unchanged, and if several slots share its colour, the last one applied
     * wins.
     */
    public void resetHeatRider(HeatRider rider, HeatSchedule schedule, SparseArray<Rider> riders) {
        for (int i = 0; i < schedule.getRiders().size(); i++) {
            HeatScheduleRider scheduleRider = schedule.getRiders().get(i);
            if (rider.getColor() == scheduleRider.getColor()) {
                if (scheduleRider.getNumber() != null) {
                    rider.reset(scheduleRider, riders.get(scheduleRider.getNumber()));
                }
                else {
                    rider.reset(scheduleRider, null);
                }
            }
        }
    }

    public Integer getNumber() {
        return this.number;
    }

    public Double getTime() {
        return this.time;
    }

    public void setTime(Double time) {
        this.time = time;
    }

    public List<HeatRider> getRiders() {
        return this.riders;
    }

    /**
     * Passes the change to every slot, and each slot swaps the rider in any entry carrying that
     * number.
     */
    public void changeSquad(int number, Rider rider) {
        for (HeatRider heatRider : this.riders) {
            heatRider.changeSquad(number, rider);
        }
    }

    public HeatRider getHeatRiderByHelmet(Helmet color) {
        for (HeatRider rid : this.riders) {
            if (rid.getColor() == color) {
                return rid;
            }
        }

        return null;
    }

    /**
     * The Integer position is unboxed for the comparison, so every slot needs a non-null position
     * here.
     */
    public HeatRider getHeatRiderByPosition(int position) {
        for (HeatRider rid : this.riders) {
            if (rid.getPosition() == position) {
                return rid;
            }
        }

        return null;
    }

    /**
     * Checks only each slot's last entry, so a rider replaced earlier in the heat is not found by
     * number.
     */
    public HeatRider getHeatRiderByNumber(Integer number) {
        for (HeatRider rid : this.riders) {
            if (rid.getFinalNumber() != null && rid.getFinalNumber().equals(number)) {
                return rid;
            }
        }

        return null;
    }

    public List<HeatRider> getSortedRiders() {
        // Copies the list so the stored schedule order stays untouched.
        List<HeatRider> sortedRiders = new ArrayList<>();

        for (HeatRider rid : getRiders()) {
            sortedRiders.add(rid);
        }

        Collections.sort(sortedRiders, new Comparator<HeatRider>() {
            @Override
            public int compare(HeatRider one, HeatRider two) {
                // At least one of the two riders has a recorded result; the case where neither
                // does falls through to gate order.
                if ((one.getFinalResult() != null &&
                        one.getFinalResult().getResult() != null) ||
                                (two.getFinalResult() != null &&
                        two.getFinalResult().getResult() != null)) {
                    if (one.getFinalResult() != null &&
                            one.getFinalResult().getResult() != null) {
                        if (two.getFinalResult() != null &&
                                two.getFinalResult().getResult() != null) {
                            // When both have results, riders whose heat is finished come first.
                            if (one.getFinalResult().isHeatFinished() && !two.getFinalResult().isHeatFinished())
                                return -1;
                            if (two.getFinalResult().isHeatFinished() && !one.getFinalResult().isHeatFinished())
                                return 1;

                            // Higher raw points sort first: with 3 and 2 points, 2 - 3 = -1 puts
                            // the 3-point rider ahead.
                            return two.getFinalResult().getRawPoints() - one.getFinalResult().getRawPoints();
                        }
                        else {
                            // Only one has a result. A rider with non-zero points goes ahead of
                            // one without a result; a rider with zero points goes after.
                            return one.getFinalResult().getPoints() == 0 ? 1 : -1;
                        }
                    }
                    else {
                        return two.getFinalResult().getPoints() == 0 ? -1 : 1;
                    }
                }
                else {
                    // With no results, riders sort by gate position ascending, so position 1 comes
                    // before 4.
                    return one.getPosition() - two.getPosition();
                }
            }
        });

        return sortedRiders;
    }

    public List<Helmet> getSortedHelmets() {
        List<Helmet> sorted = new ArrayList<>();

        for (HeatRider rid : getSortedRiders()) {
            sorted.add(rid.getColor());
        }

        return sorted;
    }
}
