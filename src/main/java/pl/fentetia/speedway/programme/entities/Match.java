/*
 * Builds an in-memory speedway match from league data in Database, either as a fresh match with
 * placeholder riders or as a saved user match whose schedule, squad picks, heat entries and heat
 * times are restored. Teams are keyed by team number, and squad riders are keyed by rider slot
 * number. Every Heat gets the same squads array, so changeSquad and the reset methods work against
 * one shared set of riders. Scoring sums final heat results per heat and cumulatively, ranks a
 * team's riders, and toJSON exports the whole programme. Methods taking heat_nr are 1-based, while
 * getHeat(index) is 0-based.
 */
package pl.fentetia.speedway.programme.entities;

import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.fentetia.speedway.programme.R;
import pl.fentetia.speedway.programme.activities.main.Application;

public class Match {

    /**
     * Key that saveInstanceState passes to saveMatch in place of a user match id; it is a mutable
     * static shared by all instances.
     */
    public static int MATCH_INSTANCE_KEY = 1;

    private League league;
    private MatchInfo match_info;

    /**
     * Active schedule; it starts as the first of match_info's schedules and is replaced only by
     * the saved id or by changeSchedule.
     */
    private HeatsSchedule schedule;
    /**
     * One Heat per heat of the schedule, so heat number N sits at index N - 1.
     */
    private ArrayList<Heat> heats = new ArrayList<Heat>();

    /**
     * Keyed by MatchInfo team number, not by team id; a value can be null when findTeam found no
     * matching id.
     */
    private SparseArray<Team> teams = new SparseArray<Team>(); // team_nr
    /**
     * Keyed by rider slot number; placeholders have id -1 and an empty first name, so
     * getDisplayedName shows only the label and number.
     */
    private SparseArray<Rider> squads = new SparseArray<Rider>(); // rider_nr

    /**
     * user_teams holds team ids parallel to MatchInfo team indices and is read only when the match
     * has more than one team.
     */
    public Match(int league_id, int[] user_teams) {
        league = new Database(Application.getContext()).getLeague(league_id);
        match_info = league.getMatchInfo();
        schedule = match_info.getHeatsSchedules().get(0);

        // Teams
        if(match_info.getTeamCount() == 1) {
            // Single-team format takes the first team of the league list and ignores user_teams.
            teams.append(match_info.getTeamNr(0), league.getTeams(false).get(0));
        } else {
            List<Team> team_list = league.getTeams(false);

            for(int i = 0; i < match_info.getTeamCount(); ++i) {
                int team_nr = match_info.getTeamNr(i);
                Team team = findTeam(team_list, user_teams[i]);
                teams.append(team_nr, team);
            }
        }

        // Squads
        for(int i = 0; i < match_info.getTeamCount(); ++i) {
            int team_nr = match_info.getTeamNr(i);
            for(Integer rider_nr : match_info.getTeamRiders(team_nr)) {
                String rider_number = String.valueOf(match_info.getRiderDisplayedNumber(rider_nr));
                // Placeholder rider whose family name is the localized label, a space and the
                // displayed number, for example the label followed by " 7".
                Rider rider = new Rider(-1, "", Application.getContext().getString(R.string.match_rider) + " " + rider_number, false);
                squads.append(rider_nr, rider);
            }
        }

        //Heats
        for(int i = 0; i < schedule.getHeatsNumber(); ++i) {
            // Each heat resolves its rider slot numbers through the shared squads array.
            heats.add(new Heat(schedule.getHeat(i), squads));
        }
    }

