/*
 * Describes a league's match format: team numbers with their name keys, each rider slot number
 * with its team and displayed number, and the heat schedules on offer. Team order and numbering
 * come from the keys of team_names, and rider lookups go by slot number.
 */
package pl.fentetia.speedway.programme.entities;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class MatchInfo {
    public static class SquadRiderInfo {
        public int team_nr;
        public int displayed_rider_nr;
    }

    private Integer match_type_id;

    private SparseArray<String> team_names;
    private SparseArray<SquadRiderInfo> squads;
    private List<HeatsSchedule> heats_schedules;


    MatchInfo(Integer match_type_id, SparseArray<String> team_names, SparseArray<SquadRiderInfo> squads, List<HeatsSchedule> heats_schedules) {
        this.match_type_id = match_type_id;
        this.team_names  = team_names;
        this.squads = squads;
        this.heats_schedules = heats_schedules;
    }

    public Integer getMatchTypeId() { return match_type_id; }
    public int getTeamCount() { return team_names.size(); }
    /**
     * index runs from 0 to getTeamCount() - 1, and SparseArray keeps keys ascending, so teams come
     * out in team number order.
     */
    public int getTeamNr(int index) { return team_names.keyAt(index); }
    public String getTeamName(int team_nr) {
        return Translations.getInstance().getTranslation(team_names.get(team_nr));
    }

    /**
     * rider_nr must exist in squads; otherwise get returns null and reading team_nr throws
     * NullPointerException, and the same holds for the displayed number.
     */
    public Integer getRiderTeam(int rider_nr) { return squads.get(rider_nr).team_nr; }
    public Integer getRiderDisplayedNumber(int rider_nr) { return squads.get(rider_nr).displayed_rider_nr; }
    /**
     * Returns the team's slot numbers in ascending key order, or an empty list for an unknown
     * team.
     */
    public List<Integer> getTeamRiders(int team_nr) {
        List<Integer> rider_list = new ArrayList<Integer>();
        for(int i = 0; i < squads.size(); ++i) {
            if(squads.valueAt(i).team_nr == team_nr)
                rider_list.add(squads.keyAt(i));
        }
        return rider_list;
    }
    public List<HeatsSchedule> getHeatsSchedules() { return heats_schedules; }
}
