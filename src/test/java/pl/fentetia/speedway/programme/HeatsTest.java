/*
 * Robolectric tests for the heats tab, driving the heat rows through taps, helmet drags, the rider
 * options panel and the time dialog. The helpers locate views inside a HeatView: heat rows sit one
 * child after their position, gate rows use 1-based gates, and the collapsed and expanded layouts
 * use different ids. drag feeds down, move and up touch events straight to one helmet so the
 * result row reorders as under a finger. Most tests open league 0 with teams 0 and 1; the tactical
 * test opens league 1.
 */
package pl.fentetia.speedway.programme;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import pl.fentetia.speedway.programme.activities.match.MatchActivity;
import pl.fentetia.speedway.programme.activities.match.views.HeatSetResultView;
import pl.fentetia.speedway.programme.activities.match.views.HeatView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The heats tab of a team match in the first league (joker, CHANGE_EXCLUDED): away team 1 against
 * home team 2. Heat 1 has rider 10 at gate 1 (red), 1 at gate 2 (white), 9 at gate 3 (blue) and 2
 * at gate 4 (yellow); the helmets start in gate order.
 */
public class HeatsTest extends AppTest {

    /**
     * Starting indexes of the helmets in the result row, which begins in gate order: red at gate 1
     * is index 0.
     */
    static final int RED = 0, WHITE = 1, BLUE = 2, YELLOW = 3;

    static HeatView heat(MatchActivity activity, int pos) {
        LinearLayout heats = activity.findViewById(R.id.match_heats_view);
        // The heats view holds one extra child before the heat rows, hence pos + 1 and the count 1
        // + 15 below.
        return (HeatView) heats.getChildAt(pos + 1);
    }

    static HeatView expand(MatchActivity activity, int pos) {
        heat(activity, pos).performClick();
        idle();
        // The row is fetched again after idling rather than reusing the clicked view, so the test
        // reads whatever sits at that position now.
        return heat(activity, pos);
    }

    /** The gate's row of an expanded heat. */
    static View gate(HeatView heat, int gate) {
        // Gates are 1-based, the child indexes 0-based.
        return ((LinearLayout) heat.findViewById(R.id.match_expanded_heat_riders_view)).getChildAt(gate - 1);
    }

    static String result(HeatView heat, int gate) {
        return text(gate(heat, gate), R.id.match_expanded_heat_rider_result);
    }

    static String collapsedResult(HeatView heat, int gate) {
        return text(((LinearLayout) heat.findViewById(R.id.match_heat_riders_view)).getChildAt(gate - 1), R.id.match_heat_rider_result);
    }