    /**
     * Restores a saved match in two passes: first it rebuilds teams, squads and heats as a fresh
     * match would, then it overlays the stored heat entries and times.
     */
    public Match(int user_match_id) {
        UserMatch user_match = new Database(Application.getContext()).getUserMatch(user_match_id);

        //-----//
        // [1] // Current user match based on data from the database
        //-----//
        league = new Database(Application.getContext()).getLeague(user_match.getLeagueId());
        match_info = league.getMatchInfo();
        // Falls back to the first schedule; if no schedule has the saved id, the first one stays
        // active.
        schedule = match_info.getHeatsSchedules().get(0);
        // Pick current match schedule
        for(int i = 0; i < match_info.getHeatsSchedules().size(); ++i) {
            if(match_info.getHeatsSchedules().get(i).getId() == user_match.getHeatsScheduleId())
                schedule = match_info.getHeatsSchedules().get(i);
        }

        // Teams
        {
            List<Team> team_list = league.getTeams(true);

            for(int i = 0; i < match_info.getTeamCount(); ++i) {
                int team_nr = match_info.getTeamNr(i);
                // Saved team ids are looked up by team number, not by index.
                Team team = findTeam(team_list, user_match.getTeamIds().get(team_nr));
                teams.append(team_nr, team);
            }
        }
        // Squads
        for(int i = 0; i < match_info.getTeamCount(); ++i) {
            int team_nr = match_info.getTeamNr(i);
            // Riders are fetched with with_disabled set to true, so a saved rider that has since
            // been disabled can still be found by id.
            List<Rider> rider_list = teams.get(team_nr).getRiders(true);
            for(Integer rider_nr : match_info.getTeamRiders(team_nr)) {
                // A stored rider id of 0 means no rider was chosen for the slot, so a placeholder
                // is built as for a new match.
                if(user_match.getRiderIds().get(rider_nr) != 0) {
                    // findRider yields null if the id is no longer among the team's riders.
                    Rider rider = findRider(rider_list, user_match.getRiderIds().get(rider_nr));
                    squads.append(rider_nr, rider);
                } else {
                    String rider_number = String.valueOf(match_info.getRiderDisplayedNumber(rider_nr));
                    Rider rider = new Rider(-1, "", Application.getContext().getString(R.string.match_rider) + " " + rider_number, false);
                    squads.append(rider_nr, rider);
                }
            }
        }

        //Heats creation
        for(int i = 0; i < schedule.getHeatsNumber(); ++i) {
            heats.add(new Heat(schedule.getHeat(i), squads));
        }

        //-----//
        // [2] // Putting some changes made on user_match into memory
        //-----//
        List<UserMatch.UserMatchHeat> user_match_riders =  user_match.getHeats();
        Map<Integer, Double> heat_times =  user_match.getHeatTimes();
        // Group consecutive entries of the same heat and position
        for(int j = 0; j < user_match_riders.size(); ++j) {

            List<HeatRider.HeatRiderEntry> new_entries = new ArrayList<HeatRider.HeatRiderEntry>();

            int current_heat_nr = user_match_riders.get(j).heat_nr;
            int current_rider_position = user_match_riders.get(j).rider_position;

            // The inner loop consumes the whole run and leaves j one past its last entry.
            while(j < user_match_riders.size() && user_match_riders.get(j).heat_nr == current_heat_nr
                    && user_match_riders.get(j).rider_position == current_rider_position) {

                HeatRider.HeatRiderEntry heatRiderEntry = new HeatRider.HeatRiderEntry();
                heatRiderEntry.number = user_match_riders.get(j).rider_nr;
                // Entries reuse the Rider objects held in squads rather than creating copies.
                heatRiderEntry.rider = squads.get(heatRiderEntry.number);
                heatRiderEntry.result = HeatRiderResult.fromString(user_match_riders.get(j).result);
                new_entries.add(heatRiderEntry);

                ++j;
            }
            // Steps back so the outer ++j lands on the first entry of the next run. For example,
            // with entries (heat 1, position A), (1, A), (1, B), the run ends at j = 2, drops to
            // 1, and the outer loop moves to 2.
            --j;

            // Apply entries to the heat rider
            heats.get(current_heat_nr - 1).getHeatRiderByPosition(current_rider_position).setEntries(new_entries);
            // The time is applied once per run, so a heat with several stored positions sets the
            // same time repeatedly.
            if(heat_times.containsKey(current_heat_nr))
                heats.get(current_heat_nr - 1).setTime(heat_times.get(current_heat_nr));
        }
    }

    public void saveInstanceState() {
        new Database(Application.getContext()).saveMatch(MATCH_INSTANCE_KEY, this);
    }

    /**
     * Passes existing_match_id straight to saveMatch and returns its int result.
     */
    public int save(Integer existing_match_id) {
        return new Database(Application.getContext()).saveMatch(existing_match_id, this);
    }

