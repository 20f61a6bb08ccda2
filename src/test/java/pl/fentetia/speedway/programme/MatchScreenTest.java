/*
 * Drives MatchActivity under Robolectric as a user would. The helpers expand and drag heat rows,
 * switch tabs, open the menu panel and tap its options by text, then read view text by id. Most
 * tests start from matchWithFirstHeat, so heat 1 already stands at 4 : 2. Each action is followed
 * by idle() so that posted layout work has run before the next lookup. The stats test draws the
 * chart into a bitmap and finds bars by pixel colour, which needs the native graphics mode.
 */
package pl.fentetia.speedway.programme;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import pl.fentetia.speedway.programme.activities.edit.EditActivity;
import pl.fentetia.speedway.programme.activities.main.Settings;
import pl.fentetia.speedway.programme.activities.match.MatchActivity;
import pl.fentetia.speedway.programme.activities.match.views.HeatView;
import pl.fentetia.speedway.programme.views.OptionsPanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.fentetia.speedway.programme.HeatsTest.WHITE;
import static pl.fentetia.speedway.programme.HeatsTest.YELLOW;
import static pl.fentetia.speedway.programme.HeatsTest.drag;
import static pl.fentetia.speedway.programme.HeatsTest.expand;
import static pl.fentetia.speedway.programme.HeatsTest.heat;

