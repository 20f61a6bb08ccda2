/*
 * Holds one stored match record: its id, league and heats-schedule ids, an update stamp, and two
 * SparseIntArray maps for teams and riders. Heats and heat times are not kept in the object. Each
 * call to getHeats or getHeatTimes builds a new Database on the application context and queries it
 * by this match's id, so every call reads the stored data again.
 */
package pl.fentetia.speedway.programme.entities;

import android.util.SparseIntArray;

import java.util.List;
import java.util.Map;

import pl.fentetia.speedway.programme.activities.main.Application;

public class UserMatch {

    public static class UserMatchHeat {
        public Integer heat_nr;
        public Integer rider_nr;
        public Integer rider_position;
        public String result;
    }

    private Integer id;
    private Integer league_id;
    private Integer heats_schedule_id;
    private Integer update_ts;
    /**
     * The empty arrays are only initial values, because the constructor replaces both with the
     * arrays passed in.
     */
    private SparseIntArray team_ids = new SparseIntArray();
    private SparseIntArray rider_ids = new SparseIntArray();

    /**
     * Package-private, so only code in the entities package can build instances.
     */
    UserMatch(Integer id, Integer league_id, Integer heats_schedule_id, Integer update_ts,
                  SparseIntArray team_ids, SparseIntArray rider_ids)
    {
        this.id = id;
        this.league_id = league_id;
        this.heats_schedule_id = heats_schedule_id;
        this.update_ts = update_ts;
        this.team_ids = team_ids;
        this.rider_ids = rider_ids;
    }

    public Integer getId()
    {
        return id;
    }

    public Integer getLeagueId()
    {
        return league_id;
    }

    public Integer getHeatsScheduleId()
    {
        return heats_schedule_id;
    }

    public Integer getUdpateTs()
    {
        return update_ts;
    }

    public SparseIntArray getTeamIds()
    {
        return team_ids;
    }

    public SparseIntArray getRiderIds()
    {
        return rider_ids;
    }

    public List<UserMatchHeat> getHeats()
    {
        return new Database(Application.getContext()).getUserMatchHeats(id);
    }

    public Map<Integer,Double> getHeatTimes()
    {
        return new Database(Application.getContext()).getUserMatchHeatTimes(id);
    }
}