    public static void delete(Integer match_id) {
        new Database(Application.getContext()).deleteMatch(match_id);
    }

    public League getLeague() { return league; }

    /**
     * Linear search by id that returns null when no team matches; findRider below works the same
     * way for riders.
     */
    private Team findTeam(List<Team> team_list, int team_id) {
        for(Team team : team_list) {
            if(team.getId() == team_id) return team;
        }
        return null;
    }

    private Rider findRider(List<Rider> rider_list, int rider_id) {
        for(Rider rider : rider_list) {
            if(rider.getId() == rider_id) return rider;
        }
        return null;
    }

    /**
     * Rebuilds heat heat_nr from the active schedule's matching heat and the current squads.
     */
    public void resetHeat(int heat_nr) {
        heats.get(heat_nr - 1).reset(schedule.getHeat(heat_nr - 1), squads);
    }

    public void resetHeatRider(int heat_nr, HeatRider heatRider) {
        heats.get(heat_nr - 1).resetHeatRider(heatRider, schedule.getHeat(heat_nr - 1), squads);
    }

    /**
     * Updates the shared slot first and then lets every heat apply the new rider for that slot
     * number.
     */
    public void changeSquad(int rider_nr, Rider new_rider) {
        squads.put(rider_nr, new_rider);
        for(Heat heat : heats) {
            heat.changeSquad(rider_nr, new_rider);
        }
    }

    public HeatsSchedule getSchedule() {
        return schedule;
    }

    public List<HeatsSchedule> getSchedules() {
        return match_info.getHeatsSchedules();
    }

    public String getProperty(League.LeagueProperty property) { return league.getProperty(property); }

    /**
     * EXCLUDE_FROM_SCORE is a comma-separated list of heat numbers, such as "14,15", which
     * excludes heats 14 and 15, while null includes every heat. Each piece must be a bare integer,
     * because Integer.valueOf throws NumberFormatException on something like " 15".
     */
    public boolean includeHeatInScores(Integer heat_nr) {
        String property_string = getProperty(League.LeagueProperty.EXCLUDE_FROM_SCORE);
        if(property_string == null) return true;

        String[] separated = property_string.split(",");
        for (String value : separated) {
            if (Integer.valueOf(value).equals(heat_nr)) return false;
        }
        return true;
    }

    public void changeSchedule() {
        List<HeatsSchedule> schedules = getSchedules();
        // If the current schedule is not in the list, indexOf gives -1, and (-1 + 1) % size
        // selects the first schedule.
        int schedule_index = schedules.indexOf(schedule);
        // Wraps around; with 3 schedules, index 2 becomes 0.
        schedule_index = (schedule_index + 1) % schedules.size();

        HeatsSchedule new_schedule = schedules.get(schedule_index);
        // The heats list must hold at least as many heats as the new schedule, since it is indexed
        // by the same i.
        for(int i = 0; i < new_schedule.getHeatsNumber(); ++i) {
            HeatSchedule heat_schedule = new_schedule.getHeat(i);
            List<HeatRider> heat_riders = heats.get(i).getRiders();

            for(HeatRider heat_rider : heat_riders) {
                // Each heat rider keeps its helmet color and takes the new schedule's entry for
                // that color.
                heat_rider.setNewSchedule(heat_schedule.getByHelmet(heat_rider.getColor()));
            }
        }
        // The Heat objects and their entries are kept, and only the schedule reference and the
        // per-rider schedule entries change.
        schedule = new_schedule;
    }

    /**
     * Counts the built Heat objects, which match the schedule active at construction.
     */
    public int getHeatsNumber() { return heats.size(); }

    public Integer getRiderTeam(Integer rider_nr) { return match_info.getRiderTeam(rider_nr); }
    public Integer getRiderDisplayedNumber(Integer rider_nr) { return match_info.getRiderDisplayedNumber(rider_nr); }
    public Heat getHeat(int index) { return heats.get(index); }
    public List<Heat> getHeats() { return heats; }

    public int getTeamCount() { return match_info.getTeamCount(); }
    public int getTeamNr(int index) { return match_info.getTeamNr(index); }
    public Team getTeam(int team_nr) { return teams.get(team_nr); }

