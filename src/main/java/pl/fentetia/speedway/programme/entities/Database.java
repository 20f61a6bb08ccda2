/*
 * Gives the app its SQLite access for a speedway match programme: league types, leagues and their
 * properties, teams, riders and translations are read, teams and riders are added, edited or
 * hidden, and user matches are saved, listed, loaded and deleted. Every public method opens its
 * own handle through getReadDB or getWriteDB with foreign keys switched on, does its work, and
 * closes the handle before returning. The private helpers that take a db argument reuse the
 * caller's handle and close only their cursors. Writes run inside a transaction that commits only
 * if setTransactionSuccessful is reached, so a thrown exception rolls the whole change back. A
 * saved match is spread over UserMatches and four tables keyed by match_id, which saveMatch writes
 * and the getUserMatch methods read back.
 */
package pl.fentetia.speedway.programme.entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Public methods are synchronized on the instance, so threads sharing one Database cannot
 * interleave opening, using and closing handles.
 */
public class Database {
	// schema is built from the SQL scripts in assets by DatabaseHelper
	
	private DatabaseHelper helper;
	/**
	 * Passed to DatabaseHelper; raising it makes the helper run the extra versioned scripts on the
	 * next open, e.g. going from 12 to 13 runs only the script for version 13.
	 */
	private static final int DATABASE_VERSION = 12;
	/**
	 * Also part of the asset script names the helper opens, databases/db2_<version>.sql.
	 */
	private static final String DATABASE_NAME = "db2";
	
	public Database(Context context) {
		helper = new DatabaseHelper(context, DATABASE_NAME, DATABASE_VERSION);
	}

	private SQLiteDatabase getReadDB() {
		SQLiteDatabase db = helper.getReadableDatabase();
		db.execSQL("PRAGMA foreign_keys = ON;");
		return db;
	}

