/*
 * Checks the match model without the screens. Each test builds a Match in memory through the
 * static helpers, sets heat results by rider number, and reads back points, running totals,
 * rankings, changes and schedules. The helper score takes a 1-based heat number while getHeat
 * takes a 0-based index, and getHeatResult, getMatchResult and includeHeatInScores take heat
 * numbers. The last two tests also go through the database: save(null) returns a new id, new
 * Match(id) reloads it, and database() reads the stored list through the Robolectric application.
 */
package pl.fentetia.speedway.programme;

import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import pl.fentetia.speedway.programme.entities.Database;
import pl.fentetia.speedway.programme.entities.Heat;
import pl.fentetia.speedway.programme.entities.HeatRider;
import pl.fentetia.speedway.programme.entities.HeatRiderResult;
import pl.fentetia.speedway.programme.entities.HeatRiderResult.Result;
import pl.fentetia.speedway.programme.entities.Helmet;
import pl.fentetia.speedway.programme.entities.Match;
import pl.fentetia.speedway.programme.entities.Rider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the screens: points, bonus and joker, totals and ranking, excluded heats,
 * changes and their undo, the stored form of a result, save and reload, schedule change.
 * Matches are of the first league (team 1 away, riders 1-8, against team 2 home, riders 9-16) or
 * the individual meeting (league 3, final heat 21 left out of the scores).
 */
public class MatchRulesTest extends AppTest {

    /**
     * League 1 with teams 1 and 2, the setup that the team tests share.
     */
    static Match teamMatch() {
        return new Match(1, new int[] {1, 2});
    }

    /**
     * Builds a result with both flags set explicitly, so each test can state bonus and joker in
     * one call.
     */
    static HeatRiderResult result(Result result, boolean bonus, boolean joker) {
        HeatRiderResult r = new HeatRiderResult(result);
        r.setBonus(bonus);
        r.setJoker(joker);
        return r;
    }

    /**
     * heat_nr is the printed heat number, so it is turned into the 0-based index that getHeat
     * expects; score(match, 1, 10, ...) writes into getHeat(0).
     */
    static void score(Match match, int heat_nr, int rider_nr, Result result) {
        match.getHeat(heat_nr - 1).getHeatRiderByNumber(rider_nr).setResult(new HeatRiderResult(result));
    }