    public Rider getRider(Integer rider_nr) { return squads.get(rider_nr); }

    /**
     * Scans every squad slot and keeps those belonging to team_nr; the TreeMap orders them by
     * rider slot number.
     */
    public SortedMap<Integer, Rider> getTeamRiders(int team_nr) {
        SortedMap<Integer, Rider> rider_list = new TreeMap<Integer, Rider>();

        for(int i = 0; i < squads.size(); ++i) {
            int rider_nr = squads.keyAt(i);
            Rider rider_data = squads.valueAt(i);

            if(getRiderTeam(rider_nr).equals(team_nr)) rider_list.put(rider_nr, rider_data);
        }
        return rider_list;
    }

    /**
     * Same filter as getTeamRiders, returning only the slot numbers sorted ascending.
     */
    public List<Integer> getTeamRiderNumbers(Integer team_nr) {
        List<Integer> rider_numbers = new ArrayList<Integer>();
        for(int i = 0; i < squads.size(); ++i) {
            int rider_nr = squads.keyAt(i);
            if(getRiderTeam(rider_nr).equals(team_nr)) rider_numbers.add(rider_nr);
        }
        Collections.sort(rider_numbers);
        return rider_numbers;
    }

    /**
     * Every team starts at 0, so teams without points still appear. Only riders whose final result
     * has a result set add points, and heats excluded from scores are not filtered here. For
     * example, team 1 riders scoring 3 and 1 and team 2 riders scoring 2 and 0 give {1: 4, 2: 2}.
     */
    public SparseIntArray getHeatResult(Integer heat_nr) {
        SparseIntArray heat_result = new SparseIntArray();
        for(int i = 0; i < getTeamCount(); ++i)
            heat_result.put(getTeamNr(i), 0);

        for(HeatRider heat_rider : heats.get(heat_nr - 1).getRiders()) {
            if(heat_rider.getFinalResult() != null && heat_rider.getFinalResult().getResult() != null) {
                Integer current_team = heat_rider.getTeamNr();
                Integer points = heat_rider.getFinalResult().getPoints();
                heat_result.put(current_team, heat_result.get(current_team) + points);
            }
        }
        return heat_result;
    }

    /**
     * Cumulative team totals over heats 1 to heat_nr inclusive, where heat_nr 0 gives all zeros.
     * For example, heats giving {1: 4, 2: 2} and {1: 1, 2: 5} total {1: 5, 2: 7} after heat 2.
     */
    public SparseIntArray getMatchResult(Integer heat_nr) {
        SparseIntArray match_result = new SparseIntArray();
        for(int i = 0; i < getTeamCount(); ++i)
            match_result.put(getTeamNr(i), 0);

        for(int i = 1; i <= heat_nr; ++i) {
            SparseIntArray heat_result = getHeatResult(i);

            for(int j = 0; j < getTeamCount(); ++j) {
                Integer team =  getTeamNr(j);
                match_result.put(team, match_result.get(team) + heat_result.get(team));
            }
        }
        return match_result;
    }

    /**
     * With count_mode true, heats listed in EXCLUDE_FROM_SCORE are skipped; with false, every heat
     * slot holding the rider is returned, in heat order.
     */
    public List<HeatRider> getRiderHeats(Integer rider_nr, boolean count_mode) {
        List<HeatRider> rider_heats = new ArrayList<HeatRider>();
        for(Heat heat : heats) {
            if(!count_mode || includeHeatInScores(heat.getNumber())) {
                for(HeatRider heat_rider : heat.getRiders()) {
                    if(heat_rider.hasRider(rider_nr)) rider_heats.add(heat_rider);
                }
            }
        }
        return rider_heats;
    }

    /**
     * Sums only counted heats that have a result set; for example, rides scoring 3 and 2 plus one
     * without a result give 5.
     */
    public Integer getRiderTotalResult(Integer rider_nr) {
        List<HeatRider> rider_heats = getRiderHeats(rider_nr, true);
        Integer rider_total = 0;
        for(HeatRider heat_rider : rider_heats) {
            HeatRiderResult heat_rider_result = heat_rider.getRiderResult(rider_nr);
            if (heat_rider_result != null && heat_rider_result.getResult() != null) {
                rider_total = rider_total + heat_rider_result.getPoints();
            }
        }
        return rider_total;
    }

