/*
 * One helmet slot in a heat: colour, gate position, team number, and an ordered list of entries,
 * each holding a rider number, rider and result. The last entry is the rider now on the slot;
 * earlier entries are riders replaced by changes. changeRider appends an entry and moves the
 * current result onto it, and undoChange removes the last entry and restores that result. The
 * getFinal and getFirst readers return null when there are no entries.
 */
package pl.fentetia.speedway.programme.entities;

import java.util.ArrayList;
import java.util.List;

public class HeatRider {

    private Helmet color;

    private Integer position;

    private Integer team_nr;

    private List<HeatRiderEntry> riders;

    public HeatRider(HeatScheduleRider schedule, Rider rider) {
        init(schedule, rider);
    }

    public void reset(HeatScheduleRider schedule, Rider rider) {
        init(schedule, rider);
    }

    /**
     * Discards all previous entries. A slot with no scheduled number starts with zero entries.
     */
    public void init(HeatScheduleRider schedule, Rider rider) {
        this.color = schedule.getColor();
        this.position = schedule.getPosition();
        this.team_nr = schedule.getTeamNr();
        this.riders = new ArrayList<>();

        if (schedule.getNumber() != null) {
            HeatRiderEntry entry = new HeatRiderEntry();
            entry.number = schedule.getNumber();
            entry.rider = rider;
            entry.result = null;

            this.riders.add(entry);
        }
    }

    public void setEntries(List<HeatRiderEntry> entries) {
        this.riders = entries;
    }

    public void changeSquad(int number, Rider rider) {
        for (HeatRiderEntry entry : this.riders) {
            if (entry.number.equals(number)) {
                entry.rider = rider;
            }
        }
    }

    public Integer getTeamNr() {
        return team_nr;
    }

    public Helmet getColor() {
        return color;
    }

    public Integer getPosition() {
        return position;
    }

    public List<HeatRiderEntry> getEntries() {
        return riders;
    }

    /**
     * Every entry after the first is one change, so 3 entries give 2 changes.
     */
    public int getChangesCount() {
        if (riders.size() == 0) {
            return 0;
        }

        return riders.size() - 1;
    }

    public HeatRiderResult getRiderResult(int number) {
        for (HeatRiderEntry entry : riders) {
            if (entry.number.equals(number)) {
                return entry.result;
            }
        }

        return null;
    }

    public boolean hasRider(int number) {
        for (HeatRiderEntry entry : riders) {
            if (entry.number.equals(number)) {
                return true;
            }
        }

        return false;
    }

    public HeatRiderResult getFinalResult() {
        if (riders.size() == 0) {
            return null;
        }

        return riders.get(riders.size() - 1).result;
    }

    /**
     * Updates only the gate position; colour, team and entries stay.
     */
    public void setNewSchedule(HeatScheduleRider newSchedule) {
        this.position = newSchedule.getPosition();
    }

    public Integer getFinalNumber() {
        if (riders.size() == 0) {
            return null;
        }

        return riders.get(riders.size() - 1).number;
    }

    public Rider getFirstRider() {
        if (riders.size() == 0) {
            return null;
        }

        return riders.get(0).rider;
    }

    public Rider getFinalRider() {
        if (riders.size() == 0) {
            return null;
        }

        return riders.get(riders.size() - 1).rider;
    }

    /**
     * Writes to the last entry. With no entries, a null result is ignored.
     */
    public void setResult(HeatRiderResult result) {
        if (riders.size() == 0) {
            if (result == null) {
                return;
            }
        }

        riders.get(riders.size() - 1).result = result;
    }

    /**
     * In the normal path, the new rider inherits the current result and the replaced rider is
     * marked CHANGE. setResult runs before add so CHANGE lands on the old last entry. When
     * excludedTape is set and the current result is TAPE, the old rider keeps TAPE and the new
     * rider starts with no result.
     */
    public void changeRider(Integer number, Rider rider, boolean excludedTape) {
        HeatRiderEntry entry = new HeatRiderEntry();

        entry.number = number;
        entry.rider = rider;

        if (excludedTape && getFinalResult() != null &&
                getFinalResult().getResult() != null &&
                getFinalResult().getResult().equals(HeatRiderResult.Result.TAPE)) {
            entry.result = null;
        }
        else {
            entry.result = getFinalResult();
            setResult(new HeatRiderResult(HeatRiderResult.Result.CHANGE));
        }

        riders.add(entry);
    }

    /**
     * Appends a rider without moving or marking any earlier result, unlike changeRider.
     */
    public void setRider(Integer number, Rider rider) {
        HeatRiderEntry entry = new HeatRiderEntry();

        entry.number = number;
        entry.rider = rider;
        entry.result = null;

        riders.add(entry);
    }

    /**
     * Expects at least one entry. The removed entry's result goes back to the new last entry
     * unless that entry holds TAPE, which mirrors the excluded-tape path of changeRider.
     */
    public void undoChange() {
        HeatRiderResult oldResult = getFinalResult();
        riders.remove(riders.size() - 1);

        if (getFinalResult() == null ||
                getFinalResult().getResult() == null ||
                !getFinalResult().getResult().equals(HeatRiderResult.Result.TAPE)) {
            setResult(oldResult);
        }
    }

    public static class HeatRiderEntry {
        public Integer number;
        public Rider rider;
        public HeatRiderResult result;
    }
}