/**
 * The match screen's riders and stats tabs, its menu and its recreation, on a first-league match
 * of team 1 (away, riders 1-8) against team 2 (home, riders 9-16).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchScreenTest extends AppTest {

    /** Heat 1 in the order yellow (rider 2), red (10), white (1), blue (9): 4:2. */
    static MatchActivity matchWithFirstHeat(ActivityController<MatchActivity> controller) {
        // The points are 3, 2, 1 and 0 in that order, so away riders 2 and 1 make 3 + 1 = 4 and
        // home riders 10 and 9 make 2 + 0 = 2.
        MatchActivity activity = controller.get();
        // The heat must be expanded before its rows can be dragged. The drag moves yellow to the
        // first place, and the other riders keep their order behind it.
        HeatView heat = expand(activity, 0);
        drag(heat, YELLOW, 0);
        heat.performClick();
        return activity;
    }

    static View riderRow(MatchActivity activity, int team, int row) {
        // Child 0 of the riders view is team 1 (away) and child 1 is team 2 (home); rows within a
        // team follow rider number until sorting is switched on.
        LinearLayout teams = activity.findViewById(R.id.match_riders_view);
        LinearLayout riders = teams.getChildAt(team).findViewById(R.id.match_riders_team_riders_view);
        return riders.getChildAt(row);
    }

    static View rideSlot(View riderRow, int ride) {
        // ride is the 0-based index of the rider's ride in the results row.
        return ((LinearLayout) riderRow.findViewById(R.id.match_rider_results_view)).getChildAt(ride);
    }

    static void tab(MatchActivity activity, int id) {
        // The idle lets the tab's fragment switch finish before the caller looks up its views.
        activity.findViewById(id).performClick();
        idle();
    }

    static void menu(MatchActivity activity, String option) {
        // The menu opens the shared match panel; the idle lets it fill before the option is tapped
        // by its text.
        activity.findViewById(R.id.match_menu_button).performClick();
        idle();
        tapOption(activity, R.id.match_panel, option);
    }

    @Test
    public void ridersTabShowsSquadsTotalsAndRidesAndTheHandlePicksARealRider() {
        MatchActivity activity = matchWithFirstHeat(openMatch(0, 0, 0, 1));
        tab(activity, R.id.match_tab_riders);
        LinearLayout teams = activity.findViewById(R.id.match_riders_view);
        assertEquals("Ambervale Falcons", text(teams.getChildAt(0), R.id.match_riders_team_name_header));
        // Team 1's total is the 4 from heat 1.
        assertEquals("4", text(teams.getChildAt(0), R.id.match_riders_team_result));
        View rider2 = riderRow(activity, 0, 1);
        assertEquals("2.", text(rider2, R.id.match_rider_number));
        // Row 1 of team 1 is rider 2, whose total and first ride are both the 3 from heat 1.
        assertEquals("3", text(rider2, R.id.match_rider_result_total));
        assertEquals("3", text(rideSlot(rider2, 0), R.id.match_rider_result_value));

        // Row 0 of team 2 is rider 9; its handle opens the panel with the real riders to choose
        // from.
        riderRow(activity, 1, 0).findViewById(R.id.match_rider_handle).performClick();
        idle();
        tapOption(activity, R.id.match_panel, "Igor Kravec");
        assertEquals("Igor Kravec", text(riderRow(activity, 1, 0), R.id.match_rider_name));
        // The heat rows go by gate, and rider 9 rides heat 1 from gate 3, so the new name shows in
        // child 2.
        View gate3 = ((LinearLayout) heat(activity, 0).findViewById(R.id.match_heat_riders_view)).getChildAt(2);
        assertEquals("Igor Kravec", text(gate3, R.id.match_heat_rider_name));

        riderRow(activity, 1, 0).findViewById(R.id.match_rider_handle).performClick();
        idle();
        // The same panel also offers editing the team, which starts EditActivity.
        tapOption(activity, R.id.match_panel, "Edit team riders");
        assertEquals(EditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The left-most and right-most column holding a pixel of the colour in the upper half, above the legend, or -1s. */
    static int[] columns(Bitmap bitmap, int color) {
        // Both entries stay -1 when no column holds the colour.
        int[] span = {-1, -1};
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Only the upper half is scanned, so the legend's colour swatches at the bottom are
            // not taken for bars; the break moves on to the next column at the first match.
            for (int y = 0; y < bitmap.getHeight() / 2; y++) {
                if (bitmap.getPixel(x, y) == color) {
                    // The left edge is set once, at the first matching column, while the right
                    // edge follows each later match.
                    span[0] = span[0] < 0 ? x : span[0];
                    span[1] = x;
                    break;
                }
            }
        }
        return span;
    }

    static Bitmap chart(MatchActivity activity) {
        // The chart is the first child of the stats fragment's layout; it is drawn into a bitmap
        // of its own size so its pixels can be read.
        View chart = ((LinearLayout) activity.getSupportFragmentManager().findFragmentByTag("stats").getView()).getChildAt(0);
        Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void statsTabDrawsPointsByGate() {
        MatchActivity activity = openMatch(0, 0, 0, 1).get();
        tab(activity, R.id.match_tab_stats);
        // With no results there is no bar of gate A, since a bar is drawn only for a value above
        // the axis minimum.
        assertEquals(-1, columns(chart(activity), Color.RED)[0]);

        // white (gate B, blue bars) wins, red (gate A, red bars) is second
        tab(activity, R.id.match_tab_heats);
        HeatView heat = expand(activity, 0);
        drag(heat, WHITE, 0);
        tab(activity, R.id.match_tab_stats);
        Bitmap bitmap = chart(activity);
        int[] gateA = columns(bitmap, Color.RED);
        int[] gateB = columns(bitmap, Color.BLUE);
        assertTrue(gateA[0] >= 0 && gateB[0] >= 0);
        // Every blue column lies left of every red column.
        assertTrue("the 3-point group stands left of the 2-point group", gateB[1] < gateA[0]);
    }

    @Test
    public void menuChangesTheHeatScheduleAndRidersKeepTheirResults() {
        MatchActivity activity = matchWithFirstHeat(openMatch(0, 0, 0, 1));
        View gate1 = ((LinearLayout) heat(activity, 0).findViewById(R.id.match_heat_riders_view)).getChildAt(0);
        // Under the first schedule gate 1 of heat 1 holds rider 10.
        assertEquals("10", text(gate1, R.id.match_heat_rider_nr));
        menu(activity, "Change heat schedule");
        gate1 = ((LinearLayout) heat(activity, 0).findViewById(R.id.match_heat_riders_view)).getChildAt(0);
        // After the change gate 1 holds rider 2, who keeps his 3, and the heat score stays 4 : 2,
        // so results follow the riders rather than the gates.
        assertEquals("2", text(gate1, R.id.match_heat_rider_nr));
        assertEquals("3", text(gate1, R.id.match_heat_rider_result));
        assertEquals("4 : 2", text(heat(activity, 0), R.id.match_heat_result));
    }

    @Test
    public void menuSettingsSortRidersAndColourTheResults() {
        MatchActivity activity = matchWithFirstHeat(openMatch(0, 0, 0, 1));
        tab(activity, R.id.match_tab_riders);
        assertEquals("1.", text(riderRow(activity, 0, 0), R.id.match_rider_number));
        menu(activity, "Sort riders by score");
        // Team sorting is stored as its own setting.
        assertTrue(Settings.isActive("sort_riders_team"));
        // Rider 2 has 3 points and rider 1 has 1, so sorting puts rider 2 on top.
        assertEquals("2.", text(riderRow(activity, 0, 0), R.id.match_rider_number));

        // The panel is still open after the sort option, so the next option is tapped without
        // opening the menu again.
        tapOption(activity, R.id.match_panel, "Helmet colours on results");
        ImageView box = rideSlot(riderRow(activity, 0, 0), 0).findViewById(R.id.match_rider_result_image);
        // Rider 2 rode heat 1 in the yellow helmet, so his first result box takes the yellow
        // rectangle.
        assertEquals(R.drawable.match_rider_result_rectangle_yellow, shadowOf(box.getDrawable()).getCreatedFromResId());

        OptionsPanel panel = activity.findViewById(R.id.match_panel);
        // Back closes the panel first and does not finish the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(panel.isVisible());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anIndividualMeetingHasItsOwnSortSettingAndOneSchedule() {
        MatchActivity activity = openMatch(1, 0).get();
        menu(activity, "Sort riders by score");
        // In an individual meeting the sort option sets its own setting and leaves the team one
        // off.
        assertTrue(Settings.isActive("sort_riders_individual"));
        assertFalse(Settings.isActive("sort_riders_team"));
        LinearLayout content = activity.findViewById(R.id.match_panel).findViewById(R.id.panel_content);
        // The panel's child count checks how many entries this league gets; the schedule option is
        // not among them, since there is only one schedule.
        assertEquals(2 * 2, content.getChildCount());
    }

    @Test
    public void recreatingTheScreenKeepsEveryResult() {
        ActivityController<MatchActivity> controller = openMatch(0, 0, 0, 1);
        MatchActivity activity = matchWithFirstHeat(controller);
        tab(activity, R.id.match_tab_riders);
        riderRow(activity, 1, 0).findViewById(R.id.match_rider_handle).performClick();
        idle();
        tapOption(activity, R.id.match_panel, "Igor Kravec");

        // The rider choice and the heat result must come back from the saved state, and the riders
        // tab must still be the one shown.
        controller.recreate();
        idle();
        activity = controller.get();
        assertTrue(activity.findViewById(R.id.match_riders_view).isShown());
        assertEquals("Igor Kravec", text(riderRow(activity, 1, 0), R.id.match_rider_name));
        assertEquals("4 : 2", text(heat(activity, 0), R.id.match_heat_result));
        // Rider 2's total of 3 also comes back.
        assertEquals("3", text(riderRow(activity, 0, 1), R.id.match_rider_result_total));
    }
}