    /**
     * Sorts the team's slot numbers best first using RiderComparator.
     */
    public List<Integer> getTeamRiderRanking(Integer team_nr) {
        List<Integer> rider_numbers = getTeamRiderNumbers(team_nr);
        Collections.sort(rider_numbers, new RiderComparator(rider_numbers));
        return rider_numbers;
    }

    /**
     * Points are precomputed in the constructor, so compare only works for the slot numbers passed
     * in; any other number has no entry in rider_points.
     */
    private class RiderComparator implements Comparator<Integer> {
        private class RiderPoints {
            /**
             * positions[p] counts the counted heats where the rider scored p points, for p from 0
             * to 3; a result of 4 or more points only adds to sum.
             */
            public Integer[] positions = new Integer[4];
            public Integer sum;
            public RiderPoints() {
                positions[3] = positions[2] = positions[1] = positions[0] = sum = 0;
            }
        }

        private SparseArray<RiderPoints> rider_points = new SparseArray<RiderPoints>();

        public RiderComparator(List<Integer> rider_numbers) {
            for(Integer rider_number : rider_numbers) {
                List<HeatRider> rider_heats = getRiderHeats(rider_number, true);
                RiderPoints points = new RiderPoints();

                for(HeatRider rider_heat : rider_heats) {
                    HeatRiderResult result = rider_heat.getRiderResult(rider_number);
                    if (result != null && result.getResult() != null) {
                        points.sum += result.getPoints();
                        if(result.getPoints() < 4)
                            points.positions[result.getPoints()]++;
                    }
                }
                rider_points.put(rider_number, points);
            }
        }

        @Override
        public int compare(Integer lhs, Integer rhs) {
            RiderPoints left_points = rider_points.get(lhs);
            RiderPoints right_points = rider_points.get(rhs);

            if(left_points.sum == right_points.sum) {
                // On equal sums, more 3-point rides wins, then more 2-point rides, then more
                // 1-point rides. For example, at 7 points each, a rider scoring 3, 3, 1 has two
                // threes against one for a rider scoring 3, 2, 2, so the first rider ranks higher.
                for(int i = 3; i >= 1; --i) {
                    if(left_points.positions[i] != right_points.positions[i])
                        return right_points.positions[i] - left_points.positions[i];
                }

                // Difference at first heat
                if(left_points.sum > 0) {
                    for(Heat heat : heats) {
                        HeatRider left_heat_rider = heat.getHeatRiderByNumber(lhs);
                        HeatRider right_heat_rider = heat.getHeatRiderByNumber(rhs);
                        if(left_heat_rider == null || right_heat_rider == null) continue;

                        if( left_heat_rider.getRiderResult(lhs) == null ||
                            right_heat_rider.getRiderResult(rhs) == null)  continue;

                        if( left_heat_rider.getRiderResult(lhs).getResult() == null ||
                            right_heat_rider.getRiderResult(rhs).getResult() == null)
                            continue;

                        return right_heat_rider.getRiderResult(rhs).getPoints() - left_heat_rider.getRiderResult(lhs).getPoints();
                    }
                }

                // Fall back to rider number order
                return lhs - rhs;
            }

            // Higher total ranks first.
            return right_points.sum - left_points.sum;
        }
    }