    /**
     * A fresh Database over the test application, used only to count and list the stored matches.
     */
    static Database database() {
        return new Database(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aResultsPointsLettersAndStoredForm() {
        assertEquals(3, new HeatRiderResult(Result.THREE).getPoints());
        // The joker doubles getPoints while getRawPoints keeps the plain 3.
        assertEquals(6, result(Result.THREE, false, true).getPoints());
        assertEquals(3, result(Result.THREE, false, true).getRawPoints());
        // A bonus leaves the points as they are: TWO with a bonus still counts 2.
        assertEquals(2, result(Result.TWO, true, false).getPoints());
        assertEquals(0, result(Result.EXCLUSION, false, true).getPoints());
        // A tape result does not finish the heat, while ZERO does.
        assertFalse(new HeatRiderResult(Result.TAPE).isHeatFinished());
        assertTrue(new HeatRiderResult(Result.ZERO).isHeatFinished());

        // getString gives the plain result, while the formatted form shows the doubled points of
        // the joker (2 becomes 4) and a star; the saved-match test shows the star on a bonus
        // without a joker too.
        assertEquals("2", result(Result.TWO, true, true).getString());
        assertEquals("4*", result(Result.TWO, true, true).getFormatedString());
        String letters = "";
        // Each of these results prints the same letter in both forms, so the five pairs join into
        // the expected ten characters.
        for (Result r : new Result[] {Result.EXCLUSION, Result.FALL, Result.DEFECT, Result.TAPE, Result.CHANGE}) {
            letters += new HeatRiderResult(r).getString() + new HeatRiderResult(r).getFormatedString();
        }
        assertEquals("wwuuddtt--", letters);

        // toString and fromString round-trip the result together with both flags.
        HeatRiderResult back = HeatRiderResult.fromString(result(Result.ONE, true, true).toString());
        assertEquals(Result.ONE, back.getResult());
        assertTrue(back.hasBonus() && back.isJoker());
        // A result with no value but the joker flag still survives the round trip, and
        // fromString(null) gives null rather than an empty result.
        back = HeatRiderResult.fromString(result(null, false, true).toString());
        assertNull(back.getResult());
        assertTrue(back.isJoker() && !back.hasBonus());
        assertNull(HeatRiderResult.fromString(null));
    }

    @Test
    public void heatAndRunningMatchScoresAddUp() {
        Match match = teamMatch();
        // heat 1: 10 (home) 3, 1 (away) 2, 9 (home) 1, 2 (away) 0; heat 2: a home joker wins
        score(match, 1, 10, Result.THREE);
        score(match, 1, 1, Result.TWO);
        score(match, 1, 9, Result.ONE);
        score(match, 1, 2, Result.ZERO);
        match.getHeat(1).getHeatRiderByNumber(14).setResult(result(Result.THREE, false, true));
        match.getHeat(1).getHeatRiderByNumber(6).setResult(new HeatRiderResult(Result.FALL));

        // Heat 1 for team 1 (away) is 2 + 0 = 2, and for team 2 (home) 3 + 1 = 4.
        assertEquals(2, match.getHeatResult(1).get(1));
        assertEquals(4, match.getHeatResult(1).get(2));
        // Heat 2 for the home team is rider 14's joker win, 3 doubled to 6, while rider 6's fall
        // adds nothing to team 1.
        assertEquals(6, match.getHeatResult(2).get(2));
        // Running totals: after heat 2 team 1 still has 2 + 0 = 2, and after heat 15 team 2 has 4
        // + 6 = 10. Asking for heat 0 gives the score before any heat, 0.
        assertEquals(2, match.getMatchResult(2).get(1));
        assertEquals(10, match.getMatchResult(15).get(2));
        assertEquals(0, match.getMatchResult(0).get(2));
        // A rider's total counts the joker doubled.
        assertEquals(6, (int) match.getRiderTotalResult(14));
    }

    @Test
    public void theFinalIsListedButLeftOutOfTheScores() {
        // League 3 needs no team ids; the last of its heats sits at index 20 and carries number
        // 21.
        Match match = new Match(3, null);
        Heat final_heat = match.getHeat(20);
        assertEquals(21, (int) final_heat.getNumber());
        // The final's slots start without a rider and are filled by setRider.
        assertNull(final_heat.getHeatRiderByHelmet(Helmet.RED).getFinalRider());
        final_heat.getHeatRiderByHelmet(Helmet.RED).setRider(1, match.getRider(1));
        final_heat.getHeatRiderByHelmet(Helmet.RED).setResult(new HeatRiderResult(Result.THREE));
        score(match, 1, 1, Result.TWO);

        // Rider 1 scores 3 in the final and 2 in heat 1, yet the total is only 2.
        assertEquals(2, (int) match.getRiderTotalResult(1));
        // With false, the rider's heats include the final (6); with true they leave it out (5).
        assertEquals(6, match.getRiderHeats(1, false).size());
        assertEquals(5, match.getRiderHeats(1, true).size());
        assertFalse(match.includeHeatInScores(21));
        assertTrue(match.includeHeatInScores(20));
    }

    @Test
    public void rankingGoesBySumThenBestPlacesThenTheFirstHeatTheyMet() {
        Match match = teamMatch();
        // 3 has the most points; 2 and 1 have 3 each with the same places, 2 beat 1 in heat 1;
        // 4 and 5 have 4 each, 5 with a win
        score(match, 3, 3, Result.THREE);
        score(match, 6, 3, Result.THREE);
        score(match, 1, 2, Result.TWO);
        score(match, 1, 1, Result.ONE);
        score(match, 15, 1, Result.TWO);
        score(match, 15, 2, Result.ONE);
        score(match, 3, 4, Result.TWO);
        score(match, 7, 4, Result.TWO);
        score(match, 4, 5, Result.THREE);
        score(match, 8, 5, Result.ONE);
        // 3 leads with 6. 5 (3 + 1) is ahead of 4 (2 + 2) on the win. 2 and 1 have 3 each from one
        // second and one third place; 2 beat 1 in heat 1 and 1 beat 2 in heat 15, and heat 1
        // decides. Riders 6 to 8 have no points and follow in number order.
        assertEquals("[3, 5, 4, 2, 1, 6, 7, 8]", match.getTeamRiderRanking(1).toString());
    }

    @Test
    public void aChangeMovesTheResultAndUndoReturnsIt() {
        Match match = teamMatch();
        HeatRider slot = match.getHeat(0).getHeatRiderByNumber(1);
        slot.setResult(new HeatRiderResult(Result.TWO));
        // The replacement takes over the slot's result, and rider 1's own entry becomes CHANGE;
        // getRiderResult(1) reads the entry of the first rider in the slot.
        slot.changeRider(8, match.getRider(8), false);
        assertEquals(Result.TWO, slot.getFinalResult().getResult());
        assertEquals(Result.CHANGE, slot.getRiderResult(1).getResult());
        assertEquals(1, slot.getChangesCount());
        // Undo brings back both the original rider and the result that had moved to the
        // replacement.
        slot.undoChange();
        assertEquals(Result.TWO, slot.getFinalResult().getResult());
        assertSame(match.getRider(1), slot.getFinalRider());

        // a rider excluded for the tape keeps it when the league lets him be changed
        slot.setResult(new HeatRiderResult(Result.TAPE));
        // With the flag set, the replacement starts with no result and rider 1 keeps TAPE.
        slot.changeRider(8, match.getRider(8), true);
        assertNull(slot.getFinalResult());
        assertEquals(Result.TAPE, slot.getRiderResult(1).getResult());
        slot.setResult(new HeatRiderResult(Result.ONE));
        // Undo drops the replacement's ONE and brings back rider 1's TAPE as the slot's final
        // result.
        slot.undoChange();
        assertEquals(Result.TAPE, slot.getFinalResult().getResult());
    }

    @Test
    public void theScheduleChangeMovesGatesAndWrapsAround() {
        Match match = teamMatch();
        HeatRider red = match.getHeat(0).getHeatRiderByHelmet(Helmet.RED);
        assertEquals(1, (int) red.getPosition());
        match.changeSchedule();
        // The schedule change moves the red slot of heat 1 to gate 4 and puts rider 10 in it.
        assertEquals(4, (int) red.getPosition());
        assertEquals(10, (int) red.getFinalNumber());
        assertSame(match.getSchedules().get(1), match.getSchedule());
        // A second call returns to the first schedule, and the same HeatRider object shows gate 1
        // again.
        match.changeSchedule();
        assertEquals(1, (int) red.getPosition());
        assertSame(match.getSchedules().get(0), match.getSchedule());
    }

    @Test
    public void aSavedMatchReadsBackWhole() {
        Match match = teamMatch();
        Rider real = match.getTeam(2).getRiders(false).get(0);
        // Rider 9 is swapped for the first real rider of team 2, so the reload must keep that
        // rider's id.
        match.changeSquad(9, real);
        match.changeSchedule();
        HeatRider slot = match.getHeat(0).getHeatRiderByNumber(1);
        slot.setResult(result(Result.TWO, true, false));
        slot.changeRider(8, match.getRider(8), false);
        match.getHeat(0).getHeatRiderByNumber(10).setResult(result(Result.THREE, false, true));
        match.getHeat(1).getHeatRiderByNumber(6).setResult(result(null, false, true));
        match.getHeat(0).setTime(61.25);

        // save(null) inserts and returns the new id, and this constructor reads the whole match
        // back from it.
        Match back = new Match(match.save(null));
        assertEquals(match.getSchedule().getId(), back.getSchedule().getId());
        assertEquals(real.getId(), back.getRider(9).getId());
        Heat heat = back.getHeat(0);
        assertEquals(61.25, heat.getTime(), 0.0001);
        HeatRider changed = heat.getHeatRiderByNumber(8);
        // Rider 8 replaced rider 1's slot, which sits at gate 3 under the changed schedule, and
        // keeps rider 1's bonus result "2*".
        assertEquals(3, (int) changed.getPosition());
        assertEquals("2*", changed.getFinalResult().getFormatedString());
        assertEquals(Result.CHANGE, changed.getRiderResult(1).getResult());
        assertEquals(6, heat.getHeatRiderByNumber(10).getFinalResult().getPoints());
        assertTrue(back.getHeat(1).getHeatRiderByNumber(6).getFinalResult().isJoker());
        // The reloaded running total after heat 15 must match the one in memory.
        assertEquals(match.getMatchResult(15).get(2), back.getMatchResult(15).get(2));
    }

    @Test
    public void publicCallsSaveListLoadExportAndDelete() throws Exception {
        Match match = teamMatch();
        score(match, 1, 10, Result.THREE);
        score(match, 1, 1, Result.TWO);
        // A save with an id updates that row and returns the same id instead of adding a match.
        int id = match.save(null);
        assertEquals(id, match.save(id));
        // the match screen's own saved state must not replace the saved match
        openMatch(0, 0, 0, 1).saveInstanceState(new Bundle());
        // Two matches are stored, with the one saved here first in the list.
        assertEquals(2, database().getUserMatches().size());
        assertEquals(id, (int) database().getUserMatches().get(0).getId());

        JSONObject json = new Match(id).toJSON();
        // The reloaded match gives the same JSON as the one in memory.
        assertEquals(match.toJSON().toString(), json.toString());
        assertEquals("Ambervale Falcons", json.getJSONArray("teams").getJSONObject(0).getString("name"));
        // teams[1] is team 2, whose only points are rider 10's 3 in heat 1.
        assertEquals(3, json.getJSONArray("teams").getJSONObject(1).getInt("total"));
        assertEquals(15, json.getJSONArray("heats").length());
        // Heat 1's first rider entry is rider 10 at gate 1, so its stored result is "3".
        assertEquals("3", json.getJSONArray("heats").getJSONObject(0).getJSONArray("riders").getJSONObject(0).getString("result"));
        assertEquals("en", json.getJSONObject("settings").getString("language"));

        // a save that breaks a constraint fails and keeps the saved copy whole
        score(match, 1, 9, Result.ONE);
        // Rider 999 makes the save fail with a constraint error, and rider 9's new ONE must not
        // reach the database either.
        match.changeSquad(3, new Rider(999, "No", "Rider", false));
        assertThrows(SQLiteConstraintException.class, () -> match.save(id));
        // The stored match still gives the JSON taken before the failing save.
        assertEquals(json.toString(), new Match(id).toJSON().toString());

        // Deleting by id leaves only the other stored match.
        Match.delete(id);
        assertEquals(1, database().getUserMatches().size());
    }
}