	private SQLiteDatabase getWriteDB() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.execSQL("PRAGMA foreign_keys = ON;");
		return db;
	}
	
	public synchronized void addTeam(League league, Team team) {
		SQLiteDatabase db = getWriteDB();
		// The team is tied to the league by its id; hidden is not set here, so it takes the
		// column's default.
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("league_id", league.getId());
			values.put("disabled", team.isDisabled());
			values.put("name", team.getName());
			db.insert("Teams", null, values);
				
				
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}	
	}

	public synchronized void deleteTeam(Integer teamId) {
		SQLiteDatabase db = getWriteDB();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			// The row is kept and only flagged, so a saved match whose UserMatchTeams row still
			// holds this team id keeps resolving, while listings called with withHidden false
			// leave the team out.
			values.put("hidden", true);
			db.update("Teams", values, "id = ?", new String[]{String.valueOf(teamId)});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}	
	}
	
	public synchronized void updateTeam(Team team) {
		SQLiteDatabase db = getWriteDB();
		db.beginTransaction();
		try {
			// Only name and disabled change; the league and the hidden flag are left as they are.
			ContentValues values = new ContentValues();
			values.put("name", team.getName());
			values.put("disabled", team.isDisabled());
			db.update("Teams", values, "id = ?", new String[]{String.valueOf(team.getId())});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}	
	}
	
	public synchronized void addRider(Team team, Rider rider) {
		SQLiteDatabase db = getWriteDB();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("team_id", team.getId());
			values.put("disabled", rider.isDisabled());
			values.put("first_name", rider.getFirstName());
			values.put("family_name", rider.getFamilyName());
			db.insert("Riders", null, values);
				
				
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}	
	}
	
	public synchronized void deleteRider(Integer riderId) {
		SQLiteDatabase db = getWriteDB();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			// Same flag-only delete as for teams: the rider id stays valid for UserMatchRiders
			// rows, and only listings with withHidden false skip it.
			values.put("hidden", true);
			db.update("Riders", values, "id = ?", new String[]{String.valueOf(riderId)});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}	
	}
	
	public synchronized void updateRider(Rider rider) {
		SQLiteDatabase db = getWriteDB();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			// The team the rider belongs to and the hidden flag are left as they are.
			values.put("disabled", rider.isDisabled());
			values.put("first_name", rider.getFirstName());
			values.put("family_name", rider.getFamilyName());
			db.update("Riders", values, "id = ?", new String[]{String.valueOf(rider.getId())});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}	
	}
	
	public synchronized void deleteMatch(Integer matchId) {
		SQLiteDatabase db = getWriteDB();
		db.beginTransaction();
		try {
			// With a null id nothing is deleted, yet the empty transaction still commits.
			if (matchId != null) {
				// Rows keyed by match_id are removed first and the UserMatches row last, so with
				// foreign keys enforced no child row is left referring to a match that is already
				// gone.
				db.delete("UserMatchHeatTime", "match_id = ?",
						new String[] { String.valueOf(matchId) });
				db.delete("UserMatchHeats", "match_id = ?",
						new String[] { String.valueOf(matchId) });
				db.delete("UserMatchRiders", "match_id = ?",
						new String[] { String.valueOf(matchId) });
				db.delete("UserMatchTeams", "match_id = ?",
						new String[] { String.valueOf(matchId) });
	
				db.delete("UserMatches", "id = ?",
						new String[] { String.valueOf(matchId) });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}			
	}
	
	/**
	 * Saving an existing match is a delete and reinsert under the same id inside one transaction,
	 * so either the old rows are all replaced by the new set or, if any insertOrThrow throws, the
	 * old match stays as it was. Returns the row id of the inserted UserMatches row, narrowed to
	 * int.
	 */
	public synchronized int saveMatch(Integer matchId, Match m) {
		UserMatch existingMatch = null;
		if (matchId != null) {
			// Read before the write handle is opened, since getUserMatch opens and closes its own
			// handle; a null result means no stored match has this id, and the save then gets a
			// fresh timestamp.
			existingMatch = getUserMatch(matchId);
		}
		SQLiteDatabase db = getWriteDB();
		long newRowId = 0;
		db.beginTransaction();
		try {
			if (matchId != null) {
				// match already exists, so we first delete it
				db.delete("UserMatchHeatTime", "match_id = ?",
						new String[] { String.valueOf(matchId) });
				db.delete("UserMatchHeats", "match_id = ?",
						new String[] { String.valueOf(matchId) });
				db.delete("UserMatchRiders", "match_id = ?",
						new String[] { String.valueOf(matchId) });
				db.delete("UserMatchTeams", "match_id = ?",
						new String[] { String.valueOf(matchId) });

				db.delete("UserMatches", "id = ?",
						new String[] { String.valueOf(matchId) });
			}

			ContentValues values;
			values = new ContentValues();
			if (matchId != null) {
				// Reusing the old id keeps the match's identity, so callers holding matchId still
				// find it after the save.
				values.put("id", matchId);
			}
			values.put("league_id", m.getLeague().getId());
			values.put("heats_schedule_id", m.getSchedule().getId());
			// A re-save keeps the original update_ts; a new match gets the current time in whole
			// seconds, e.g. 1,234,567 ms becomes 1,234.
			if (existingMatch != null) {
				values.put("update_ts", existingMatch.getUdpateTs());
			} else {
				values.put("update_ts", System.currentTimeMillis() / 1000);
			}
			newRowId = db.insertOrThrow("UserMatches", null, values);

			// getTeamNr turns the loop index into the team number that keys getTeam, getTeamRiders
			// and the team_nr column.
			for (int i = 0; i < m.getTeamCount(); i++) {
				int teamNr = m.getTeamNr(i);
				Team team = m.getTeam(teamNr);

				values = new ContentValues();
				values.put("match_id", newRowId);
				values.put("team_nr", teamNr);
				values.put("team_id", team.getId());
				db.insertOrThrow("UserMatchTeams", null, values);
			}

			for (int i = 0; i < m.getTeamCount(); i++) {
				Map<Integer,Rider> riders = m.getTeamRiders(m.getTeamNr(i));
				for (Map.Entry<Integer,Rider> e : riders.entrySet()) {
					// Riders with an id of zero or less are not stored, so the reloaded rider map
					// holds only slots that had a rider with a positive id.
					if (e.getValue().getId() > 0) {
						values = new ContentValues();
						values.put("match_id", newRowId);
						values.put("rider_nr", e.getKey());
						values.put("rider_id", e.getValue().getId());
						db.insertOrThrow("UserMatchRiders", null, values);
					}
				}
			}

			for (Heat heat : m.getHeats()) {
				// One UserMatchHeatTime row per heat, read back by getUserMatchHeatTimes.
				values = new ContentValues();
				values.put("match_id", newRowId);
				values.put("heat_nr", heat.getNumber());
				values.put("heat_time", heat.getTime());
				db.insertOrThrow("UserMatchHeatTime", null, values);

				for (HeatRider heatRider : heat.getRiders()) {
					Iterator<HeatRider.HeatRiderEntry> it = heatRider.getEntries()
							.iterator();
					// eventNr restarts at 1 for each rider of each heat and numbers their entries
					// in iteration order, e.g. a rider with two entries gets events 1 and 2;
					// getUserMatchHeats sorts on it to replay that order.
					int eventNr = 0;
					while (it.hasNext()) {
						HeatRider.HeatRiderEntry entry = it.next();
						values = new ContentValues();
						values.put("match_id", newRowId);
						values.put("heat_nr", heat.getNumber());
						values.put("rider_position", heatRider.getPosition());
						eventNr++;
						values.put("event_nr", eventNr);
						values.put("rider_nr", entry.number);
						// A null result leaves the result column out of the inserted row.
						if (entry.result != null) {
							values.put("result", entry.result.toString());
						}
						db.insertOrThrow("UserMatchHeats", null, values);
					}
				}
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			db.close();
		}
		
		// The long row id is narrowed to int for callers.
		return (int)newRowId;
	}
	
	/**
	 * Lists all saved matches, highest id first, each with its team and rider maps loaded through
	 * the same open handle before it is closed.
	 */
	public synchronized List<UserMatch> getUserMatches() {
		List<UserMatch> list = new ArrayList<UserMatch>();
		SQLiteDatabase db = getReadDB();
		Cursor cursor = db.query("UserMatches", new String[]{"id","league_id","heats_schedule_id","update_ts"}, 
				null, null, null, null, "`id` DESC");
		while(cursor.moveToNext()) {
			int i = 0;
			// The i++ reads must follow the projection order id, league_id, heats_schedule_id,
			// update_ts; reordering one without the other shifts every value.
			Integer id = cursor.getInt(i++);
			Integer leagueId = cursor.getInt(i++);
			Integer heatsScheduleId = cursor.getInt(i++);
			Integer updateTs = cursor.getInt(i++);
			
			SparseIntArray teams = getUserMatchTeams(db, id);
			SparseIntArray riders = getUserMatchRiders(db, id);
			
			UserMatch item = new UserMatch(id, leagueId, heatsScheduleId, updateTs, teams, riders);
			list.add(item);
		}
		
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Returns null when no match has this id; both branches close the cursor and the handle before
	 * returning.
	 */
	public synchronized UserMatch getUserMatch(Integer matchId) {
		SQLiteDatabase db = getReadDB();
		Cursor cursor = db.query("UserMatches", 
				new String[]{"id","league_id","heats_schedule_id", "update_ts"}, 
				"id = ?", 
				new String[]{ String.valueOf(matchId)}
				, null, null, null);
		if(cursor.moveToNext()) {
			int i = 0;
			Integer id = cursor.getInt(i++);
			Integer leagueId = cursor.getInt(i++);
			Integer heatsScheduleId = cursor.getInt(i++);
			Integer updateTs = cursor.getInt(i++);
			
			// The helpers get the still-open handle, so it is closed only after they have
			// finished.
			SparseIntArray teams = getUserMatchTeams(db, matchId);
			SparseIntArray riders = getUserMatchRiders(db, matchId);
			
			cursor.close();
			db.close();
			return new UserMatch(id, leagueId, heatsScheduleId, updateTs, teams, riders);
		} else {
			cursor.close();
			db.close();
			return null;
		}
	}
	
	/**
	 * Maps team_nr to team_id for one match; if two rows shared a team_nr, the last one read would
	 * win.
	 */
	private SparseIntArray getUserMatchTeams(SQLiteDatabase db, Integer matchId) {
		SparseIntArray teams = new SparseIntArray();
		Cursor cursor = db.query("UserMatchTeams", 
				new String[]{"team_nr", "team_id"},
				"match_id = ?", 
				new String[]{ Integer.toString(matchId) }, 
				null, null, null);
		while (cursor.moveToNext()) {
			int i = 0;
			Integer teamNr = cursor.getInt(i++);
			Integer teamId = cursor.getInt(i++);

			teams.put(teamNr, teamId);
		}
		cursor.close();

		return teams;		
	}

	/**
	 * Maps rider_nr to rider_id, holding only the riders saveMatch stored with a positive id.
	 */
	private SparseIntArray getUserMatchRiders(SQLiteDatabase db, Integer matchId) {
		SparseIntArray riders = new SparseIntArray();
		Cursor cursor = db.query("UserMatchRiders", 
				new String[] { "rider_nr", "rider_id" },
				"match_id = ?", 
				new String[] { Integer.toString(matchId) }, 
				null, null, null);
		while (cursor.moveToNext()) {
			int i = 0;
			Integer riderNr = cursor.getInt(i++);
			Integer riderId = cursor.getInt(i++);

			riders.put(riderNr, riderId);
		}
		cursor.close();

		return riders;		
	}
	
	/**
	 * Rows come back sorted by heat, then rider position, then event number, which is the order
	 * saveMatch wrote them, one item per stored entry; result is null where none was saved.
	 */
	public synchronized List<UserMatch.UserMatchHeat> getUserMatchHeats(Integer matchId) {
		List<UserMatch.UserMatchHeat> list = new ArrayList<UserMatch.UserMatchHeat>();
		
		SQLiteDatabase db = getReadDB();
		Cursor cursor = db.query("UserMatchHeats", 
				new String[]{"heat_nr", "rider_position","rider_nr","result"}, 
				"match_id = ?", 
				new String[] { Integer.toString(matchId) }, 
				null, null, "heat_nr, rider_position, event_nr");
		while(cursor.moveToNext()) {
			int i = 0;
			UserMatch.UserMatchHeat item = new UserMatch.UserMatchHeat();
			item.heat_nr = cursor.getInt(i++);
			item.rider_position = cursor.getInt(i++);
			item.rider_nr = cursor.getInt(i++);
			item.result = cursor.getString(i++);
			list.add(item);
		}
		
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * Maps heat_nr to the heat time; an id with no saved heats gives an empty map.
	 */
	public synchronized Map<Integer,Double> getUserMatchHeatTimes(Integer matchId) {
		Map<Integer,Double> list = new HashMap<Integer,Double>();
		
		SQLiteDatabase db = getReadDB();
		Cursor cursor = db.query("UserMatchHeatTime", 
				new String[]{"heat_nr", "heat_time"}, 
				"match_id = ?", 
				new String[] { Integer.toString(matchId) }, 
				null, null, null);
		while(cursor.moveToNext()) {
			int i = 0;
			list.put(cursor.getInt(i++), cursor.getDouble(i++));
		}
		
		cursor.close();
		db.close();
		return list;
	}
	
	/**
	 * Maps key to text for one language; a language with no rows gives an empty map, and a
	 * repeated key keeps the last row read.
	 */
	public synchronized Map<String,String> getTranslations(String lang) {
		Map<String,String> list = new HashMap<String,String>();
		SQLiteDatabase db = getReadDB();
		Cursor cursor = db.query("Translations", 
				new String[]{"key","value"}, 
				"lang = ?", new String[]{ lang }, 
				null, null, null);
		while(cursor.moveToNext()) {
			list.put(cursor.getString(0), cursor.getString(1));
		}
		
		cursor.close();
		db.close();
		return list;
	}
	
	public synchronized List<LeagueType> getLeagueTypes() {
		List<LeagueType> list = new ArrayList<LeagueType>();
		SQLiteDatabase db = getReadDB();
		// The backticks are needed because order is an SQL keyword.
		Cursor cursor = db.query("LeagueTypes", new String[]{"id","name"}, 
				null, null, null, null, "`order`");
		while(cursor.moveToNext()) {
			int i = 0;
			Integer id = cursor.getInt(i++);
			String name = cursor.getString(i++);
			
			list.add(new LeagueType(id, name));
		}
		
		cursor.close();
		db.close();
		return list;
	}

	/**
	 * With withHidden true every league of the type is returned; false also requires hidden to be
	 * 0. Each league's properties are read through the same handle before it is closed.
	 */
	public synchronized List<League> getLeagues(Integer leagueTypeId, boolean withHidden) {
		List<League> list = new ArrayList<League>();
		SQLiteDatabase db = getReadDB();
		Cursor cursor;
		if (withHidden) {
			cursor = db.query("Leagues", new String[] { "id", "match_type_id",
				"name" }, "league_type_id = ?", 
				new String[] { String.valueOf(leagueTypeId) },
				null, null, "`order`");
		} else {
			cursor = db
					.query("Leagues", new String[] { "id", "match_type_id",
							"name" }, 
							"league_type_id = ? AND hidden = ?", 							
							new String[] { String.valueOf(leagueTypeId), "0" },
							null, null, "`order`");			
		}
		while(cursor.moveToNext()) {
			int i = 0;
			Integer id = cursor.getInt(i++);
			Integer matchTypeId = cursor.getInt(i++);
			String name = cursor.getString(i++);
			
			Map<League.LeagueProperty,String> properties = getLeagueProperties(db, id);
			
			list.add(new League(id, matchTypeId, name, properties));
		}

		cursor.close();
		db.close();
		return list;
	}

	public synchronized League getLeague(Integer leagueId) {
		SQLiteDatabase db = getReadDB();
		Cursor cursor = db.query("Leagues", new String[] { "id", "match_type_id",
				"name" }, 
				"id = ?", 
				new String[] { String.valueOf(leagueId) },
				null, null, null);
		if(cursor.moveToNext()) {
			int i = 0;
			Integer id = cursor.getInt(i++);
			Integer matchTypeId = cursor.getInt(i++);
			String name = cursor.getString(i++);
			Map<League.LeagueProperty,String> properties = getLeagueProperties(db, id);
			cursor.close();
			db.close();
			
			return new League(id, matchTypeId, name, properties);
		} else {
			cursor.close();
			db.close();
			return null;
		}
	}

	/**
	 * Each stored key must be the exact name of a LeagueProperty constant, because Enum.valueOf
	 * throws IllegalArgumentException otherwise and the whole league read fails.
	 */
	private Map<League.LeagueProperty,String> getLeagueProperties(SQLiteDatabase db, Integer leagueId) {
		Map<League.LeagueProperty,String> properties = new HashMap<League.LeagueProperty,String>();
		Cursor cursor = db.query("LeagueProperties", 
				new String[] { "key", "value" },
				"league_id = ?", 
				new String[] { String.valueOf(leagueId) },
				null, null, null);
		while (cursor.moveToNext()) {
			int i = 0;
			String key = cursor.getString(i++);
			String value = cursor.getString(i++);
			properties.put(League.LeagueProperty.valueOf(key), value);
		}
		cursor.close();
		
		return properties;
	}	
	
	/**
	 * Teams of one league sorted by name; any nonzero disabled or hidden value counts as true.
	 */
	public synchronized List<Team> getTeams(Integer leagueId, boolean withHidden) {
		List<Team> list = new ArrayList<Team>();
		Cursor cursor;
		SQLiteDatabase db = getReadDB();
		if (withHidden) {
			cursor = db.query("Teams", new String[] { "id", "disabled",
					"name", "hidden" }, "league_id = ?",
					new String[] { Integer.toString(leagueId) }, null, null,
					"name");
		} else {
			cursor = db
					.query("Teams", new String[] { "id", "disabled", "name",
							"hidden" }, 							
							"league_id = ? AND hidden = ?", 							
							new String[] { Integer.toString(leagueId), "0" },
							null, null, "name");
		}
		while (cursor.moveToNext()) {
			int i = 0;
			Integer id = cursor.getInt(i++);
			boolean disabled = cursor.getInt(i++) > 0;
			String name = cursor.getString(i++);
			boolean hidden = cursor.getInt(i++) > 0;

			list.add(new Team(id, name, disabled, hidden));
		}

		cursor.close();
		db.close();
		return list;
	}

	/**
	 * Riders of one team sorted by family name then first name, with the same hidden filter as
	 * getTeams; hidden is not passed into Rider.
	 */
	public synchronized List<Rider> getRiders(Integer teamId, boolean withHidden) {
		List<Rider> list = new ArrayList<Rider>();
		Cursor cursor;
		SQLiteDatabase db = getReadDB();
		if (withHidden) {
			cursor = db.query("Riders", new String[] { "id", "disabled",
					"first_name", "family_name" }, "team_id = ?", 
					new String[] { Integer.toString(teamId)},
					null, null, "family_name, first_name");
		} else {
			cursor = db
					.query("Riders", new String[] { "id", "disabled",
							"first_name", "family_name" }, 
							"team_id = ? AND hidden = ?", 
							new String[] { Integer.toString(teamId), "0" },
							null, null, "family_name, first_name");
		}
		while (cursor.moveToNext()) {
			int i = 0;
			Integer id = cursor.getInt(i++);
			boolean disabled = cursor.getInt(i++) > 0;
			String first_name = cursor.getString(i++);
			String family_name = cursor.getString(i++);

			list.add(new Rider(id, first_name, family_name, disabled));
		}
		db.close();
		cursor.close();

		return list;
	}

	/**
	 * Gathers the team names, squad layout and heat schedules of a match type; each of the three
	 * helpers opens and closes its own handle, all under this instance's lock.
	 */
	public synchronized MatchInfo getMatchInfo(Integer matchTypeId) {
		SparseArray<String> teams = getMatchInfoTeams(matchTypeId);
		SparseArray<MatchInfo.SquadRiderInfo> squad = getMatchInfoSquad(matchTypeId);
		List<HeatsSchedule> schedules = getMatchInfoSchedules(matchTypeId);
		
		return new MatchInfo(matchTypeId, teams, squad, schedules);
	}
	
	/**
	 * Maps team_nr to the team name shown for that match type.
	 */
	private SparseArray<String> getMatchInfoTeams(Integer matchTypeId) {
		SparseArray<String> list = new SparseArray<String>();
		
		SQLiteDatabase db = getReadDB();
		Cursor cursor = db.query("MatchTeams", 
				new String[]{"team_nr", "team_name"}, 
				"match_type_id = ?", 
				new String[] { Integer.toString(matchTypeId) }, 
				null, null, null);
		while (cursor.moveToNext()) {
			int i = 0;
			Integer teamNr = cursor.getInt(i++);
			String teamName = cursor.getString(i++);
			list.put(teamNr, teamName);
		}
		db.close();
		cursor.close();

		return list;

	}
	
	/**
	 * Maps rider_nr to the rider's team number and the number displayed for that slot.
	 */
	private SparseArray<MatchInfo.SquadRiderInfo> getMatchInfoSquad(Integer matchTypeId) {
		SparseArray<MatchInfo.SquadRiderInfo> list = new SparseArray<MatchInfo.SquadRiderInfo>();
		
		SQLiteDatabase db = getReadDB();
		Cursor cursor = db.query("MatchSquad", 
				new String[]{"rider_nr", "team_nr", "display_rider_nr"}, 
				"match_type_id = ?", 
				new String[] { Integer.toString(matchTypeId) }, 
				null, null, null);
		while (cursor.moveToNext()) {
			int i = 0;
			MatchInfo.SquadRiderInfo riderInfo = new MatchInfo.SquadRiderInfo();
			Integer riderNr = cursor.getInt(i++);
			riderInfo.team_nr = cursor.getInt(i++);
			riderInfo.displayed_rider_nr = cursor.getInt(i++);							
			list.put(riderNr, riderInfo);
		}
		db.close();
		cursor.close();

		return list;
	}
	
	/**
	 * Schedules linked to the match type through MatchHeatsSchedules, sorted by schedule id; the
	 * unqualified name column must exist in only one of the joined tables or SQLite rejects it as
	 * ambiguous.
	 */
	private List<HeatsSchedule> getMatchInfoSchedules(Integer matchTypeId) {
		List<HeatsSchedule> list = new ArrayList<HeatsSchedule>();
		SQLiteDatabase db = getReadDB();
		Cursor cursor = db.query(
				"MatchHeatsSchedules JOIN HeatsSchedule ON (MatchHeatsSchedules.heats_schedule_id = HeatsSchedule.id)", 
				new String[]{"HeatsSchedule.id", "name"}, 
				"MatchHeatsSchedules.match_type_id = ?", 
				new String[] { Integer.toString(matchTypeId) }, 
				null, null, "HeatsSchedule.id");
		while (cursor.moveToNext()) {
			int i = 0;
			Integer scheduleId = cursor.getInt(i++);
			String name = cursor.getString(i++);
			// Heats are read through this same handle before it is closed.
			List<HeatSchedule> heats = getMatchInfoScheduleHeats(db, scheduleId);
						
			HeatsSchedule hs = new HeatsSchedule(scheduleId, name, heats);
			
			list.add(hs);
		}
		db.close();
		cursor.close();

		return list;
	}
	
	/**
	 * Groups the schedule's rows into one rider list per heat, relying on the rows being sorted by
	 * heat_nr.
	 */
	private List<HeatSchedule> getMatchInfoScheduleHeats(SQLiteDatabase db, Integer heats_schedule_id){
		List<List<HeatScheduleRider>> riders = new ArrayList<List<HeatScheduleRider>>();
		
		Cursor cursor = db.query("HeatSchedule", 
				new String[]{"heat_nr", "rider_nr", "rider_color", "rider_position", "team_nr"}, 
				"heats_schedule_id = ?", 
				new String[] { Integer.toString(heats_schedule_id) }, 
				null, null, "heat_nr");
		
		while (cursor.moveToNext()) {
			int heatNr = cursor.getInt(0);
			// A new list is added only when a heat number exceeds the lists so far, so heat
			// numbers must start at 1 and run without gaps: rows for heats 1, 1, 2 give two lists,
			// and get(heatNr-1) puts each rider into list 0, 0 and 1.
			if(heatNr > riders.size()) {
				riders.add(new ArrayList<HeatScheduleRider>());
			}
			// A null rider_nr is passed on as null, and rider_color must be the exact name of a
			// Helmet constant.
			riders.get(heatNr-1).add(new HeatScheduleRider(cursor.isNull(1)?null:Integer.valueOf(cursor.getInt(1)), Helmet.valueOf(cursor.getString(2)), cursor.getInt(3), cursor.getInt(4)) );
		}
		
		cursor.close();
		
		List<HeatSchedule> schedule = new ArrayList<HeatSchedule>();
		// Heat numbers are rebuilt from list positions, starting at 1.
		for(int i = 0; i < riders.size(); i++) {
			schedule.add(new HeatSchedule(i + 1, riders.get(i)));
		}
		return schedule;
	}
}