    /**
     * Builds the export object with a settings object holding the language, teams with riders and
     * their per-ride results, and heats with team scores and rider rows. Any exception makes it
     * return null.
     */
    public JSONObject toJSON() {
        try {
            JSONObject object = new JSONObject();
            JSONObject object_settings = new JSONObject();
            JSONArray object_teams = new JSONArray();
            JSONArray object_heats = new JSONArray();

            for(int i = 0; i < getTeamCount(); ++i) {
                Integer team_nr = getTeamNr(i);
                // Team totals after the last heat, including heats excluded from scores.
                SparseIntArray team_total_result = getMatchResult(getHeatsNumber());

                JSONObject object_team = new JSONObject();
                JSONArray object_riders = new JSONArray();

                    for(Integer rider_number : getTeamRiderNumbers(team_nr)) {
                        Rider rider = getRider(rider_number);
                        // Uses false so the results list covers every ride of the rider, with ""
                        // keeping a slot for rides without a result; "total" below still counts
                        // only scored heats.
                        List<HeatRider> rider_heats = getRiderHeats(rider_number, false);

                        JSONObject object_rider = new JSONObject();
                        JSONArray object_rider_results = new JSONArray();
                        for(HeatRider rider_heat : rider_heats) {
                            HeatRiderResult result = rider_heat.getRiderResult(rider_number);
                            if (result != null && result.getResult() != null) {
                                object_rider_results.put(result.getFormatedString());
                            } else {
                                object_rider_results.put("");
                            }
                        }

                        object_rider.put("name", rider.getDisplayedName());
                        object_rider.put("nr", getRiderDisplayedNumber(rider_number));
                        object_rider.put("total", getRiderTotalResult(rider_number));
                        object_rider.put("results", object_rider_results);
                        object_riders.put(object_rider);
                    }

                object_team.put("name", getTeam(team_nr).getName());
                object_team.put("total", team_total_result.get(team_nr));
                object_team.put("riders", object_riders);
                object_teams.put(object_team);
            }

            for(Heat heat : getHeats()) {
                JSONObject object_heat = new JSONObject();
                JSONArray object_heat_team_result = new JSONArray();
                JSONArray object_heat_team_total = new JSONArray();
                JSONArray object_heat_riders = new JSONArray();

                // Per-heat team scores and running totals are filled only for multi-team matches,
                // and stay empty arrays otherwise.
                if(getTeamCount() > 1) {
                    SparseIntArray team_heat_result = getHeatResult(heat.getNumber());
                    SparseIntArray team_match_result = getMatchResult(heat.getNumber());
                    for (int i = 0; i < getTeamCount(); ++i) {
                        Integer team_nr = getTeamNr(i);
                        object_heat_team_result.put(team_heat_result.get(team_nr));
                        object_heat_team_total.put(team_match_result.get(team_nr));
                    }
                }

                for(HeatRider heat_rider : heat.getRiders()) {
                    JSONObject object_rider = new JSONObject();

                    object_rider.put("color", heat_rider.getColor().toString());
                    // Compares object references: when the final rider differs from the first,
                    // "name" is the starter and "change" is the replacement (or "" when the final
                    // rider is null). getFirstRider must be non-null in that branch.
                    if(heat_rider.getFirstRider() != heat_rider.getFinalRider()) {
                        object_rider.put("name", heat_rider.getFirstRider().getDisplayedName());
                        if (heat_rider.getFinalRider() != null)
                            object_rider.put("change", heat_rider.getFinalRider().getDisplayedName());
                        else object_rider.put("change", "");
                    } else {
                        object_rider.put("change", "");
                        if(heat_rider.getFinalRider() != null)
                            object_rider.put("name", heat_rider.getFinalRider().getDisplayedName());
                        else object_rider.put("name", "");
                    }
                    if (heat_rider.getFinalResult() != null && heat_rider.getFinalResult().getResult() != null)
                        object_rider.put("result", heat_rider.getFinalResult().getFormatedString());
                    else object_rider.put("result", "");

                    // Exports the displayed number of the final rider's slot, not the internal
                    // slot number.
                    if (heat_rider.getFinalNumber() != null)
                        object_rider.put("nr", getRiderDisplayedNumber(heat_rider.getFinalNumber()));
                    else object_rider.put("nr", "");

                    object_heat_riders.put(object_rider);
                }

                object_heat.put("nr", heat.getNumber());
                object_heat.put("result", object_heat_team_result);
                object_heat.put("total", object_heat_team_total);
                object_heat.put("riders", object_heat_riders);
                object_heats.put(object_heat);
            }

            // Language comes from the db_language string resource, the same locale Translations
            // loads.
            object_settings.put("language", Application.getContext().getString(R.string.db_language));

            object.put("settings", object_settings);
            object.put("teams", object_teams);
            object.put("heats", object_heats);

            return object;
        } catch (Exception e) {
            return null;
        }
    }
}