    /** Drags helmet `from` of the result row (in its shown order) to place `to`, as a finger does. */
    static void drag(HeatView heat, int from, int to) {
        HeatSetResultView row = heat.findViewById(R.id.match_expanded_heat_set_result_view);
        View helmet = row.getChildAt(from);
        // A zero width means layout has not run, and every getLeft would be 0, so the drag would
        // move nowhere.
        assertTrue(helmet.getWidth() > 0);
        // Aims 5 pixels past the target helmet's left edge on the side the helmet travels from;
        // moving from index 3 to 0 aims 5 pixels left of the first helmet.
        int target = row.getChildAt(to).getLeft() + (to < from ? -5 : 5);
        // Coordinates are local to the helmet and the press is at x 10, so the finger moves by
        // target - helmet.getLeft(); e.g. left 300 and target -5 give x = -295, a shift of -305.
        float x = target - helmet.getLeft() + 10;
        long t = SystemClock.uptimeMillis();
        // Events go to the helmet itself, with y fixed at 10 and the moves 50 ms apart.
        helmet.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        helmet.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 10, 0));
        helmet.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 10, 0));
        idle();
    }

    static void riderOption(MatchActivity activity, HeatView heat, int gate, String option) {
        gate(heat, gate).findViewById(R.id.match_expanded_heat_rider_handle).performClick();
        idle();
        tapOption(activity, R.id.match_panel, option);
    }

    @Test
    public void heatsListOneRowPerHeatAndATapExpandsOne() {
        MatchActivity activity = openMatch(0, 0, 0, 1).get();
        LinearLayout heats = activity.findViewById(R.id.match_heats_view);
        // One extra child plus 15 heat rows.
        assertEquals(1 + 15, heats.getChildCount());
        View firstGate = ((LinearLayout) heat(activity, 0).findViewById(R.id.match_heat_riders_view)).getChildAt(0);
        assertEquals("10", text(firstGate, R.id.match_heat_rider_nr));
        assertEquals("Rider 10", text(firstGate, R.id.match_heat_rider_name));
        assertEquals("1", text(heat(activity, 0), R.id.match_heat_number_view));

        assertTrue(expand(activity, 0).isExpanded());
        // Expanding heat 2 collapses heat 0; only one heat is expanded at a time, and tapping an
        // expanded heat collapses it.
        assertTrue(expand(activity, 2).isExpanded());
        assertFalse(heat(activity, 0).isExpanded());
        heat(activity, 2).performClick();
        assertFalse(heat(activity, 2).isExpanded());

        // the fragment's view is rebuilt on the same instance while heat 2 is expanded
        expand(activity, 2);
        Fragment heatsFragment = activity.getSupportFragmentManager().findFragmentByTag("heats");
        // Detach and attach rebuild the fragment's view on the same instance; the rows must come
        // back and still expand.
        activity.getSupportFragmentManager().beginTransaction().detach(heatsFragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(heatsFragment).commitNow();
        assertEquals(1 + 15, ((LinearLayout) activity.findViewById(R.id.match_heats_view)).getChildCount());
        assertTrue(expand(activity, 2).isExpanded());
    }

    @Test
    public void draggingHelmetsScoresThreeTwoOneZeroAndTheMatchFollows() {
        MatchActivity activity = openMatch(0, 0, 0, 1).get();
        HeatView heat = expand(activity, 0);
        // The order becomes yellow, red, white, blue, so gate 4 gets 3, gate 1 gets 2, gate 2 gets
        // 1 and gate 3 gets 0.
        drag(heat, YELLOW, 0);
        assertEquals("2", result(heat, 1));
        assertEquals("1", result(heat, 2));
        assertEquals("0", result(heat, 3));
        assertEquals("3", result(heat, 4));

        heat.performClick();
        HeatView collapsed = heat(activity, 0);
        // Riders 2 and 1 take 3 + 1 = 4, riders 10 and 9 take 2 + 0 = 2; after one heat the total
        // equals the heat score.
        assertEquals("4 : 2", text(collapsed, R.id.match_heat_result));
        assertEquals("4 : 2", text(collapsed, R.id.match_heat_result_total));

        drag(expand(activity, 1), 0, 3);
        heat(activity, 1).performClick();
        // Level at 6 : 6 after two heats, so heat 2 ended 2 : 4.
        assertEquals("6 : 6", text(heat(activity, 1), R.id.match_heat_result_total));
    }

    @Test
    public void aTeammateJustBehindAWinnerAndAheadOfAnOpponentGetsABonus() {
        MatchActivity activity = openMatch(0, 0, 0, 1).get();
        HeatView heat = expand(activity, 0);
        // yellow (2), white (1), red (10), blue (9): the away pair 5:1, rider 1 with a bonus
        drag(heat, YELLOW, 0);
        // Moving index 2 (white) to place 1 turns yellow, red, white, blue into yellow, white,
        // red, blue.
        drag(heat, 2, 1);
        assertEquals("3", result(heat, 4));
        assertEquals("2*", result(heat, 2));
        assertEquals("1", result(heat, 1));
        heat.performClick();
        assertEquals("5 : 1", text(heat(activity, 0), R.id.match_heat_result));
    }

    @Test
    public void aJokersWinCountsDouble() {
        MatchActivity activity = openMatch(0, 0, 0, 1).get();
        HeatView heat = expand(activity, 0);
        // The joker is set on gate 1 before any places, so the gate has a joker flag but no result
        // and shows "?".
        riderOption(activity, heat, 1, "Joker");
        assertEquals("?", result(heat, 1));
        // White moves from index 1 to the end: red, blue, yellow, white score 3, 2, 1, 0.
        drag(heat, WHITE, 3);
        assertEquals("3!", result(heat, 1));
        heat.performClick();
        // red (10, joker) 6 and blue (9) 2 with a bonus, against yellow (2) 1 and white (1) 0
        assertEquals("1 : 8", text(heat(activity, 0), R.id.match_heat_result));
        // The collapsed row keeps the joker mark too.
        assertEquals("3!", collapsedResult(heat(activity, 0), 1));
    }

    @Test
    public void ridersOptionsMarkAFallOrExclusionAndRescoreTheRest() {
        MatchActivity activity = openMatch(0, 0, 0, 1).get();
        HeatView heat = expand(activity, 0);
        drag(heat, YELLOW, 0);
        // Gate 4 had won; its exclusion frees the first place.
        riderOption(activity, heat, 4, "Excluded");
        // all four have a result again: the three finishers move up to 3, 2, 1
        assertEquals("w", result(heat, 4));
        assertEquals("3", result(heat, 1));
        assertEquals("2", result(heat, 2));
        assertEquals("1", result(heat, 3));

        riderOption(activity, heat, 2, "Fell");
        assertEquals("u", result(heat, 2));
        // Gate 2's fall moves gate 3 up from 1 to 2.
        assertEquals("2", result(heat, 3));
    }

    @Test
    public void aResultIsClearedWhileTheHeatIsNotComplete() {
        MatchActivity activity = openMatch(0, 0, 0, 1).get();
        HeatView heat = expand(activity, 0);
        riderOption(activity, heat, 3, "Machine failure");
        assertEquals("d", result(heat, 3));
        riderOption(activity, heat, 3, "Clear result");
        assertEquals("?", result(heat, 3));
    }

    @Test
    public void aSubstituteTakesTheResultAndUndoGivesItBack() {
        MatchActivity activity = openMatch(0, 0, 0, 1).get();
        HeatView heat = expand(activity, 0);
        drag(heat, YELLOW, 0);
        // Gate 2 held rider 1 with 1 point; the substitute takes that point.
        riderOption(activity, heat, 2, "Substitute rider");
        tapOption(activity, R.id.match_panel, "Rider 8");
        assertEquals("8", text(gate(heat, 2), R.id.match_expanded_heat_rider_nr));
        assertEquals("R. 1.  Rider 8", text(gate(heat, 2), R.id.match_expanded_heat_rider_name));
        assertEquals("1", result(heat, 2));

        // Undo brings rider 1 back to the gate, and the point stays with the gate.
        riderOption(activity, heat, 2, "Undo substitution");
        assertEquals("1", text(gate(heat, 2), R.id.match_expanded_heat_rider_nr));
        assertEquals("1", result(heat, 2));
    }

    @Test
    public void aTapeAllowsASecondSubstituteWhereTheLeagueLetsTheExcludedBeChanged() {
        MatchActivity activity = openMatch(0, 0, 0, 1).get();
        HeatView heat = expand(activity, 0);
        riderOption(activity, heat, 2, "Substitute rider");
        tapOption(activity, R.id.match_panel, "Rider 8");
        riderOption(activity, heat, 2, "Touched the tapes");
        assertEquals("t", result(heat, 2));
        riderOption(activity, heat, 2, "Substitute rider");
        tapOption(activity, R.id.match_panel, "Rider 7");
        // the taped rider keeps the tape; the new one starts with no result
        assertEquals("7", text(gate(heat, 2), R.id.match_expanded_heat_rider_nr));
        // A second substitute after a tape is allowed in this league.
        assertEquals("?", result(heat, 2));
    }

    @Test
    public void theTacticalRiderIsOfferedWhereTheLeagueHasIt() {
        MatchActivity activity = openMatch(0, 1, 0, 1).get();
        HeatView heat = expand(activity, 0);
        // In league 1 the tactical ride sets the same mark as a joker; removing it drops the "!".
        riderOption(activity, heat, 1, "Tactical ride");
        drag(heat, WHITE, 3);
        assertEquals("3!", result(heat, 1));
        riderOption(activity, heat, 1, "Remove tactical ride");
        assertEquals("3", result(heat, 1));
    }

    @Test
    public void heatTimeIsSetFromTheDialogAndClearHeatEmptiesTheHeat() {
        MatchActivity activity = openMatch(0, 0, 0, 1).get();
        HeatView heat = expand(activity, 0);
        drag(heat, YELLOW, 0);
        heat.findViewById(R.id.match_expanded_set_time).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.match_set_time_seconds_picker)).setValue(65);
        ((NumberPicker) dialog.findViewById(R.id.match_set_time_milis_picker)).setValue(7);
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("65.07", text(heat, R.id.match_expanded_time));
        // 65.07 * 100 is 6506.999... in doubles: reopening shows 65 / 7, and OK keeps 65.07
        heat.findViewById(R.id.match_expanded_set_time).performClick();
        idle();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(65, ((NumberPicker) dialog.findViewById(R.id.match_set_time_seconds_picker)).getValue());
        assertEquals(7, ((NumberPicker) dialog.findViewById(R.id.match_set_time_milis_picker)).getValue());
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        idle();
        assertEquals("65.07", text(heat, R.id.match_expanded_time));

        // Clearing empties the time and all four results.
        heat.findViewById(R.id.match_expanded_heat_clear).performClick();
        idle();
        assertEquals("No time", text(heat, R.id.match_expanded_time));
        for (int gate = 1; gate <= 4; gate++) {
            assertEquals("?", result(heat, gate));
        }
    }
}
